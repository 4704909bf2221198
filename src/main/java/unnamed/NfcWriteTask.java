/*
 * Background task that writes a profile link to an NFC tag. setupTask reads the tag from argument
 * t and runs the work on the thread pool. runTask builds a URI from the profile id in argument n
 * and writes it. onTaskResult shows success or failure, sends RESULT_OK or RESULT_CANCELED to the
 * target fragment, and removes this fragment.
 */
package unnamed;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NfcWriteTask extends BaseAsyncTask {

	@Override
	public final Object runTask(Object[] params) {
		Tag tag = (Tag) params[0];
		// A missing tag or an empty profile id fails without writing anything.
		if (tag == null) {
			return Boolean.FALSE;
		}
		String profileId = getArguments() == null ? null 
				: getArguments().getString("n");
		if (TextUtils.isEmpty(profileId)) {
			return Boolean.FALSE;
		}

		try {
			String encodeId = null;
			try {
				// URL-encoding escapes characters that are not allowed in the URI path; if the
				// charset is unsupported, the raw id is used.
				encodeId = URLEncoder.encode(profileId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodeId = profileId;
			}
			NdefRecord record = NdefRecord.createUri("aprofiles://tag/" + encodeId);
			boolean written = false;
			// The first attempt pairs the link with an application record for this package; if
			// that write fails, a second attempt after a short pause writes the link alone.
			final NdefRecord prefixRecord = NdefRecord
					.createApplicationRecord(BaseApp.getInstance().getPackageName());
			final NdefMessage prefixMsg = new NdefMessage(new NdefRecord[] { record, prefixRecord });
			final NdefMessage shortMsg = new NdefMessage(new NdefRecord[] { record });
			FragmentActivity activity = getActivity();
			written = NfcHelper.writeNfcTag(activity, tag, prefixMsg, false);
			if (!written) {
				SysUtil.sleepIfNotMain(300L);
				written = NfcHelper.writeNfcTag(activity, tag, shortMsg, true);
			}
			return written;
		} catch (Exception e) {
			BaseApp.reportException("write data to tag", e);
			return Boolean.FALSE;
		}
	}

	@Override
	public final void setupTask() {
		Bundle args = getArguments();
		Tag tag = args == null ? null : BundleCompat.getParcelable(args, "t", Tag.class);
		if (tag == null) {
			// With no tag there is nothing to write, so the fragment removes itself at once.
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			return;
		}
		
		Tag[] data = new Tag[] { tag };
		task.worker.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
	}

	@Override
	public final void onTaskResult(Object o) {
		Boolean result = (Boolean) o;
		FragmentActivity activity = getActivity();
		// A toast is used when there is no activity or the activity is a ThemedActivity; otherwise
		// a snackbar is shown on the content view.
		if (activity == null || activity instanceof ThemedActivity) {
			final CoreApp mApp = (CoreApp) BaseApp.getInstance();
			AppUtils.showToast(Toast.LENGTH_LONG, mApp, 
					mApp.getString(result ? R.string.status_success 
							: R.string.status_failure));
		} else {
			Snackbar.make(activity.findViewById(android.R.id.content), result
							? R.string.status_success 
									: R.string.status_failure, Snackbar.LENGTH_LONG).show();
		}

		Fragment target = getTargetFragment();
		if (target != null) {
			target.onActivityResult(getTargetRequestCode(), 
					result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, 
							null);
		}
		getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
