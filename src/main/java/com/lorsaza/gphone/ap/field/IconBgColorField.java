/*
 * A text field whose right icon is a circle: a background image tinted by bgColor beneath an icon
 * image, both found in the inflated layout.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ViewFinder;

public final class IconBgColorField extends BaseTextViewField {

    private ViewGroup iconContainer;
    public int bgColor;
    private ImageView bgImage, iconImage;
    private int iconRes;

    public IconBgColorField(Context context, ViewGroup parent) {
        super(context, parent, true);
        hideDragHandler();

        iconContainer = inflateRightIcon(R.layout.field_ricon_circle_icon);
        bgImage = ViewFinder.findView(iconContainer, R.id.bg);
        // The icon view uses the id from androidx.core's R, so the layout has to declare that id.
        iconImage = ViewFinder.findView(iconContainer, androidx.core.R.id.icon);

        // bgColor is still its default 0 here, until setBgColor is called.
        bgImage.setColorFilter(bgColor);
        iconImage.setImageResource(R.drawable.ic_action_normal);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconImage.setEnabled(enabled);
        bgImage.setEnabled(enabled);
    }

    public final void setIconRes(int res) {
        iconRes = res;
        iconImage.setImageResource(res);
    }

    public final void setBgColor(int color) {
        // bgColor matches the tint only when changed through this setter.
        bgColor = color;
        bgImage.setColorFilter(color);
    }
}
