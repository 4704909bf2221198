/*
 * Turns the single-line input into a multi-line block anchored at the top-start corner, three to
 * five lines tall by default.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

public final class EditTextBlockWithTitleInPlaceField extends EditTextWithTitleField {

    public EditTextBlockWithTitleInPlaceField(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
        final EditText editText = this.editText;
        editText.setSingleLine(false);
        setMaxLines(5);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }

    public final void setMaxLines(int maxLines) {
        final EditText editText = this.editText;
        // The minimum is reset to 3 on every call.
        editText.setMinLines(3);
        editText.setMaxLines(maxLines);
    }
}
