/*
 * A SwitchField with a public value slot that the field itself never reads or writes.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;

public final class SwitchWithValueField extends SwitchField {

    public Object value = null;

    public SwitchWithValueField(Context context, ViewGroup parent, boolean attached) {
        super(context, parent, attached);
    }
}
