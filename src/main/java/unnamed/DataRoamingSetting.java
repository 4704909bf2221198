package unnamed;

import android.net.Uri;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * Observes the system data roaming option, the same way MobileRotationSetting observes
 * auto-rotate.
 */
public abstract class DataRoamingSetting extends SettingObserver {
    public static DataRoamingSetting instance;

    public final Uri getUri() {
        return Settings.Global.getUriFor(Settings.Global.DATA_ROAMING);
    }

    @Override public final Boolean readValue(CoreApp ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
    }
}
