/*
 * An image view that tints targetView with a background colour taken from its own image. Each
 * image setter records the bitmap when the image is a BitmapDrawable and then calls
 * scheduleColorUpdate. That runs applyPaletteColor at once if the view is laid out, and otherwise
 * registers a pre-draw callback. applyPaletteColor picks a Palette swatch by text contrast,
 * derives a colour and paints targetView with it. For a large attached ViewGroup it also plays a
 * circular reveal. sourceBitmap is dropped after each use, so a later call without a new image
 * falls back to stored colours.
 */
package com.lorsaza.gphone.base.NativeAds;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickDispatcher;
import unnamed.ColorUtilsHelper;
import unnamed.DisplayUtils;
import unnamed.ViewFinder;
import unnamed.ViewHelper;

public class NativeAdIconView extends AppCompatImageView {

    /**
     * A backgroundColor equal to this value counts as unset, and fallbackColor is used in its
     * place.
     */
    public static final int DEFAULT_COLOR = 0;

    public View targetView;
    public Bitmap sourceBitmap;
    /**
     * Keeps scheduleColorUpdate from registering more than one pre-draw callback while the view is
     * not yet laid out.
     */
    public boolean layoutPending;
    public int backgroundColor;
    public int fallbackColor;
    /**
     * Chooses whether a swatch with dark title text or light title text is preferred, and how the
     * chosen swatch colour is adjusted.
     */
    public boolean useDarkText;

