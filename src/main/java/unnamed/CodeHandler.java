package unnamed;

import android.os.Bundle;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;

/**
 * MyBpIpcProvider's handlers, chosen by code: 0 clears this process's run log, 1 returns the
 * active notifications under "bs", 2 returns under "c" whether the listener is connected.
 */
public final class CodeHandler extends ProviderCaller {
    public final int code;

    public CodeHandler(int code) {
        this.code = code;
    }

    @Override
    public final Bundle toBundle() {
        final Bundle b = new Bundle();
        switch (code) {
            case 0:
                RunLogHelper.attachWrapper(BaseApp.getInstance());
                AppLog.logInfo(BaseApp.getInstance(), "bg log cleared");
                break;
            case 1:
                b.putParcelableArray("bs", NotyListenerSrvc.listActiveNotifications());
                break;
            case 2:
                b.putBoolean("c", NotyListenerSrvc.isListenerConnected());
                break;
        }
        return b;
    }
}
