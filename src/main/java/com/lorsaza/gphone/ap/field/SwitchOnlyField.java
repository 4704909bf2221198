package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;

public final class SwitchOnlyField extends SwitchField implements BaseField.OnFieldClickListener {

    public SwitchOnlyField(Context context, ViewGroup parent) {
        super(context, parent, true);
        // Calls the base method directly so the row becomes clickable with this field as listener;
        // the override below drops all others.
        super.setOnFieldClickListener(this);
    }

    /**
     * A click on the field toggles the switch.
     */
    @Override
    public final void onFieldClick(BaseField field) {
        setChecked(!switchView.isChecked());
    }

    /**
     * The field handles its own clicks; other listeners are ignored.
     */
    @Override
    public final void setOnFieldClickListener(OnFieldClickListener listener) {
    }
}
