/*
 * Shows an image from a Uri, scaled down, in the second-summary area below the title. loadImage
 * opens the stream twice through WallpaperUtils, first reading only the bounds and then decoding
 * with a sample size, and keeps the original pixel size in imageWidth and imageHeight.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaza.gphone.aprofile.R;

import java.io.InputStream;

import unnamed.AppLog;
import unnamed.WallpaperUtils;
import unnamed.DisplayUtils;

public final class BigImageViewField extends BaseTextViewField {

    private ImageView imageView;
    public int imageWidth, imageHeight;

    public BigImageViewField(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, true);

        imageView = inflateSummary2(R.layout.field_ricon_image_view);
        // Hidden until loadImage decodes a bitmap.
        imageView.setVisibility(View.GONE);
        hideDragHandler();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (null != imageView) {
            imageView.setEnabled(enabled);
        }
    }

    public final boolean loadImage(final Uri uri, final String mime, final int maxSizeDp) {
        // Reset first so a cleared or failed load leaves 0 instead of the previous image's size.
        imageWidth = imageHeight = 0;
        if (null == uri) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            // A null uri clears the image and counts as success.
            return true;
        }

        final int maxSizePx = DisplayUtils.dpToPxInt(maxSizeDp);
        Bitmap bmp;
        InputStream is = null;
        try {
            is = WallpaperUtils.openWallpaperStream(context, uri, mime);
            if (null != is) {
                // First pass reads only the bounds to choose a sample size.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
                // Adding 0.5 before the int cast rounds the ratio; a 2000x1000 image with
                // maxSizePx 500 gives 4.5 and 2.5, the smaller wins, so inSampleSize is 2 and the
                // bitmap decodes at 1000x500.
                double wScale = options.outWidth
                        / (double) maxSizePx + 0.5;
                double hScale = options.outHeight
                        / (double) maxSizePx + 0.5;

                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) Math.min(wScale, hScale);
                // An image under about half of maxSizePx rounds to 0 (200/500 + 0.5 = 0.9), so it
                // is clamped to 1, meaning no downsampling.
                if (options.inSampleSize <= 0)
                    options.inSampleSize = 1;
                // The bounds pass has consumed the stream, so it is closed and reopened before the
                // real decode.
                is.close();
                is = WallpaperUtils.openWallpaperStream(context, uri, mime);
                if (null != is) {
                    bmp = BitmapFactory.decodeStream(is, null, options);
                    imageView.setImageBitmap(bmp);
                    is.close();
                    if (null != bmp) {
                        imageView.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and then falls through to hide the view and return false;
            // the finally block closes a stream left open.
            AppLog.error(context, "failed to set image by " + uri + " (" + mime + ")");
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        imageView.setVisibility(View.GONE);
        return false;
    }
}
