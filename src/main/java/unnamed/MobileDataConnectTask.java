/*
 * When the throttled value reports a change, sends the MobileDataConnected action through
 * ConnRecv, using the application object as the context.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.ConnRecv;

public final class MobileDataConnectTask extends ThrottledBoolean {
    public MobileDataConnectTask() {
    }

    @Override
    public final void onValueChanged() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        ConnRecv.sendAction(context, "com.lorsaza.gphone.ap.conn.MobileDataConnected");
    }
}
