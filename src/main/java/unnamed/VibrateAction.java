/*
 * Vibrates the device with a pattern of millisecond durations kept in the public durations list,
 * which the default constructor fills with one 100 ms entry. The list goes to and from JSON under
 * "tm" and is shown as text from its first entry. isEnabled plays the pattern through
 * vibratePattern and logs the durations, adding an error marker when playback fails. bindView
 * edits the action through a dialog that is cached in the view's tag.
 */
package unnamed;

import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VibrateAction extends BaseAction {
	public VibrateAction() {
		ArrayList<Integer> ms = new ArrayList<Integer>();
		ms.add(100);
		durations = ms;
	}

	public VibrateAction(int i) {
	}

	public ArrayList<Integer> durations;

	@Override
	public String getKey() {
		return "vra";
	}

	@Override
	public int getPriority() {
		return 2;
	}

	@Override
	public boolean isSuppressed() {
		return true;
	}

	@Override
	public String getLabel() {
		return "Vibrate";
	}

	@Override
	public void appendLogDescription(BaseApp app, StringBuilder sb) {
		sb.append(getLabel());
		sb.append(", ");
		sb.append(durations);
		sb.append("ms$\n");
	}

    /**
     * The Android pattern starts with a zero delay, then each duration in order, alternating
     * vibrate and pause; for example [100, 50, 200] becomes {0, 100, 50, 200}: vibrate 100 ms,
     * pause 50 ms, vibrate 200 ms. A repeat index of -1 plays the pattern once. The method returns
     * false when there is no vibrator or when any exception is thrown, and reports that exception.
     */
    public static boolean vibratePattern(ArrayList<Integer> ms) {
        Vibrator vibrator = ((CoreApp) BaseApp.getInstance()).getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
	        return false;
        }
        int size = ms.size();
        long[] pattern = new long[size+ 1];
        pattern[0] = 0; // begin vibrate
        for (int i = 0; i < size; ++i) {
	        pattern[i+ 1] = ms.get(i);
        }
        Vibrator vib = ((CoreApp) BaseApp.getInstance()).getVibrator();
        if (vib == null) {
	        return false;
        }
        try {
	        // On Android 13 or newer it plays only when the system setting reads 1, with 1 used if
	        // the setting is absent, and it uses accessibility usage attributes; it still returns
	        // true when playback is skipped.
	        if (DeviceInfoUtils.isAndroid13OrNewer()) {
		        // respect the system "vibrate_on" setting
		        if (1 == Settings.System.getInt(BaseApp.getInstance().getContentResolver(), "vibrate_on", 1)) {
			        vib.vibrate(VibrationEffect.createWaveform(pattern, -1),
					        SystemApiHelper2.buildVibrationAttributes(SystemApiHelper2.setAccessibilityUsage(
							        SystemApiHelper2.newVibrationAttributesBuilder())));
		        }
	        } else {
		        vib.vibrate(pattern, -1);
	        }
	        return true;
        } catch (Exception e) {
	        BaseApp.reportException("vibrate", e);
	        return false;
        }
    }

	@Override
	public boolean isRunnable() {
		Vibrator vibrator = ((CoreApp) BaseApp.getInstance()).getVibrator();
		return vibrator != null && vibrator.hasVibrator();
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		// The durations are logged as a JSON array, with ", error" appended when rc is false.
		boolean rc = vibratePattern(durations);
		StringUtils.logResult(new StringBuilder("vibrate: ").append(new JSONArray(durations)),
				rc ? "" : ", error", (CoreApp) BaseApp.getInstance());
		return rc;
	}

	@Override
	public String getName() {
		return BaseApp.getInstance().getString(R.string.action_vibrate);
	}

	@Override
	public String getDescription() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		if (durations.size() == 0) {
			return app.getString(R.string.not_specified);
		}
		// Only the first duration is shown, so [300, 100] gives "300 " followed by the ms unit;
		// the shared TimeFormat builder is cleared before use.
		int duration = durations.get(0);
		TimeFormat.loadUnitStrings(app);
		StringBuilder builder = TimeFormat.builder;
		builder.setLength(0);
		builder.append(duration);
		builder.append(' ');
		builder.append(TimeFormat.msUnit);
		return builder.toString();
	}

	@Override
	public void onInit(PermissionSet permSet) {
		permSet.addPermission("android.permission.VIBRATE");
	}

	@Override
	public boolean isConfirmable() {
		// An empty pattern cannot be confirmed; otherwise the device must have a vibrator.
		if (durations.size() == 0) {
			return false;
		}
		return isRunnable();
	}

	@Override
	public BaseAction parseJson(JSONObject jsonProfile) {
		if (jsonProfile == null) {
			return new VibrateAction();
		}
		try {
			// A missing "tm" array throws, is reported, and yields the default 100 ms action.
			JSONArray jsonDurations = jsonProfile.getJSONArray("tm");
			ArrayList<Integer> ms = new ArrayList<Integer>();
			int size = jsonDurations.length();
			for (int i = 0; i < size; ++i) {
				int duration;
				try {
					// Entries that are not integers are skipped one at a time, so ["a", 200]
					// parses to [200].
					duration = jsonDurations.getInt(i);
					ms.add(duration);
				} catch (JSONException e) { /* skip */ }
			}
			VibrateAction action = new VibrateAction();
			action.durations = ms;
			return action;
		} catch (JSONException e) {
			BaseApp.reportException("parse vibrate", e);
			return new VibrateAction();
		}
	}

	@Override
	public BaseAction copy() {
		return null;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject result = new JSONObject();
			result.put("t", getKey());
			result.put("tm", new JSONArray(durations));
			return result;
		} catch (JSONException e) {
			BaseApp.reportException("vibrate", e);
		}
		return null;
	}

	@Override
	public void bindView(EditProfileWnd caller, int actionNum, EditProfileWnd act, View view, Profile2 profile) {
		// The action number is stored in the inherited type field before binding.
		type = actionNum;
		Object dlg = view.getTag();
		// One dialog is created per view and kept in its tag, so a recycled view reuses it and
		// rebinds it to this action.
		if (!(dlg instanceof VibrateActionDialog)) {
			dlg = new VibrateActionDialog(caller, act, view);
			view.setTag(dlg);
		}
		((VibrateActionDialog) dlg).bind(this, profile);
	}
}
