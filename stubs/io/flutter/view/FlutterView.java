// Stand-in for the Flutter engine, which no registry here serves: not Flutter's code. It draws
// nothing; whoever plays the Dart side talks to the channels through it.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    private final Map<String, MessageHandler> handlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Dart side calls method on the named channel; the handler answers through reply. */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments,
                             MethodChannel.Result reply) {
        handlers.get(channel).onMessage(new MethodCall(method, arguments), reply);
    }

    /** The Dart side listens on the named event channel; each event reaches events. */
    public void listen(String channel, final EventChannel.EventSink events) {
        handlers.get(channel).onMessage(new MethodCall("listen", null), new MethodChannel.Result() {
            @Override
            public void success(Object event) {
                events.success(event);
            }

            @Override
            public void notImplemented() {
            }
        });
    }
}
