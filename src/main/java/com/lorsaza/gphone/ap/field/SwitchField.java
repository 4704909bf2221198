/*
 * A text field with a switch as its right icon; unlike CheckBoxField, a tap on the row does not
 * toggle it. Change notifications start once setOnValueChangedListener installs this object on the
 * switch, and the attached flag goes straight to BaseField.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lorsaza.gphone.aprofile.R;

import unnamed.UiUtils;

public class SwitchField extends BaseTextViewField implements CompoundButton.OnCheckedChangeListener {

    public SwitchCompat switchView;
    private OnFieldChangeListener changeListener;

    public SwitchField(Context context, ViewGroup parent, boolean attached) {
        super(context, parent, attached);
        hideDragHandler();

        switchView = inflateRightIcon(R.layout.field_ricon_switch);
        UiUtils.scheduleHighlight(switchView, false, false, false);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    public final void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public final void setOnValueChangedListener(OnFieldChangeListener listener) {
        changeListener = listener;
        // The switch calls back on each state change, including setChecked from code.
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (null != changeListener) {
            changeListener.onFieldChanged(SwitchField.this);
        }
    }
}
