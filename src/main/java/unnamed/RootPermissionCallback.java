/*
 * Receives a root access result, caches it through PrefWnd and logs it. It then removes any sticky
 * SharedState.Token event and posts the shared SharedState.Flags, created on first use, as a
 * sticky event with enabled set to the result.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import de.greenrobot.event.EventBus;


public final class RootPermissionCallback implements RootShell.RootAccessCallback {

    @Override
    public final void onResult(boolean isGranted) {
        PrefWnd.setCachedFlag(isGranted);
        AppLog.logInfo((CoreApp) BaseApp.getInstance(), "top wnd: root permission " + (isGranted ? "granted" : "denied"));
        int counter = EventBusHolder.counter;
        EventBus bus = EventBusHolder.Holder.bus;
        bus.removeStickyEvent(SharedState.Token.class);
        if (SharedState.flags == null) {
            SharedState.flags = new SharedState.Flags();
        }
        SharedState.Flags flags = SharedState.flags;
        flags.enabled = isGranted;
        bus.postSticky(flags);
    }
}
