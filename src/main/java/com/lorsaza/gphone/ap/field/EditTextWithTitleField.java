/*
 * A field with an editable text box below the title in place of the summary, with no drag handle
 * or right icon. setText still changes the title, while setInputText, setMaxLength and setError
 * act on the input box and its TextInputLayout.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import com.google.android.material.textfield.TextInputLayout;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ViewFinder;

public class EditTextWithTitleField extends BaseTextViewField {

    private TextInputLayout inputLayout;
    public final EditText editText;

    public EditTextWithTitleField(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, true);
        hideDragHandler();
        hideRightIcon();

        // The inflated root is cast to TextInputLayout, and the EditText is looked up inside it by
        // id.
        inputLayout = inflateSummary2(R.layout.field_title_edit_text);
        editText = ViewFinder.findView(inputLayout, R.id.edit);
        inputLayout.setHintEnabled(false);
        summary.setVisibility(View.GONE);
        // The summary is hidden and its second container's padding cleared, since the input box
        // takes its place.
        summary2Container.setPadding(0, 0, 0, 0);
    }

    public final void setInputText(String text) {
        editText.setText(text);
    }

    public final void setMaxLength(final int maxLen) {
        inputLayout.setCounterMaxLength(maxLen);
        // setFilters replaces any filters already on the EditText with this single length limit;
        // the counter's maximum is set to the same value.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputLayout.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public final void requestInputFocus() {
        editText.requestFocus();
    }

    public final void setError(CharSequence error) {
        inputLayout.setError(error);
    }

    /**
     * Field clicks are not handled; listeners are ignored.
     */
    @Override
    public final void setOnFieldClickListener(OnFieldClickListener listener) {
    }
}
