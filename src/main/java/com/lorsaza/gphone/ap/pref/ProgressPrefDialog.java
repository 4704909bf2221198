/*
 * Shows a SeekBar editor for a ProgressPref, mapping progress 0 to max-min onto values min to max.
 * onBindDialogView wires the seek bar and label, each progress change reformats the label through
 * updateOutput, and onDialogClosed writes the chosen value back. A value is saved only on the
 * positive button, and only if the change listener agrees. The view fields are set during binding,
 * so updateOutput and onDialogClosed rely on binding having happened.
 */
package com.lorsaza.gphone.ap.pref;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public final class ProgressPrefDialog extends PreferenceDialogFragmentCompat
{
    @Override
    protected void onBindDialogView(@NonNull View view)
    {
        super.onBindDialogView(view);
        final ProgressPref pref = (ProgressPref) getPreference();
        final TextView descView = view.findViewById(R.id.desc);
        descView.setVisibility(View.GONE);
        outputView = view.findViewById(R.id.output);
        final SeekBar seekBar = this.seekBar = view.findViewById(R.id.level);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                           {
                               @Override
                               public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                               {
                                   updateOutput();
                               }

                               @Override
                               public void onStartTrackingTouch(SeekBar seekBar)
                               {

                               }

                               @Override
                               public void onStopTrackingTouch(SeekBar seekBar)
                               {
                               }
                           }
        );
        // The bar is offset by min: for MaxBackupNumPref (3 to 100, value 30) it gets max 97 and
        // progress 27.
        seekBar.setMax(pref.max - pref.min);
        seekBar.setProgress(pref.value - pref.min);
        // This is called directly because setProgress reports only changes; when value equals min
        // the progress stays 0 and the listener would not fire.
        updateOutput();
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        if (!positiveResult)
        {
            return;
        }

        final ProgressPref pref = (ProgressPref) getPreference();
        final int val = seekBar.getProgress() + pref.min;
        // A false return from the change listener vetoes the save. Force is false, so an unchanged
        // value is neither persisted nor notified.
        if (pref.callChangeListener(val))
        {
            pref.setValue(val, false);
        }
    }

    @SuppressLint("DefaultLocale")
    public final void updateOutput()
    {
        final ProgressPref pref = (ProgressPref) getPreference();
        final int val = seekBar.getProgress() + pref.min;
        String text;
        // With a marker the bare count is printed in the default locale, e.g. 30; without one the
        // value gets a percent sign, e.g. 80%.
        if (pref.marker != null)
        {
            text = String.format(Locale.getDefault(), "%d", val);
        }
        else
        {
            text = String.format("%d%%", val);
        }

        outputView.setText(text);
    }

    public TextView outputView;
    public SeekBar seekBar;

    public static final int DEFAULT_VALUE = 0;
}
