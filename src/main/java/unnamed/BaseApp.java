/*
 * Application base class that sets up the process and tracks how long the app is used.
 * attachBaseContext publishes the singleton, wraps the context for locale and queues startup
 * tasks. onCreate does heavier setup only in the background-or-main process and only when
 * BillingCheck passes. After that, configuration, memory-trim, idle and uncaught-crash events go
 * out to the registered AppCallbacks. ActivityTracker feeds resume and pause times into a session
 * model (count, current time, running average) that loadSession and saveSession keep in the
 * "_base_sess" JsonPrefs store. Subclasses supply logThrowable, logMessage and isMainProcess.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.GlobalScope;

public abstract class BaseApp extends Application {
    /**
     * Set once the static initializer has run; its state is not changed anywhere in this class.
     */
    public static final AtomicBoolean initialized;

    static {
        // Installs the crash handler when the class loads, before any instance exists; any
        // Throwable is swallowed so a failure there cannot abort class initialization.
        synchronized (ActivityCrashHandler.class) {
            try {
                ActivityCrashHandler.install();
            } catch (Throwable ignore) {
            }
        }
        initialized = new AtomicBoolean();
    }

    /**
     * Process-wide singleton, set first by the constructor and again in attachBaseContext if still
     * null; volatile so other threads see the published reference.
     */
    public static volatile BaseApp instance;
    /**
     * Becomes true only at the very end of onCreate, so it stays false in processes or states
     * where onCreate returns early.
     */
    public final AtomicBoolean created = new AtomicBoolean(false);
    /**
     * elapsedRealtime at the last activity resume, or 0 while nothing is in the foreground;
     * getForegroundTime counts time only while this is nonzero.
     */
    public long resumeTime;
    public long sessionTime;
    public long foregroundAccumulated;
    /**
     * Wall-clock time of the last save; 0 means the session fields have not yet been loaded from
     * prefs.
     */
    public long sessionStartTime;
    /**
     * Running average of session length, updated by endSession with at most ten past sessions
     * weighted in.
     */
    public long averageSessionTime;
    public int sessionCount;
    /**
     * Guarded by synchronizing on itself; readers take a snapshot array from getCallbacks.
     */
    public final ArraySet<AppCallbacks> callbacks = new ArraySet<>();
    public ActivityTracker activityTracker;
    public int activityCount;
    public int resumedCount;
    /**
     * Despite its name, holds whether this is the main process (set in attachBaseContext) and
     * selects the main-process-only work in onCreate.
     */
    public boolean configChanged;
    /**
     * Bitmask from Configuration.diff between the previous and the new configuration; 0 when there
     * is no previous one or in other processes.
     */
    public int configDiff = 0;
    public Configuration lastConfiguration;

    public BaseApp() {
        super();
        synchronized (BaseApp.class) {
            instance = this;
        }
    }

    /**
     * @return the currently running app instance, or null if none was created yet
     */
    public static BaseApp getInstance() {
        // A null read is repeated under the class lock, the same lock the constructor and
        // attachBaseContext write under, so a reference published there is seen.
        if (null == instance) {
            synchronized (BaseApp.class) {
                return instance;
            }
        }
        return instance;
    }

    public static boolean isCreated() {
        synchronized (BaseApp.class) {
            return null != instance;
        }
    }

    /**
     * Safe to call before the app exists: with no instance it does nothing, and any failure while
     * logging is swallowed.
     */
    public static void reportException(String msg, Throwable tr) {
        final BaseApp app = getInstance();
        if (null != app) {
            try {
                // With a message, the cause is wrapped in a new Throwable carrying it and is also
                // written to the run log as an error; without one, the throwable is only passed to
                // logThrowable.
                if (null != msg) {
                    app.logThrowable(new Throwable(msg, tr));
                    RunLogHelper.logError(app, msg, tr, true);
                } else {
                    app.logThrowable(tr);
                }
            } catch (Throwable tr2) {
            }
        }
    }

    public abstract void logThrowable(Throwable tx);

    /**
     * Logs only when an instance exists and run logging is enabled; a null thread is reported by
     * the name "null".
     */
    public static void handleCrash(Thread thread, Throwable throwable, boolean isUnCaught) {
        final String threadName = (null == thread) ? "null" : thread.getName();
        final BaseApp app = getInstance();
        final String tag = StringUtils.concat("* crash, thread=", threadName);
        if (null != app && RunLogHelper.isLoggingEnabled()) {
            // Prefers the secondary logger when it is set and not active, otherwise falls back to
            // the primary logger.
            if ((null != RunLogHelper.secondaryLogger) && !RunLogHelper.isSecondaryActive()) {
                RunLogHelper.secondaryLogger.logException(app, tag, throwable, isUnCaught);
            } else {
                RunLogHelper.primaryLogger.logException(app, tag, throwable, isUnCaught);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // The instance may already be set by the constructor; this double-checked write covers the
        // case where it is not.
        if (null == instance) {
            synchronized (BaseApp.class) {
                if (null == instance) {
                    instance = this;
                }
            }
        }

        // The base is wrapped for the chosen locale; if the result is a ContextWrapper, its inner
        // context is what gets attached.
        base = AppLocale.wrapContext(base);
        if (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        super.attachBaseContext(base);
        // Must run after super.attachBaseContext, because the process check needs the attached
        // context.
        configChanged = ProcessUtils.isMainProcess(this);
        MultiProcessPreferencesProvider.registerAuthority(this);
        DisplayUtils.init(this);
        InstallTimeUtils.init(this);
        TaskRunner.runOnMain(new StatusReporter(this));
        // The session-clear task is queued only in the main process.
        if (configChanged) {
            TaskRunner.runOnMain(new SessionClearTask(this));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Processes other than the background or main one skip diff tracking and callbacks, and
        // configDiff is reset so it holds no stale value.
        if (!ProcessUtils.isBackgroundOrMainProcess(this)) {
            configDiff = 0;
            super.onConfigurationChanged(newConfig);
            return;
        }
        if (null != lastConfiguration) {
            configDiff = lastConfiguration.diff(newConfig);
        } else {
            configDiff = 0;
        }
        final int cfgDiff = configDiff;
        // A density or smallest-width change invalidates cached display metrics, so the
        // initialized flag is cleared first to force DisplayUtils.init to recompute them.
        if (0 != cfgDiff && ((0 != (cfgDiff & ActivityInfo.CONFIG_DENSITY)) || (0 != (cfgDiff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE)))) {
            DisplayUtils.initialized = false;
            DisplayUtils.init(this);
        }
        super.onConfigurationChanged(newConfig);
        // The old locale is read before lastConfiguration is replaced below; on the first change
        // it is null.
        final Locale lastLocale = (null == lastConfiguration) ? null : AppLocale.getConfigLocale(lastConfiguration);
        final Locale newLocale = AppLocale.getConfigLocale(newConfig);
        // Stored as a copy so the next diff compares against this state.
        lastConfiguration = new Configuration(newConfig);

        final AppCallbacks[] callbacks = getCallbacks();
        if (null != callbacks) {
            for (AppCallbacks callback : callbacks) {
                callback.onConfigChanged();
            }
        }
        // Fires when exactly one side is null or both are set and differ; for example en-US to
        // fr-FR fires, while null to null and en-US to en-US do not.
        if ((null == lastLocale && null != newLocale) ||
                (null != lastLocale && null == newLocale) ||
                (null != lastLocale && !lastLocale.equals(newLocale))) {
            onLocaleChanged(newLocale);
        }
        // Only a UI-mode change (such as night mode) reaches the onConfigChanged hook; the
        // callbacks above are told about every change.
        if (0 != (cfgDiff & ActivityInfo.CONFIG_UI_MODE)) {
            onConfigChanged();
        }
    }

    @Override
    @SuppressLint("AzSoft-WrongProcess")
    public void onCreate() {
        super.onCreate();

        // Other processes only initialize WebView support and skip the rest, so created stays
        // false there.
        if (!ProcessUtils.isBackgroundOrMainProcess(this)) {
            WebViewSupport.WebViewInit.initWebView(this, true);
            return;
        }
        // When this check fails, onCreate stops here: no lifecycle tracking, receiver or heartbeat
        // is set up, and created stays false.
        if (!BillingCheck.isPremium(this)) {
            return;
        }
        // Without resources the app cannot run, so the process is ended instead of going on
        // half-initialized.
        if (null == getResources()) {
            ProcessUtils.killCurrentProcess();
            return;
        }
        lastConfiguration = new Configuration(getResources().getConfiguration());
        // Restores the saved language label only when no app locale config is present; a failure
        // reading the label leaves it empty, and nothing is changed.
        synchronized (AppLocale.class) {
            if (null != AppLocale.instance) {
                if (!AppLocaleConfig.hasAppLocaleConfig(this)) {
                    String locale = "";
                    try {
                        locale = AppLocale.instance.getLocaleLabel(this);
                    } catch (Exception ignore) {
                    }
                    if (!TextUtils.isEmpty(locale)) {
                        AppLocale.instance.changeLanguage(this, locale);
                    }
                }
            }
        }

        // Main process only: starts install-referrer loading when its binding permission is
        // granted and registers the lifecycle loggers that drive session timing.
        if (configChanged) {
            if (PermissionUtils.allGranted(this, "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE")) {
                final Context appContext = getApplicationContext();
                DeviceUtils.launch(GlobalScope.INSTANCE, CoroutineContexts.defaultContext, null,
                        new ReferrerLoadTask(appContext, null), 2);
            }
            registerActivityLifecycleCallbacks(AppLifecycleLogger.instance);
            activityTracker = new ActivityTracker();
            registerActivityLifecycleCallbacks(activityTracker);
        } else {
            RunLogHelper.logEvent(this, "bg app created");
        }
        final IntentFilter timeZoneFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        BroadcastReceiver receiver = new TimeZoneReceiver(this);
        SafeComponentCalls.registerReceiver(this, receiver, timeZoneFilter);

        BaseApp app = getInstance();
        final HeartbeatTask heartbeatTask = new HeartbeatTask(app);
        // The first heartbeat runs after 5 seconds in the main process and after 10 seconds
        // elsewhere.
        final long heartBeatInitDelay = app.configChanged ? 5000 : 10000;
        TaskRunner.runDelayed(heartbeatTask, heartBeatInitDelay);
        created.set(true);
    }

    @Override
    public final void onLowMemory() {
        if (!ProcessUtils.isBackgroundOrMainProcess(this)) {
            super.onLowMemory();
            return;
        }
        super.onLowMemory();
        RunLogHelper.logEvent(this, "ON_LOW_MEMORY");
    }

    @Override
    public final void onTrimMemory(int level) {
        if (!ProcessUtils.isBackgroundOrMainProcess(this)) {
            super.onTrimMemory(level);
            return;
        }
        super.onTrimMemory(level);
        final AppCallbacks[] callbacks = getCallbacks();
        if (null != callbacks) {
            for (AppCallbacks callback : callbacks) {
                callback.onTrimMemory2(level);
            }
        }
        System.gc();

        // Only RUNNING_LOW and RUNNING_CRITICAL levels are logged, by name; callbacks and gc run
        // for every level.
        if ((level == TRIM_MEMORY_RUNNING_LOW) || (level == TRIM_MEMORY_RUNNING_CRITICAL)) {
            String str;
            switch (level) {
                case TRIM_MEMORY_RUNNING_MODERATE:
                    str = "TRIM_MEMORY_RUNNING_MODERATE";
                    break;
                case TRIM_MEMORY_RUNNING_LOW:
                    str = "TRIM_MEMORY_RUNNING_LOW";
                    break;
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    str = "TRIM_MEMORY_RUNNING_CRITICAL";
                    break;
                case TRIM_MEMORY_UI_HIDDEN:
                    str = "TRIM_MEMORY_UI_HIDDEN";
                    break;
                case TRIM_MEMORY_BACKGROUND:
                    str = "TRIM_MEMORY_BACKGROUND";
                    break;
                case TRIM_MEMORY_MODERATE:
                    str = "TRIM_MEMORY_MODERATE";
                    break;
                case TRIM_MEMORY_COMPLETE:
                    str = "TRIM_MEMORY_COMPLETE";
                    break;
                default:
                    str = StringUtils.format("TRIM_UNKNOWN(", level, ")");
                    break;
            }
            RunLogHelper.logEvent(this, str);
        }
    }

    @Override
    public final void setTheme(int resid) {
        // Any failure applying the theme is reported instead of crashing the app.
        try {
            super.setTheme(resid);
        } catch (Throwable tx) {
            reportException("blBaseApp.setTheme()", tx);
        }
    }

    public void notifyCallbacksIdle() {
        final AppCallbacks[] callbacks = getCallbacks();
        if (null != callbacks) {
            for (AppCallbacks callback : callbacks) {
                callback.onIdle();
            }
        }
    }

    /**
     * Returns a copy so callers can iterate without the lock while callbacks are added
     * concurrently; returns null, not an empty array, when none are registered.
     */
    public final AppCallbacks[] getCallbacks() {
        synchronized (callbacks) {
            if (0 != callbacks.size()) {
                return callbacks.toArray(new AppCallbacks[0]);
            }
        }
        return null;
    }

    public final void addCallback(AppCallbacks cb) {
        synchronized (callbacks) {
            callbacks.add(cb);
        }
    }

    /**
     * Clears the cached number formatters so they are built again for the new locale.
     */
    public void onLocaleChanged(Locale loc) {
        TextFormatter.wholeFormat = null;
        TextFormatter.oneDecimalFormat = null;
        TextFormatter.twoDecimalFormat = null;
        TextFormatter.byteShort = null;
    }

    public void onConfigChanged() {
    }

    public final void reportUncaught(Thread thread, Throwable throwable) {
        final LazySingleton pops = LazySingleton.getInstance();
        final long curTime = System.currentTimeMillis();
        final long lastTime = pops.lastUpdated;
        pops.lastUpdated = curTime;
        // Throttles crash logging to one report per 10 minutes (600000 ms). The timestamp is
        // updated even when suppressed, so a crash at 0 is logged, one at 5 minutes is not and
        // pushes the window, and one at 12 minutes is not either. Callbacks are still told of
        // every crash.
        if (curTime >= (lastTime + (10 * 60 * 1000))) {
            handleCrash(thread, throwable, false);
        }
        final AppCallbacks[] callbacks = getCallbacks();
        if (null != callbacks) {
            for (AppCallbacks callback : callbacks) {
                callback.onUncaught(thread, throwable);
            }
        }
    }

    public abstract void logMessage(String msg);

    /**
     * Moves the time since resumeTime into sessionTime and restarts the clock, so repeated calls
     * never count a span twice; for example, a resume at 1000 and a call at 4000 add 3000. A
     * negative span is ignored.
     */
    public final long getForegroundTime() {
        loadSession();

        if (0 != resumeTime) {
            final long t = SystemClock.elapsedRealtime() - resumeTime;
            if (t >= 0) {
                sessionTime += t;
                foregroundAccumulated += t;
                resumeTime = SystemClock.elapsedRealtime();
            }
        }
        return sessionTime;
    }

    /**
     * Closes the current session into the average and count, then resets the per-session totals.
     */
    public final void endSession(boolean notify) {
        loadSession();

        // Weights the old average by at most 10 sessions; with count 3, average 60000 and session
        // 120000 the result is (60000*3+120000)/4 = 75000, and past ten sessions each new one
        // always weighs 1/11.
        final int cappedSessionCount = Math.min(sessionCount, 10);
        averageSessionTime = (averageSessionTime * cappedSessionCount + sessionTime) / (cappedSessionCount + 1);

        // Keeps the count from overflowing by stepping it back ten below the maximum.
        if (++sessionCount == Integer.MAX_VALUE) {
            sessionCount = Integer.MAX_VALUE - 10;
        }

        if (notify) {
            notifyCallbacksIdle();
        }
        sessionTime = 0;
        foregroundAccumulated = 0;
        System.gc();
    }

    /**
     * Reads the prefs only while sessionStartTime is 0; the default of 1 for "time" makes that
     * field nonzero even with no saved data, so later calls skip the read.
     */
    public final void loadSession() {
        if (0 == sessionStartTime) {
            final JsonPrefs pref = CacheRegistry.getOrCreate(this, "jpref", "_base_sess");
            sessionCount = pref.getInt(0, "sess_c");
            averageSessionTime = pref.getLong(0, "sess_at");
            sessionTime = pref.getLong(0, "sess_ct");
            sessionStartTime = pref.getLong(1, "time");
            // A stored session whose last save is 30 minutes (1800000 ms) old or more is closed
            // and saved at once. sessionStartTime is already set here, so endSession's own
            // loadSession call does not read again.
            if ((0 != sessionTime) && ((System.currentTimeMillis() - sessionStartTime) >= (30 * 60 * 1000))) {
                endSession(false);
                saveSession();
            }
        }
    }

    /**
     * Overwrites all four session values and stamps the current wall-clock time, which loadSession
     * later uses to judge staleness.
     */
    public final void saveSession() {
        final JsonPrefs pref = CacheRegistry.getOrCreate(this, "jpref", "_base_sess");
        final JsonPrefs.Editor editor = pref.new Editor();
        editor.putInt(sessionCount, "sess_c");
        editor.putLong(averageSessionTime, "sess_at");
        editor.putLong(sessionTime, "sess_ct");
        sessionStartTime = System.currentTimeMillis();
        editor.putLong(sessionStartTime, "time");
        editor.apply();
    }

    public abstract boolean isMainProcess();

    /**
     * Registered only in the main process; it updates the outer counters and session timing from
     * activity lifecycle events.
     */
    public final class ActivityTracker implements ActivityLifecycleCallbacks {
        public Activity resumedActivity;
        public Activity startedActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activityCount++;
            // On roughly half of calls (even millisecond clock), the process is killed if a
            // debugger is attached.
            if ((System.currentTimeMillis() % 2) == 0) {
                if (Debug.isDebuggerConnected()) {
                    ProcessUtils.killCurrentProcess();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumeTime = SystemClock.elapsedRealtime();
            resumedCount++;
            resumedActivity = activity;
            startedActivity = activity;
        }

        /**
         * getForegroundTime must run before resumeTime is cleared, or the time since the last
         * resume would be lost; the session is then saved.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            resumedCount--;
            resumedActivity = null;
            getForegroundTime();
            resumeTime = 0;
            saveSession();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == startedActivity) {
                startedActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            if (activity == startedActivity) {
                startedActivity = null;
            }

            // The session ends only when the last activity is destroyed for good, not when it is
            // only recreated for a configuration change.
            if ((0 == activityCount) && !activity.isChangingConfigurations()) {
                endSession(true);
            }
            saveSession();
            // On odd millisecond values, the process is killed if the app is built debuggable.
            if (System.currentTimeMillis() % 2 == 1) {
                final ApplicationInfo appInfo = activity.getApplicationInfo();
                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    ProcessUtils.killCurrentProcess();
                }
            }
        }
    }

    /**
     * No-op base class; subclasses override only the events they need and register through
     * addCallback.
     */
    public static class AppCallbacks {
        public void onConfigChanged() {
        }

        public void onCrash(Thread thread, Throwable throwable) {
        }

        public void onIdle() {
        }

        public void onUncaught(Thread thread, Throwable throwable) {
        }

        public void onTrimMemory2(int val) {
        }
    }
}
