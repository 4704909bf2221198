/*
 * Runnable that calls a static method of WorkManager's DelayMetCommandHandler on the given
 * handler, chosen by action. Actions 1 and 3 call 纇, and actions 0 and 2 and any other value call
 * 灕.
 */
package unnamed;

import androidx.work.impl.background.systemalarm.DelayMetCommandHandler;

public final class DelayMetTask implements Runnable {
    public final DelayMetCommandHandler handler;
    public final int action;

    public DelayMetTask(DelayMetCommandHandler commandHandler, int action) {
        this.action = action;
        this.handler = commandHandler;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                DelayMetCommandHandler.灕(handler);
                break;
            case 1:
                DelayMetCommandHandler.纇(handler);
                break;
            case 2:
                DelayMetCommandHandler.灕(handler);
                break;
            case 3:
                DelayMetCommandHandler.纇(handler);
                break;
            default:
                DelayMetCommandHandler.灕(handler);
                break;
        }
    }
}
