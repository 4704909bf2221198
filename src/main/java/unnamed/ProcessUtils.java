/*
 * Finds and caches the current process name and a short suffix derived from it, and answers
 * questions about the current process and thread. initProcessNames fills the two static volatile
 * fields once each with double-checked locking; getProcessName and the predicates read them
 * through it. A null context is taken to mean the main process. Other helpers kill the process and
 * send a restart broadcast to blProcessPhoenixReceiver.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.jakewharton.processphoenix.blProcessPhoenixReceiver;

import java.util.List;

/**
 * Helpers for process-specific logic
 */

public final class ProcessUtils {
    /**
     * Short form of the process name: the part after the package name without its leading ':' or
     * '.', "main" for the main process, or the full name when it does not start with the package
     * name.
     */
    public static volatile String processSuffix;
    public static volatile String processName;
    
    /**
     * Check whether current application is running in a main process.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return true; //Treat as main process
        }

        final String pkgName = context.getPackageName();
        final String procName = getProcessName(context);
        // For package com.example, the process com.example:bg does not count as the main one.
        final boolean returnValue = procName.equals(pkgName);

        return returnValue;
    }

    /**
     * Get current process name
     */
    public static String getProcessName(Context context) {
        initProcessNames(context);

        // Fast path without locking once the name is cached.
        if (processName != null) {
            return processName;
        }

        synchronized (ProcessUtils.class) {
            return processName;
        }
    }

    /**
     * Check whether current thread is the main thread
     */
    public static boolean isMainThread() {
        final Looper looper = Looper.getMainLooper();
        boolean ret = looper.isCurrentThread();
        return ret;
    }

    /**
     * Kill current process and exit this app.
     */
    public static void killCurrentProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            // The exit with status 10 runs only if killProcess returns; any exception is
            // swallowed.
            System.exit(10);
        } catch (Throwable e) {
        }
    }

    /**
     * Send a command for the current process to the ProcessPhoenix receiver
     */
    public static void restartApp(Context context) {
        // Static read that makes sure the phoenix receiver class is initialized
        final int pid = android.os.Process.myPid();
        int receiverValue = blProcessPhoenixReceiver.INIT_MARKER;
        if (pid == 0) {
            return;
        }

        Intent intent = new Intent(context, blProcessPhoenixReceiver.class);
        // The receiver gets command 1 under "c" along with this process's pid.
        intent.setAction("com.lorsaza.gphone.base.processphoenix.ActionCmd");
        intent.putExtra("c", 1);
        intent.putExtra("pid", pid);
        context.sendBroadcast(intent);

        // An Activity caller is also finished after the broadcast is sent.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Initialize names about current process
     */
    public static void initProcessNames(Context context) {
        // Double-checked locking: the volatile field lets the unlocked null test see a fully
        // published name, and the second test inside the lock stops two threads from resolving it
        // twice.
        if (processName == null) {
            synchronized (ProcessUtils.class) {
                if (processName == null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // API 28 and up get the name directly from ApiCompat.processName().
                        processName = ApiCompat.processName();

                    } else {
                        final int pid = android.os.Process.myPid();

                        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        if (activityManager == null) {
                            // Can't get current process
                            processName = null;
                        } else {

                            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                            if (procInfos == null || procInfos.size() <= 0) {
                                // Can't get process list
                                processName = null;
                            } else {
                                String procName = null;

                                // Each entry whose pid differs resets procName to null, so a scan
                                // that finds no match leaves null rather than the last entry's
                                // name.
                                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                                    if (procInfo == null) {
                                        continue;
                                    }
                                    procName = procInfo.processName;
                                    if (procName != null && pid == procInfo.pid) {
                                        break;
                                    } else {
                                        procName = null;
                                    }
                                }

                                processName = procName;
                            }
                        }
                    }

                    // Every failure path ends here, so after this block processName holds at least
                    // the package name.
                    if (TextUtils.isEmpty(processName)) {
                        processName = context.getPackageName();
                    }
                }
            }
        }

        if (processSuffix == null) {
            synchronized (ProcessUtils.class) {
                if (processSuffix == null) {
                    String pkgName = context.getPackageName();

                    // Example: package com.example with process com.example:bg gives ":bg", then
                    // "bg"; the main process gives "" and becomes "main"; a process named
                    // other.proc keeps that full name.
                    if (processName.startsWith(pkgName)) {
                        String procSuffix = processName.substring(pkgName.length());

                        if (procSuffix.startsWith(":") || procSuffix.startsWith(".")) {
                            procSuffix = procSuffix.substring(1);
                        }

                        if (procSuffix.length() == 0) {
                            procSuffix = "main";
                        }

                        processSuffix = procSuffix;

                    } else {
                        processSuffix = processName;
                    }
                }
            }
        }
    }

    /**
     * Check whether app is running in background or main process
     */
    public static boolean isBackgroundOrMainProcess(Context context) {
        if (context == null) {
            return true; //Treat as main process
        }

        final String procName = getProcessName(context);
        final boolean isbgOrMain = matchesProcessName(context, procName);

        return isbgOrMain;
    }

    public static boolean matchesProcessName(Context context, final String procName) {
        if (context == null) {
            return true; //Treat as main process
        }

        // A name that could not be resolved counts as the main process.
        if (procName == null) {
            return true; //Treat as main process
        }

        final String pkgName = context.getPackageName();
        // Only the main process and processes whose names end in ":bg" match; com.example:push
        // does not.
        final boolean ret = procName.equals(pkgName) || procName.endsWith(":bg");

        return ret;
    }
}
