/*
 * A rule condition on the device location mode. mode is a bit mask of accepted modes, so several
 * can be chosen at once. matches maps the live platform mode to one bit and tests it against the
 * mask. getSummary, describe and bindView present the same four bits in the order high accuracy,
 * battery saving, device only, off. toJson and fromJson round-trip the mask under the "lcm" key.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationModeCondition extends ConditionBase {
    // bit mask: 1 high accuracy, 2 battery saving, 4 device only, 8 off
    public int mode;

    /**
     * Defaults to the device-only bit (4).
     */
    public LocationModeCondition() {
        this(4);
    }

    public LocationModeCondition(int mode) {
        this.mode = mode;
    }

    @NonNull
    @Override
    public String getTypeTag() {
        return "lcm";
    }

    /**
     * A null object, or a missing or non-integer "lcm" value, yields a default device-only
     * condition. The parse error is reported rather than thrown.
     */
    @NonNull
    @Override
    public ConditionBase fromJson(@Nullable JSONObject json) {
        if (null == json) {
            return new LocationModeCondition();
        }
        try {
            return new LocationModeCondition(json.getInt("lcm"));
        } catch (JSONException e) {
            BaseApp.reportException("parse location mode condition", e);
            return new LocationModeCondition();
        }
    }

    /**
     * Supported only when the package manager reports the location system feature.
     */
    @Override
    public boolean isSupported() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        Context ctx = app.getApplicationContext();
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    @NonNull
    @Override
    public String getTypeName() {
        return "LocationMode";
    }

    @NonNull
    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_location_mode);
    }

    @Nullable
    @Override
    public String getSummary() {
        // A mask of 0 reads as not specified. Otherwise each set bit adds its label in bit order,
        // e.g. mode 5 gives high accuracy and device only, joined by TextFormatter.joinLimited.
        CoreApp app = (CoreApp) BaseApp.getInstance();
        if (0 == mode) {
            return app.getString(R.string.not_specified);
        }
        // options, high accuracy, battery saving, device only, off
        final int[] opts = {1, 2, 4, 8,};

        final int[] labels = {
                R.string.high_accuracy,
                R.string.battery_saving,
                R.string.device_only,
                R.string.off,};

        List<String> items = new ArrayList<>();
        for (int idx = 0; idx < labels.length; ++idx) {
            if (opts[idx] == (mode & opts[idx])) {
                items.add(app.getString(labels[idx]));
            }
        }
        return TextFormatter.joinLimited(items);
    }

    @Override
    public void bindView(@NonNull EditRuleWnd wnd, @NonNull EditRuleWnd editRuleWnd,
                              @NonNull View v, @NonNull Profile p) {
        // The MultiChoiceView is cached in the view's tag, so entries and values are set up only
        // on first bind. The entry order must stay aligned with the values 1, 2, 4, 8.
        Object tag = v.getTag();
        MultiChoiceView mcv = tag instanceof MultiChoiceView ? (MultiChoiceView) tag : null;
        if (null == mcv) {
            mcv = new MultiChoiceView(wnd, editRuleWnd, v);
            CharSequence[] entries = {
                    wnd.getString(R.string.high_accuracy),
                    wnd.getString(R.string.battery_saving),
                    wnd.getString(R.string.device_only),
                    wnd.getString(R.string.off),
            };
            int[] entryVals = {1, 2, 4, 8,};
            mcv.entries = entries;
            mcv.entryValues = entryVals;
            v.setTag(mcv);
        }
        mcv.bindRule(this, p);
    }

    @Override
    public boolean isValid() {
        // An empty mask can never match, so it is invalid even when location is supported.
        if (0 == mode) {
            return false;
        }
        return isSupported();
    }

    /**
     * Only raises the snapshot's setting09 flag; no trigger time is computed here.
     */
    @Override
    public void scheduleNextTrigger(@NonNull RuleContext rule, @NonNull PrefSnapshot snapshot) {
        snapshot.setting09 = true;
    }

    @Override
    public boolean matches() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        int currentMode = LocationModeHelper.getLocationMode(app);
        // convert to our value
        int rev;
        // Unknown platform modes map to 0, which the final test rejects.
        switch (currentMode) {
            case Settings.Secure.LOCATION_MODE_OFF:
                rev = 8;
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                rev = 4;
                break;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                rev = 2;
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                rev = 1;
                break;
            default:
                rev = 0;
                break;
        }

        // Example: mode 6 (battery saving or device only) with the platform in sensors-only mode
        // gives rev 4, and 6 & 4 = 4, so it matches. High accuracy (rev 1) gives 6 & 1 = 0, so it
        // does not.
        return 0 != mode && 0 != rev && rev == (mode & rev);
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // Writes the type tag under "t" and the mask under "lcm", the key fromJson reads. It
        // returns null if building the object fails.
        try {
            JSONObject json = new JSONObject();
            json.put("t", getTypeTag());
            json.put("lcm", mode);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("location mode cond", e);
        }
        return null;
    }

    @Override
    public void describe(int indentLen, @NonNull BaseApp ctx, @NonNull StringBuilder sb) {
        final String items;
        if (0 == mode) {
            items = "not specified";
        } else {
            // high accuracy, battery saving, device only, off
            int[] opts = {1, 2, 4, 8,};
            String[] labels = {
                    LocationModeHelper.locationModeName(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY),
                    LocationModeHelper.locationModeName(Settings.Secure.LOCATION_MODE_BATTERY_SAVING),
                    LocationModeHelper.locationModeName(Settings.Secure.LOCATION_MODE_SENSORS_ONLY),
                    LocationModeHelper.locationModeName(Settings.Secure.LOCATION_MODE_OFF),};

            // Chosen modes are joined with " or ", e.g. mode 3 gives the high-accuracy name " or "
            // the battery-saving name.
            StringBuilder any = new StringBuilder();
            for (int idx = 0; idx < opts.length; ++idx) {
                if (opts[idx] == (mode & opts[idx])) {
                    if (0 != any.length()) {
                        any.append(" or ");
                    }
                    any.append(labels[idx]);
                }
            }
            items = any.toString();
        }

        StringUtils.appendHeader(indentLen, sb, ": ", "LocationMode", ", ");
        sb.append(items);
        // Each description line ends with "$\n".
        sb.append("$\n");
    }
}