    public NativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof BitmapDrawable) {
            sourceBitmap = ((BitmapDrawable) background).getBitmap();
        } else {
            sourceBitmap = null;
        }
        scheduleColorUpdate();
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        scheduleColorUpdate();
        // Exceptions from the base setter are swallowed. sourceBitmap is already stored by then,
        // and the colour update is already scheduled.
        try {
            super.setImageBitmap(bm);
        } catch (Exception ignored) {}
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            sourceBitmap = null;
        }
        scheduleColorUpdate();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        sourceBitmap = null;
        // A zero id clears the bitmap, and any non-bitmap drawable also leaves it null, so the
        // colour comes from the stored values.
        if (resId != 0) {
            final Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
            if (drawable instanceof BitmapDrawable) {
                sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        scheduleColorUpdate();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Unlike the other setters, the image is loaded first, and the bitmap is then read back
        // from the resulting drawable.
        super.setImageURI(uri);

        final Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            sourceBitmap = null;
        }

        scheduleColorUpdate();
    }

    public final void applyPaletteColor() {
        if (targetView == null) {
            return;
        }

        /*
         * 使用 Palette<br/>
         * 猜背景色
         */
        int bgColor;
        boolean isDefault;
        if (sourceBitmap == null) {
            // Without a bitmap, the previous colour is kept unless it is 0. For example, with
            // backgroundColor 0 and fallbackColor X, the result is X. isDefault then skips the
            // reveal.
            bgColor = (backgroundColor != DEFAULT_COLOR ? backgroundColor : fallbackColor);
            isDefault = true;
        } else {
            isDefault = false;
            try {
                final Palette.Builder builder = new Palette.Builder(sourceBitmap);
                // Capping extraction at ten colours bounds the palette work.
                builder.maximumColorCount(10);
                final Palette palette = builder.generate();
                final List<Palette.Swatch> swatchList = new ArrayList<>();
                Palette.Swatch sw;
                // Swatches are gathered in the order vibrant, light vibrant, dark vibrant, and
                // that order decides ties in both passes.
                sw = palette.getSwatchForTarget(Target.VIBRANT);
                if (sw != null) {
                    swatchList.add(sw);
                }
                sw = palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
                if (sw != null) {
                    swatchList.add(sw);
                }
                sw = palette.getSwatchForTarget(Target.DARK_VIBRANT);
                if (sw != null) {
                    swatchList.add(sw);
                }
                int swatchColor = 0;
                boolean swatchMatch = false;
                // The first pass takes the first swatch whose title text colour matches the text: dark when
                // useDarkText is set, light otherwise. Its RGB colour becomes the base.
                for (Palette.Swatch i : swatchList) {
                    final boolean isDark = ColorUtilsHelper.isDarkColor(i.getTitleTextColor());
                    swatchColor = i.getRgb();
                    if (useDarkText) {
                        if (isDark) {
                            swatchMatch = true;
                            break;
                        }
                    } else {
                        if (!isDark) {
                            swatchMatch = true;
                            break;
                        }
                    }
                }
                // When no swatch has the preferred text colour, every swatch has the opposite one,
                // so this pass takes the first in the list. With useDarkText set and only
                // light-text swatches, vibrant is chosen if present. An empty list leaves
                // swatchMatch false.
                if (!swatchMatch) {
                    for (Palette.Swatch i : swatchList) {
                        final boolean isDark = ColorUtilsHelper.isDarkColor(i.getTitleTextColor());
                        swatchColor = i.getRgb();
                        if (useDarkText) {
                            if (!isDark) {
                                swatchMatch = true;
                                break;
                            }
                        } else {
                            if (isDark) {
                                swatchMatch = true;
                                break;
                            }
                        }
                    }
                }
                // Dark text gets the swatch through shadeColor with 0.9. Light text gets it
                // through scaleHsvValue with 0.6.
                if (swatchMatch) {
                    if (useDarkText) {
                        bgColor = ColorUtilsHelper.shadeColor(swatchColor, 0.9f);
                    } else {
                        bgColor = ColorUtilsHelper.scaleHsvValue(0.6f, swatchColor);
                    }
                } else {
                    bgColor = fallbackColor;
                }
            } catch (Throwable ignored) {
                // Any failure in palette generation falls back to fallbackColor rather than
                // leaving targetView unpainted.
                bgColor = fallbackColor;
            }
        }

        backgroundColor = bgColor;
        // The bitmap reference is released once its colour is taken. A repeat call without a new
        // image uses the no-bitmap path.
        sourceBitmap = null;
        targetView.setBackgroundColor(backgroundColor);

        // The reveal is skipped for colours from the no-bitmap path and for fully transparent
        // results.
        if (isDefault || Color.alpha(backgroundColor) == 0) {
            // 是默认颜色, 不需要容器动画
            return;
        }

        if (targetView == null) {
            return;
        }
        if (!(targetView instanceof ViewGroup)) {
            return;
        }
        if (!ViewCompat.isAttachedToWindow(targetView)) {
            return;
        }
        // Targets whose larger side is under 100dp only get the plain colour change.
        if (Math.max(targetView.getWidth(), targetView.getHeight()) < DisplayUtils.dpToPxInt(100)) {
            return;
        }

        try {
            final ViewGroup view = (ViewGroup) targetView;
            final int viewWidth = view.getWidth();
            final int viewHeight = view.getHeight();

            final Rect rect = new Rect();
            // The reveal is centred on the rect that ViewFinder.getRelativeRect fills for view and
            // this icon.
            ViewFinder.getRelativeRect(view, this, rect);
            final int centerX = rect.centerX();
            final int centerY = rect.centerY();
            final int d = Math.min(rect.width(), rect.height());
            // The radius reaches the farther edge on each axis. For a 400x200 view with centre
            // (100,50), this gives hypot(300,150), about 335.4, enough to cover the view.
            final float finalRadius = (float) Math.hypot(
                    centerX <= viewWidth / 2.0f ? viewWidth - centerX : centerX,
                    centerY <= viewHeight / 2.0f ? viewHeight - centerY : centerY);
            // The reveal starts at a third of the rect's smaller side. A 60x48 rect starts at
            // radius 16.
            final float startRadius = d / 3.0f;
            final Animator anim;
            {
                anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, finalRadius);
                anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            anim.start();
        } catch (Exception ignored) {}
    }

    public final void scheduleColorUpdate() {
        // Colour extraction and the reveal need real sizes, so work before layout is deferred to a
        // pre-draw callback through ViewHelper.whenPreDraw.
        if (isLaidOut()) {
            applyPaletteColor();
        } else {
            if (!layoutPending) {
                layoutPending = true;
                ViewHelper.whenPreDraw(this, new ClickDispatcher(this, 1));
            }
        }
    }

}
