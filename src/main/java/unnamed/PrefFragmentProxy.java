/*
 * Wires an activity to its preference fragment and builds the settings screens that fragment
 * shows. The proxy is made for a FragmentActivity that must implement ProxyListener. It finds or
 * creates a PrefFragment in R.id.container and lets callers reach that fragment's activity and
 * preference manager. The nested PrefFragment asks the activity for its PrefWnd.PrefsFragment
 * helper, caches it in host, and drives it through the lifecycle: onCreatePreferences picks and
 * installs the screen, onViewCreated removes, enables and labels preferences for the device, and
 * onResume and onPause pair the shared-preference listener, while onStart, onStop and
 * onCreatePreferences manage event-bus registration for the backup screen.
 */
package unnamed;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.google.android.material.color.DynamicColors;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.pref.ProgressPref;
import com.lorsaza.gphone.ap.wnd.LicWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Each accessor goes through getFragment and casts to PrefFragment, so the fragment found or
 * created there is the one whose manager and activity are returned.
 */
public class PrefFragmentProxy {
  /**
   * Marker type that getFragment returns; it has no members, so callers cast it to PrefFragment to
   * use it.
   */
  public interface FragmentHost {

  }

  /**
   * The constructor rejects any activity that does not implement this; PrefFragment.getHelper
   * casts its activity to it to obtain the helper.
   */
  public interface ProxyListener {
    PrefWnd.PrefsFragment getPrefHost();
  }

  /**
   * The activity whose support fragment manager getFragment searches; it is held for the life of
   * this proxy.
   */
  public final FragmentActivity activity;

  /**
   * Set only to R.id.container; the id the fragment is looked up under.
   */
  public final int containerId;

  /**
   * Lazily filled cache; once set, getFragment never searches the fragment manager again, even if
   * the fragment in the container is replaced.
   */
  public PrefFragment fragment;

  /**
   * Fails fast with IllegalArgumentException when the activity lacks ProxyListener, so the
   * activity passed here is known to support the cast PrefFragment.getHelper makes.
   */
  public PrefFragmentProxy(FragmentActivity activity) {
    if (activity instanceof ProxyListener) {
      this.activity = activity;
      containerId = R.id.container;
    } else {
      throw new IllegalArgumentException(activity.getClass().getName() + " should implement PreferenceFragmentProxy.OnListener!");
    }
  }

  /**
   * Returns the fragment's activity, not the activity field; this is null while that fragment is
   * detached, which includes a PrefFragment that getFragment has just created.
   */
  public final FragmentActivity getActivity() {
    return ((PrefFragment) this.getFragment()).getActivity();
  }

  /**
   * Delegates to the fragment, so the manager belongs to whichever PrefFragment getFragment
   * resolved.
   */
  public final PreferenceManager getPreferenceManager() {
    return ((PrefFragment) this.getFragment()).getPreferenceManager();
  }

  /**
   * Detaches a preference from its parent group. If the fragment has no preference screen yet, or
   * the preference has no parent, nothing happens.
   */
  public final void removePreference(Preference preference) {
    PreferenceScreen screen = ((PrefFragment) this.getFragment()).getPreferenceManager().getPreferenceScreen();

    PreferenceGroup group = null;

    if (screen != null) {
      group = preference.getParent();
    }

    if (group != null) {
      // The group unlinks the preference, keeps its id for a re-added key and lets the adapter
      // re-sync with the changed hierarchy.
      group.removePreference(preference);
    }
  }

  /**
   * Resolves on the first call: reuses a PrefFragment already in the container, otherwise makes a
   * new one that is only stored in the field here; later calls return the cached instance.
   */
  public final FragmentHost getFragment() {
    if (this.fragment == null) {
      Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(this.containerId);
      if (fragment instanceof PrefFragment) {
        this.fragment = (PrefFragment) fragment;
      } else {
        this.fragment = new PrefFragment();
      }
    }

    return this.fragment;
  }

  /**
   * Fragment placed in the container. Most callbacks first resolve host through getHelper so they
   * can act on the activity's PrefWnd.PrefsFragment, and skip their own work when that helper is
   * null.
   */
  public static final class PrefFragment extends BasePrefFragment implements FragmentHost {
    public static final int defaultId = 0;

