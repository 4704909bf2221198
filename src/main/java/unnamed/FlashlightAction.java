/*
 * Runs a profile's flashlight action: steady on, or a blink pattern handed to a shared scheduler
 * under the profile's id. isEnabled performs the action and writes a log line, and
 * canRunInBackground turns the light off and cancels any scheduled blinking. Settings round-trip
 * through JSON under short keys, and an edit dialog is bound to a list view. Device flash support
 * is checked once and cached in a static field shared with FlashlightHelper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlashlightAction extends BaseAction {
	public static final int MODE_ON = 0;
	public static final int MODE_FLASH = 1;
	/**
	 * MODE_ON or MODE_FLASH; any other value is logged as "UNKNOWN".
	 */
	public int mode;
	/**
	 * A negative repeatCount means repeat until stopped; zero adds nothing to the log text.
	 */
	public int flashCount;
	public int repeatCount;

	public FlashlightAction() {
		// Defaults to steady on, repeat -1 and one flash, also used when JSON parsing fails.
		this(MODE_ON, -1, 1);
	}

	public FlashlightAction(int mode, int repeat, int flashCount) {
		this.mode = mode;
		this.repeatCount = repeat;
		this.flashCount = flashCount;
	}

	@Override
	public String getName() {
		return BaseApp.getInstance().getString(R.string.action_flashlight);
	}

	@Override
	public boolean isEnabled() {
		boolean ok = false;

		// Without a camera flash nothing runs, ok stays false and the log line gets ", error".
		if (hasFlashlight()) {
			int mode = this.mode;
			int repeat = repeatCount;
			int flashCount = this.flashCount;
			if (mode == MODE_ON) {
				FlashlightHelper.setFlashlight(true);
				ok = true;
			} else if (mode == MODE_FLASH) {
				// Scheduling is keyed by the profile id, so blinking needs state.
				if (state != null) {
					ArrayList<Integer> pattern = FlashlightHelper.buildBlinkPattern(repeat, flashCount);
					final long profileId = state.id;
					ReminderScheduler scheduler = ReminderScheduler.Holder.INSTANCE;
					// Holding the scheduler lock makes the read, compare and rewrite of the stored
					// pattern one step against other holders of the lock.
					synchronized (scheduler.lock) {
						JsonPrefs prefs = scheduler.getPrefs(profileId, KEY);
						boolean saveMode = true;
						if (prefs.contains("d")) {
							ArrayList<Integer> patternSaved = new ArrayList<Integer>();
							prefs.readIntList(patternSaved);
							long lastSaveMode = prefs.getLong(0, "l");
							boolean patternChanged = patternSaved.size() != pattern.size();
							// the stored pattern is kept for one hour unless its length changed
							boolean saveModeValid = (lastSaveMode + 60L * 60 * 1000) > System.currentTimeMillis();
							if (saveModeValid && !patternChanged) {
								saveMode = false;
							}
						}

						if (saveMode) {
							JsonPrefs.Editor ed = prefs.new Editor();
							ed.putList("d", pattern);
							ed.putLong(0, "l");
							// Stores the last index of the pattern, e.g. 3 for a four-entry list.
							ed.putInt(pattern.size() - 1, "i");
							ed.apply();
						}

						// Scheduling happens whether or not the stored pattern was rewritten.
						scheduler.schedule(prefs, profileId, KEY);
					}
				}
				ok = true;
			}
		}

		final String name;
		switch (mode) {
		case MODE_ON:
			name = "ON";
			break;
		case MODE_FLASH:
			name = "FLASH";
			break;
		default:
			name = "UNKNOWN";
		}
		// Example: FLASH with flashCount 3 and repeatCount -1 logs "flashlight: FLASH #3 REPEAT
		// UNTIL STOP".
		StringBuilder desc = new StringBuilder(name);
		if (mode == MODE_FLASH) {
			desc.append(" #").append(flashCount);
			if (repeatCount < 0) {
				desc.append(" REPEAT UNTIL STOP");
			} else if (repeatCount >= 1) {
				desc.append(" REPEAT #").append(repeatCount);
			}
		}
		final CoreApp context = (CoreApp) BaseApp.getInstance();
		StringUtils.logResult(desc.insert(0, "flashlight: "), ok ? "" : ", error", context);

		return ok;
	}

	@Override
	public boolean canRunInBackground() {
		// The light is switched off first for every mode; false comes back only for flash mode
		// without state.
		FlashlightHelper.setFlashlight(false);
		if (mode == MODE_FLASH) {
			if (state == null) {
				return false;
			}
			ReminderScheduler.cancel(state.id, KEY);
		}
		return true;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public boolean isReusable() {
		// Runs the whole action again, including turning the light on or rescheduling.
		return isEnabled();
	}

	@Override
	public boolean isRunnable() {
		return hasFlashlight();
	}

	@Override
	public String getLabel() {
		return "Flashlight";
	}

	@Override
	public void appendLogDescription(BaseApp context, StringBuilder sb) {
		sb.append("Flashlight").append(", ");
		final String name;
		switch (mode) {
		case MODE_ON:
			name = "ON";
			break;
		case MODE_FLASH:
			name = "FLASH";
			break;
		default:
			name = "UNKNOWN";
		}
		sb.append(name);
		if (mode == MODE_FLASH) {
			sb.append(" #").append(flashCount).append(" repeat #").append(repeatCount);
		}
		sb.append("$\n");
	}

	@Override
	public BaseAction copy() {
		return null;
	}

	@Override
	public BaseAction parseJson(JSONObject json) {
		// getInt throws on a missing key, so any absent field falls back to all defaults.
		if (json == null) {
			return new FlashlightAction();
		}
		try {
			int mode = json.getInt("md");
			int repeat = json.getInt("rc");
			int flashCount = json.getInt("fc");

			return new FlashlightAction(mode, repeat, flashCount);
		} catch (JSONException e) {
			BaseApp.reportException("parse flashlight", e);
			return new FlashlightAction();
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			// The "t" key carries the action type, and the other keys match those read in
			// parseJson.
			json.put("t", KEY);
			json.put("md", mode);
			json.put("rc", repeatCount);
			json.put("fc", flashCount);

			return json;
		} catch (JSONException e) {
			BaseApp.reportException("flashlight", e);
		}

		return null;
	}

	@Override
	public void bindView(EditProfileWnd wnd, int index, EditProfileWnd ownerWnd, View view, Profile2 profile2) {
		this.type = index;
		// The dialog is cached in the view tag so a recycled view reuses it.
		Object tag = view.getTag();
		if (!(tag instanceof FlashlightActionDialog)) {
			tag = new FlashlightActionDialog(wnd, ownerWnd, view);
			view.setTag(tag);
		}
		((FlashlightActionDialog) tag).bind(this, profile2);
	}

	@Override
	public String getDescription() {
		final CoreApp context = (CoreApp) BaseApp.getInstance();
		// Any mode other than MODE_ON is described as flashing, and only a negative repeat count
		// is mentioned.
		if (mode == MODE_ON) {
			return context.getString(R.string.on);
		} else {
			StringBuilder desc = new StringBuilder();
			desc.append(context.getString(R.string.flash)).append(" #").append(flashCount);
			if (repeatCount < 0) {
				desc.append(' ').append(context.getString(R.string.repeat_until_stop).toLowerCase(AppLocale.getCurrentLocale()));
			}
			return desc.toString();
		}
	}

	public static boolean hasFlashlight() {
		// The feature lookup happens on the first call only, and the result is kept in the static
		// field.
		if (FlashlightHelper.supported == null) {
			Context context = (CoreApp) BaseApp.getInstance();
			FlashlightHelper.supported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		}
		return FlashlightHelper.supported;
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public boolean isSuppressed() {
		return false;
	}

	private final static String KEY = "fsl";
}
