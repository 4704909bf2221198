/*
 * A plain title-and-summary field added to its parent, with drag handle and right icon hidden.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;

public class TextViewField extends BaseTextViewField {

    public TextViewField(Context context, ViewGroup parent) {
        super(context, parent, true);
        hideDragHandler();
        hideRightIcon();
    }
}
