/*
 * Reads an NFC tag on a background thread and reports the outcome to a target fragment. show adds
 * a headless fragment under a fixed tag in the host activity's fragment manager, with the Tag in
 * its arguments. setupTask starts the worker with that Tag, and runTask fills tagInfo and writable
 * from the tag ID and first NDEF record. onTaskResult stores success and calls the target
 * fragment's onActivityResult with OK or canceled.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public final class NfcTagFragment extends BaseAsyncTask {

    /**
     * Bundle key under which show stores the Tag and setupTask reads it back.
     */
    private static final String TAG = "t";
	/**
	 * Fragment manager tag that find and show use to locate the running instance.
	 */
	private static final String TAG2 = "iri";

    /**
     * Set by runTask on the worker thread; holds the hex ID plus the URI and MIME type of the
     * first record, each null when absent.
     */
    public NfcHelper.NfcTag tagInfo;
    /**
     * True only when the tag supports NDEF and reports itself writable; reset to false at the
     * start of each runTask.
     */
    public boolean writable;
    /** result of the last query */
    public boolean success;

    /**
     * Returns null when nothing is registered under the tag or the fragment found is of another
     * type.
     */
    public static NfcTagFragment find(final FragmentActivity host) {
        final Fragment fragment = host.getSupportFragmentManager().findFragmentByTag(TAG2);

        if (fragment instanceof NfcTagFragment) {
            return (NfcTagFragment)fragment;
        }

        return null;
    }

    /** show fragment in background. an existing one is replaced unless the instance state is saved. */
    public static void show(final BaseCondFrg hostFragment, final int reqCode,
            final Tag tag) {
        final AppBaseWnd host = (AppBaseWnd)hostFragment.getActivity();
        if (host == null) {
            return;
        }
        if (host.IsWndInvalid()) {
            return;
        }
        final Bundle params = new Bundle();
        params.putParcelable(TAG, tag);
        // An existing instance is swapped for a new one in a single transaction; when state is
        // already saved, the old instance stays and this tag is dropped.
        final NfcTagFragment old = find(host);
        if (old != null) {
            if (!host.IsInstanceStateSaved()) {
                final NfcTagFragment fragment = new NfcTagFragment();
                fragment.setTargetFragment(hostFragment, reqCode);
                fragment.setArguments(params);
                final FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
                ft.remove(old);
                ft.add(fragment, TAG2);
                AppHelpers.commitAllowingStateLossSafely(host, ft);
            }
            return;
        }

        final NfcTagFragment fragment = new NfcTagFragment();
        fragment.setTargetFragment(hostFragment, reqCode);
        fragment.setArguments(params);
        final FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        ft.add(fragment, TAG2);
        AppHelpers.commitAllowingStateLossSafely(host, ft);
    }

    @Override
    public final void setupTask() {
        // start query
        final Bundle params = getArguments();
        // With no arguments there is no Tag to read, so the task is not started.
        if (params == null) {
            return;
        }
        final Tag tag = BundleCompat.getParcelable(params, TAG, Tag.class);
        if (tag != null) {
            // THREAD_POOL_EXECUTOR runs this in parallel with other AsyncTasks instead of queuing
            // it on the serial default executor.
            task.worker.task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, tag);
        }
    }

    @Override
    public final Object runTask(final Object[] params) {
        final Tag tag = (Tag) params[0];
        if (tag == null) {
            return Boolean.FALSE;
        }
        final String id = ColorUtilsHelper.toHex(tag.getId());
        boolean result = true;

        String uri = null;
        String appRecord = null;

        writable = false;
        final Ndef ndef = Ndef.get(tag);

        // Ndef.get returns null for tags without NDEF support; uri and appRecord then stay null
        // and writable stays false.
        if (ndef != null) {
            writable = ndef.isWritable();
            // The cached message is the one read when the tag was discovered, so no I/O happens
            // here; it is null for an empty tag.
            final NdefMessage msg = ndef.getCachedNdefMessage();
            if (msg != null) {
                final NdefRecord[] records = msg.getRecords();
                if ((records != null) && (records.length > 0)) {
                    // Only the first record is inspected; toMimeType and toUri each return null
                    // when the record is not of that kind.
                    final NdefRecord record = records[0];
                    appRecord = record.toMimeType();
                    final Uri tmp = record.toUri();
                    if (tmp != null) {
                        uri = tmp.toString();
                    }
                }
            }
        }
        tagInfo = new NfcHelper.NfcTag(id, uri, appRecord);

        return Boolean.valueOf(result);
    }

    @Override
    public final void onTaskResult(final Object result) {
        // runTask returns Boolean.FALSE for a null tag and Boolean.TRUE otherwise.
        final Boolean succeeded = (Boolean)result;
        success = succeeded;
        // notify result
        final Fragment host = getTargetFragment();
        if (host != null) {
            // succ/fail, no extra data
            host.onActivityResult(getTargetRequestCode(),
                    succeeded.booleanValue() ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            null);
        }
    }

    /**
     * Marks the query failed without notifying the target fragment.
     */
    public final void onTaskCancelled() {
        success = false;
    }
}
