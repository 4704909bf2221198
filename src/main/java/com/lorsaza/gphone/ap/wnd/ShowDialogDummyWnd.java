/*
 * Hosts dialogs in an empty window that widgets, notifications or other code can start, and closes
 * that window once no dialog is left open. createShowDialogIntent builds a type-1 intent.
 * handleIntent runs from onCreate and onNewIntent and dispatches on the type extra: 1 acts on a
 * profile tap, 2 shows a profile list, and 3 asks about a purchase. Each dialog fragment subclass
 * finishes the host activity when dismissed, and the answers to the purchase question come back
 * through onDialogPositive and onDialogNegative. handleNotyAction turns a tap-action code into an
 * immediate run, a question dialog or a delayed trigger.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.appwidget.QuickProfileSwitch1x1WidgetConfWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.List;

import unnamed.AdActivityBase;
import unnamed.DialogCallbacks;
import unnamed.DialogHelper;
import unnamed.MessageDialogFragment;
import unnamed.Profile2;
import unnamed.ProfilePickerDialog;
import unnamed.ProfileManager;
import unnamed.RunProfileQuestionDlgFrg;
import unnamed.RuleManager;
import unnamed.SafeComponentCalls;
import unnamed.StopProfileDialog;
import unnamed.StringUtils;
import unnamed.CacheRegistry;
import unnamed.WidgetSettingsPrefs;
import unnamed.WindowUtils;
import unnamed.DeviceInfoUtils;
import unnamed.UiUtils;

public final class ShowDialogDummyWnd extends AdActivityBase
		implements DialogCallbacks.Listener {
	public static final String EXTRA_TYPE = StringUtils.concat(ShowDialogDummyWnd.class.getName(), ".dlg");
	public static final String EXTRA_PROFILE_ID = StringUtils.concat(ShowDialogDummyWnd.class.getName(), ".pid");
	public static final String EXTRA_FROM_WIDGET = StringUtils.concat(ShowDialogDummyWnd.class.getName(), ".sbw");
	public static final String EXTRA_TARGET = StringUtils.concat(ShowDialogDummyWnd.class.getName(), ".ta");

	// returns false when a dialog was shown and the window has to stay open
	public static boolean handleNotyAction(int action, long profileId, FragmentActivity ctx) {
		// Action codes: -3 asks with a dialog, -2 runs the profile now, and a positive value
		// schedules it that many seconds ahead. Any other value does nothing; for example, 30
		// schedules the trigger 30000 ms from now.
		final String BL_RUN_PROFILE = "run_profile";
		if (action == -3) {
			FragmentManager fm = ctx.getSupportFragmentManager();
			// Returns true, so the caller closes the window, when a question dialog with this tag
			// is already showing, the window is unusable, or show fails. Returns false only when a
			// new dialog was shown.
			return fm.findFragmentByTag(BL_RUN_PROFILE) != null || WindowUtils.IsWndInvalid(ctx)
					|| !RunProfileQuestionDlgFrg.show(
							RunProfileDialogFragment.class, ctx, fm, profileId, BL_RUN_PROFILE);
		} else if (action == -2) {
			RunProfileQuestionDlgFrg.executeNow(ctx, profileId);
			return true;
		} else if (action > 0) {
			// A scheduled trigger leaves no dialog open, so this path also falls through to true.
			RunProfileQuestionDlgFrg.scheduleTrigger(profileId,
					1000L * action, false, System.currentTimeMillis());
		}
		return true;
	}

	public static Intent createShowDialogIntent(Context context,
			long profileId, boolean fromWidget, int widgetId) {
		Intent intent = new Intent(context, ShowDialogDummyWnd.class);
		// NEW_TASK lets this intent be started from a non-activity context, such as a widget or a
		// notification.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, 1);
		intent.putExtra(EXTRA_PROFILE_ID, profileId);
		intent.putExtra(EXTRA_FROM_WIDGET, fromWidget);
		if (fromWidget) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (null == intent) {
			finish();
			return;
		}
		// The empty FrameLayout serves as a content view behind the dialog fragments.
		setContentView(new FrameLayout(this));
		handleIntent(intent);
		// Results from the profile list dialog, keyed by that fragment's class name, are delivered
		// to ShowDialogResultListener, which is tied to this activity's lifecycle.
		ShowDialogResultListener listener = new ShowDialogResultListener(this);
		getSupportFragmentManager().setFragmentResultListener(
				ProfileListDialogFragment.class.getName(), this, listener);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		if (type == 1) {
			UiUtils.vibrateTick();
			long profileId = intent.getLongExtra(EXTRA_PROFILE_ID, 0L);
			// When the extra is absent, the request is treated as coming from a widget.
			boolean fromWidget = intent.getBooleanExtra(EXTRA_FROM_WIDGET, true);
			int widgetId = 0;
			if (fromWidget) {
				widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			}
			Profile2 profile = null;
			if (0 != profileId) {
				profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(profileId);
			}
			if (null == profile) {
				// A missing or unknown profile from a widget opens that widget's configuration
				// window. Other callers just close.
				if (fromWidget && 0 != widgetId) {
					Intent configIntent = new Intent(this, QuickProfileSwitch1x1WidgetConfWnd.class);
					configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(configIntent);
				}
			} else {
				// Only for non-widget taps in apps not targeting Android 12: the system-dialogs
				// broadcast collapses open system panels. Any failure is ignored.
				if (!fromWidget && !DeviceInfoUtils.targetsAndroid12(this)) {
					try {
						SafeComponentCalls.sendBroadcast(this,
								new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					} catch (Throwable ignored) {
					}
				}
				// With rules enabled, the tap action comes from the widget's own settings or from
				// the notification preference (default show_opts), and is converted into an action
				// code.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_rule", false)) {
					int current = PrefWnd.getTapActionValue(
							fromWidget ? new WidgetSettingsPrefs(this, CacheRegistry.getOrCreate(this, "jpref", "widget_quick_profile_switch"), widgetId).tapAction
									: PreferenceManager.getDefaultSharedPreferences(this)
											.getString("noty_quick_btn_tap_action", "show_opts"));
					boolean haveRule = false;
					// Unless the code is -2 (run now), a pending rule for the profile gets a stop
					// dialog first. If that dialog shows, the window stays open until it is
					// dismissed.
					if (current != -2) {
						if (null != RuleManager.ProfileRegistryHolder.INSTANCE.findPendingRule(profile)) {
							haveRule = true;
							if (StopProfileDialog.showStopDialog(ShowRuleDialogFragment.class,
									this, getSupportFragmentManager(), profile.id)) {
								return;
							}
						}
					}
					// If a rule was found but its dialog did not show, the window closes without
					// running the action.
					if (!haveRule && !handleNotyAction(current, profileId, this)) {
						return;
					}
				} else {
					RunProfileQuestionDlgFrg.toggleExecution(this, profileId, true);
				}
			}
			// Every type-1 path that did not leave a dialog open ends here.
			finish();
		} else if (type == 2) {
			// Type 2 reads its target as an int, with -1 meaning none.
			int profileId = intent.getIntExtra(EXTRA_TARGET, -1);
			if (-1 != profileId) {
				ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
				int count;
				// The profile count is read under profilesLock; the list dialog only shows when
				// there is at least one profile.
				synchronized (profileMgr.profilesLock) {
					count = profileMgr.profiles.size();
				}
				if (count > 0 && -1 != profileId) {
					Bundle args = new Bundle();
					args.putInt(EXTRA_TARGET, profileId);
					if (DialogHelper.showFragment(this,
							ProfileListDialogFragment.class, BL_SHOW_PROFILE_LIST, args)) {
						return;
					}
				}
			}
			finish();
		} else if (type == 3) {
			// The window stays open while the purchase question is showing. Its buttons finish it
			// through onDialogPositive or onDialogNegative.
			if (null == MessageDialogFragment.showDialog(this,
					BL_SHOW_PURCHASE,
					getString(R.string.menu_purchase),
					getString(R.string.dlg_purchase_msg),
					getString(R.string.bl_yes), getString(R.string.bl_no), null)) {
				finish();
			}
		} else {
			finish();
		}
	}

	private static final String BL_SHOW_PROFILE_LIST = "show_profile_list";
	private static final String BL_SHOW_PURCHASE = "show_purchase";

	/**
	 * Profile question dialog that closes the host window when it is dismissed.
	 */
	public static final class RunProfileDialogFragment extends RunProfileQuestionDlgFrg {
		@Override
		public void onDismiss(@NonNull DialogInterface dialog) {
			super.onDismiss(dialog);
			Activity activity = getHostActivity();
			if (null != activity) {
				activity.finish();
			}
		}
	}

	/**
	 * Stop-rule dialog that closes the host window when it is dismissed.
	 */
	public static final class ShowRuleDialogFragment extends StopProfileDialog {
		@Override
		public void onDismiss(@NonNull DialogInterface dialog) {
			super.onDismiss(dialog);
			Activity activity = getHostActivity();
			if (null != activity) {
				activity.finish();
			}
		}
	}

	@Override
	public void onDialogPositive(String dialogTag) {
		if (BL_SHOW_PURCHASE.equals(dialogTag)) {
			LicWnd.launch(this);
			// Finishing is posted through FinishActivityTask 500 ms after LicWnd is launched,
			// rather than done at once.
			PostDelayed(new FinishActivityTask(this), 500L);
		}
	}

	@Override
	public void onDialogNegative(String dialogTag) {
		if (BL_SHOW_PURCHASE.equals(dialogTag)) {
			finish();
		}
	}

	/**
	 * Profile picker that closes the host only when no other fragment remains in it.
	 */
	public static final class ProfileListDialogFragment extends ProfilePickerDialog {
		public static final int DEFAULT_ID = 0;

		@Override
		public void onDismiss(@NonNull DialogInterface dialog) {
			super.onDismiss(dialog);
			FragmentActivity ctx = getHostActivity();
			if (null != ctx) {
				List<Fragment> fraList = ctx.getSupportFragmentManager().getFragments();
				int size = fraList.size();
				// Finishes when the manager has no fragments, or only this picker. Any other
				// fragment keeps the window open.
				if (0 == size || (1 == size && fraList.get(0) instanceof ProfileListDialogFragment)) {
					ctx.finish();
				}
			}
		}
	}
}
