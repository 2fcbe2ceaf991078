// Stand-in for the Flutter engine, which no registry here serves: not Flutter's code.
package io.flutter.plugin.common;

/** A named channel that hands the Dart side's calls to its handler. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, new BinaryMessenger.MessageHandler() {
            @Override
            public void onMessage(MethodCall message, Result reply) {
                // Exceptions reach the caller here; Flutter replies with an error instead.
                handler.onMethodCall(message, reply);
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
