package com.lorsaza.gphone.ap.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.collection.MutableScatterSet;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorsaza.gphone.ap.expreval.ExprVariables;
import com.lorsaza.gphone.ap.job.CheckDailyWorker;
import com.lorsaza.gphone.ap.job.ScheduleCoroutineKt;
import com.lorsaza.gphone.ap.srvc.InitAppWorker;
import com.lorsaza.gphone.ap.srvc.PhoneStateRecv;
import com.lorsaza.gphone.ap.wnd.LicWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.work.WorkManagerHelper;
import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.playbilling.LicenseCheck;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AdUnitIds;
import unnamed.Analytics;
import unnamed.AnalyticsTracker;
import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.AppLogHelper;
import unnamed.AppServiceProvider;
import unnamed.BaseAction;
import unnamed.BaseApp;
import unnamed.BaseApplication;
import unnamed.BaseTrigger;
import unnamed.BillingCheck;
import unnamed.BootStartTask;
import unnamed.ConditionBase;
import unnamed.ColorUtilsHelper;
import unnamed.CoreAppOnCreateCoroutine;
import unnamed.CoroutineContexts;
import unnamed.CrashLog;
import unnamed.CrashReporter;
import unnamed.DeviceUtils;
import unnamed.Flag2;
import unnamed.FragmentHelper;
import unnamed.LaunchFlags;
import unnamed.LicenseCallback;
import unnamed.LocalePrefs;
import unnamed.LocaleUpdater;
import unnamed.PermissionSet;
import unnamed.NativeAdHolder;
import unnamed.PermissionUtils;
import unnamed.ProcessUtils;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RootShell;
import unnamed.RuleManager;
import unnamed.RunLogHelper;
import unnamed.SchedulePeriodicWorkerCoroutineKt;
import unnamed.ScheduleWifiWorkCoroutineKt;
import unnamed.ServiceProviders;
import unnamed.StartupTaskCoroutine;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.TimeFormat;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class CoreApp extends BaseApplication {
    public static final Random random = new Random();
    public LocalePrefs appInfo;
    /** Whether a background process answers through MyBpIpcProvider; this manifest runs one process. */
    public boolean enabled;

    static {
        CrashReporter logger = new AppLogHelper.MainLogger();
        CrashReporter printer = new AppLogHelper.BackgroundLogger();
        synchronized (RunLogHelper.class) {
            if (RunLogHelper.primaryLogger == null) {
                RunLogHelper.primaryLogger = logger;
                if (RunLogHelper.secondaryLogger == null) {
                    RunLogHelper.secondaryLogger = printer;
                }
            }
        }
        AppServiceProvider provider = new AppServiceProvider();
        if (ServiceProviders.provider == null) {
            ServiceProviders.provider = provider;
        }
        blBaseGgFrgWnd.SetDefaultNightMode();
    }

    public static final String getPrefKey(int ntfType) {
        String key;
        switch (ntfType) {
            case 100:
                key = "new_ver";
                break;
            case 101:
                key = "enable_rule_disabled";
                break;
            case 102:
                key = "no_active_rule";
                break;
            case 103:
                key = "last_activated_profile";
                break;
            case 107:
                key = "profiles_rules_not_complete";
                break;
            case 108:
                key = "exec_action_error";
                break;
            case 109:
                key = "start_fg_srvc_error";
                break;
            case 200:
                key = "bg_srvc";
                break;
            case 206:
                key = "pers_bg_srvc";
                break;
            case 201:
                key = "bg_cmd_srvc";
                break;
            case 202:
                key = "bg_cmd_fg_srvc";
                break;
            case 204:
                key = "bk_sd_srvc";
                break;
            case 205:
                key = "quick_btns";
                break;
            case 207:
                key = "group_summary";
                break;
            default:
                key = StringUtils.appendInt("#", ntfType);
                break;
        }
        return key;
    }

    public static void appendIfContains(PermissionSet perms, String perm, StringBuilder builder, String desc) {
        if (perms.permissions.contains(perm)) {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(desc);
        }
    }

    public static Flag2 collectItems() {
        Flag2 items = new Flag2();
        RuleManager.ProfileRegistryHolder.INSTANCE.getClass();
        ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
        synchronized (pm.profilesLock) {
            for (Profile2 p : pm.profiles) {
                List<BaseAction> actions = Collections.unmodifiableList(p.actionList);
                for (BaseAction a : actions) {
                    a.onPrepare(items);
                }
            }
        }
        return items;
    }

    public static PermissionSet collectProfileData(long id) {
        PermissionSet perms = new PermissionSet();
        Profile p = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(id);
        if (p != null) {
            List<ConditionBase> conds = Collections.unmodifiableList(p.conds);
            for (ConditionBase c : conds) {
                if (!c.isValid()) {
                    continue;
                }
                c.addPermissions(perms);
            }
            List<BaseTrigger> triggers = Collections.unmodifiableList(p.triggers);
            for (BaseTrigger t : triggers) {
                t.addPermissions(perms);
            }
        }
        return perms;
    }

    public static PermissionSet collectProfileRules(long id) {
        PermissionSet perms = new PermissionSet();
        Profile2 p = ProfileManager.SingletonHolder.INSTANCE.getProfileById(id);
        if (p != null) {
            List<BaseAction> actions = Collections.unmodifiableList(p.actionList);
            for (BaseAction a : actions) {
                if (a.isRunnable()) {
                    a.onInit(perms);
                }
            }
        }
        return perms;
    }

    @Override
    public final void attachBaseContext(Context base) {
        if (base.getResources() != null) {
            LocalePrefs prefs = new LocalePrefs();
            prefs.userLocale = null;
            synchronized (AppLocale.class) {
                AppLocale.instance = prefs;
                String lang = "";
                try {
                    lang = prefs.getLocaleLabel(base);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(lang)) {
                    prefs.changeLanguage(base, lang);
                }
                BaseApp.getInstance().addCallback(new LocaleUpdater(prefs));
            }
            appInfo = prefs;
        }
        super.attachBaseContext(base);
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public final ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final String getAppName(boolean pro) {
        String name = getResources().getString(R.string.app_name);
        return pro ? StringUtils.concat(name, " (PRO)") : name;
    }

    public final String getDisplayName() {
        return getAppName(isMainProcess());
    }

    /** The Google account signed in on this device, or null when there is none. */
    public final String getAccountName() {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return (account == null) ? null : account.getEmail();
    }

    public final NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final SubscriptionManager getSubscriptionManager() {
        return (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    public final TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final Vibrator getVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final WifiManager getWifiManager() {
        return (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public final boolean isMainProcess() {
        LaunchFlags licManager = LaunchFlags.instance;
        LaunchFlags.instance.pro.get();
        return true;
    }

    /**
     * Whether rules may match by their expression (Profile.matches); otherwise all conditions must
     * hold. The app has no switch that turns expressions off, so they are always available.
     */
    public final boolean isExpressionEnabled() {
        return true;
    }

    @Override
    public final void logMessage(String msg) {
        CrashLog.log2(msg);
    }

    @Override
    public final void logThrowable(Throwable t) {
        if (CrashLog.debugFlag == '\u0001') {
            try {
                FirebaseCrashlytics.getInstance().recordException(t);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void onConfigChanged() {
        if (configChanged) {
            FragmentHelper.ThemeMode theme = PrefWnd.getAppTheme(this);
            boolean darkMode = false;
            if (theme == FragmentHelper.ThemeMode.SYSTEM_DEFAULT) {
                Configuration cfg = getResources().getConfiguration();
                int currentNightMode = cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                darkMode = (currentNightMode == Configuration.UI_MODE_NIGHT_YES);
            } else {
                darkMode = FragmentHelper.isDarkMode(theme);
            }
            boolean sysColors = PrefWnd.isSysColorsEnabled(this);
            setTheme(darkMode ? (sysColors ? R.style.Theme_MyApp_Dark_Sys : R.style.Theme_MyApp_Dark) : (sysColors ? R.style.Theme_MyApp_Light_Sys : R.style.Theme_MyApp_Light));
        }
    }

    @Override
    public final void onCreate() {
        boolean main = configChanged;
        setTheme(main ? FragmentHelper.resolveTheme(CoreApp.this) : R.style.Theme_MyApp_Light);
        if (main) {
            DeviceUtils.initAndFetchRemoteConfig();
        }

        super.onCreate();

        if (!ProcessUtils.isBackgroundOrMainProcess(this)) {
            return;
        }

        if (!BillingCheck.isPremium(this)) {
            return;
        }

        if (main) {
            AppLog.logInfo(this, "main app created");
        }

        if (PermissionUtils.allGranted(this, Manifest.permission.INTERNET)) {
            // crashlytics state: 0 = not checked yet, 1 = available, 2 = unavailable
            if (CrashLog.debugFlag == '\0') {
                try {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setCrashlyticsCollectionEnabled(true);
                    if (crashlytics.didCrashOnPreviousExecution()) {
                        RunLogHelper.logEvent(BaseApp.getInstance(), "a crash detected during previous execution");
                    }
                    CrashLog.debugFlag = '\u0001';
                } catch (Throwable e) {
                    CrashLog.debugFlag = '\u0002';
                }
            }
            if (CrashLog.debugFlag == '\u0001') {
                TaskRunner.runAsync(new BootStartTask());
            }
        }

        if (main) {
            DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null, new CoreAppOnCreateCoroutine(this, null), 2);
            boolean rootAccess = PrefWnd.isRootAccessEnabled(CoreApp.this);
            if (rootAccess) {
                androidx.core.view.inputmethod.TargetCallback callback = new androidx.core.view.inputmethod.TargetCallback(3, CoreApp.this);
                new RootShell.RootAccessTask(callback).execute(new Void[0]);
            } else {
                PrefWnd.setCachedFlag(false);
            }
            PhoneStateRecv.INSTANCE.InitInMainThread();
            AtomicInteger runCounter = InitAppWorker.state;
            InitAppWorker.Companion.requestInitApp(CoreApp.this, true);

            // register the promo SKUs with PlayBilling
            String[] skus = LicWnd.PROMO_SKUS;
            synchronized (BillingManager.class) {
                if (skus != null) {
                    if (BillingManager.promoSkus == null) {
                        BillingManager.promoSkus = new MutableScatterSet<>();
                    }
                    for (String sku : skus) {
                        if (!TextUtils.isEmpty(sku)) {
                            BillingManager.promoSkus.add(sku);
                        }
                    }
                }
            }

            LaunchFlags licManager = LaunchFlags.instance;
            String lic = ColorUtilsHelper.xorWithKey(getString(R.string.lic_api_key), PackageManager.class.getName());
            LicenseCheck.checkLicense(CoreApp.this, lic, new LicenseCallback(licManager, this));

            CoroutineScope scope = AdUnitIds.globalScope;
            DeviceUtils.launch(scope, CoroutineContexts.ioContext, null, new StartupTaskCoroutine(this, null), 2);
            WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(this);
            CoroutineContext dispatcher = CoroutineContexts.defaultContext;
            DeviceUtils.launch(scope, dispatcher, null, (s, c) -> ScheduleWifiWorkCoroutineKt.scheduleWifiWork(wm, this, c), 2);
            WorkManagerImpl wm2 = WorkManagerHelper.getOrInitWorkManagerImpl(this);
            DeviceUtils.launch(scope, dispatcher, null, (s, c) -> SchedulePeriodicWorkerCoroutineKt.schedulePeriodicWorkerCoroutine(wm2, this, c), 2);
            CheckDailyWorker.Companion.getClass();
            try {
                DeviceUtils.launch(scope, dispatcher, null, (s, c) -> ScheduleCoroutineKt.scheduleCoroutine(this, c), 2);
            } catch (Throwable e) {
                AppLog.logError(this, "CheckDailyWorker schedule err", e);
            }
        }

        NativeAdHolder.initAds();
    }

    @Override
    public final void onLocaleChanged(Locale loc) {
        super.onLocaleChanged(loc);

        // clear cache when changing locale
        Calendar calendar = TimeFormat.cachedCalendar;
        synchronized (TimeFormat.class) {
            TimeFormat.hourUnit = null;
            TimeFormat.cachedCalendar = null;
        }
        ExprVariables.resetCaches();

        {
            ProfileManager.SingletonHolder.INSTANCE.clearActiveCache();
        }
    }

    @Override
    public final void notifyCallbacksIdle() {
        super.notifyCallbacksIdle();

        if (configChanged) {
            AnalyticsTracker state = AnalyticsTracker.Holder.INSTANCE;
            loadSession();
            if (state.isActive()) {
                Analytics.getAnalytics(this);
            }
            if (state.isActive()) {
                Analytics.getAnalytics(this);
            }
        }
    }
}
