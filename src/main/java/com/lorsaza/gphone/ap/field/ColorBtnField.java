/*
 * A text field with a color button as its right icon, starting at the theme's primary color from
 * ColorUtilsHelper.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

import unnamed.ColorUtilsHelper;

public final class ColorBtnField extends BaseTextViewField {

    /**
     * Matches the button only when changed through setColor; writing this field directly does not
     * repaint the button.
     */
    public int color;

    private blColorBtn colorButton;

    public ColorBtnField(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, true);
        hideDragHandler();
        colorButton = inflateRightIcon(R.layout.field_ricon_color_btn);
        colorButton.initialize();
        color = ColorUtilsHelper.primaryColor(context);
        colorButton.setColor(color);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        colorButton.setEnabled(enabled);
    }

    public final void setColor(final int color) {
        this.color = color;
        colorButton.setColor(color);
    }
}