    /**
     * Cached helper from the activity; stays null until getHelper runs while the fragment has an
     * activity.
     */
    public PrefFragmentProxy host;

    /**
     * Set by onStop when it unregisters the helper from the event bus, so onStart re-registers
     * only after a matching unregister and never registers twice.
     */
    private boolean busStopped;

    /**
     * super marks the callback as called; the fragment manager throws if a lifecycle override
     * left that unmarked.
     */
    @Override
    public final void onAttach(Context context) {
      // Caches the helper as early as possible so later callbacks find host already set; if no
      // activity is reachable yet it stays null and the next getHelper call retries.
      this.getHelper();
      super.onAttach(context);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      // Everything up to the icon-space step needs the helper; with a null helper the screen is
      // left as inflated.
      PrefFragmentProxy prefHost = this.getHelper();

      if (null != prefHost) {
        // getPrefHost returns a PrefWnd.PrefsFragment that is stored as a PrefFragmentProxy, so
        // this cast recovers the helper's own members, such as the summary updaters and the
        // listener role it plays for the preferences below.
        final PrefWnd.PrefsFragment frag = (PrefWnd.PrefsFragment) prefHost;

        FragmentActivity activity = frag.getActivity();
        if (activity == null) {
          throw new NullPointerException();
        } else {
          // Every lookup below is null-checked, so keys missing from the current screen, for
          // example when only a sub-screen is shown, are simply skipped.
          PreferenceManager manager = frag.getPreferenceManager();

          Preference notyNativeSetting = manager.findPreference("noty_sys_settings_v26");
          if (notyNativeSetting != null) {
            // The system notification-settings entry gets a click handler only on API 26 and up;
            // on older releases it is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              notyNativeSetting.setOnPreferenceClickListener(frag);
            } else {
              frag.removePreference(notyNativeSetting);
            }
          }

          // Computed once and reused for four notification blocks. When true, each block keeps the
          // v26 additional-settings entry clickable and drops the older settings group; when
          // false, it drops that entry and fills the priority list instead.
          final boolean targetsAndroid8 = DeviceInfoUtils.targetsAndroid8(activity);

          if (targetsAndroid8) {
            Preference onGroup = manager.findPreference("profile_noty_addl_settings_group");
            if (onGroup != null) {
              frag.removePreference(onGroup);
            }

            Preference notyAddlSetting = manager.findPreference("profile_noty_addl_settings_v26");
            if (notyAddlSetting != null) {
              notyAddlSetting.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference notyAddlSetting = manager.findPreference("profile_noty_addl_settings_v26");
            if (notyAddlSetting != null) {
              frag.removePreference(notyAddlSetting);
            }

            // Entries and values come from the shared priority helpers, and the summary shows the
            // label for the stored priority read through PrefWnd rather than the list's own value.
            ListPreference preference = (ListPreference) manager.findPreference("profile_noty_priority");
            if (preference != null) {
              preference.setEntries(PrefWnd.PrefsFragment.getPriorityEntries(activity));
              preference.setEntryValues(PrefWnd.PrefsFragment.getPriorityValues());

              Preference preference1 = frag.getPreferenceManager().findPreference("profile_noty_priority");
              if (preference1 != null) {
                int priority = PrefWnd.getProfileNotyPriority(activity);
                preference1.setSummary(PrefWnd.PrefsFragment.getPriorityLabel(activity, priority));
              }
            }
          }

          Preference profileNotyBundle = manager.findPreference("profile_noty_bundle");
          // Below Nougat the bundled-notification option is disabled and then removed from its
          // group.
          if (profileNotyBundle != null && !NotificationHelper2.isNougatOrLater()) {
            profileNotyBundle.setEnabled(false);
            frag.removePreference(profileNotyBundle);
          }

          Preference quickButtonNotyBundle = manager.findPreference("noty_quick_btn_bundle");
          if (quickButtonNotyBundle != null && !NotificationHelper2.isNougatOrLater()) {
            quickButtonNotyBundle.setEnabled(false);
            frag.removePreference(quickButtonNotyBundle);
          }

          Preference quickButtonTapAction = manager.findPreference("noty_quick_btn_tap_action");
          if (quickButtonTapAction != null) {
            // The tap-action choice is offered only while enable_rule is true, which defaults to
            // false when unset; in that case changes are routed to the helper and its summary is
            // refreshed.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_rule", false)) {
              quickButtonTapAction.setOnPreferenceChangeListener(frag);
              frag.updateTapActionSummary(activity);
            } else {
              frag.removePreference(quickButtonTapAction);
            }
          }

          if (targetsAndroid8) {
            Preference quickBtnAddlCat = manager.findPreference("noty_quick_btn_addl_settings_group");
            if (quickBtnAddlCat != null) {
              frag.removePreference(quickBtnAddlCat);
            }

            Preference quickBtnAddlSetting = manager.findPreference("noty_quick_btn_addl_settings_v26");
            if (quickBtnAddlSetting != null) {
              quickBtnAddlSetting.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference quickBtnAddlSetting = manager.findPreference("noty_quick_btn_addl_settings_v26");
            if (quickBtnAddlSetting != null) {
              frag.removePreference(quickBtnAddlSetting);
            }

            ListPreference preference = (ListPreference) manager.findPreference("noty_quick_btn_priority");
            if (preference != null) {
              preference.setEntries(PrefWnd.PrefsFragment.getPriorityEntries(activity));
              preference.setEntryValues(PrefWnd.PrefsFragment.getPriorityValues());

              Preference preference1 = frag.getPreferenceManager().findPreference("noty_quick_btn_priority");
              if (preference1 != null) {
                int priority = PrefWnd.getNotyQuickBtnPriority(activity);
                preference1.setSummary(PrefWnd.PrefsFragment.getPriorityLabel(activity, priority));
              }
            }
          }

          Preference workingProfileNoty = manager.findPreference("noty_last_activated_profile_bundle");
          if (workingProfileNoty != null && !NotificationHelper2.isNougatOrLater()) {
            workingProfileNoty.setEnabled(false);
            frag.removePreference(workingProfileNoty);
          }

          if (targetsAndroid8) {
            Preference onGroup = manager.findPreference("noty_last_activated_profile_addl_settings_group");
            if (onGroup != null) {
              frag.removePreference(onGroup);
            }

            Preference notyAddlSetting = manager.findPreference("noty_last_activated_profile_addl_settings_v26");
            if (notyAddlSetting != null) {
              notyAddlSetting.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference notyAddlSetting = manager.findPreference("noty_last_activated_profile_addl_settings_v26");
            if (notyAddlSetting != null) {
              frag.removePreference(notyAddlSetting);
            }

            ListPreference preference = (ListPreference) manager.findPreference("noty_last_activated_profile_priority");
            if (preference != null) {
              preference.setEntries(PrefWnd.PrefsFragment.getPriorityEntries(activity));
              preference.setEntryValues(PrefWnd.PrefsFragment.getPriorityValues());

              Preference preference1 = frag.getPreferenceManager().findPreference("noty_last_activated_profile_priority");
              if (preference1 != null) {
                int priority = PrefWnd.getLastActivatedProfilePriority(activity);
                preference1.setSummary(PrefWnd.PrefsFragment.getPriorityLabel(activity, priority));
              }
            }
          }

          // The rule-disabled and no-active-rule notices have no priority list; only their v26
          // entry is kept clickable or removed.
          if (targetsAndroid8) {
            Preference ruleDisabledNotyAddlSetting = manager.findPreference("notify_rule_disabled_addl_settings_v26");
            if (ruleDisabledNotyAddlSetting != null) {
              ruleDisabledNotyAddlSetting.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference ruleDisabledNotyAddlSetting = manager.findPreference("notify_rule_disabled_addl_settings_v26");
            if (ruleDisabledNotyAddlSetting != null) {
              frag.removePreference(ruleDisabledNotyAddlSetting);
            }
          }

          if (targetsAndroid8) {
            Preference noActiveRuleNotyAddlSetting = manager.findPreference("notify_no_active_rule_addl_settings_v26");
            if (noActiveRuleNotyAddlSetting != null) {
              noActiveRuleNotyAddlSetting.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference noActiveRuleNotyAddlSetting = manager.findPreference("notify_no_active_rule_addl_settings_v26");
            if (noActiveRuleNotyAddlSetting != null) {
              frag.removePreference(noActiveRuleNotyAddlSetting);
            }
          }

          Preference backupGroup = manager.findPreference("backup_group");
          if (backupGroup != null) {
            backupGroup.setOnPreferenceClickListener(frag);
          }

          Preference syncStorage = manager.findPreference("sync_storage");
          if (syncStorage != null) {
            String state = "unknown";

            // Any failure reading the state leaves "unknown", which never equals MEDIA_MOUNTED, so
            // the entry is disabled. Example: MEDIA_MOUNTED enables it; MEDIA_REMOVED or a thrown
            // exception disables it.
            try {
              state = Environment.getExternalStorageState();
            } catch (Throwable ex) {
            }

            syncStorage.setEnabled(Environment.MEDIA_MOUNTED.equals(state));
          }

          Preference syncStorageLoc = manager.findPreference("sync_storage_folder");
          if (syncStorageLoc != null) {
            syncStorageLoc.setOnPreferenceClickListener(frag);
          }

          Preference autoBackup = manager.findPreference("auto_backup_storage");
          if (autoBackup != null) {
            autoBackup.setOnPreferenceChangeListener(frag);
          }

          Preference backup = manager.findPreference("backup_data_storage");
          if (backup != null) {
            backup.setOnPreferenceClickListener(frag);
          }

          Preference restore = manager.findPreference("restore_data_storage");
          if (restore != null) {
            restore.setOnPreferenceClickListener(frag);
          }

          ProgressPref maxBackup = (ProgressPref) manager.findPreference("max_backup_storage");
          if (maxBackup != null) {
            // Falls back to 30 when no count is stored; the number is formatted into
            // pref_backup_max_desc.
            int maxBackupCnt = PreferenceManager.getDefaultSharedPreferences(activity).getInt("max_backup_storage", 30);
            maxBackup.setSummary(activity.getString(R.string.pref_backup_max_desc, maxBackupCnt));
          }

          // Summaries are filled after the listeners are attached; onResume repeats all of these
          // except the sync-folder one.
          frag.updateBackupGroupSummary(activity);
          frag.updateSyncFolderSummary(activity);
          frag.updateAutoBackupSummary(activity);
          frag.updateBackupSummary(activity);
          frag.updateRestoreSummary(activity);

          TwoStatePreference rootAccess = (TwoStatePreference) manager.findPreference("root_access");
          if (rootAccess != null) {
            // On a device without root the switch is forced off as well as disabled, so it never
            // shows as on while it cannot be used.
            final boolean isRooted = RootShell.isRooted();
            if (isRooted) {
              rootAccess.setEnabled(true);
            } else {
              rootAccess.setChecked(false);
              rootAccess.setEnabled(false);
            }
          }

          Preference useAlarm = manager.findPreference("use_alarm_clock");
          if (useAlarm != null) {
            useAlarm.setEnabled(true);
          }

          Preference permMgr = manager.findPreference("manage_permissions");
          if (permMgr != null) {
            permMgr.setOnPreferenceClickListener(frag);
          }

          // Notification speech needs both notification-access support and text-to-speech; if
          // either is missing, the whole speak_noty_group is removed.
          if (NotificationAccess.isSupportedDevice() && DeviceUtils2.hasTextToSpeech()) {
            Preference speakEnable = manager.findPreference("speak_noty_enable");
            if (speakEnable != null) {
              speakEnable.setOnPreferenceChangeListener(frag);
            }

            Preference speakSettings = manager.findPreference("speak_noty_settings");
            if (speakSettings != null) {
              speakSettings.setOnPreferenceClickListener(frag);
            }
          } else {
            Preference category = manager.findPreference("speak_noty_group");
            if (category != null) {
              frag.removePreference(category);
            }
          }

          ListPreference maxLimitMode = (ListPreference) manager.findPreference("send_sms_max_limit");
          if (maxLimitMode != null) {
            // The same array serves as labels and stored values, so each label equals the saved
            // number. The summary uses the value from PrefWnd.getSendSmsMaxLimit, not the list's
            // selection.
            String[] values = new String[]{"5", "10", "20", "30", "50", "100", "200", "500"};
            maxLimitMode.setEntries(values);
            maxLimitMode.setEntryValues(values);

            Preference p = frag.getPreferenceManager().findPreference("send_sms_max_limit");
            if (p != null) {
              int max = PrefWnd.getSendSmsMaxLimit(activity);
              p.setSummary(activity.getString(R.string.pref_send_sms_max_desc, max));
            }
          }

          final Preference sysSettingsAddOn = manager.findPreference("sys_settings_addon");
          if (sysSettingsAddOn != null) {
            sysSettingsAddOn.setOnPreferenceClickListener(frag);
            sysSettingsAddOn.setTitle("SysSettings - aProfiles AddOn");
            // The summary shows installed or tap-to-install depending on the package check; this
            // entry stays enabled either way.
            sysSettingsAddOn.setSummary(DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.SysSettings")
                  ? R.string.installed :
                    R.string.tap_to_install);
            sysSettingsAddOn.setEnabled(true);
          }

          final Preference wifiSettingsAddOn = manager.findPreference("wifi_settings_addon");
          if (wifiSettingsAddOn != null) {
            wifiSettingsAddOn.setOnPreferenceClickListener(frag);
            wifiSettingsAddOn.setTitle("WiFiSettings - aProfiles AddOn");
            wifiSettingsAddOn.setSummary(DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.WiFiSettings")
                  ? R.string.installed :
                    R.string.tap_to_install);

            // When this capability check fails, the entry is disabled and the summary set just
            // above is cleared, so the order of these two steps matters.
            if (AddonSettings.isModernDevice()) {
              wifiSettingsAddOn.setEnabled(true);
            } else {
              wifiSettingsAddOn.setEnabled(false);
              wifiSettingsAddOn.setSummary(null);
            }
          }

          final Preference btSettingsAddOn = manager.findPreference("bt_settings_addon");
          if (btSettingsAddOn != null) {
            btSettingsAddOn.setOnPreferenceClickListener(frag);
            btSettingsAddOn.setTitle("BtSettings - aProfiles AddOn");
            btSettingsAddOn.setSummary(DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.BtSettings")
                  ? R.string.installed :
                    R.string.tap_to_install);

            // Same pattern as the WiFi add-on, but gated on shell access instead.
            if (AddonSettings.hasShellAccess()) {
              btSettingsAddOn.setEnabled(true);
            } else {
              btSettingsAddOn.setEnabled(false);
              btSettingsAddOn.setSummary(null);
            }
          }

          final Preference distUnit = manager.findPreference("distance_unit");
          if (distUnit != null) {
            int distanceUnit = PrefWnd.getDistanceUnit(activity);
            String[] entries = activity.getResources().getStringArray(R.array.pref_distance_units);
            // Only 0 maps to the first unit label; any other stored value shows the second.
            // Example: 0 gives entries[0], while 1 or 7 gives entries[1].
            CharSequence value = distanceUnit == 0 ? entries[0] :entries[1];
            distUnit.setSummary(value);
          }

          final ListPreference themeMode = (ListPreference) manager.findPreference("app_theme");
          if (themeMode != null) {
            String[] entryValues = activity.getResources().getStringArray(R.array.pref_app_theme_values);
            String[] names = activity.getResources().getStringArray(R.array.pref_app_themes);

            // From API 29 a system-default choice is appended to both arrays with stored value
            // "2", which keeps labels and values the same length. Example: two themes become three
            // entries, the last being bl_system_default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              names = Arrays.copyOf(names, names.length + 1);
              names[names.length - 1] = activity.getString(R.string.bl_system_default);
              entryValues = Arrays.copyOf(entryValues, entryValues.length + 1);
              entryValues[entryValues.length - 1] = Integer.toString(2);
            }

            themeMode.setEntries(names);
            themeMode.setEntryValues(entryValues);
            // The stored value is the theme's ordinal as text, so it selects the entry whose value
            // string matches that number.
            themeMode.setValue(Integer.toString(PrefWnd.getAppTheme(activity).ordinal()));

            FragmentHelper.ThemeMode mode = PrefWnd.getAppTheme(activity);
            String value;
            if (mode == FragmentHelper.ThemeMode.SYSTEM_DEFAULT) {
              value = activity.getString(R.string.bl_system_default);
            } else {
              // Any mode other than system default uses its ordinal as an index into
              // pref_app_themes, clamped to the array's bounds. Example: ordinal 4 with three
              // labels gives min(2, 4) = 2, which is the last label.
              int idx = mode.ordinal();
              String[] values = activity.getResources().getStringArray(R.array.pref_app_themes);
              idx = Math.min(values.length - 1, idx);
              value = values[Math.max(0, idx)];
            }

            themeMode.setSummary(value);
          }

          // The system-colours option is removed where Material dynamic colours are unavailable.
          final boolean supportsDynamicColors = DynamicColors.isDynamicColorAvailable();
          if (!supportsDynamicColors) {
            final Preference preference = manager.findPreference("sys_colors");
            if (preference != null) {
              frag.removePreference(preference);
            }
          }

          Preference selLang = manager.findPreference("sel_lang");
          if (selLang != null) {
            selLang.setOnPreferenceClickListener(frag);

            // Reads the locale from the app instance cast to CoreApp; a null locale shows the
            // default-language label instead of a display name.
            AppLocale m = ((CoreApp) BaseApp.getInstance()).appInfo;
            Locale loc = m.getLocale();
            if (loc != null) {
              String s = AppLocale.getDisplayName(loc);
              selLang.setSummary(s);
            } else {
              selLang.setSummary(activity.getString(R.string.bl_pref_sel_language_default));
            }
          }

          Preference shareApp = manager.findPreference("share_app");
          if (shareApp != null) {
            shareApp.setOnPreferenceClickListener(frag);
          }

          Preference moreApp = manager.findPreference("more_apps");
          if (moreApp != null) {
            moreApp.setOnPreferenceClickListener(frag);
          }

          Preference viewOnMarket = manager.findPreference("view_on_market");
          if (viewOnMarket != null) {
            viewOnMarket.setOnPreferenceClickListener(frag);
          }

          Preference appLog = manager.findPreference("app_log");
          if (appLog != null) {
            appLog.setOnPreferenceClickListener(frag);
          }

          Preference openSrc = manager.findPreference("open_source_licenses");
          if (openSrc != null) {
            openSrc.setOnPreferenceClickListener(frag);
          }

          Preference privacyPolicy = manager.findPreference("privacy_policy");
          if (privacyPolicy != null) {
            privacyPolicy.setOnPreferenceClickListener(frag);
          }

          Preference adConsent = manager.findPreference("ad_consent");
          if (adConsent != null) {
            // The ad-consent entry stays only when the remote-config store reports true for its
            // flag; otherwise it is removed. When consent is not needed, the summary is blanked
            // rather than left as inflated.
            final boolean hasAdsCfg = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_AdConset").getBoolean("r");

            if (hasAdsCfg) {
              Context c = adConsent.getContext();
              if (ConsentHelper.needsConsent(c)) {
                final boolean stdConsentGiven = ConsentHelper.hasConsentForStandardPurposes(c);
                adConsent.setSummary(stdConsentGiven
                      ? R.string.bab_person_ads_yes_msg :
                        R.string.bab_person_ads_no_msg);
              } else {
                adConsent.setSummary("");
              }

              adConsent.setEnabled(true);
              // Clicks on this entry go to a new OnConsentClick, not to the helper.
              adConsent.setOnPreferenceClickListener(new OnConsentClick());
            } else {
              frag.removePreference(adConsent);
            }
          }

          Preference lic = manager.findPreference("purchased_lic");
          if (lic != null) {
            lic.setOnPreferenceClickListener(frag);

            LaunchFlags.instance.started.get();
            // When no best purchase is found, the summary keeps its inflated text. Otherwise it
            // shows the SKU description and the purchase time, formatted with date, time, year and
            // abbreviated names.
            PurchaseRecord p = LicWnd.findBestPurchase(LicWnd.getPurchases());
            if (p != null) {
              String sku = p.getPurchaseData();
              String info = LicWnd.describeSku(sku);
              String s = activity.getString(R.string.lic_purchased_order_info, info,
                    DateUtils.formatDateTime(activity, p.purchase.getPurchaseTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR));
              lic.setSummary(s);
            }
          }

          Preference mySubsDetails = manager.findPreference("my_subs");
          if (mySubsDetails != null) {
            mySubsDetails.setOnPreferenceClickListener(frag);
          }

          Preference about = manager.findPreference("about");
          if (about != null) {
            about.setOnPreferenceClickListener(frag);
          }
        }
      }

      // Runs even without a helper; requireActivity throws if the fragment has no activity at this
      // point.
      FragmentActivity activity = this.requireActivity();
      PreferenceScreen screen = this.getPreferenceManager().getPreferenceScreen();

      if (screen != null) {
            Resources res = activity.getResources();
            boolean hasIconSpace = res.getBoolean(R.bool.bl_pref_icon_space_reserved);
            // True when the icon-space setting in resources differs from the screen's current icon-space
            // value.
            boolean dirty = hasIconSpace != screen.isIconSpaceReserved();
            // The visitor receives whether icon space must be reapplied, the value from resources,
            // the bl_pref_group_initial_expanded integer and the activity.
            int init = res.getInteger(R.integer.bl_pref_group_initial_expanded);
            PreferenceKeyAssigner visitor =
                  new PreferenceKeyAssigner(dirty, hasIconSpace, init, activity);
            Integer nr = 0;
            // The root is visited directly, with the same boxed zero for both arguments; then
            // applyRecursive is given the visitor, the screen and 1.
            visitor.invoke(screen, nr, nr);
            PreferenceTreeUtil.applyRecursive(visitor, screen, 1);
      }

      // super runs only after every removal and change above, so the base class works on the final
      // hierarchy.
      super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Asks the activity only while host is null and an activity is attached. The cast assumes the
     * activity implements ProxyListener, which PrefFragmentProxy's constructor checks for the
     * activity it was built with.
     */
    public final PrefFragmentProxy getHelper() {
      if (this.host == null) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
          this.host = ((ProxyListener) activity).getPrefHost();
        }
      }

      return this.host;
    }

    @Override
    public final void onStart() {
      // super runs first; the helper is then re-registered on the bus only if onStop had
      // unregistered it, because the first registration happens in onCreatePreferences.
      super.onStart();
      PrefFragmentProxy helper = this.getHelper();
      if (busStopped && helper != null) {
        busStopped = false;
        EventBusHolder.BusHolder.INSTANCE.register((PrefWnd.PrefsFragment) helper);
      }
    }

    /**
     * Only ensures the helper is cached before the base class handles the result.
     */
    @Override
    public final void onActivityResult(final int requestCode, int resultCode, Intent data) {
      this.getHelper();
      super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onStop() {
      // Unregisters only when the shown screen is backup_group, matching the register call in
      // onCreatePreferences; other screens never touch the bus here.
      PrefFragmentProxy helper = this.getHelper();
      if (null != helper) {
        final PrefWnd.PrefsFragment prefHost = (PrefWnd.PrefsFragment) helper;
        PreferenceScreen screen = prefHost.getPreferenceManager().getPreferenceScreen();
        if (screen != null) {
          if ("backup_group".equals(screen.getKey())) {
            EventBusHolder.BusHolder.INSTANCE.unregister(prefHost);
            busStopped = true;
          }
        }
      }

      super.onStop();
    }

    @Override
    public final void onPause() {
      PrefFragmentProxy helper = this.getHelper();

      if (null != helper) {
        PrefWnd.PrefsFragment prefHost = (PrefWnd.PrefsFragment) helper;
        // Pairs with the registration in onResume, so the helper gets no change callbacks while
        // paused.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(prefHost.getActivity());
        pref.unregisterOnSharedPreferenceChangeListener(prefHost);

        // Sends one dataChanged request per pause that had changes; failures from BackupManager
        // are ignored, and the flag is cleared either way so the next pause starts fresh.
        if (prefHost.prefChanged) {
          FragmentActivity activity = prefHost.getActivity();

          try {
            BackupManager mgr = new BackupManager(activity);
            mgr.dataChanged();
          } catch (Exception ex) {
          }

          prefHost.prefChanged = false;
        }
      }

      super.onPause();
    }

    @Override
    public final void onResume() {
      // Registers the helper for preference changes until onPause, then refreshes summaries that
      // may have changed while the screen was away; the sync-folder summary is not refreshed here.
      super.onResume();

      PrefFragmentProxy helper = this.getHelper();
      if (null != helper) {
        PrefWnd.PrefsFragment prefHost = (PrefWnd.PrefsFragment) helper;
        FragmentActivity activity = prefHost.getActivity();

        // Unlike the null-helper case, a helper without an activity is treated as an error.
        if (activity == null) {
          throw new NullPointerException();
        } else {
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
          pref.registerOnSharedPreferenceChangeListener(prefHost);

          prefHost.updateBackupGroupSummary(activity);
          prefHost.updateAutoBackupSummary(activity);
          prefHost.updateBackupSummary(activity);
          prefHost.updateRestoreSummary(activity);

          if (DeviceInfoUtils.isAndroid8OrNewer()) {
            Preference notyNativeSetting = prefHost.getPreferenceManager().findPreference("noty_sys_settings_v26");
            if (notyNativeSetting != null) {
              // The summary warns only when app notifications are off and is cleared when they are
              // on.
              boolean enabled = NotificationHelper.areNotificationsEnabled(activity);
              notyNativeSetting.setSummary(enabled ? null : activity.getString(R.string.bl_app_notifications_off));
            }
          }
        }
      }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState) {
      // super runs first, so the screen choice below acts on whatever addPrefResource inflates.
      super.onCreatePreferences(savedInstanceState);

      PrefFragmentProxy helper = this.getHelper();
      if (null != helper) {
        PrefWnd.PrefsFragment prefHost = (PrefWnd.PrefsFragment) helper;
        prefHost.getPreferenceManager();

        String key = null;

        Activity activity = prefHost.getActivity();
        Intent intent = activity.getIntent();
        BaseBundle bnd = intent.getExtras();

        if (bnd != null) {
          // PREF_EXTRA_KEY defaults to 1, which picks no sub-screen. A value of 2 opens
          // backup_group and 3 opens send_sms_group, each with its own title; any other value
          // leaves key null.
          int showing = bnd.getInt(PrefWnd.PREF_EXTRA_KEY, 1);
          switch (showing) {
            case 2:
              key = "backup_group";
              activity.setTitle(R.string.pref_backup_group_title);
              break;
            case 3:
              key = "send_sms_group";
              activity.setTitle(R.string.action_send_sms);
              break;
          }
        }

        PrefFragment prefFragment = (PrefFragment) prefHost.getFragment();
        try {
          // Any exception from inflating or switching screens is reported and swallowed, so the
          // method still reaches the bus check below.
          prefFragment.addPrefResource();
          Activity hostActivity = prefFragment.getActivity();
          if (hostActivity != null) {
            // a screen key passed in the intent takes precedence
            Intent hostIntent = hostActivity.getIntent();
            BaseBundle bundle;
            String screenKey;
            if (hostIntent != null && (bundle = hostIntent.getExtras()) != null) {
              screenKey = bundle.getString(PreferenceTreeUtil.EXTRA_PREF_KEY);
            } else {
              screenKey = null;
            }

            // Example: PREF_EXTRA_KEY 2 with EXTRA_PREF_KEY "send_sms_group" ends on
            // send_sms_group, and the title set above is later replaced by that screen's title.
            if (screenKey != null) {
              key = screenKey;
            }

            if (key != null) {
              Preference p = prefFragment.findPreference(key);
              // A key that names a non-screen preference, or matches nothing, leaves the full
              // screen shown.
              if (p instanceof PreferenceScreen) {
                prefFragment.rootKey = key;
                PreferenceScreen screen = (PreferenceScreen) p;

                // The nested screen is detached from its parent before it becomes the root.
                if (screen.getParent() != null) {
                  screen.getParent().removePreference(screen);
                }

                prefFragment.setPreferenceScreen(screen);

                hostActivity.setTitle(screen.getTitle());
              }
            }
          }
        } catch (Exception ex){
          BaseApp.reportException("failed to add pref resource", ex);
        }

        // Registration happens only for the backup_group screen; onStop and onStart then pair
        // unregister and re-register for it.
        PreferenceScreen screen = prefHost.getPreferenceManager().getPreferenceScreen();
        if (screen != null) {
          if ("backup_group".equals(screen.getKey())) {
            EventBusHolder.BusHolder.INSTANCE.register(prefHost);
          }
        }
      }
    }
  }

}
