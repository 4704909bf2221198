package unnamed;

import android.content.Intent;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONObject;

/**
 * The airplane mode switch by hand ("apsu", beside the root switch "aps"): opens the airplane mode
 * settings screen, as MobileDataSwitchAction ("mdsu") does for mobile data.
 */
public final class AppSettingsUpdateAction extends SwitchAction {
    @Override
    public String getLabel() {
        return "AirplaneSwitch(UI)";
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_ap_switch);
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        // This action carries no state, so the JSON is ignored.
        return new AppSettingsUpdateAction();
    }

    @Override
    public String getKey() {
        return "apsu";
    }

    private static Intent settingsIntent() {
        final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // NEW_TASK is required because the context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public boolean isRunnable() {
        return settingsIntent().resolveActivity(BaseApp.getInstance().getPackageManager()) != null;
    }

    @Override
    public boolean openSettings(CoreApp ctx) {
        try {
            ctx.startActivity(settingsIntent());
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }
}
