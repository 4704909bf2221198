/*
 * Sends a command to another package as an ordered broadcast and blocks the caller until a result
 * receiver reports back or a time limit passes. Results are delivered on a lazily started
 * HandlerThread held in the static handler, so the receiver can run while the calling thread, even
 * the main one, waits on the receiver's latch. The returned array holds the value under key1,
 * followed by the value under key2 when that is non-null. Null means there was no handler, a
 * timeout, an interruption or a result code other than RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class to wrap some APIs for 3rd-party apps.
 */

public final class ThirdPartyApiHelper {
    public static Handler handler;
    
    /**
     * Send command to 3rd-party app
     */
    public static Object[] sendCommand(final String toPkgName, final String toComponentName, final String permission,
                                            String command, Bundle bundle, final String key1, final String key2) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();

        // The thread is started once and reused for later commands; its looper must exist before a
        // Handler can be bound to it.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ThirdPartyApiHelper");
            thread.start();
            Looper looper = thread.getLooper();
            if (looper != null) {
                handler = new Handler(looper);
            }
        }

        if (handler != null) {

            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied so the added keys do not change it.
                bundle = new Bundle(bundle);
            }

            bundle.putString("pkg_name", app.getPackageName());
            bundle.putString("app_name", app.getDisplayName());
            bundle.putString("cmd", command);

            // toComponentName is used as the intent action, limited to toPkgName;
            // FLAG_INCLUDE_STOPPED_PACKAGES lets a stopped app receive it too.
            Intent intent = new Intent(toComponentName).setPackage(toPkgName)
                    .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    .putExtras(bundle);
            CommandResultReceiver receiver = new CommandResultReceiver(key1, key2);
            long startMils = SystemClock.elapsedRealtime();

            // The initial code is RESULT_FIRST_USER, so unless a receiver sets RESULT_OK, the
            // command yields null.
            app.sendOrderedBroadcast(intent, permission, receiver, handler, Activity.RESULT_FIRST_USER, null, null);

            // The wait is 1500 ms off the main thread but only 500 ms on it.
            long waitLimitMills = (Looper.myLooper() != Looper.getMainLooper()) ? 1500 : 500;
            try {
                if (receiver.latch.await(waitLimitMills, TimeUnit.MILLISECONDS)) {
                    if (receiver.resultCode.get() == Activity.RESULT_OK) {
                        // A key2 value that is absent and one stored as null both give the
                        // one-element form.
                        if (receiver.extraValue == null) {
                            return new Object[] { receiver.resultValue };
                        } else {
                            return new Object[] { receiver.resultValue, receiver.extraValue };
                        }
                    }
                } else {
                    AppLog.logInfo(app, "timeout to get data for cmd: " + command + " within " + waitLimitMills + "ms");
                }
            } catch (InterruptedException e) {
                AppLog.logInfo(app, "interrupted when getting data for cmd: ".concat(command));
            }

        } else {
            AppLog.logInfo(app, "ThirdAppsApiHelper.SendValue() err, failed to prepare handler!");
        }

        return null;
    }

    public static final class CommandResultReceiver extends BroadcastReceiver {
        public final String primaryKey, secondaryKey;
        public final String commandKey;
        public final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Stays RESULT_FIRST_USER until onReceive stores the final code.
         */
        public final AtomicInteger resultCode = new AtomicInteger(Activity.RESULT_FIRST_USER);
        /**
         * Written before countDown and read by the sender only after await returns true, an order
         * the latch guarantees.
         */
        public Object resultValue = null;
        public Object extraValue = null;

        public CommandResultReceiver(String primaryKey, String secondaryKey) {
            this.commandKey = "cmd";
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;
        }

        @Override
        public final void onReceive(Context context, Intent data) {
            final CountDownLatch latch = this.latch;
            try {
                int resultCode_ = getResultCode();
                if (resultCode_ == Activity.RESULT_OK) {
                    // Passing true makes getResultExtras return an empty Bundle rather than null,
                    // so the lookups below need no null check.
                    Bundle extra_ = getResultExtras(true);
                    String command_ = extra_.getString(commandKey);
                    // A null key skips that lookup and leaves its value null.
                    if (primaryKey != null) {
                        resultValue = extra_.get(primaryKey);
                    }
                    if (secondaryKey != null) {
                        extraValue = extra_.get(secondaryKey);
                    }
                }
                resultCode.set(resultCode_);

            } finally {
                // Counting down in finally releases the waiting sender even if reading the extras
                // throws.
                latch.countDown();
            }
        }
    }
}
