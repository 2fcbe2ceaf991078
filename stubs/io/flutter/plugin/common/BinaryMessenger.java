// Stand-in for the Flutter engine, which no registry here serves: not Flutter's code. Messages
// stay Java objects in one process instead of encoded bytes.
package io.flutter.plugin.common;

/** What the channels are built on: a handler registered under each channel's name. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MessageHandler handler);

    /** Answers one message from the Dart side through reply. */
    interface MessageHandler {
        void onMessage(MethodCall message, MethodChannel.Result reply);
    }
}
