/*
 * Field row whose right-hand icon shows an image from a URI, scaled down as it is decoded.
 * loadImage first decodes only the bounds and picks a sample size from the longest edge wanted. It
 * then reopens the stream to decode the bitmap, hiding the icon when there is no URI, no bitmap or
 * an error. imageWidth and imageHeight keep the full source size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.io.InputStream;

public final class SampledImageView extends FieldView {
    public final ImageView imageView;
    /**
     * Full pixel size of the source image; 0 until the bounds are read.
     */
    public int imageWidth, imageHeight;

    public SampledImageView(FragmentActivity activity, LifecycleOwner owner, RootLayout root) {
        super(activity, owner, root, true);
        imageView = (ImageView) inflateRightIcon(R.layout.field_ricon_image_view);
        imageView.setVisibility(View.GONE);
        hideDragHandle();
    }

    public final void loadImage(Uri uri, String displayName, int maxEdgeDp) {
        Context ctx = context;
        // Resetting first means a null URI or an early failure leaves the size at 0.
        imageWidth = 0;
        imageHeight = 0;
        if (uri == null) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            return;
        }
        int targetPx = DisplayUtils.dpToPxInt(maxEdgeDp);
        InputStream in = null;
        try {
            in = WallpaperUtils.openWallpaperStream(ctx, uri, displayName);
            BitmapFactory.Options probe = new BitmapFactory.Options();
            probe.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, probe);
            imageWidth = probe.outWidth;
            imageHeight = probe.outHeight;
            double sampleW = imageWidth / (double) targetPx;
            double sampleH = imageHeight / (double) targetPx;
            probe.inJustDecodeBounds = false;
            // Rounds the smaller of the two edge ratios, so the shorter edge decides. For a
            // 4000x3000 image and a 1000 px target, min(4.5, 3.5) gives 3, which the decoder
            // rounds down to a power of two, 2.
            probe.inSampleSize = (int) Math.min(sampleW + 0.5, sampleH + 0.5);
            // Covers images smaller than the target and unreadable bounds, where the width is -1.
            if (probe.inSampleSize <= 0) {
                probe.inSampleSize = 1;
            }
            FileUtils.closeQuietly(in);
            in = WallpaperUtils.openWallpaperStream(ctx, uri, displayName);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, probe);
            imageView.setImageBitmap(bmp);
            imageView.setVisibility(null != bmp ? View.VISIBLE : View.GONE);
        } catch (Exception ignore) {
            // On failure the size fields may already hold the probed values while the icon is
            // hidden.
            AppLog.logInfo(ctx, "failed to set image by " + uri + " (" + displayName + ")");
            imageView.setVisibility(View.GONE);
            return;
        } finally {
            if (in != null) FileUtils.closeQuietly(in);
        }
    }
}
