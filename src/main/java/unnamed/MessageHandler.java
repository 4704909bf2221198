package unnamed;

import android.os.Message;

/**
 * Receives the messages that ask for an activity to be finished: by the binder in obj (onArgMessage,
 * onMessage, onMessageReceived) or by the token field of obj (onTokenMessage).
 */
public interface MessageHandler {
    void onArgMessage(Message message);

    void onMessage(Message message);

    void onMessageReceived(Message message);

    void onTokenMessage(Message message);
}
