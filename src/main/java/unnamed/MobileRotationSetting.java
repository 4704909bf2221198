/*
 * Base for observing the system auto-rotate setting. It supplies the accelerometer rotation
 * settings URI and reads the current value through AutoRotateScreenAction.
 */
package unnamed;

import android.net.Uri;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

public abstract class MobileRotationSetting extends SettingObserver {
    public static MobileRotationSetting instance;

    public final Uri getRotationUri() {
        return Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
    }

    @Override public final Boolean readValue(CoreApp ctx) {
        return AutoRotateScreenAction.isAutoRotateEnabled();
    }
}
