/*
 * Lottie layer that draws one bitmap image. loadBitmap resolves the bitmap for the layer's refId
 * by trying three sources in turn. First is an override callback. Next is the drawable's
 * ImageAssetManager, which decodes a base64 data URL or an asset file and scales the file to its
 * declared size. Last, when the drawable has no callback, is the composition's image table. draw
 * and getBounds both call loadBitmap and multiply the bitmap's pixel size by screen density.
 * addValueCallback installs or clears the image and color-filter overrides.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.manager.ImageAssetManager;
import com.airbnb.lottie.LottieDrawable;

public final class ImageLayer extends BaseLayer {
    /**
     * The source and destination rects are reused across draw calls instead of being allocated per
     * frame.
     */
    public final Rect dstRect = new Rect();
    /**
     * Set by addValueCallback for the BITMAP_1X1 key; a non-null value from it wins over any
     * loaded image.
     */
    public StaticKeyframeAnimation imageCallback;
    /**
     * Set for the COLOR_FILTER_EMPTY key; its value is applied to the paint on each draw.
     */
    public StaticKeyframeAnimation colorFilterCallback;
    public final XfermodePaint paint = new XfermodePaint(3);
    public final Rect srcRect = new Rect();

    public ImageLayer(LottieDrawable lottieDrawable, ShapeStyle layerModel) {
        super(lottieDrawable, layerModel);
    }

    public final Bitmap loadBitmap() {
        ImageAssetManager imageAssetManager;
        StaticKeyframeAnimation staticKeyframeAnimation = this.imageCallback;
        if (staticKeyframeAnimation != null) {
            // A null override value falls through to normal loading.
            Bitmap cachedBitmap = (Bitmap) staticKeyframeAnimation.getValue();
            if (cachedBitmap != null) {
                return cachedBitmap;
            }
        }
        String str = this.layerModel.refId;
        LottieDrawable lottieDrawable = this.drawable;
        Bitmap bitmap = null;
        // Without a Drawable.Callback no asset manager is built, and the composition's image table
        // is used instead.
        if (lottieDrawable.getCallback() == null) {
            imageAssetManager = null;
        } else {
            ImageAssetManager assetManager = lottieDrawable.imageAssetManager;
            if (assetManager != null) {
                Drawable.Callback callback = lottieDrawable.getCallback();
                Context context = null;
                if (callback != null && (callback instanceof View)) {
                    context = ((View) callback).getContext();
                }
                Context context2 = assetManager.context;
                // Drop the asset manager once the host view's context has changed
                if ((context != null || context2 != null) && (context2 == null || !context2.equals(context))) {
                    // The manager is kept only when both contexts are null or they are equal; one
                    // null and one not counts as a change.
                    lottieDrawable.imageAssetManager = null;
                }
            }
            if (lottieDrawable.imageAssetManager == null) {
                // Rebuilt from the current callback, images folder and composition image table.
                lottieDrawable.imageAssetManager = new ImageAssetManager(lottieDrawable.getCallback(), lottieDrawable.imagesFolder, lottieDrawable.composition.images);
            }
            imageAssetManager = lottieDrawable.imageAssetManager;
        }
        if (imageAssetManager != null) {
            String imagesFolder = imageAssetManager.imagesFolder;
            // Only refIds in the manager's table can load; an unknown refId leaves bitmap null.
            BitmapCacheEntry bitmapCacheEntry = imageAssetManager.bitmaps.get(str);
            if (bitmapCacheEntry != null) {
                // A bitmap already decoded for this entry is returned without decoding again.
                Bitmap cachedBitmap = bitmapCacheEntry.bitmap;
                if (cachedBitmap != null) {
                    bitmap = cachedBitmap;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    String key = bitmapCacheEntry.key;
                    // A key such as "data:image/png;base64,<payload>" is decoded from the text
                    // after its first comma. Any other key is treated as an asset path.
                    if (key.startsWith("data:") && key.indexOf("base64,") > 0) {
                        byte[] decode;
                        try {
                            decode = Base64.decode(key.substring(key.indexOf(',') + 1), 0);
                        } catch (IllegalArgumentException illegalArgumentException) {
                            // Invalid base64 is reported and null is returned, since bitmap is
                            // still null here.
                            SeenTagRegistry.markSeenWithError("data URL did not have correct base64 format.", illegalArgumentException);
                            return bitmap;
                        }
                        // A data-URL bitmap is cached on its entry as decoded, without the resize
                        // to the declared size that asset files get.
                        bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length, options);
                        synchronized (ImageAssetManager.lock) {
                            imageAssetManager.bitmaps.get(str).bitmap = bitmap;
                        }
                    } else {
                        InputStream open;
                        try {
                            // This IllegalStateException is not caught here (only IOException is),
                            // so it propagates to the caller.
                            if (TextUtils.isEmpty(imagesFolder)) {
                                throw new IllegalStateException("You must set an images folder before loading an image. Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
                            }
                            // The path is plain concatenation: folder "images/" and key
                            // "img_0.png" open "images/img_0.png".
                            open = imageAssetManager.context.getAssets().open(imagesFolder + key);
                        } catch (IOException iOException) {
                            SeenTagRegistry.markSeenWithError("Unable to open asset.", iOException);
                            return bitmap;
                        }
                        Bitmap decoded;
                        try {
                            decoded = BitmapFactory.decodeStream(open, null, options);
                        } catch (IllegalArgumentException e) {
                            SeenTagRegistry.markSeenWithError("Unable to decode image.", e);
                            return bitmap;
                        } finally {
                            // Closing in finally releases the stream whether decoding succeeds,
                            // fails or returns early.
                            try {
                                open.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // A failed decode returns null without caching, so the next call tries to
                        // load again.
                        if (decoded == null) {
                            return null;
                        }
                        int i = bitmapCacheEntry.width;
                        int i2 = bitmapCacheEntry.height;
                        PathMeasureHolder measureHolder = PathUtils.measureHolder;
                        // A file not at its declared size is scaled with filtering: a 200x100 file
                        // declared as 100x50 becomes a 100x50 copy. The full-size original is
                        // recycled because only the copy is kept.
                        if (decoded.getWidth() == i && decoded.getHeight() == i2) {
                            bitmap = decoded;
                        } else {
                            bitmap = Bitmap.createScaledBitmap(decoded, i, i2, true);
                            decoded.recycle();
                        }
                        // Cached under the refId so later calls return it from the entry.
                        imageAssetManager.putBitmap(str, bitmap);
                    }
                }
            }
        } else {
            LottieComposition lottieComposition = lottieDrawable.composition;
            // A null composition or unknown refId leaves bitmap null.
            BitmapCacheEntry entry = lottieComposition == null ? null : lottieComposition.images.get(str);
            if (entry != null) {
                bitmap = entry.bitmap;
            }
        }
        return bitmap;
    }

    @Override
    public final void addValueCallback(ValueHolder3<Object> valueHolder3, Object obj) {
        super.addValueCallback(valueHolder3, obj);
        // Keys are matched by identity against the constants; a null callback clears the matching
        // override, and other keys only reach the superclass.
        if (obj == Constants.COLOR_FILTER_EMPTY) {
            if (valueHolder3 == null) {
                this.colorFilterCallback = null;
                return;
            } else {
                this.colorFilterCallback = new StaticKeyframeAnimation<>(valueHolder3, null);
                return;
            }
        }
        if (obj == Constants.BITMAP_1X1) {
            if (valueHolder3 == null) {
                this.imageCallback = null;
            } else {
                this.imageCallback = new StaticKeyframeAnimation<>(valueHolder3, null);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, int i) {
        Bitmap loadBitmap = loadBitmap();
        // Nothing is drawn when there is no bitmap or it has been recycled.
        if (loadBitmap == null || loadBitmap.isRecycled()) {
            return;
        }
        // Pixel sizes are scaled by density and truncated: a 100x50 bitmap at density 2.0 fills a
        // 200x100 destination.
        float density = PathUtils.getDensity();
        this.paint.setAlpha(i);
        StaticKeyframeAnimation staticKeyframeAnimation = this.colorFilterCallback;
        if (staticKeyframeAnimation != null) {
            // The filter is set only when a color-filter override exists.
            this.paint.setColorFilter((ColorFilter) staticKeyframeAnimation.getValue());
        }
        // save and restore keep the concatenated matrix from leaking into later drawing on the
        // canvas.
        canvas.save();
        canvas.concat(matrix);
        this.srcRect.set(0, 0, loadBitmap.getWidth(), loadBitmap.getHeight());
        this.dstRect.set(0, 0, (int) (loadBitmap.getWidth() * density), (int) (loadBitmap.getHeight() * density));
        canvas.drawBitmap(loadBitmap, this.srcRect, this.dstRect, this.paint);
        canvas.restore();
    }

    @Override
    public final void getBounds(RectF rectF, Matrix matrix, boolean z) {
        super.getBounds(rectF, matrix, z);
        Bitmap loadBitmap = loadBitmap();
        // Without a bitmap the bounds stay as the superclass computed them.
        if (loadBitmap == null) {
            return;
        }
        rectF.set(0.0f, 0.0f, loadBitmap.getWidth() * PathUtils.getDensity(), loadBitmap.getHeight() * PathUtils.getDensity());
        // The density-scaled image rect is mapped through the layer's matrix.
        this.matrix.mapRect(rectF);
    }
}
