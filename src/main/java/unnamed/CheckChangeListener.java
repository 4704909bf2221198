package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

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
                    if (dlg.adaptiveEnabled != isChecked) {
                        if (dlg.adaptiveEnabled) {
                            final float th = 2; // 0 ~ 100 => -1 ~ 1
                            dlg.brightnessAdjust = -1F + th * (dlg.computeCurrentValue() / 100F);
                        }
                        dlg.brightnessPercent = dlg.computeCurrentValue();
                        dlg.adaptiveEnabled = isChecked;
                        dlg.getRangeBar().setSeekPinByValue(dlg.brightnessPercent);
                        dlg.updateLevelText();
                    }
                }
                break;
            default:
                Chip chip = (Chip)target;
                if (chip.ス != null) {
                    chip.ス.蘠(chip, isChecked);
                }
                if (chip.譹 != null) {
                    chip.譹.onCheckedChanged(buttonView, isChecked);
                }
                break;
        }
    }
}
