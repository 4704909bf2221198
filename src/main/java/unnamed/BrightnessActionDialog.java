/*
 * Dialog that edits a brightness action with auto and manual radio buttons and a range bar for the
 * level, showing the level as a rounded percentage. onItemClick2 fills the fields from the item's
 * BrightnessSetting and shows the dialog. The radio listener keeps the two buttons exclusive and
 * enables the bar only for manual mode. The OK button goes to a DialogClickHandler bound to this
 * dialog. updateLevelText and getBrightnessLevel read views that onItemClick2 assigns, so they
 * depend on it having run first.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.Arrays;

public final class BrightnessActionDialog extends BaseFlashlightDialog implements
        CompoundButton.OnCheckedChangeListener {
    public RadioButton autoRadio;
    public RadioButton manualRadio;
    public TextView levelText;
    public RangeBar rangeBar;

    public BrightnessActionDialog(Context context, LifecycleOwner lifecycleOwner, View composeView) {
        super(context, lifecycleOwner, composeView);
    }

    @Override
    public final void onItemClick2(ListItemHolder profileHolder) {
        // Returns silently, showing nothing, when the dialog is unusable or the permission check
        // fails.
        if (!isUsable())
            return;
        if (!checkPermission())
            return;
        Context context = this.context;
        // Auto brightness is selectable only when the device has it; otherwise its
        // radio is disabled and gets no listener.
        boolean canAuto = BrightnessUtils2.canWriteSettings(context);
        // The item must be a BrightnessSetting, otherwise the cast throws.
        BrightnessSetting settings = (BrightnessSetting) item;
        boolean isAuto = settings.autoBrightness;
        float value = settings.brightnessPercent;

        View v2 = LayoutInflater.from(context).inflate(R.layout.config_brightness_action_dlg, null,
                false);
        autoRadio = (RadioButton) ViewFinder.findView(v2, R.id.auto);
        manualRadio = (RadioButton) ViewFinder.findView(v2, R.id.manual);
        if (canAuto)
            autoRadio.setOnCheckedChangeListener(this);
        else
            autoRadio.setEnabled(false);
        manualRadio.setOnCheckedChangeListener(this);
        levelText = (TextView) ViewFinder.findView(v2, R.id.level_text);
        rangeBar = (RangeBar) ViewFinder.findView(v2, R.id.level_bar);
        // The bar starts disabled, and the radio checked below decides whether it is enabled.
        rangeBar.setRangeBarEnabled(false);
        rangeBar.setSeekPinByValue(value);
        rangeBar.setOnRangeBarChangeListener(new androidx.core.view.inputmethod.TargetCallback(5, this));
        // Listeners are attached before this, so checking a radio runs onCheckedChanged and sets
        // the bar's state; if auto is disabled but stored as on, no listener fires and the bar
        // stays disabled.
        if (isAuto)
            autoRadio.setChecked(true);
        else
            manualRadio.setChecked(true);
        updateLevelText();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence title = getTitleText();
        builder.setTitle(title);
        builder.setView(v2);
        builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(0, this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public final void updateLevelText() {
        // Rounds to the nearest whole percent, e.g. 62.6 + 0.5 truncates to 63 and is shown as
        // "63%".
        Object[] objArr = {(int) (getBrightnessLevel() + 0.5f)};
        levelText.setText(String.format(AppLocale.getCurrentLocale(), "%d%%", Arrays.copyOf(objArr, objArr.length)));
    }

    public final float getBrightnessLevel() {
        // Level is tick start plus right index times tick interval, e.g. 0 + 40 * 1 = 40.
        return (float) ((double) rangeBar.getTickStart() + ((double) rangeBar.getRightIndex() * rangeBar.getTickInterval()));
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored; radios are matched by view id and the other one is cleared
        // by hand.
        if (isChecked) {
            if (buttonView.getId() == autoRadio.getId()) {
                manualRadio.setChecked(false);
                rangeBar.setEnabled(false);
            } else if (buttonView.getId() == manualRadio.getId()) {
                autoRadio.setChecked(false);
                rangeBar.setEnabled(true);
            }
        }
    }
}
