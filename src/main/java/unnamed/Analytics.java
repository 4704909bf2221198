/*
 * Lazily creates one shared Firebase Analytics instance and, on each call, refreshes three
 * bucketed user properties from session and install data held by the application object. Creation
 * uses double-checked locking on the class, so later calls reuse the instance and only re-derive
 * the properties.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
    public static volatile FirebaseAnalytics analytics;

    public static FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            synchronized (Analytics.class) {
                if (analytics == null) {
                    try {
                        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                    } catch (Throwable throwable) {
                        // If creation fails, this call returns null and the field stays null, so
                        // the next call tries again.
                        return null;
                    }
                }
            }
        }

        if (analytics != null) {
            BaseApp baseApp = BaseApp.getInstance();
            if (baseApp != null) {
                FirebaseAnalytics firebaseAnalytics = analytics;
                baseApp.loadSession();
                long averageSessionTime = baseApp.averageSessionTime;
                if (averageSessionTime >= 5000) {
                    // Average session time in milliseconds is bucketed into 30-second steps and
                    // rounded up: 65000 ms gives ceil(2.17) = 3. Averages under 5000 ms set no
                    // property.
                    String convertedParam = Long.toString((long) Math.ceil((double) averageSessionTime / 30000.0D));
                    firebaseAnalytics.setUserProperty("sess_time_30s", convertedParam);
                }

                baseApp.loadSession();
                int sessionCount = baseApp.sessionCount;
                if (sessionCount >= 1) {
                    // Session count is bucketed in steps of 20 and rounded up: 1 to 20 sessions
                    // give 1, and 21 gives 2.
                    String convertedParam = Long.toString((long) Math.ceil((double) sessionCount / 20.0D));
                    firebaseAnalytics.setUserProperty("sess_cnt_20", convertedParam);
                }

                long installTime = InstallTimeUtils.getInstallTime(baseApp);
                if (installTime != 0L) {
                    long currentTimeMillis = System.currentTimeMillis();
                    double difference;
                    // A clock reading earlier than the install time counts as zero elapsed time,
                    // which yields a bucket of 0 instead of a negative value.
                    if (currentTimeMillis > installTime) {
                        difference = (double) (currentTimeMillis - installTime);
                    } else {
                        difference = 0.0D;
                    }
                    // 6.048E8 ms is one week, so 8 days elapsed gives ceil(1.14) = 2.
                    String convertedParam = Long.toString((long) Math.ceil(difference / 6.048E8D));
                    firebaseAnalytics.setUserProperty("install_weeks", convertedParam);
                }
            }
        }
        return analytics;
    }
}
