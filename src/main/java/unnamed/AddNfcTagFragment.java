package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;

/**
 * Main fragment of AddNfcTagWnd: asks for a tag and receives the read result (request code 101),
 * after which the window closes and returns the tag read by NfcTagFragment.
 */
public final class AddNfcTagFragment extends BaseCondFrg {
    /** Set once a tag was read successfully. */
    public boolean hasResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_nfc_tag_frg, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            hasResult = true;
            dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Closes the host window. */
    public final void dismiss() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
