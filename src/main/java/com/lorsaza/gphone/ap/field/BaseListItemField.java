/*
 * A text field whose click listener fires only through performFieldClick, never from taps on the
 * view, and whose right icon is hidden.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.View;

public abstract class BaseListItemField extends BaseTextViewField {

    // Only stores the listener; the view itself is not made clickable.
    @Override
    public void setOnFieldClickListener(OnFieldClickListener listener) {
        clickListener = listener;
    }

    public final void performFieldClick() {
        // Does nothing until a listener has been stored.
        if (null != clickListener) {
            clickListener.onFieldClick(BaseListItemField.this);
        }
    }

    protected BaseListItemField(Context context, View baseView) {
        super(context, baseView);
        hideRightIcon();
    }
}
