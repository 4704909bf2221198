/*
 * Prepares WebView use for the current process. initWebView checks that the context's resources
 * work and that R.string.bl_disagree resolves to non-empty text, and records the outcome in
 * webViewReady. When its flag is set, a failed check kills the process; a passed check leads to
 * setDataDirectorySuffix. On API 28 and above, that method gives the main or background process
 * its WebView data-directory suffix from ProcessUtils and calls PlatformApi.disableWebView in any
 * other process. Errors from both calls are swallowed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.lorsaza.gphone.aprofile.R;

public final class WebViewSupport {
    public static Boolean webViewReady;

    public static final class WebViewInit {
        public static void setDataDirectorySuffix(Context context) {
            String processSuffix;
            String processSuffix2;
            // WebView.setDataDirectorySuffix exists only from API 28, so older devices skip the
            // whole step.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            if (ProcessUtils.isBackgroundOrMainProcess(context)) {
                ProcessUtils.initProcessNames(context);
                // The suffix is read first without locking. If it is still null, it is read again
                // under the ProcessUtils lock so a value set by another thread is seen; it may
                // still be null.
                if (ProcessUtils.processSuffix != null) {
                    processSuffix2 = ProcessUtils.processSuffix;
                } else {
                    synchronized (ProcessUtils.class) {
                        processSuffix = ProcessUtils.processSuffix;
                    }
                    processSuffix2 = processSuffix;
                }
                try {
                    // The platform rejects this call once a WebView has been used in the process;
                    // that failure is swallowed, leaving the default directory.
                    WebView.setDataDirectorySuffix(processSuffix2);
                } catch (Throwable th) {
                }
                return;
            }
            try {
                PlatformApi.disableWebView();
            } catch (Throwable th) {
            }
        }

        public static boolean initWebView(Context context, boolean z) {
            boolean z2;
            if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
                z2 = true;
            } else {
                z2 = false;
            }
            try {
                if (z2) {
                    // An empty string counts as a failure, the same as unusable resources.
                    if (context.getString(R.string.bl_disagree).length() != 0) {
                        z2 = true;
                    } else {
                        throw new Exception("get an empty text from R.string.bl_disagree!");
                    }
                }
            } catch (Exception e) {
                z2 = false;
            }
            // With the flag set, a failed check kills the process before webViewReady is ever
            // stored.
            if (!z2 && z) {
                ProcessUtils.killCurrentProcess();
            }
            synchronized (WebViewSupport.class) {
                // The result is written under the class lock, so readers that synchronise on
                // WebViewSupport see the latest value.
                WebViewSupport.webViewReady = Boolean.valueOf(z2);
                UnitValue unitValue = UnitValue.INSTANCE;
            }
            if (z2) {
                setDataDirectorySuffix(context);
            }
            return z2;
        }
    }
}
