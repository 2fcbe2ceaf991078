// Stand-in for the file that Flutter's tool generates from the Dart side's plugins: none of those
// plugins is part of this build, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
    }
}
