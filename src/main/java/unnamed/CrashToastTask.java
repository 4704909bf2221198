/*
 * Shows a long toast with an unknown-error message that names the app. It does so only when the
 * keyguard is not locked and this process is listed as running in the foreground. A failure at any
 * step silently drops the toast.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.lorsaza.gphone.aprofile.R;

import java.util.List;

public final class CrashToastTask extends TaskRunner.SimpleTaskListener {
	@Override
	public final void onStart() {
		try {
			Context ctx = BaseApp.getInstance();
			// No toast is shown over a locked keyguard.
			if (DeviceUtils.isKeyguardLocked2(ctx)) return;
			try {
				final ActivityManager aman = (ActivityManager)
						ctx.getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningAppProcessInfo> apps = aman.getRunningAppProcesses();
				// A missing or empty process list is treated as not being in the foreground.
				if (apps == null || apps.size() == 0) return;
				final int myPid = android.os.Process.myPid();
				// only show the toast while this process is in the foreground
				boolean found = false;
				for (ActivityManager.RunningAppProcessInfo app : apps) {
					if (app.pid != myPid) continue;
					// If this process is listed with any other importance, the task ends here. If
					// it is not listed at all, the check after the loop ends the task.
					if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return;
					found = true;
					break;
				}
				if (!found) return;
			} catch (Exception ex) {
				return;
			}
			Toast.makeText(ctx, ctx.getString(R.string.bl_unkown_error_happens,
					ctx.getApplicationInfo().loadLabel(InstallTimeUtils.getPackageManager(ctx)).toString()),
					Toast.LENGTH_LONG).show();
		} catch (Throwable ignore) {
		}
	}
}
