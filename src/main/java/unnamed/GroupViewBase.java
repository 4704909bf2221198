/*
 * Adds a single-line EditText to the base field's content container, makes the container visible
 * and hides the summary. Text access and the length cap act directly on that input.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwner;

/**
 * A field with a one-line text input under its title.
 */
public class GroupViewBase extends FieldView {
	public final EditText editText;

	public GroupViewBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup parent) {
		super(context, lifecycleOwner, parent, true);
		editText = new EditText(context);
		editText.setSingleLine(true);
		contentContainer.setVisibility(View.VISIBLE);
		contentContainer.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setSummaryVisible(false);
	}

	public final void setText(String text) {
		editText.setText(text);
	}

	public final Editable getText() {
		return editText.getText();
	}

	/** Replaces the input's filters with a length cap. */
	public final void setMaxLength(int maxLen) {
		// setFilters drops any earlier filters. With maxLen 10, typed or pasted text is cut off at
		// 10 characters.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
	}
}
