/*
 * Root shell command tasks for force-stopping apps, rebooting or shutting down, toggling wifi,
 * sending airplane mode, granting a permission and writing a system setting. Each inherits
 * exitCode and output from RootShell.CommandTask and, after execution, logs through AppLog when
 * the exit code is nonzero. Static helpers lazily decode a permission name or format pattern with
 * Base642 and cache it in a static field. They then use it for permission checks or to build a
 * semicolon-joined string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;
import java.util.Locale;

public final class DeviceTasks {

    /**
     * Holds the application context rather than the CoreApp passed in, and keeps the package list
     * only to include it in the failure log.
     */
    public static final class ForceStopAppsTask extends RootShell.CommandTask {
        public final Context context;
        public final ArrayList<String> packages;

        public ForceStopAppsTask(CoreApp app, ArrayList<String> packages) {
            super();
            this.context = app.getApplicationContext();
            this.packages = packages;
        }

        @Override
        public final void onPostExecute(Void param) {
            if (exitCode != 0) {
                AppLog.logInfo(context, "failed to force stop apps, " + packages);
                AppLog.logInfo(context, output.toString());
            }
        }
    }

    public static final class RebootOrShutdownTask extends RootShell.CommandTask {
        public final Context context;
        public final boolean reboot;

        public RebootOrShutdownTask(CoreApp app, boolean reboot) {
            super();
            this.context = app.getApplicationContext();
            this.reboot = reboot;
        }

        @Override
        public final Void doInBackground(String... params) {
            // Calls runCommand directly on the background thread, so the override below, with its
            // log and delay, runs before the shell command; the result is always null.
            runCommand(params);
            return null;
        }

        @Override
        public final void runCommand(String... params) {
            // Logs the action, waits 10 * 1000 ms through SysUtil.sleepIfNotMain, then hands the
            // parameters to the inherited runCommand.
            String msg = (reboot ? "reboot" : "shutdown").concat(" device in 1 minute");
            AppLog.logInfo(context, msg);
            SysUtil.sleepIfNotMain(10 * 1000);
            super.runCommand(params);
        }

        @Override
        public final void onPostExecute(Void param) {
            if (exitCode != 0) {
                String msg = StringUtils.appendAndBuild(new StringBuilder("failed to "),
                    reboot ? "reboot" : "shutdown", " device");
                AppLog.logInfo(context, msg);
                AppLog.logInfo(context, output.toString());
            }
        }
    }

    public static final class SetWifiTask extends RootShell.CommandTask {
        public final Context context;
        public final boolean enable;

        public SetWifiTask(CoreApp app, boolean enable) {
            this.context = app.getApplicationContext();
            this.enable = enable;
        }

        @Override
        public final void onPostExecute(Void param) {
            if (exitCode != 0) {
                String msg = StringUtils.appendAndBuild(new StringBuilder("failed to turn "),
                    enable ? "on" : "off", " wifi");
                AppLog.logInfo(context, msg);
                AppLog.logInfo(context, output.toString());
            }
        }
    }

    /**
     * Cache for the decoded permission name. Null means not yet decoded; an empty string means
     * decoding threw or gave nothing, which makes hasAppPermission return false on every later
     * call without retrying.
     */
    public static String appPermission;

    public static boolean hasAppPermission(CoreApp app) {
        // decode the permission name once and cache it
        if (appPermission == null) {
            String temp = "";
            try {
                // Any decode exception leaves temp as it was, and a null result becomes an empty
                // string, so the cache is never null after the first call.
                temp = Base642.decode(temp);
            } catch (Exception e) {
            }
            if (temp == null) {
                temp = "";
            }
            appPermission = temp;
        }
        if (appPermission.length() == 0) {
            return false;
        }
        boolean hasPermission = false;
        // Checks the permission for this process's own pid and uid; any Throwable from the check
        // counts as not granted.
        try {
            hasPermission = app.checkPermission(appPermission,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
        }
        return hasPermission;
    }

    public static final class SendAirplaneModeTask extends RootShell.CommandTask {
        public final Context context;

        public SendAirplaneModeTask(CoreApp app) {
            this.context = app.getApplicationContext();
        }

        @Override
        public final void onPostExecute(Void param) {
            if (exitCode != 0) {
                AppLog.logInfo(context, "failed to send AIRPLANE_MODE");
                AppLog.logInfo(context, output.toString());
            } else {
                AppLog.logInfo(context, "AIRPLANE_MODE sent");
            }
        }
    }

    /**
     * Separate cache with the same rules as appPermission, used by hasPermission, which takes any
     * Context instead of CoreApp.
     */
    public static String contextPermission;

    public static boolean hasPermission(Context context) {
        // decode the permission name once and cache it
        if (contextPermission == null) {
            String temp = "";
            try {
                temp = Base642.decode(temp);
            } catch (Exception e) {
            }
            if (temp == null) {
                temp = "";
            }
            contextPermission = temp;
        }
        if (contextPermission.length() == 0) {
            return false;
        }
        boolean hasPermission = false;
        try {
            hasPermission = context.checkPermission(contextPermission,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
        }
        return hasPermission;
    }

    public static final class GrantWssTask extends RootShell.CommandTask {
        public final Context context;

        public GrantWssTask(CoreApp app) {
            this.context = app.getApplicationContext();
        }

        @Override
        public final void onPostExecute(Void param) {
            // Output containing not allowed in any letter case counts as failure even when the
            // exit code is 0. The grant result is then logged in every case by re-checking
            // hasPermission, so a Y/N line follows even a failure.
            if (exitCode != 0 || output.toString().toLowerCase(Locale.US).contains("not allowed")) {
                AppLog.logInfo(context, "failed to grant WSS");
                AppLog.logInfo(context, output.toString());
            }
            AppLog.logInfo(context, "grant WSS: " + (hasPermission(context) ? "Y" : "N"));
        }
    }

    public static final class SetSystemSettingTask extends RootShell.CommandTask {
        public final Context context;
        public final String key;
        /**
         * Fixed to Settings.System by the constructor and read only to name the table in the
         * failure message, e.g. failed to set [k] System setting for key k.
         */
        public final Class<? extends Settings.NameValueTable> settingsClass;

        public SetSystemSettingTask(CoreApp app, String key) {
            this.context = app.getApplicationContext();
            this.key = key;
            this.settingsClass = Settings.System.class;
        }

        @Override
        public final void onPostExecute(Void param) {
            if (exitCode != 0) {
                String msg = "failed to set [" + key + "] "
                    + settingsClass.getSimpleName() + " setting";
                AppLog.logInfo(context, msg);
                AppLog.logInfo(context, output.toString());
            }
        }
    }

    public static String pendingLabel;
    public static String pendingValue;

    /**
     * Lazily decodes a format pattern into pendingLabel and returns null when it is empty.
     * Otherwise each non-empty entry is passed as the single argument to String.format with
     * Locale.US, and the results are joined with ';'. Null and empty entries are skipped, and an
     * empty batch gives an empty string.
     */
    public static String joinFormatted(ArrayList<String> batch) {
        // decode the format pattern once and cache it
        if (pendingLabel == null) {
            String temp = "";
            try {
                temp = Base642.decode(temp);
            } catch (Exception e) {
            }
            if (temp == null) {
                temp = "";
            }
            pendingLabel = temp;
        }
        if (pendingLabel.length() == 0) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (String e : batch) {
            if (TextUtils.isEmpty(e)) {
                continue;
            }
            // The separator goes only between formatted entries, so [a, empty, b] yields
            // format(a);format(b) with no empty slot.
            if (b.length() != 0) {
                b.append(';');
            }
            b.append(String.format(Locale.US, pendingLabel, e));
        }
        return b.toString();
    }

    public static String resultCode;
    public static String cachedText;
}
