/*
 * Adds a title TextView to BaseField: after the base constructor finds the views, it reuses the
 * title container's last child or inflates the default title layout, and setText and getText then
 * act on that view.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseTextViewField extends BaseField {

    protected TextView textView;

    public void setText(String text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    protected BaseTextViewField(Context context, ViewGroup parent, boolean attached) {
        super(context, parent, attached);
        initTextView();
    }

    protected BaseTextViewField(Context context, View baseView) {
        super(context, baseView);
        initTextView();
    }

    private void initTextView() {
        // An existing title child is assumed to be a TextView.
        textView = getTitleChild();
        if (null == textView) {
            textView = ensureTitleTextView();
        }
    }
}
