/*
 * Runnable that reads the owner's result only when it runs, and does nothing while that result is
 * null. A result with a null value is passed, by its error, to TaskCore.notifyError.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

// Delivers the owner's result to its callbacks, or its error when there is no value.
public final class ResultNotifier implements Runnable {
    public final TaskCore owner;

    public ResultNotifier(TaskCore taskCore) {
        this.owner = taskCore;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TaskResult taskResult = this.owner.result;
        if (taskResult == null) {
            return;
        }
        TaskResult taskResult2 = taskResult;
        Object obj = taskResult2.value;
        if (obj != null) {
            TaskCore taskCore = this.owner;
            synchronized (taskCore) {
                // Callbacks are iterated over a copy while holding the owner's lock, so changes to
                // taskCore.callbacks during delivery do not disturb the loop.
                ArrayList list = new ArrayList(taskCore.callbacks);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object current = it.next();
                    ResultCallback resultCallback = (ResultCallback) current;
                    resultCallback.onResult(obj);
                }
            }
            return;
        }
        TaskCore.notifyError(this.owner, taskResult2.error);
    }
}
