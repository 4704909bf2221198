/*
 * Adapts a Runnable to a Choreographer frame callback; the frame time is ignored.
 */
package unnamed;

import android.view.Choreographer;

public final class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable action;

    public RunnableFrameCallback(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        action.run();
    }
}
