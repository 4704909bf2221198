/*
 * Handler that routes each posted message by the type of its callback: a ValueRunnable receives
 * the message's obj, a ScheduledTask is executed, and any other Runnable is simply run. A
 * TypedHolderBase or GenericCallbackBase callback is launched as a coroutine on the global scope
 * with the default context instead of being called inline. When built with the async flag, every
 * outgoing message is marked asynchronous before it is queued.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.os.MessageCompat;
import kotlin.coroutines.CoroutineContext;

public final class DispatchingHandler extends Handler {
    public final boolean isAsync;

    public DispatchingHandler(Looper looper, boolean as) {
        super(looper);
        isAsync = as;
    }

    @Override
    public void dispatchMessage(Message msg) {
        Runnable callback = msg.getCallback();
        // Messages without a callback are dropped here, because this override never calls the base
        // dispatch, so handleMessage is never reached.
        if (callback != null) {
            if (callback instanceof ValueRunnable) {
                ValueRunnable handle = (ValueRunnable)callback;
                Object arg = msg.obj;
                if (handle instanceof TypedHolderBase) {
                    DeviceUtils.launch(AdUnitIds.globalScope,
                            CoroutineContexts.defaultContext,
                            null,
                            new HandleCallbackInvoker(handle, arg, null), 2);
                } else {
                    handle.accept(arg);
                }
            } else if (callback instanceof ScheduledTask) {
                ScheduledTask task = (ScheduledTask)callback;
                if (task instanceof GenericCallbackBase) {
                    DeviceUtils.launch(AdUnitIds.globalScope,
                            CoroutineContexts.defaultContext,
                            null,
                            (sc, c) -> { task.execute(); return kotlin.Unit.INSTANCE; }, 2);
                } else {
                    task.execute();
                }
            } else {
                callback.run();
            }
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Asynchronous messages are not held back by a synchronization barrier in the Looper's
        // queue; MessageCompat applies the flag across API levels.
        if (isAsync) {
            MessageCompat.setAsynchronous(msg, true);
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
