/*
 * Task listener that switches the background service into foreground mode when its task starts.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgSrvc;

public final class BgServiceStarter extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        BgSrvc.updateForegroundMode((CoreApp) BaseApp.getInstance(), true);
    }
}
