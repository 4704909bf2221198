/*
 * A text field with a check box as its right icon; a tap on the row toggles the box, and the
 * toggle reaches the change listener. The constructor registers this object through BaseField's
 * version of setOnFieldClickListener, so row taps come to onFieldClick, while this class's own
 * override drops any outside listener.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsaza.gphone.aprofile.R;

import unnamed.UiUtils;

public class CheckBoxField extends BaseTextViewField implements CompoundButton.OnCheckedChangeListener, BaseField.OnFieldClickListener {

    public CheckBox checkBox;
    private OnFieldChangeListener changeListener;

    public CheckBoxField(Context context, ViewGroup parent) {
        super(context, parent, true);
        hideDragHandler();

        checkBox = inflateRightIcon(R.layout.field_ricon_check_box);
        UiUtils.scheduleHighlight(checkBox, false, false, false);

        // super is needed because this class's override does nothing.
        super.setOnFieldClickListener(this);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public final void setOnValueChangedListener(OnFieldChangeListener listener) {
        changeListener = listener;
        // CompoundButton calls back on each state change, including setChecked calls from code, so
        // the listener also hears programmatic changes and row-tap toggles.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (null != changeListener) {
            changeListener.onFieldChanged(CheckBoxField.this);
        }
    }

    /**
     * A click on the field toggles the check box.
     */
    @Override
    public final void onFieldClick(BaseField field) {
        setChecked(!checkBox.isChecked());
    }

    /**
     * The field handles its own clicks; other listeners are ignored.
     */
    @Override
    public final void setOnFieldClickListener(OnFieldClickListener listener) {
    }
}
