/*
 * Builds a text report of this app's historical process exit reasons on API 30 and above. Each
 * entry becomes one line with the "ApplicationExitInfo(timestamp=" prefix removed. Any entry whose
 * reason code is not 1, 8, 10 or 11 is prefixed with "* ". Older devices, an empty history or any
 * thrown error give an empty string.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;

import java.util.List;

public final class ExitReasonReport {
    public static final String getExitReasons(BaseApp app) {
        int sdkInt = Build.VERSION.SDK_INT;
        String result = "";
        if (sdkInt < 30) {
            return "";
        }
        // The report is assigned to result only after the loop, so a failure partway through
        // discards the partial text and returns "".
        try {
            List reasons = SystemApiHelper2.getHistoricalExitReasons(app.getSystemService(ActivityManager.class), app.getPackageName());
            if (reasons.size() > 0) {
                StringBuilder sb = new StringBuilder();
                DumpUtils.writeHeader("process exit reasons", sb);
                for (Object item : reasons) {
                    ApplicationExitInfo info = NewApiCompat.asExitInfo(item);
                    String line = StringUtils2.replaceAll(SystemApiHelper2.describeExitInfo(info), "ApplicationExitInfo(timestamp=", "");
                    int reason = SystemApiHelper2.getExitReason(info);
                    // mark the reasons other than a normal or user-initiated exit
                    sb.append(reason != 1 && reason != 8 && reason != 10 && reason != 11 ? "* " : "");
                    sb.append(line);
                    sb.append('\n');
                }
                result = sb.append("=== end of process exit reasons ===\n\n").toString();
            }
        } catch (Throwable th) {
        }
        return result;
    }
}
