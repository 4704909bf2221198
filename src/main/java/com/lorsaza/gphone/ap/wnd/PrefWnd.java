/*
 * Runs the app's settings screen and offers static getters that read the default SharedPreferences
 * with fallback values, so other components can read settings without opening the screen. On
 * creation the activity writes defaults for missing keys, attaches the nested PrefsFragment
 * through its proxy, and later routes activity results for backup folder picks, permission grants
 * and restore files. PrefsFragment reacts to stored-value changes and preference clicks, and it
 * receives EventBus events that mark a backup or a restore as started or ended. Those two running
 * flags and the activity's restarting flag decide whether back press is intercepted, so
 * updateBackCallback must be called whenever any of the three changes.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.provider.DocumentsContract;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;
import com.lorsaza.gphone.ap.srvc.BgSrvc;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.google.android.material.color.DynamicColors;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import unnamed.ActionLog;
import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AlarmScheduler2;
import unnamed.Api29Compat;
import unnamed.AppBaseWnd;
import unnamed.AppLocale;
import unnamed.AppLocaleConfig;
import unnamed.Checker;
import unnamed.BackupStorageFilesDialog;
import unnamed.BaseApp;
import unnamed.BaseDialogFragment;
import unnamed.CallInBackgroundCoroutine;
import unnamed.ColorUtilsHelper;
import unnamed.DeviceTasks;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.DialogCallbacks;
import unnamed.DialogHelper;
import unnamed.DialogHostFragment;
import unnamed.DispatcherHolder;
import unnamed.DocumentFileEntry;
import unnamed.DocumentSource;
import unnamed.EventBusHolder;
import unnamed.FragmentHelper;
import unnamed.InstanceHolder2;
import unnamed.InterstitialManager;
import unnamed.JsonPrefs;
import unnamed.LaunchFlags;
import unnamed.LocalePrefs;
import unnamed.AppLogHelper;
import unnamed.MessageDialogFragment;
import unnamed.NativeAdHolder;
import unnamed.NotificationAccess;
import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;
import unnamed.PermissionUtils;
import unnamed.PrefFragmentProxy;
import unnamed.PrefsEditorUtil;
import unnamed.ProfileManager;
import unnamed.ProgressDialog2;
import unnamed.QuickButtonsNotification;
import unnamed.ResourceUtils;
import unnamed.RestartAppTask;
import unnamed.RestartEvent;
import unnamed.ResultHolder;
import unnamed.RootCheckFragment;
import unnamed.RootShell;
import unnamed.RuleManager;
import unnamed.SafeComponentCalls;
import unnamed.SharedInstance;
import unnamed.SimpleProgressDialogFragment;
import unnamed.StoragePaths;
import unnamed.StorageVolumes;
import unnamed.StringUtils;
import unnamed.SystemApiHelper;
import unnamed.ThemeSpecs;
import unnamed.UrlOpener;
import unnamed.VoiceReminderPrefs;
import unnamed.WindowUtils;

/**
 * The activity implements the proxy, interstitial and dialog-action listener interfaces, so the
 * preference proxy and message dialogs call back into it directly.
 */
