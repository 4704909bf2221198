/*
 * Lets the user set up a flashlight action in a dialog: flash or no flash, a flash count from 1 to
 * 10, and whether to repeat until stopped. onFieldClick inflates the dialog, copies the action's
 * mode, flashCount and delayMs into the widgets, and writes them back only when OK is pressed. The
 * two radio buttons share this object as their change listener, which keeps them exclusive and
 * enables the count, repeat and times controls only while flash is checked. The widget fields are
 * reassigned on every click, so the listener and the OK handler always work on the latest dialog.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;

import unnamed.FlashlightAction;
import unnamed.LocaleUtil;
import unnamed.ViewFinder;

public final class FlashlightActionField extends BaseClickActionField implements CompoundButton.OnCheckedChangeListener {

    /**
     * Widgets of the most recently opened dialog; they stay null until the first click, and
     * onCheckedChanged and setControlsEnabled depend on them being set.
     */
    private RadioButton radioFlash, radioNoFlash;
    private Spinner flashCountSpinner;
    private CheckBox repeatCheckBox;
    private TextView timesText;

    public FlashlightActionField(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    public void onFieldClick(BaseField field) {
        if (!isTargetWndReady()) {
            return;
        }
        if (!checkPermission()) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dlgBodyView = inflater.inflate(R.layout.config_flashlight_action_dlg, null, false);
        radioFlash = ViewFinder.findView(dlgBodyView, R.id.flash);
        radioNoFlash = ViewFinder.findView(dlgBodyView, R.id.no_flash);
        flashCountSpinner = ViewFinder.findView(dlgBodyView, R.id.flash_count);
        repeatCheckBox = ViewFinder.findView(dlgBodyView, R.id.repeat_until_stop);
        timesText = ViewFinder.findView(dlgBodyView, R.id.times);
        final FlashlightAction flashlightAction = (FlashlightAction) action;
        final int state = flashlightAction.mode;
        int flashCount = flashlightAction.flashCount;
        final int delayMs = flashlightAction.delayMs;
        // Mode 0 shows no flash with repeat cleared, and mode 1 shows flash with repeat checked
        // when delayMs is negative. Any other mode leaves the radios and checkbox as the layout
        // defines them.
        if (state == 0) {
            radioFlash.setChecked(false);
            radioNoFlash.setChecked(true);
            repeatCheckBox.setChecked(false);
        } else if (state == 1) {
            radioFlash.setChecked(true);
            radioNoFlash.setChecked(false);
            repeatCheckBox.setChecked(delayMs < 0);
        }

        // Ten labels, where position i shows i + 1, so position 0 reads "  1  " and position 9
        // reads "  10  ".
        String text[] = new String[10];
        for (int i = 0; i < text.length; ++i) {
            text[i] = String.format(LocaleUtil.getLocale(), "  %d  ", i + 1);
        }
        final ArrayAdapter<?> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
            text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flashCountSpinner.setAdapter(adapter);
        // Turns the stored count into a spinner position. A count of 3 selects position 2, a
        // negative count selects position 0, and a count of 25 becomes 24 and is capped to 9 by
        // Math.min.
        if (flashCount < 0) {
            flashCount = 0;
        } else {
            flashCount -= 1;
        }
        flashCountSpinner.setSelection(Math.min(9, flashCount));

        // The listeners are attached only after the initial setChecked calls, so loading the state
        // does not fire onCheckedChanged. The controls are therefore enabled here directly from
        // the stored mode.
        radioFlash.setOnCheckedChangeListener(this);
        radioNoFlash.setOnCheckedChangeListener(this);
        setControlsEnabled(state == 1);

        new AlertDialog.Builder(context)
            .setTitle(getTitle())
            .setView(dlgBodyView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field can lose its profile or action while the dialog is open, so both
                    // are checked again before anything is written.
                    if (null == profileRef || null == action) {
                        return;
                    }
                    if (!isTargetWndReady()) {
                        return;
                    }
                    final int state = radioFlash.isChecked() ? 1 : 0;
                    // Reverses the position mapping: position 4 is stored as 5 flashes.
                    final int flashCount = flashCountSpinner.getSelectedItemPosition() + 1;
                    // 1 means a single run and -1 means repeat. The dialog reads any negative
                    // delayMs as the repeat box being checked.
                    int delayMs = 1;
                    if (repeatCheckBox.isChecked()) {
                        delayMs = -1; // repeat until stopped
                    }
                    final FlashlightAction flashlightAction = (FlashlightAction) action;
                    flashlightAction.mode = state;
                    // Count and delay are stored only in flash mode, so choosing no flash keeps
                    // the earlier values for the next time flash is picked.
                    if (state == 1) {
                        flashlightAction.flashCount = flashCount;
                        flashlightAction.delayMs = delayMs;
                    }
                    profileRef.modified = true;

                    setSummary(action.getDescription());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button that became checked acts. Unchecking the other button calls back here
        // with false and is ignored, which stops the two setChecked calls from bouncing back and
        // forth.
        if(isChecked) {
            final int id = buttonView.getId();
            if (id == R.id.no_flash) {
                radioFlash.setChecked(false);
            } else if (id == R.id.flash) {
                radioNoFlash.setChecked(false);
            }
            setControlsEnabled(id == R.id.flash);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        flashCountSpinner.setEnabled(enabled);
        repeatCheckBox.setEnabled(enabled);
        timesText.setEnabled(enabled);
    }
}
