/*
 * Runs a root check in a background task owned by a headless fragment that removes itself when
 * done. show adds the fragment once under the tag "buu", and setupTask starts the worker on the
 * thread pool. runTask checks for root and root permission, caches the permission result and, when
 * permission is granted, may run a permission-granting shell task. onTaskResult then removes the
 * fragment.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class RootCheckFragment extends BaseAsyncTask {

    /**
     * Looking the fragment up by tag first keeps repeated calls from starting a second check.
     */
    public static void show(FragmentActivity activity) {
        final String TAG = "buu";
        FragmentManager fm = activity.getSupportFragmentManager();
        RootCheckFragment fragment = (RootCheckFragment)fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RootCheckFragment();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(fragment, TAG);
            AppHelpers.commitSafely(activity, tx);
        }
    }

    public void onResult(boolean root) {
    }

    @Override
    public final void setupTask() {
        Void[] params = new Void[0];
        task.worker.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public final void onTaskResult(Object result) {
        ((Boolean)result).booleanValue();
        // Allowing state loss lets the removal go through even if the result arrives after the
        // activity has saved its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public final Object runTask(Object[] params) {
        // The result is true only when the device is rooted and root permission is granted.
        boolean isRoot = true;
        CoreApp app = (CoreApp)BaseApp.getInstance();
        if (RootShell.isRooted()) {
            StringBuilder errorMsg = new StringBuilder(128);
            boolean hasRoot = RootShell.checkRootPermission(errorMsg);
            // The permission outcome is cached whether it is granted or not, but only on rooted
            // devices.
            PrefWnd.setCachedFlag(hasRoot);
            if (hasRoot) {
                AppLog.log(app, "root permission granted!");
                // When the app lacks the permission, the command is formatted with the package
                // name under Locale.US and run through GrantWssTask. If decoding throws, cmds
                // stays null and nothing runs.
                if (DeviceTasks.hasPermission(app) == false) {
                    String cmds = null;
                    try {
                        cmds = new String(Base64Utils.decode(""), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                    }
                    if (cmds != null) {
                        String [] cmdary = {String.format(Locale.US, cmds, app.getPackageName())};
                        new DeviceTasks.GrantWssTask(app).execute(cmdary);
                    }
                }
            } else {
                AppLog.log(app, "root permission not granted!");
                isRoot = false;
            }
        } else {
            isRoot = false;
        }
        return Boolean.valueOf(isRoot);
    }
}
