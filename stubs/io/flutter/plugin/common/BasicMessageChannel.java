// Stand-in for Flutter's BasicMessageChannel: send delivers the message to the Dart side, in the messenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * A null callback throws here; Flutter accepts null, and delivers the reply later.
     */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, message);
        // The played Dart side has no handler of its own, and Flutter replies null then
        callback.reply(null);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
