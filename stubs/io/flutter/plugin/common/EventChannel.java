// Stand-in for the Flutter engine, which no registry here serves: not Flutter's code.
package io.flutter.plugin.common;

/**
 * A named channel that streams events to the Dart side. Dart's "listen" message hands its handler
 * the sink to send to; "cancel" ends the stream.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, new BinaryMessenger.MessageHandler() {
            @Override
            public void onMessage(MethodCall message, final MethodChannel.Result reply) {
                if ("listen".equals(message.method)) {
                    handler.onListen(message.arguments, new EventSink() {
                        @Override
                        public void success(Object event) {
                            reply.success(event);
                        }
                    });
                } else {
                    // Any method but listen reaches onCancel here; Flutter's channel answers other
                    // methods with null.
                    handler.onCancel(message.arguments);
                }
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
