/*
 * Main-thread Handler that drains a shared queue of CroutonDebugInfo items, one per message. A
 * message with code 794631 moves the head of the queue into a new message with code -1040157475.
 * Codes other than the three tested here fall through to Handler's default handling. INSTANCE is
 * not assigned in this class.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

public final class TaskHandler extends Handler {
    public static TaskHandler INSTANCE;
    public final LinkedBlockingQueue<CroutonDebugInfo> queue;

    public TaskHandler() {
        super(Looper.getMainLooper());
        this.queue = new LinkedBlockingQueue<>();
    }

    @Override
    public final void handleMessage(Message message) {
        CroutonDebugInfo croutonDebugInfo = (CroutonDebugInfo) message.obj;
        int i = message.what;
        if (i == 794631) {
            // Take the next queued item and post it for display
            LinkedBlockingQueue linkedBlockingQueue = this.queue;
            // Calling peek and then poll removes that same head item; an empty queue sends
            // nothing.
            if (!linkedBlockingQueue.isEmpty()) {
                CroutonDebugInfo croutonDebugInfo2 = (CroutonDebugInfo) linkedBlockingQueue.peek();
                linkedBlockingQueue.poll();
                Message message2 = obtainMessage(-1040157475);
                message2.obj = croutonDebugInfo2;
                sendMessage(message2);
            }
        } else if (i == -1040157475) {
            throw null;
        } else if (i != -1040155167) {
            super.handleMessage(message);
        } else {
            throw null;
        }
    }
}
