package unnamed;

import android.widget.Toast;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * Shows a long toast with the given text; ToastAction hands it here when it does not run on the
 * main thread.
 */
public final class ToastTask extends TaskRunner.SimpleTaskListener {
	public final String text;

	public ToastTask(String text) {
		this.text = text;
	}

	@Override
	public final void onStart() {
		AppUtils.showToast(Toast.LENGTH_LONG, (CoreApp) BaseApp.getInstance(), text);
	}
}