public final class PrefWnd extends AppBaseWnd
		implements PrefFragmentProxy.ProxyListener, InterstitialManager.Listener,
		DialogCallbacks.ActionListener {
	/**
	 * Request codes handled by onActivityResultFragments; any code without a case there is passed
	 * to the superclass.
	 */
	private static final int REQ_SHARE = 10;
	private static final int REQ_SELECT_DIR = 11;
	private static final int REQ_SAF_TREE = 12;
	private static final int REQ_GRANT_PERMISSION = 13;
	private static final int REQ_RESTORE_FILE = 14;

	/**
	 * Request codes that openMarketDetails uses for the three add-on store pages. No case below
	 * matches them, so their results reach the superclass.
	 */
	private static final int REQ_OPEN_SYS_ADDON = 1003;
	private static final int REQ_OPEN_WIFI_ADDON = 1004;
	private static final int REQ_OPEN_BT_ADDON = 1005;

	/**
	 * Intent extra key, the class name plus ".sp", for example
	 * "com.lorsaza.gphone.ap.wnd.PrefWnd.sp". Reopening this window with the value 2 is used both
	 * after a permission grant and from the "backup_group" click.
	 */
	public static final String PREF_EXTRA_KEY = StringUtils.concat(PrefWnd.class.getName(), ".sp");

	/**
	 * Cached result of the root permission check. It stays null until getCachedFlag computes it or
	 * setCachedFlag sets it, and both methods lock on PrefWnd.class.
	 */
	public static Boolean cachedFlag;

	/**
	 * Built with this activity as its host. The same instance serves getPrefHost, the back-press
	 * check and the result handlers, so its running flags are read from all of them.
	 */
	public final PrefsFragment prefsFragment = new PrefsFragment(this);

	/**
	 * Assigned in onCreate. It stays null before that, which is why updateBackCallback checks it
	 * first.
	 */
	public OnBackPressedCallback backPressedCallback;
	/**
	 * Set by the "restart_dlg" action and never cleared in this class, so the back callback stays
	 * enabled from then on.
	 */
	public boolean restarting;

	/**
	 * Opens the store details page for pkgName. When reqCode is -1 or the context is not an
	 * Activity, the page starts with startActivity and NEW_TASK, which a non-activity context
	 * needs. Otherwise startActivityForResult returns the result under reqCode. If starting fails,
	 * an error dialog is shown: through DialogHostFragment for a FragmentActivity, and as a plain
	 * AlertDialog for any other context.
	 */
	public static void openMarketDetails(int reqCode, Context context, String pkgName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + pkgName));
			if ((-1 != reqCode) && (context instanceof Activity)) {
				((Activity)context).startActivityForResult(intent, reqCode);
			}
			else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		catch (Exception e) {
			String sTitle = context.getString(R.string.bl_error);
			String sMsg = context.getString(R.string.bl_no_app_found);
			if (context instanceof FragmentActivity) {
				DialogHostFragment.show((FragmentActivity)context, sTitle, sMsg);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(sTitle);
				builder.setMessage(sMsg);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
		}
	}

	/**
	 * Replaces the cached root result. Locking on the class object matches the lock that the
	 * static synchronized getCachedFlag holds.
	 */
	public static void setCachedFlag(boolean value) {
		synchronized (PrefWnd.class) {
			cachedFlag = value;
		}
	}

	/**
	 * The root check runs only while the cache is null, so later calls return the stored value.
	 * The StringBuilder of capacity 128 passed to the check is not kept.
	 */
	public static synchronized boolean getCachedFlag() {
		if (null == cachedFlag) {
			cachedFlag = RootShell.checkRootPermission(new StringBuilder(128));
		}
		return cachedFlag;
	}

	/**
	 * Builds an HTML message whose mail link carries the formatted failure text as its subject. OK
	 * opens a chooser for an email intent with that same subject. If starting the chooser fails,
	 * the exception is ignored and nothing else happens.
	 */
	public static void showInstallFailedDialog(Activity ctx, String myResult) {
		String sMyResult = ctx.getString(R.string.failed_to_install, myResult);
		String sEmail = StringUtils.format("<a href=\"mailto:support@mail.example?subject=", sMyResult, "\">support@mail.example</a>");
		String sHtmlMsg = ctx.getString(R.string.failed_to_install_title) + "<br><br>" +
				ctx.getString(R.string.failed_to_install_action, sEmail);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		Spanned spanned = HtmlCompat.fromHtml(sHtmlMsg, HtmlCompat.FROM_HTML_MODE_LEGACY);
		builder.setMessage(spanned);
		builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)(dialog, which) -> {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

			intent.putExtra(Intent.EXTRA_SUBJECT, sMyResult);

			try {
				ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.bl_menu_email)));
			}
			catch (Exception ignored) {}
		});
		builder.setNegativeButton(R.string.bl_close, null);
		// findViewById can only find the message view after show() has built the dialog. Setting
		// LinkMovementMethod on that view makes the anchor in the HTML message respond to taps.
		View viewMsg = builder.show().findViewById(android.R.id.message);
		if (null != viewMsg) {
			((TextView)viewMsg).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Returns at once for a null activity or for a window that blBaseGgFrgWnd reports as invalid.
	 */
	public static void showPurchaseDialog(final Activity ctx) {
		if (null == ctx) {
			return;
		}
		if (blBaseGgFrgWnd.IsWndInvalid(ctx)) {
			return;
		}
		LaunchFlags.instance.pro.get();
		// the dialog below is never reached
		if (1 != 0) {
			return;
		}
		// A PrefWnd gets a MessageDialogFragment tagged "show_purchase_dlg", and its positive
		// button comes back through onDialogAction. Any other activity gets a plain AlertDialog
		// whose yes button calls LicWnd.launch directly.
		if (ctx instanceof DialogCallbacks.ActionListener && ctx instanceof PrefWnd) {
			MessageDialogFragment.showSimpleDialog((FragmentActivity)ctx, "show_purchase_dlg",
					ctx.getString(R.string.menu_purchase),
					ctx.getString(R.string.dlg_purchase_msg),
					ctx.getString(R.string.bl_yes), ctx.getString(R.string.bl_no));
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.menu_purchase);
			builder.setMessage(R.string.dlg_purchase_msg);
			String sYes = ctx.getString(R.string.bl_yes);
			DialogInterface.OnClickListener listener = (dialog, which) -> LicWnd.launch(ctx);
			builder.setPositiveButton(sYes, listener);
			builder.setNegativeButton(ctx.getString(R.string.bl_no), null);
			builder.show();
		}
	}

	/**
	 * API 29 is Android 10. From that level the backup folder is chosen through the storage access
	 * framework, and the storage permission checks are skipped.
	 */
	public static boolean isAndroidQOrLater() {
		return Build.VERSION.SDK_INT >= 29;
	}

	// countries that use imperial distance units
	public static int getDefaultDistanceUnit() {
		// Upper-casing with Locale.US makes the country comparison independent of the device's
		// default locale. For example, a locale with country "us" becomes "US" and gives unit 1,
		// while "DE" gives 0.
		String sCountry = AppLocale.getCurrentLocale().getCountry().toUpperCase(Locale.US);
		switch (sCountry) {
		case "LR":
		case "MM":
		case "US":
			return 1;
		default:
			return 0;
		}
	}

	public static int getDistanceUnit(Context ctx) {
		// The unit is stored as a string, as list preferences store values. A missing key falls
		// back to the country default computed above.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("distance_unit", Integer.toString(getDefaultDistanceUnit())));
	}

	/**
	 * The default theme index is 2 from API 29 and 0 below it. A stored value that cannot be
	 * parsed falls back to that default. For example, "2" stored on an API 28 device is replaced
	 * by 0. The final index selects from FragmentHelper.ThemeMode.values().
	 */
	public static FragmentHelper.ThemeMode getAppTheme(Context ctx) {
		int nDefault;
		if (Build.VERSION.SDK_INT >= 29) {
			nDefault = 2;
		}
		else {
			nDefault = 0;
		}
		String sTheme = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("app_theme", Integer.toString(nDefault));
		int nTheme;
		try {
			nTheme = Integer.parseInt(sTheme);
		}
		catch (Throwable e) {
			nTheme = nDefault;
		}
		// following the system theme needs Android 10
		int nResult = (nTheme != 2 || Build.VERSION.SDK_INT >= 29) ? nTheme : nDefault;
		// The index is used directly on the enum's values array, so stored theme values must stay
		// within the size of ThemeMode.
		return FragmentHelper.ThemeMode.values()[nResult];
	}

	/**
	 * Auto backup needs both "sync_storage" and "auto_backup_storage". The first check returns
	 * early, so an auto flag left on is ignored while sync storage is off.
	 */
	public static boolean isAutoBackupEnabled(Context ctx) {
		if (!isSyncStorageEnabled(ctx)) {
			return false;
		}
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("auto_backup_storage", false);
	}

	public static boolean isRootAccessEnabled(Context ctx) {
		// When "root_access" was never stored, its default is DeviceTasks.hasPermission. Even with
		// the preference on, the result also requires RootShell.isRooted.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean("root_access", DeviceTasks.hasPermission(ctx))) {
			return RootShell.isRooted();
		}
		return false;
	}

	/**
	 * Both a missing key and an unparseable value give 2, which equals
	 * NotificationCompat.PRIORITY_MAX, so getPriorityLabel shows the top label.
	 */
	public static int getNotyQuickBtnPriority(Context ctx) {
		String sPriority = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("noty_quick_btn_priority", Integer.toString(2));
		try {
			return Integer.parseInt(sPriority);
		}
		catch (Exception e) {
			return 2;
		}
	}

	/**
	 * Off by default. Storage backup, auto backup and the enabled state of the backup and restore
	 * buttons all depend on this flag.
	 */
	public static boolean isSyncStorageEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("sync_storage", false);
	}

	/** Backing up to Google Drive, like "sync_storage" for the storage, is on while "sync_drive" is. */
	public static boolean isBackupEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("sync_drive", false);
	}

	/**
	 * Restore uses the same "sync_drive" flag as backup, so the two are always on or off together.
	 */
	public static boolean isRestoreEnabled(Context ctx) {
		return isBackupEnabled(ctx);
	}

	/**
	 * Read by applyRuleEnabled to choose between its enable and disable paths. Defaults to false.
	 */
	public static boolean isRuleEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);
	}

	/**
	 * Both a missing key and an unparseable value give 2, which is PRIORITY_MAX and maps to the
	 * top label.
	 */
	public static int getProfileNotyPriority(Context ctx) {
		String sPriority = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("profile_noty_priority", Integer.toString(2));
		try {
			return Integer.parseInt(sPriority);
		}
		catch (Exception e) {
			return 2;
		}
	}

	/**
	 * Read as an int that defaults to 0. Nothing in this class writes it.
	 */
	public static int getAppUseCount(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("app_use_count", 0);
	}

	/**
	 * The default -2 equals NotificationCompat.PRIORITY_MIN, which getPriorityLabel shows as the
	 * bottom label. Unparseable values also fall back to -2.
	 */
	public static int getLastActivatedProfilePriority(Context ctx) {
		String sPriority = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("noty_last_activated_profile_priority", Integer.toString(-2));
		try {
			return Integer.parseInt(sPriority);
		}
		catch (Exception e) {
			return -2;
		}
	}

	// durations are in seconds, negative values are special actions
	public static int getTapActionValue(String action) {
		// Unknown strings return -1. For example, "7d" is 7 × 86400 = 604800 seconds, and "9999d"
		// is 9999 × 86400 = 863913600 seconds.
		switch (action) {
		case "show_opts":
			return -3;
		case "exec_actions":
			return -2;
		case "1h":
			return 3600;
		case "2h":
			return 7200;
		case "4h":
			return 14400;
		case "5m":
			return 300;
		case "7d":
			return 604800;
		case "8h":
			return 28800;
		case "10m":
			return 600;
		case "15m":
			return 900;
		case "30m":
			return 1800;
		case "9999d":
			return 863913600;
		default:
			return -1;
		}
	}

	/**
	 * The preference defaults to on, but it only counts where dynamic colors are available. On
	 * other devices the stored value is ignored and the result is false.
	 */
	public static boolean isSysColorsEnabled(Context ctx) {
		if (DynamicColors.isDynamicColorAvailable()) {
			return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("sys_colors", true);
		}
		return false;
	}

	/**
	 * Both a missing key and an unparseable value give a limit of 30, the same number the summary
	 * in onSharedPreferenceChanged then displays.
	 */
	public static int getSendSmsMaxLimit(ContextWrapper ctx) {
		String sLimit = PreferenceManager.getDefaultSharedPreferences(ctx).
				getString("send_sms_max_limit", Integer.toString(30));
		try {
			return Integer.parseInt(sLimit);
		}
		catch (Exception e) {
			return 30;
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void onActivityResultFragments(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Sharing needs no follow-up. The case exists only so the result does not reach the
		// superclass.
		case REQ_SHARE: {
			break;
		}
		case REQ_SELECT_DIR: {
			// The in-app directory picker returns resultCode 1 with the path in "selected_dir",
			// and an empty path is ignored. Otherwise the path replaces "backup_path" in the
			// backup agent's JsonPrefs. Auto backup is scheduled again if it is enabled, and the
			// folder summary is refreshed.
			if ((1 == resultCode) && (null != data)) {
				String sNewFolder = data.getStringExtra("selected_dir");
				if (!TextUtils.isEmpty(sNewFolder)) {
					JsonPrefs prefs = LocalStorageBackupAgentSrvc.getPrefs(this);
					JsonPrefs.Editor editor = prefs.new Editor();
					editor.putValue(sNewFolder, "backup_path");
					editor.apply();
					if (isAutoBackupEnabled(this)) {
						LocalStorageBackupAgentSrvc.scheduleAutoBackup(this);
					}
					prefsFragment.updateSyncFolderSummary(this);
				}
			}
			break;
		}
		case REQ_SAF_TREE: {
			if ((resultCode == Activity.RESULT_OK) && (null != data)) {
				Uri uriTree = data.getData();
				int flags = data.getFlags();
				if (null != uriTree) {
					// Both the read and the write grant must be present in the result flags. Only
					// then is the tree permission persisted, which lets access survive device
					// restarts, and the URI string is stored as "backup_path". A tree missing
					// either grant produces a message naming the URI instead.
					if ((flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) ==
							(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) {
						getContentResolver().takePersistableUriPermission(uriTree,
								Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						String sTree = uriTree.toString();
						JsonPrefs prefs = LocalStorageBackupAgentSrvc.getPrefs(this);
						JsonPrefs.Editor editor = prefs.new Editor();
						editor.putValue(sTree, "backup_path");
						editor.apply();
						if (isAutoBackupEnabled(this)) {
							LocalStorageBackupAgentSrvc.scheduleAutoBackup(this);
						}
						prefsFragment.updateSyncFolderSummary(this);
					}
					else {
						DialogHostFragment.show(this, null, "Failed to write data to " + uriTree);
					}
				}
			}
			break;
		}
		case REQ_GRANT_PERMISSION: {
			// On Android 10 and later, any OK result reopens this window with PREF_EXTRA_KEY set
			// to 2. Below that, the storage permissions must also really be granted.
			if ((Activity.RESULT_OK == resultCode) &&
					(isAndroidQOrLater() || RuntimePermissionsWnd.hasStoragePermissions(this))) {
				Intent intent = new Intent(this, PrefWnd.class);
				intent.putExtra(PREF_EXTRA_KEY, 2);
				startActivity(intent);
			}
			break;
		}
		case REQ_RESTORE_FILE: {
			// Only a file whose display name ends in ".ap" is passed to requestRestore, and an
			// accepted request returns with no message. A null URI, a null source, a wrong name or
			// a refused request all reach showFailure. A cancelled pick shows nothing.
			if ((null != data) && (Activity.RESULT_OK == resultCode)) {
				Uri uriFile = data.getData();
				if (null != uriFile) {
					DocumentSource source = DocumentSource.fromUri(this, uriFile);
					if (null == source) {
						AppLogHelper.logInfo(this, "error when restoring data from " + uriFile);
					}
					else {
						String sName = source.getName();
						if ((null != sName) && sName.endsWith(".ap")) {
							if (LocalStorageBackupAgentSrvc.requestRestore(this, source)) {
								return;
							}
						}
						else {
							AppLogHelper.logInfo(this, "error when restoring data from " + sName);
						}
					}
				}
				BackupStorageFilesDialog.StatusMessenger.Companion.showFailure(this);
			}
			break;
		}
		default: {
			super.onActivityResultFragments(requestCode, resultCode, data);
			break;
		}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pref_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = null;

		// "rule_priority" starts as the opposite of "enable_rule": true when rules are off, false
		// when they are on.
		if (!prefs.contains("rule_priority")) {
			editor = prefs.edit();
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_rule", false)) {
				editor.putBoolean("rule_priority", false);
			}
			else {
				editor.putBoolean("rule_priority", true);
			}
		}

		// On a rooted device the first value follows DeviceTasks.hasPermission. On any other
		// device it is false.
		if (!prefs.contains("root_access")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			if (RootShell.isRooted()) {
				editor.putBoolean("root_access", DeviceTasks.hasPermission(this));
			}
			else {
				editor.putBoolean("root_access", false);
			}
		}

		// Unlike the keys above, "speak_noty_enable" is rewritten on every creation whenever it
		// differs from the "sn" flag in the voice reminder prefs, so the switch always mirrors
		// that store.
		boolean speakNoty = VoiceReminderPrefs.getPrefs().getBoolean("sn", false);
		if (speakNoty != prefs.getBoolean("speak_noty_enable", false)) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putBoolean("speak_noty_enable", speakNoty);
		}

		// The quick button colors come from color resources, except the icon foreground, which is
		// fixed at white.
		if (!prefs.contains("noty_quick_btn_bg_color")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putInt("noty_quick_btn_bg_color", ContextCompat.
					getColor(this, R.color.noty_quick_btn_bg_color_default));
		}
		if (!prefs.contains("noty_quick_btn_text_color")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putInt("noty_quick_btn_text_color", ContextCompat.
					getColor(this, R.color.noty_quick_btn_text_color_default));
		}
		if (!prefs.contains("noty_quick_btn_icon_fg_color")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putInt("noty_quick_btn_icon_fg_color", Color.WHITE);
		}
		if (!prefs.contains("noty_quick_btn_icon_bg_color")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putInt("noty_quick_btn_icon_bg_color", ContextCompat.
					getColor(this, R.color.color_light_primary));
		}
		if (!prefs.contains("use_alarm_clock")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			// "use_alarm_clock" defaults to true only when Build.MANUFACTURER matches the first
			// string and Build.BRAND does not match the second.
			boolean bHuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
					!"google".equalsIgnoreCase(Build.BRAND);
			editor.putBoolean("use_alarm_clock", bHuawei);
		}
		if (!prefs.contains("app_theme")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			// Theme and distance defaults follow the same rules as getAppTheme and
			// getDistanceUnit, so the stored defaults agree with the values those getters compute.
			int appTheme = (Build.VERSION.SDK_INT >= 29 ? 2 : 0);
			editor.putString("app_theme", Integer.toString(appTheme));
		}
		if (!prefs.contains("distance_unit")) {
			if (null == editor) {
				editor = prefs.edit();
			}
			editor.putString("distance_unit", Integer.toString(getDefaultDistanceUnit()));
		}

		// An editor exists only if at least one key was added above.
		if (null != editor) {
			PrefsEditorUtil.applyEdits(editor);
		}

		// Back press is intercepted while the app is restarting, restoring or backing up. The
		// Checker reads the same three flags that updateBackCallback later uses to toggle the
		// callback.
		backPressedCallback = AddOnBackPressedCallback(new Checker() {
			@Override
			public final boolean check() {
				return restarting || prefsFragment.restoreRunning || prefsFragment.backupRunning;
			}
		});

		// The fragment is added only when the proxy's container is empty, so a recreated activity
		// keeps the fragment that the FragmentManager restored.
		PrefFragmentProxy proxy = prefsFragment;
		PrefFragmentProxy.PrefFragment fragment = (PrefFragmentProxy.PrefFragment)proxy.getFragment();
		FragmentActivity activity = proxy.activity;
		FragmentManager fm = activity.getSupportFragmentManager();
		int nContainerId = proxy.containerId;
		if (null == fm.findFragmentById(nContainerId)) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(nContainerId, fragment, null);
			if (DeviceUtils2.isStateSaved(activity)) {
				try {
					transaction.commit();
				}
				catch (Throwable ignored) {}
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Removes this window from the dispatcher listeners that onStateChanged added it to.
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();

		// The ad and the delayed dispatcher post run only on the first resume of this instance.
		// The back callback is refreshed on every resume, because the running flags may have
		// changed while the window was paused.
		if (GetResumeFragmentsCalledCount() == 1) { //first time called
			showAd("/Ad/Settings");
			ActivityDispatcher.postWithDelay(this);
		}

		updateBackCallback();
	}

	public final void updateBackCallback() {
		if (null != backPressedCallback) {
			boolean bEnabled = restarting || prefsFragment.restoreRunning || prefsFragment.backupRunning;
			backPressedCallback.setEnabled(bEnabled);
		}
	}

	@Override
	public final void onStateChanged(boolean started) {
		if (started) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final void onClosed() {
		// dummy
	}

	@Override
	public final PrefsFragment getPrefHost() {
		return prefsFragment;
	}

	@Override
	public final void onDialogAction(String action) {
		if ("restart_dlg".equals(action)) {
			if (!restarting) {
				restarting = true;
				updateBackCallback();
				String sTitle = getString(R.string.restart);
				String sMsg = getString(R.string.bl_waiting);
				ProgressDialog2 progress = new ProgressDialog2(this, 0);
				NumberFormat.getPercentInstance().setMaximumFractionDigits(0);
				progress.setTitle(sTitle);
				progress.setMessage(sMsg);
				ProgressBar bar = progress.progressBar;
				// When the progress bar view does not exist yet, the indeterminate flag is stored
				// on the dialog instead.
				if (null != bar) {
					bar.setIndeterminate(true);
				}
				else {
					progress.indeterminate = true;
				}
				progress.setCancelable(true);
				progress.setOnCancelListener(null);
				progress.show();
				AppLogHelper.logInfo(this, "restart for applying restored data");
				RestartAppTask task = new RestartAppTask();
				CallInBackgroundCoroutine delayed = new CallInBackgroundCoroutine(500L, task, null);
				DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.primarySpec, null, delayed, 2);
			}
		}
		else if ("show_purchase_dlg".equals(action)) {
			LicWnd.launch(this);
		}
	}

	@Override
	public final void onSecondaryAction(String action) {
		// dummy
	}

	@Override
	public final String getAdUnitId() {
		return "/Settings";
	}

	/**
	 * Holds the preference page logic: it listens for stored-value changes, clicks and EventBus
	 * events, and it keeps the backup and restore running flags. It reaches its window through
	 * getActivity, which returns null once the fragment is detached, so each handler checks for
	 * null before using the window.
	 */
	public static final class PrefsFragment extends PrefFragmentProxy implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			Preference.OnPreferenceClickListener,
			Preference.OnPreferenceChangeListener {

		/**
		 * Set by any non-empty key change. It is not read in this class.
		 */
		public boolean prefChanged;

		/**
		 * restoreRunning follows the DispatcherHolder start and end events, and backupRunning
		 * follows the ResultHolder start and end events. The window reads both flags to decide
		 * back handling.
		 */
		public boolean restoreRunning;
		public boolean backupRunning;

		public PrefsFragment(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (TextUtils.isEmpty(key)) {
				return;
			}
			PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			prefChanged = true;
			BaseApp app = BaseApp.getInstance();
			final PreferenceManager prefManager = getPreferenceManager();
			if (key.equals("enable_rule")) {
				// Delegates to applyRuleEnabled, which also serves other callers through its
				// static form.
				applyRuleEnabled(ctx);
			}
			else if (key.equals("rule_priority")) {
				// Logs the new state, posts the shared event instance on the bus (creating it once
				// if missing), then refreshes the rules and schedules a rule check.
				boolean bChecked = PreferenceManager.getDefaultSharedPreferences(ctx).
						getBoolean("rule_priority", true);
				AppLogHelper.logInfo(ctx, "\"Rule priority\" " + (bChecked ? "checked" : "unchecked"));
				if (bChecked) {
					ActionLog.log(ctx, R.string.log_opt_checked, ctx.getString(R.string.pref_rule_priority_title));
				}
				else {
					ActionLog.log(ctx, R.string.log_opt_unchecked, ctx.getString(R.string.pref_rule_priority_title));
				}
				EventBus bus = EventBusHolder.Holder.bus;
				if (null == SharedInstance.instance) {
					SharedInstance.instance = new SharedInstance();
				}
				bus.post(SharedInstance.instance);
				RuleManager.sendRefreshCommand();
				RuleManager.scheduleRuleCheck();
			}
			else if (key.equals("profile_noty_priority")) {
				// A priority change updates the summary label and shows a note that the change
				// applies after reboot.
				Preference pref = getPreferenceManager().findPreference("profile_noty_priority");
				if (null != pref) {
					pref.setSummary(getPriorityLabel(ctx, getProfileNotyPriority(ctx)));
				}
				DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_apply_at_reboot_desc));
			}
			else if (key.equals("profile_noty_sensitive") || key.equals("profile_noty_sticky") ||
					key.equals("profile_noty_force_hide") || key.equals("profile_noty_bundle")) {
				DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_apply_at_reboot_desc));
			}
			else if (key.equals("notify_rule_disabled")) {
				NotificationHelper2.notifyRuleDisabled(ctx);
			}
			else if (key.equals("notify_no_active_rule")) {
				NotificationHelper2.scheduleNoActiveCheck();
			}
			else if (key.equals("noty_sticky")) {
				NotificationHelper2.notifyRuleDisabled(ctx);
				NotificationHelper2.scheduleNoActiveCheck();
				ProfileManager.updateLastActivatedNotification(ctx);
			}
			else if (key.equals("noty_last_activated_profile_enable")) {
				// At least one foreground notification must stay on. Turning off the
				// last-activated-profile notification while quick buttons are also off switches it
				// back on and explains why in a dialog. Foreground mode is then updated in either
				// case.
				boolean l_n_a_i = PreferenceManager.getDefaultSharedPreferences(ctx).
						getBoolean("noty_last_activated_profile_enable", true);
				if (!l_n_a_i) {
					boolean qbe = PreferenceManager.getDefaultSharedPreferences(ctx).
							getBoolean("noty_quick_btn_enable", false);
					if (!qbe) {
						enableLastActivatedNoty(ctx, this);
						DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_no_foreground_noty));
					}
					BgSrvc.updateForegroundMode(ctx, false);
				}
				ProfileManager.updateLastActivatedNotification(ctx);
			}
			else if (key.equals("noty_last_activated_profile_priority")) {
				Preference pref = getPreferenceManager().findPreference("noty_last_activated_profile_priority");
				if (null != pref) {
					pref.setSummary(getPriorityLabel(ctx, getLastActivatedProfilePriority(ctx)));
				}
				ProfileManager.updateLastActivatedNotification(ctx);
			}
			else if (key.equals("noty_last_activated_profile_bundle")) {
				DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_apply_at_reboot_desc));
			}
			else if (key.equals("noty_quick_btn_enable")) {
				// Registers or unregisters the quick button bar from the stored value. Turning it
				// off while the last-activated notification is also off re-enables that
				// notification, the same rule as the branch above.
				QuickButtonsNotification quickBar = QuickButtonsNotification.Holder.instance;
				quickBar.setRegistered(PreferenceManager.getDefaultSharedPreferences(ctx).
						getBoolean("noty_quick_btn_enable", false));
				boolean qbe = PreferenceManager.getDefaultSharedPreferences(ctx).
						getBoolean("noty_quick_btn_enable", false);
				if (!qbe) {
					boolean l_n_a_i = PreferenceManager.getDefaultSharedPreferences(ctx).
							getBoolean("noty_last_activated_profile_enable", true);
					if (!l_n_a_i) {
						enableLastActivatedNoty(ctx, this);
						DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_no_foreground_noty));
					}
				}
				BgSrvc.updateForegroundMode(ctx, false);
				ProfileManager.updateLastActivatedNotification(ctx);
			}
			else if (key.equals("noty_quick_btn_bundle")) {
				DialogHostFragment.show(ctx, null, ctx.getString(R.string.dlg_apply_at_reboot_desc));
			}
			else if (key.equals("noty_quick_btn_tap_action")) {
				updateTapActionSummary(ctx);
			}
			else if (key.equals("noty_quick_btn_trans_bg") ||
					key.equals("noty_quick_btn_bg_color") ||
					key.equals("noty_quick_btn_text_color") ||
					key.equals("noty_quick_btn_icon_default_color") ||
					key.equals("noty_quick_btn_icon_fg_color") ||
					key.equals("noty_quick_btn_icon_bg_color") ||
					key.equals("noty_quick_btn_show_name")) {
				// Appearance changes redraw the quick bar only while it is registered:
				// cancelNotification(205) is called and the bar's updater schedules a new build.
				QuickButtonsNotification quickBar = QuickButtonsNotification.Holder.instance;
				if (quickBar.registered) {
					NotificationHelper2.cancelNotification(205);
					quickBar.updater.schedule();
				}
			}
			else if (key.equals("noty_quick_btn_priority")) {
				// Besides updating the label, a priority change redraws a registered quick bar in
				// the same way as the appearance keys.
				Preference pref = getPreferenceManager().findPreference("noty_quick_btn_priority");
				if (null != pref) {
					pref.setSummary(getPriorityLabel(ctx, getNotyQuickBtnPriority(ctx)));
				}
				QuickButtonsNotification quickBar = QuickButtonsNotification.Holder.instance;
				if (quickBar.registered) {
					NotificationHelper2.cancelNotification(205);
					quickBar.updater.schedule();
				}
			}
			else if (key.equals("root_access")) {
				// Turning root access on opens RootCheckFragment only when isRootAccessEnabled
				// also confirms the device is rooted. Turning it off shows nothing.
				if (isRootAccessEnabled(ctx)) {
					RootCheckFragment.show(ctx);
				}
			}
			else if (key.equals("use_alarm_clock")) {
				// All alarms held by AlarmScheduler2 are cancelled first, so the rule check
				// scheduled next is set up under the new setting.
				AlarmScheduler2 scheduler = AlarmScheduler2.Holder.instance;

				scheduler.cancelAll(ctx);

				RuleManager.scheduleRuleCheck();
			}
			else if (key.equals("send_sms_max_limit")) {
				Preference pref = getPreferenceManager().findPreference("send_sms_max_limit");
				if (null != pref) {
					pref.setSummary(ctx.getString(R.string.pref_send_sms_max_desc, getSendSmsMaxLimit(ctx)));
				}
			}
			else if (key.equals("distance_unit")) {
				Preference pref = prefManager.findPreference(key);
				if (null != pref) {
					int nUnit = getDistanceUnit(ctx);
					String[] sUnits = ctx.getResources().getStringArray(R.array.pref_distance_units);
					// Index 0 of the units array is shown for unit 0, and index 1 for any other
					// value.
					pref.setSummary((0 == nUnit) ? sUnits[0] : sUnits[1]);
				}
			}
			else if (key.equals("auto_backup_storage")) {
				// Turning it on schedules auto backup. Turning it off schedules nothing here.
				boolean bEnabled = isAutoBackupEnabled(ctx);
				if (bEnabled) {
					LocalStorageBackupAgentSrvc.scheduleAutoBackup(ctx);
				}
			}
			else if ("max_backup_storage".equals(key)) {
				Preference pref = prefManager.findPreference(key);
				if (null != pref) {
					// The limit is stored as an int and defaults to 30 when missing.
					int max = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("max_backup_storage", 30);
					pref.setSummary(ctx.getString(R.string.pref_backup_max_desc, max));
				}
			}
			else if ("app_theme".equals(key) || key.equals("sys_colors")) {
				// The new theme applies to activities created after this point. CLEAR_TOP brings
				// MainWnd forward and finishes the activities above it.
				app.setTheme(FragmentHelper.getThemeResId(app));
				Intent intent = new Intent(ctx, MainWnd.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
			}
		}

		@Override
		public final boolean onPreferenceClick(Preference p) {
			PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return false;
			}
			String key = p.getKey();
			String sUuid = null;
			// The keys ending in _v26 open system notification settings, either for the whole app
			// or for one channel that createChannel makes on demand.
			if ("noty_sys_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx, null, -1);
				return true;
			}
			if ("noty_quick_btn_addl_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx,
						NotificationHelper2.NotificationChannels.createChannel(ctx, "quick_btns"), -1);
				return true;
			}
			if ("noty_last_activated_profile_addl_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx,
						NotificationHelper2.NotificationChannels.createChannel(ctx, "profile_last_activated"), -1);
				return true;
			}
			if ("profile_noty_addl_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx,
						NotificationHelper2.NotificationChannels.createChannel(ctx, "profile_and_rule"), -1);
				return true;
			}
			if ("notify_rule_disabled_addl_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx,
						NotificationHelper2.NotificationChannels.createChannel(ctx, "enable_rule_disabled"), -1);
				return true;
			}
			if ("notify_no_active_rule_addl_settings_v26".equals(key)) {
				NotificationHelper.startNotificationSettings(ctx, ctx,
						NotificationHelper2.NotificationChannels.createChannel(ctx, "no_active_rule"), -1);
				return true;
			}
			// On Android 10 and later, the backup page reopens this window with PREF_EXTRA_KEY 2
			// right away. Below that, a click with both storage permissions already granted
			// returns false. Otherwise RuntimePermissionsWnd asks for them, and its
			// REQ_GRANT_PERMISSION result reopens the window.
			if (key.equals("backup_group")) {
				if (isAndroidQOrLater()) {
					if (isAndroidQOrLater() ||
							RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
						Intent intent = new Intent(ctx, PrefWnd.class);
						intent.putExtra(PREF_EXTRA_KEY, 2);
						ctx.startActivity(intent);
					}
					return true;
				}
				String[] sPermissions = new String[]{
						"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE",
				};
				if (PermissionUtils.allGranted(ctx, sPermissions)) {
					return false;
				}
				Intent intent = new Intent(ctx, RuntimePermissionsWnd.class);
				intent.putExtra(RuntimePermissionsWnd.EXTRA_PERMISSIONS, sPermissions);
				ctx.startActivityForResult(intent, REQ_GRANT_PERMISSION);
				return true;
			}
			if (key.equals("sync_storage_folder")) {
				// On Android 10 and later a document tree picker opens. With a current backup
				// folder, the picker starts there. Without one, it starts at the primary volume's
				// root: the volume UUID is used when the volume is not emulated, and "primary"
				// otherwise.
				if (isAndroidQOrLater()) {
					Uri uri;
					DocumentFileEntry dfe = LocalStorageBackupAgentSrvc.getBackupFolder(ctx, true);
					if (null == dfe) {
						uri = null;
					}
					else {
						uri = dfe.document.getUri();
					}

					Intent intent = null;
					boolean bHasIntent = false;
					if (null == uri) {
						String sStorage = "primary";
						// From API 24 the primary volume comes from StorageManager. On API 29 and
						// later, the volume builds the tree intent itself.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							StorageManager pStorageMgr = (StorageManager)ctx.getSystemService("storage");
							if (null != pStorageMgr) {
								StorageVolume primaryVolume = SystemApiHelper.getPrimaryStorageVolume(pStorageMgr);

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									intent = Api29Compat.createOpenTreeIntent(primaryVolume);
								}
								else {
									Uri uriRoot = DocumentsContract.buildRootUri("com.android.externalstorage.documents",
											!SystemApiHelper.isEmulated(primaryVolume) ? SystemApiHelper.getUuid(primaryVolume) : sStorage);

									intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
									intent.putExtra("android.provider.extra.SHOW_ADVANCED", true);
									if ((null != uriRoot) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
										intent.putExtra("android.provider.extra.INITIAL_URI", uriRoot);
									}
								}
								bHasIntent = true;
							}
						}

						// When no intent was built, the root is derived from the volume list
						// instead. "primary" is used when storage is emulated or no primary public
						// volume with a UUID is found.
						if (!bHasIntent) {
							boolean bEmulated = false;
							try {
								bEmulated = Environment.isExternalStorageEmulated();
							}
							catch (Throwable ignore) {}
							if (!bEmulated) {
								StorageManager storageManager = (StorageManager)ctx.getSystemService("storage");
								if (null != storageManager) {
									for (VolumeInfo vol : StorageVolumes.getVolumes(storageManager)) {
										// primary public volume
										if (vol.isPrimary() && (vol.getType() == 0)) {
											sUuid = vol.getFsUuid();
											break;
										}
									}
								}
							}
							uri = DocumentsContract.buildRootUri("com.android.externalstorage.documents", (null != sUuid) ? sUuid : sStorage);
						}
					}

					// The generic tree intent is built here when no branch above made one.
					// INITIAL_URI is added only from API 26.
					if (!bHasIntent) {
						intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
						intent.putExtra("android.provider.extra.SHOW_ADVANCED", true);

						if ((null != uri) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
							intent.putExtra("android.provider.extra.INITIAL_URI", uri);
						}
					}
					// The chosen tree comes back under REQ_SAF_TREE.
					ctx.startActivityForResult(intent, REQ_SAF_TREE);
				}
				else {
					// Below Android 10, the in-app directory picker opens at the current backup
					// path and offers "backup" as a new folder name. Without storage permissions
					// nothing opens. Its result arrives under REQ_SELECT_DIR.
					ComponentActivity activity = getActivity();
					String sDefDir = LocalStorageBackupAgentSrvc.getBackupPath(ctx, true);
					if (RuntimePermissionsWnd.hasStoragePermissions(activity)) {
						Intent intent = new Intent(activity, MySelectDirWnd.class);
						intent.putExtra("init_dir", sDefDir);
						intent.putExtra("new_dir_name", "backup");
						activity.startActivityForResult(intent, REQ_SELECT_DIR);
					}
				}
				return false;
			}
			if (key.equals("backup_data_storage")) {
				// A manual backup starts only while no backup is running and sync storage is on.
				// The service intent carries its own URI string as data, plus the backup action.
				if (!backupRunning && isSyncStorageEnabled(ctx)) {
					if (isAndroidQOrLater() || (RuntimePermissionsWnd.hasStoragePermissions(ctx))) {
						AppLogHelper.logInfo(ctx, "user request to backup to storage");
						Intent intent = new Intent(ctx, LocalStorageBackupAgentSrvc.class);
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						intent.setAction(LocalStorageBackupAgentSrvc.backupAction);
						SafeComponentCalls.startService(ctx, intent);
					}
					else {
						AppLogHelper.logInfo(ctx, "failed to backup as no external storage permission!");
					}
				}
				return false;
			}
			if (key.equals("restore_data_storage")) {
				// The restore file list opens only while no restore is running. The "igk" tag
				// stops a second copy from being added while one is already shown.
				if (!restoreRunning) {
					FragmentManager fm = ctx.getSupportFragmentManager();
					if ((null == fm.findFragmentByTag("igk")) && !WindowUtils.IsWndInvalid(ctx)) {
						BackupStorageFilesDialog dlg = new BackupStorageFilesDialog();
						DialogHelper.DialogShower.show(ctx, dlg, fm, "igk");
					}
				}
				return false;
			}
			// Returns true. The next few branches act and then fall through to the final return
			// false.
			if ("manage_permissions".equals(key)) {
				ctx.startActivity(new Intent(ctx, ManagePermissionsWnd.class));
				return true;
			}
			if (key.equals("speak_noty_settings")) {
				ctx.startActivity(new Intent(ctx, SpeakNotyPrefsWnd.class));
			}
			else if (key.equals("sys_settings_addon")) {
				openMarketDetails(REQ_OPEN_SYS_ADDON, ctx, "com.lorsaza.gphone.aprofile.addon.SysSettings");
			}
			else if (key.equals("wifi_settings_addon")) {
				openMarketDetails(REQ_OPEN_WIFI_ADDON, ctx, "com.lorsaza.gphone.aprofile.addon.WiFiSettings");
			}
			else if (key.equals("bt_settings_addon")) {
				openMarketDetails(REQ_OPEN_BT_ADDON, ctx, "com.lorsaza.gphone.aprofile.addon.BtSettings");
			}
			else if (key.equals("sel_lang")) {
				// When an app locale config exists, the system's per-app language settings open.
				// Otherwise a choice dialog of 19 entries is built from LocalePrefs.LOCALES, and
				// the locales and tags are passed along with the labels.
				LocalePrefs localePrefs = ((CoreApp)BaseApp.getInstance()).appInfo;
				String[] sLangs = LocalePrefs.LOCALES;
				if (AppLocaleConfig.hasAppLocaleConfig(ctx)) {
					AppLocale.openAppLocaleSettings(ctx);
				}
				else {
					String sDefault = ctx.getString(R.string.bl_pref_sel_language_default);
					String sCurTag = AppLocale.getLocaleCode(AppLocale.getContextLocale(ctx));
					String sTitle = ctx.getString(R.string.bl_pref_sel_language_title);
					if (AppLocaleConfig.hasAppLocaleConfig(ctx)) {
						AppLocale.openAppLocaleSettings(ctx);
					}
					else {
						String[] sNames = new String[19];
						Locale[] locales = new Locale[19];
						String sSaved = "";
						try {
							sSaved = localePrefs.getLocaleLabel(ctx);
						}
						catch (Exception ignore) {}
						// with no saved language, preselect the "default" entry
						int nSel = -1;
						// With an empty saved label, the first empty entry of LOCALES is
						// preselected.
						if (TextUtils.isEmpty(sSaved)) {
							for (int i = 0; i < 19; i++) {
								if (TextUtils.isEmpty(sLangs[i])) {
									nSel = i;
									break;
								}
							}
						}
						int nDefIdx = -1;
						// Each tag becomes a Locale, with "zh" mapped to "zh_TW" first. A
						// non-empty language and country give a two-part locale, and a language
						// alone gives a one-part locale. An empty tag gets the default label and
						// the system configuration locale (or Locale.getDefault()), and its index
						// is kept in nDefIdx.
						for (int i = 0; i < 19; i++) {
							String sLang = sLangs[i];
							Locale locale;
							if (!TextUtils.isEmpty(sLang)) {
								if (sLang.equals("zh")) {
									sLang = "zh_TW";
								}
								Pair pair = AppLocale.splitLocaleTag(sLang);
								String sLanguage = (String)pair.first;
								String sCountry;
								if (!sLanguage.isEmpty() && !(sCountry = (String)pair.second).isEmpty()) {
									locale = new Locale(sLanguage, sCountry);
								}
								else if (!sLanguage.isEmpty()) {
									locale = new Locale(sLanguage);
								}
								else {
									locale = null;
								}
							}
							else {
								locale = null;
							}
							if (null != locale) {
								sNames[i] = AppLocale.getDisplayName(locale);
								locales[i] = locale;
							}
							else {
								sNames[i] = sDefault;
								Locale sysLocale = AppLocale.getConfigLocale(ResourceUtils.getLocalizedResources().getConfiguration());
								if (null == sysLocale) {
									sysLocale = Locale.getDefault();
								}
								locales[i] = sysLocale;
								nDefIdx = i;
							}
							// The first entry whose tag matches the current locale code is
							// selected, unless an entry was already chosen.
							if ((-1 == nSel) && AppLocale.isSameLocale(sLang, sCurTag)) {
								nSel = i;
							}
						}
						// If nothing matched but the default entry's system locale equals the
						// current code, the default entry is preselected. Otherwise nSel is passed
						// as it stands, possibly -1.
						localePrefs.showChoiceDialog(ctx, sTitle, sNames,
								((-1 == nSel) && (nDefIdx >= 0) &&
										AppLocale.isSameLocale(AppLocale.getLocaleCode(locales[nDefIdx]), sCurTag)) ? nDefIdx : nSel,
								locales, sLangs);
					}
				}
			}
			else if (key.equals("share_app")) {
				ColorUtilsHelper.shareByEmail(ctx, REQ_SHARE);
				return true;
			}
			else if (key.equals("more_apps")) {
				UrlOpener.openMoreApps(ctx);
				return true;
			}
			else if (key.equals("view_on_market")) {
				// Passing -1 makes openMarketDetails start the page without waiting for a result.
				openMarketDetails(-1, ctx, ctx.getPackageName());
				return true;
			}
			else if (key.equals("app_log")) {
				Intent intent = new Intent(ctx, AppLogWnd.class);
				ctx.startActivity(intent);
				return true;
			}
			else if (key.equals("open_source_licenses")) {
				AboutWnd.launchForResult(9, -1, ctx);
				return true;
			}
			else if (key.equals("privacy_policy")) {
				UrlOpener.openUri(ctx, Uri.parse("https://www.app.example/privacy_policy.htm"));
				return true;
			}
			else if (key.equals("purchased_lic")) {
				LicWnd.launch(ctx);
				return true;
			}
			else if ("my_subs".equals(key)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
				ctx.startActivity(intent);
				return true;
			}
			else if (key.equals("about")) {
				AboutWnd.launchForResult(0, -1, ctx);
				return true;
			}
			return false;
		}

		/**
		 * The new value is always accepted. The summary follows in onSharedPreferenceChanged.
		 */
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}

		public void onEventMainThread(ResultHolder.EndEvent m) {
			// The flag is cleared before the detached check, so it stays correct even without a
			// window. Back handling, both backup summaries and the manual backup button are then
			// refreshed.
			backupRunning = false;
			final PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			ctx.updateBackCallback();
			updateAutoBackupSummary(ctx);
			updateBackupSummary(ctx);
			Preference pref = getPreferenceManager().findPreference("backup_data_storage");
			if (null != pref) {
				// The button is re-enabled only while sync storage is on, the same condition under
				// which the start event disabled it.
				if (isSyncStorageEnabled(ctx)) {
					pref.setEnabled(true);
				}
			}
		}

		public void onEventMainThread(ResultHolder.StartEvent m) {
			// Marks a backup as running and disables the manual backup button, so it cannot be
			// tapped again until the end event.
			backupRunning = true;
			final PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			ctx.updateBackCallback();
			Preference pref = getPreferenceManager().findPreference("backup_data_storage");
			if (null != pref) {
				if (isSyncStorageEnabled(ctx)) {
					pref.setEnabled(false);
				}
			}
		}

		public void onEventMainThread(DispatcherHolder.ElementHolder data) {
			// A negative value is reported with the same failure message as a failed restore file
			// pick.
			if (data.value < 0) {
				FragmentActivity activity = getActivity();
				BackupStorageFilesDialog.StatusMessenger.Companion.showFailure(activity);
			}
		}

		public void onEventMainThread(ResultHolder.ResultEvent data) {
			int nResultCode = data.count;
			final PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			// A negative count shows the no-files message. Any other count shows a message naming
			// the produced file.
			if (nResultCode < 0) {
				String sMsg = ctx.getString(R.string.dlg_backup_no_files_desc);
				DialogHostFragment.show(ctx, ctx.getString(R.string.pref_backup_manually_title), sMsg);
			}
			else {
				String sMsg = ctx.getString(R.string.dlg_backup_done_desc, data.file.getName());
				DialogHostFragment.show(ctx, ctx.getString(R.string.pref_backup_manually_title), sMsg);
			}
		}

		public void onEventMainThread(DispatcherHolder.EndEvent m) {
			// Clears the restore flag, then looks up the progress dialog that the start event
			// added under SimpleProgressDialogFragment.TAG so it can be dismissed. The restore
			// summary and the restore button are refreshed afterwards.
			restoreRunning = false;
			final PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			ctx.updateBackCallback();
			SimpleProgressDialogFragment progress = (SimpleProgressDialogFragment)ctx.
					getSupportFragmentManager().findFragmentByTag(SimpleProgressDialogFragment.TAG);
			if (null != progress) {
				FragmentActivity activity = progress.getActivity();
				if ((null == activity) || DeviceUtils2.isStateSaved(activity)) {
					try {
						progress.dismissAllowingStateLoss();
					}
					catch (Exception ignore) {}
				}
			}

			updateRestoreSummary(ctx);
			Preference pref = getPreferenceManager().findPreference("restore_data_storage");
			if (null != pref) {
				if (isSyncStorageEnabled(ctx)) {
					pref.setEnabled(true);
				}
			}
		}

		public void onEventMainThread(DispatcherHolder.StartEvent m) {
			// Shows a progress dialog only when none exists under the tag and the window is valid,
			// so repeated start events do not stack dialogs. The restore button is then disabled
			// while sync storage is on.
			restoreRunning = true;
			PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			ctx.updateBackCallback();
			String sTitle = ctx.getString(R.string.pref_backup_restore_title);
			String sMsg = ctx.getString(R.string.bl_waiting);
			SimpleProgressDialogFragment progress = new SimpleProgressDialogFragment();
			FragmentManager fm = ctx.getSupportFragmentManager();
			String sTag = SimpleProgressDialogFragment.TAG;
			Fragment fragment = fm.findFragmentByTag(sTag);
			if ((null == fragment) && !WindowUtils.IsWndInvalid(ctx)) {
				Bundle args = new Bundle();
				args.putCharSequence(SimpleProgressDialogFragment.ARG_TITLE, sTitle);
				args.putCharSequence(SimpleProgressDialogFragment.ARG_MESSAGE, sMsg);
				progress.setArguments(args);
				DialogHelper.DialogShower.show(ctx, progress, fm, sTag);
			}

			Preference pref = getPreferenceManager().findPreference("restore_data_storage");
			if (null != pref) {
				if (isSyncStorageEnabled(ctx)) {
					pref.setEnabled(false);
				}
			}
		}

		public void onEvent(RestartEvent event) {
			// The event is removed as a sticky event, so it is handled once. Unless a restart is
			// already under way, a dialog tagged "restart_dlg" offers a restart, which
			// onDialogAction carries out.
			final PrefWnd ctx = (PrefWnd)getActivity();
			if (null == ctx) {
				return;
			}
			EventBus bus = EventBusHolder.Holder.bus;
			bus.removeStickyEvent(event);
			if (!ctx.restarting) {
				MessageDialogFragment.showSimpleDialog(ctx, "restart_dlg",
						ctx.getString(R.string.pref_backup_restore_title),
						ctx.getString(R.string.dlg_restore_restart_desc),
						ctx.getString(R.string.restart), null);
			}
		}

		public final void updateBackupGroupSummary(FragmentActivity ctx) {
			// Shows the backup folder when sync storage is on and a folder resolves. Otherwise it
			// shows the group description.
			Preference pref = getPreferenceManager().findPreference("backup_group");
			if (null != pref) {
				String sFolder = null;
				if (isSyncStorageEnabled(ctx)) {
					sFolder = getSyncFolderSummary(ctx);
				}
				pref.setSummary((null == sFolder) ? ctx.getString(R.string.pref_backup_group_desc) : sFolder);
			}
		}

		public final void updateBackupSummary(FragmentActivity ctx) {
			Preference pref = getPreferenceManager().findPreference("backup_data_storage");
			if (null != pref) {
				JsonPrefs prefs = LocalStorageBackupAgentSrvc.getPrefs(ctx);
				// A "backup_time" of 0 means no manual backup yet. Other values are epoch
				// milliseconds, formatted as a medium date and time in the app locale.
				long ms = prefs.getLong(0L, "backup_time");
				if (0 == ms) {
					pref.setSummary(R.string.pref_backup_manually_desc);
				}
				else {
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppLocale.getCurrentLocale());
					pref.setSummary(ctx.getString(R.string.pref_backup_auto_desc2, df.format(ms)));
				}
			}
		}

		public final void updateRestoreSummary(FragmentActivity ctx) {
			Preference pref = getPreferenceManager().findPreference("restore_data_storage");
			if (null != pref) {
				JsonPrefs prefs = LocalStorageBackupAgentSrvc.getPrefs(ctx);
				// Uses the same rule with "restore_time": 0 shows the plain description, and
				// anything else shows the formatted time.
				long ms = prefs.getLong(0L, "restore_time");
				if (0 == ms) {
					pref.setSummary(R.string.pref_backup_restore_desc);
				}
				else {
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppLocale.getCurrentLocale());
					pref.setSummary(ctx.getString(R.string.pref_backup_restore_desc2, df.format(ms)));
				}
			}
		}

		public final void updateSyncFolderSummary(Context ctx) {
			Preference pref = getPreferenceManager().findPreference("sync_storage_folder");
			if (null != pref) {
				pref.setSummary(getSyncFolderSummary(ctx));
			}
		}

		public final void updateAutoBackupSummary(FragmentActivity ctx) {
			Preference pref = getPreferenceManager().findPreference("auto_backup_storage");
			if (null != pref) {
				JsonPrefs prefs = LocalStorageBackupAgentSrvc.getPrefs(ctx);
				// Uses the same rule with "auto_backup_time" for the last automatic backup.
				long ms = prefs.getLong(0L, "auto_backup_time");
				if (0 == ms) {
					pref.setSummary(R.string.pref_backup_auto_desc);
				}
				else {
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppLocale.getCurrentLocale());
					pref.setSummary(ctx.getString(R.string.pref_backup_auto_desc2, df.format(ms)));
				}
			}
		}

		public final void updateTapActionSummary(FragmentActivity ctx) {
			Preference pref = getPreferenceManager().findPreference("noty_quick_btn_tap_action");
			if (null != pref) {
				// The label and value arrays run in parallel: the label at the index of the stored
				// value becomes the summary, and an unknown value clears it. The default value is
				// "show_opts".
				String[] sLabels = ctx.getResources().getStringArray(R.array.pref_tap_actions);
				String[] sValues = ctx.getResources().getStringArray(R.array.pref_tap_action_values);
				String sAction = PreferenceManager.getDefaultSharedPreferences(ctx).
						getString("noty_quick_btn_tap_action", "show_opts");
				for (int i = 0; i < sValues.length; ++i) {
					if (sAction.equals(sValues[i])) {
						pref.setSummary(sLabels[i]);
						return;
					}
				}
				pref.setSummary(null);
			}
		}

		public static void applyRuleEnabled(Context ctx) {
			// Turning rules on requests activity updates and schedules a rule check. Turning them
			// off asks NotyListenerSrvc, on API 26 and later with notification access, to unsnooze
			// the last-activated profile notification, then refreshes the rules. Both paths then
			// update the notifications, post the bus event and send a broadcast limited to this
			// app's package.
			if (isRuleEnabled(ctx)) {
				BgPlaySrvc.requestActivityUpdate(ctx);
				AppLogHelper.logInfo(ctx, "\"Enable rule\" manually checked");
				ActionLog.log(ctx, R.string.log_opt_man_checked, ctx.getString(R.string.pref_enable_rule_title));
				RuleManager.scheduleRuleCheck();
			}
			else {
				AppLogHelper.logInfo(ctx, "\"Enable rule\" manually unchecked");
				ActionLog.log(ctx, R.string.log_opt_man_unchecked, ctx.getString(R.string.pref_enable_rule_title));
				if (Build.VERSION.SDK_INT >= 26) {
					if (NotificationAccess.isSupportedDevice() && NotificationAccess.isEnabled()) {
						if (NotyListenerSrvc.isNotificationAccessGranted(ctx)) {
							Intent intent = new Intent(ctx, NotyListenerSrvc.class);
							intent.setAction(NotyListenerSrvc.ACTION_SNOOZE_LAST_ACTIVATED_PROFILE_NOTIFICATION);
							intent.putExtra("s", false);
							SafeComponentCalls.startService(ctx, intent);
						}
						else {
							AppLogHelper.logInfo(ctx, "unsnooze last activated noty: noty access is not allowed!");
						}
					}
				}
				RuleManager.sendRefreshCommand();
			}
			NotificationHelper2.notifyRuleDisabled(ctx);
			NotificationHelper2.scheduleNoActiveCheck();
			ProfileManager.updateLastActivatedNotification(ctx);
			EventBus bus = EventBusHolder.Holder.bus;
			if (null == InstanceHolder2.instance) {
				InstanceHolder2.instance = new InstanceHolder2();
			}
			bus.post(InstanceHolder2.instance);
			Context app = BaseApp.getInstance();
			Intent intent = new Intent("com.lorsaza.gphone.ap.ActionEnableRuleOptionChanged");
			intent.setPackage(app.getPackageName());
			SafeComponentCalls.sendBroadcast(app, intent);
		}

		public static void enableLastActivatedNoty(PrefWnd activity, PrefsFragment pageView) {
			// Stores true first. When a page is given, its switch is also checked so that the page
			// matches the stored value.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean("noty_last_activated_profile_enable", true);
			PrefsEditorUtil.applyEdits(editor);
			if (null != pageView) {
				TwoStatePreference twoState = (TwoStatePreference)pageView.
						getPreferenceManager().findPreference("noty_last_activated_profile_enable");
				if ((null != twoState) && !twoState.isChecked()) {
					twoState.setChecked(true);
				}
			}
		}

		public static String[] getPriorityValues() {
			// Values are in the order default (0), max (2), min (-2), the same order as the labels
			// from getPriorityEntries.
			return new String[]{
					Integer.toString(NotificationCompat.PRIORITY_DEFAULT),
					Integer.toString(NotificationCompat.PRIORITY_MAX),
					Integer.toString(NotificationCompat.PRIORITY_MIN),
			};
		}

		public static String getPriorityLabel(FragmentActivity ctx, int priority) {
			int nLabelId;
			// Only MIN and MAX have their own labels. Every other value, including LOW and HIGH,
			// gets the default label.
			switch (priority) {
			case NotificationCompat.PRIORITY_MIN:
				nLabelId = R.string.noty_bottom;
				break;
			case NotificationCompat.PRIORITY_MAX:
				nLabelId = R.string.noty_top;
				break;
			case NotificationCompat.PRIORITY_DEFAULT:
			default:
				nLabelId = R.string.noty_default;
				break;
			}
			return ctx.getString(nLabelId);
		}

		public static String[] getPriorityEntries(FragmentActivity ctx) {
			// The top and bottom entries append their description, lower-cased in the app locale,
			// after " - ".
			String[] sLabels = new String[3];
			Locale locale = AppLocale.getCurrentLocale();
			sLabels[0] = ctx.getString(R.string.noty_default);
			sLabels[1] = ctx.getString(R.string.noty_top) + " - " +
					ctx.getString(R.string.noty_top_desc).toLowerCase(locale);
			sLabels[2] = ctx.getString(R.string.noty_bottom) + " - " +
					ctx.getString(R.string.noty_bottom_desc).toLowerCase(locale);
			return sLabels;
		}

		public static String getSyncFolderSummary(Context ctx) {
			// Returns null when no backup folder resolves. A folder that does not exist is shown
			// URL-decoded. It also gets a no-permission line in front when its document does not
			// exist or cannot be written.
			DocumentFileEntry pBackupFolder = LocalStorageBackupAgentSrvc.getBackupFolder(ctx, false);
			if (null != pBackupFolder) {
				String sFolder = pBackupFolder.getName();
				if (!pBackupFolder.exists()) {
					sFolder = Uri.decode(sFolder);
					DocumentFile df = pBackupFolder.document;
					if (!df.exists() || !df.canWrite()) {
						sFolder = ctx.getString(R.string.bab_no_permissions_granted) + "\n" + sFolder;
					}
				}
				// Canonical paths are compared so that different spellings of the same folder
				// match. An IOException falls back to the absolute path.
				File folder = new File(sFolder);
				String sPath;
				try {
					sPath = folder.getCanonicalPath();
				}
				catch (IOException ignore) {
					sPath = folder.getAbsolutePath();
				}
				// folders under app-specific storage roots are removed with the app
				for (File root : StoragePaths.getExternalStorageRoots(ctx)) {
					String sRoot;
					try {
						sRoot = root.getCanonicalPath();
					}
					catch (IOException ignore) {
						sRoot = root.getAbsolutePath();
					}
					// The prefix test means any path inside a root, such as the root plus
					// "/backup", gets the uninstall warning appended on a new line.
					if (sPath.startsWith(sRoot)) {
						return StringUtils.withSeparator(sFolder, "\n").
								append(ctx.getString(R.string.bl_folder_deleted_on_uninstall)).toString();
					}
				}
				return sFolder;
			}
			return null;
		}
	}
}
