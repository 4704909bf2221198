/*
 * Shows an alert dialog holding a seek bar whose value is echoed in a text view. When OK is
 * pressed, the value is reported with requestKey to the target fragment or else the host activity.
 * The starting value comes from the "dv" argument and the title from "tt", with 0 and an empty
 * title when arguments is null or the key is missing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public abstract class ProgressDialogFragment extends BaseDialogFragment3 implements DialogInterface.OnClickListener {

    public interface OnValueChangedListener {
        void onValueChanged(final int value, final String key);
    }

    public static final int ZERO;

    static {
        ZERO = 0;
    }
    
    public SeekBar seekBar;

    public TextView outputView;

    public int maxProgress = 100;

    /**
     * Subclasses may override this; the default turns 40 into "40%" using the default locale.
     */
    public String formatProgress(final int value) {
        return String.format(Locale.getDefault(), "%d%%", Integer.valueOf(value));
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A target fragment takes priority, and the activity is used only when there is none;
            // whichever is used must implement OnValueChangedListener or the cast throws.
            Fragment fragment = getTargetFragment();
            OnValueChangedListener l = null;
            if (fragment != null)
                l = (OnValueChangedListener) fragment;
            else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    l = (OnValueChangedListener) activity;
                }
            }
            if (null != l)
                l.onValueChanged(seekBar.getProgress(), requestKey);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup pref_layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.progress_pref, null, false);
        ((TextView) pref_layout.findViewById(R.id.desc)).setVisibility(View.GONE);
        outputView = pref_layout.findViewById(R.id.output);
        seekBar = pref_layout.findViewById(R.id.level);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    String format = formatProgress(seekBar.getProgress());
                    outputView.setText(format);
                }

                public void onStartTrackingTouch(SeekBar bar) {

                }

                public void onStopTrackingTouch(SeekBar bar) {

                }
            });
        // The maximum is set before the progress so a "dv" value above the default maximum is not
        // cut down first.
        seekBar.setMax(maxProgress);
        seekBar.setProgress(arguments != null ? arguments.getInt("dv", ZERO) : ZERO);
        // onProgressChanged fires only when the value changes, so with a starting value of 0 the
        // text would not be set without this call.
        String format = formatProgress(seekBar.getProgress());
        outputView.setText(format);
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        String title = arguments != null ? arguments.getString("tt", "") : "";
        ab.setTitle(title);
        ab.setView(pref_layout);
        // Cancel passes no listener, so it dismisses the dialog without calling onClick.
        ab.setNegativeButton(android.R.string.cancel, null);
        ab.setPositiveButton(android.R.string.ok, this);
        return ab.create();
    }

}
