/*
 * Re-evaluates IntentExtraEditDialog's OK button on each text change of the watched field. The
 * button gets the value type from the checked radio button, the current key text and the changed
 * text trimmed. The other two watcher callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final IntentExtraEditDialog owner;

    public SearchTextWatcher(IntentExtraEditDialog intentExtraEditDialog) {
        this.owner = intentExtraEditDialog;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        IntentExtraEditDialog.Companion companion = IntentExtraEditDialog.COMPANION;
        IntentExtraEditDialog intentExtraEditDialog = this.owner;
        // The key is read from edKey as-is, untrimmed, while only the changed text is trimmed.
        String obj = intentExtraEditDialog.getEdKey().getText().toString();
        String str = "";
        // A null text or a null trim result is passed on as the empty string.
        if (charSequence != null) {
            CharSequence trim = StringSearchKt.trim(charSequence);
            if (trim != null) {
                str = trim.toString();
            }
        }
        intentExtraEditDialog.updateOkButton(IntentExtraEditDialog.typeFromViewId(intentExtraEditDialog.getRgValueType().checkedId), obj, str);
    }
}
