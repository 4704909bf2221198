/*
 * Routes a checkbox change to a target chosen by a kind code. Kind 0 drives the
 * adaptive-brightness dialog, and any other kind does nothing.
 */
package unnamed;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: {
                    AdaptiveBrightnessItem.AdaptiveBrightnessDialog dlg = (AdaptiveBrightnessItem.AdaptiveBrightnessDialog)target;
                    // A change to the state the dialog already holds is ignored.
                    if (dlg.adaptiveEnabled != isChecked) {
                        // When adaptive mode is switched off, the bar's 0..100 reading becomes an
                        // adjustment: 75 gives -1 + 2 × 0.75 = 0.5.
                        if (dlg.adaptiveEnabled) {
                            final float th = 2; // 0 ~ 100 => -1 ~ 1
                            dlg.brightnessAdjust = -1F + th * (dlg.computeCurrentValue() / 100F);
                        }
                        // The current bar value is kept as the percent, and the pin is set again
                        // after the flag flips.
                        dlg.brightnessPercent = dlg.computeCurrentValue();
                        dlg.adaptiveEnabled = isChecked;
                        dlg.getRangeBar().setSeekPinByValue(dlg.brightnessPercent);
                        dlg.updateLevelText();
                    }
                }
                break;
        }
    }
}
