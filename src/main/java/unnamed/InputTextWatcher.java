/*
 * Watches the dialog's input field and, on each text change, asks the owning dialog to update its
 * OK button. The button state is based on the selected value type, the trimmed text being typed,
 * and the current text of the value field.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import kotlin.text.StringsKt;

public final class InputTextWatcher implements TextWatcher {
    public final IntentExtraEditDialog owner;

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        CharSequence trimmed;
        String text;
        // A null sequence, or a trim or toString that yields null, is treated as an empty string,
        // so updateOkButton never gets null text.
        if (s == null || (trimmed = StringsKt.trim(s)) == null || (text = trimmed.toString()) == null) {
            text = "";
        }

        IntentExtraEditDialog dialog = this.owner;
        String val = dialog.getEdValue().getText().toString();
        // The checked radio button id is turned into a type through typeFromViewId before the
        // dialog decides on the OK button.
        dialog.updateOkButton(IntentExtraEditDialog.typeFromViewId(dialog.getRgValueType().checkedId), text, val);
    }

    public InputTextWatcher(IntentExtraEditDialog owner) {
        this.owner = owner;
    }
}
