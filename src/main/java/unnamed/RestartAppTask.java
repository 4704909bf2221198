/*
 * Restarts the application process with ProcessPhoenix. It uses the package's launch intent when
 * one exists and the library default otherwise. Any exception is swallowed, so a failed restart
 * leaves the app running.
 */
package unnamed;

import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.jakewharton.processphoenix.ProcessPhoenix;


public final class RestartAppTask extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        try {
            final Intent intent = InstallTimeUtils.getPackageManager(context)
                    .getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                ProcessPhoenix.triggerRebirth(context, intent);
            } else {
                ProcessPhoenix.triggerRebirth(context);
            }
        } catch (Exception ignored) {
        }
    }
}
