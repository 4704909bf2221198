/*
 * A text field with a resource image as its right icon, tinted with the theme accent color.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ColorUtilsHelper;

public final class ImageViewField extends BaseTextViewField {

    public ImageView imageView;
    public int imageRes;

    public ImageViewField(Context context, ViewGroup parent) {
        super(context, parent, true);
        hideDragHandler();

        imageView = inflateRightIcon(R.layout.field_ricon_image_view);

        final int color = ColorUtilsHelper.accentColor(context);
        // SRC_IN keeps the image's alpha shape and fills it with the accent color, so the
        // resource's own colors do not show.
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }

    public final void setImageRes(final int res) {
        // Keeps the last resource id so callers can read it back.
        imageRes = res;
        imageView.setImageResource(res);
    }
}
