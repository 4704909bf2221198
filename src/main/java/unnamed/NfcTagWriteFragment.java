/*
 * Screen that asks the user to tap an NFC tag so the named tag can be written, then leaves the
 * back stack. onCreateView puts the tag name from the tn argument into the prompt and clears
 * tagWritten. A result with request code 100 and RESULT_OK sets tagWritten before popping the back
 * stack, so onDestroy then also dismisses the nfcFragment of the host AddNfcTagWnd. The cancel
 * button pops the back stack without setting the flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.wnd.NfcTag.AddNfcTagWnd;
import com.lorsaza.gphone.aprofile.R;

public final class NfcTagWriteFragment extends BaseCondFrg implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public String tagName;
    public Button cancelButton;
    /**
     * Set only by a successful result; onDestroy reads it to decide whether to dismiss the host's
     * NFC fragment.
     */
    public boolean tagWritten;

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelButton.getId()) {
            if (null != getActivity()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tagWritten = false;
        final View v = inflater.inflate(R.layout.add_nfc_tag_write_frg, container, false);
        final TextView msgText = ViewFinder.findView(v, R.id.write);
        cancelButton = ViewFinder.findView(v, R.id.cancel);
        cancelButton.setOnClickListener(this);
        final Bundle data = getArguments();
        // Without arguments the prompt keeps the layout's text and tagName stays null.
        if (null != data) {
            tagName = data.getString("tn");
            msgText.setText(getString(R.string.tap_nfc_tag_for_write, tagName));
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            tagWritten = true;
            if (null != getActivity()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        FragmentActivity act = getActivity();
        AddNfcTagWnd wnd = (act instanceof AddNfcTagWnd) ? (AddNfcTagWnd) act : null;
        // Skipped when the host is not an AddNfcTagWnd, is invalid or finishing, or no write
        // succeeded.
        if ((null != wnd) && !wnd.IsWndInvalid() && !wnd.isFinishing() && tagWritten) {
            if (null != wnd.nfcFragment) {
                wnd.nfcFragment.dismiss();
            }
        }
        super.onDestroy();
    }
}
