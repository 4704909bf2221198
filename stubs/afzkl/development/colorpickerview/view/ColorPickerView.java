// Stand-in for the unserved afzkl ColorPickerView library (colorpickerview): a hue/saturation/value picker with an optional alpha slider.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A saturation/value square, a hue bar on its right and, when shown, an alpha bar below. Touching
 * a part moves its marker and reports the new colour.
 */
public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF satValRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    private final float[] hsv = {0f, 0f, 0f};
    private int alpha = 0xFF;
    private boolean alphaSliderVisible;
    private String alphaSliderText;
    private int borderColor = Color.GRAY;
    private RectF touched;
    private OnColorChangedListener listener;

    public ColorPickerView(final Context context) {
        this(context, null);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
        trackerPaint.setColor(Color.DKGRAY);
        setMinimumHeight((int) (200 * density));
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        this.listener = listener;
    }

    public boolean getAlphaSliderVisible() {
        return alphaSliderVisible;
    }

    public void setAlphaSliderVisible(final boolean visible) {
        alphaSliderVisible = visible;
        requestLayout();
        invalidate();
    }

    public void setAlphaSliderText(final String text) {
        alphaSliderText = text;
        invalidate();
    }

    public void setSliderTrackerColor(final int color) {
        trackerPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(final int color) {
        borderColor = color;
        invalidate();
    }

    /** The margin kept around the drawn parts, so that their markers fit. */
    public float getDrawingOffset() {
        return 8 * density;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setColor(final int color) {
        setColor(color, false);
    }

    /**
     * Moves the markers to the colour, and reports it to the listener when callback is set.
     */
    public void setColor(final int color, final boolean callback) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        layoutParts(w, h);
    }

    private void layoutParts(final int w, final int h) {
        final float off = getDrawingOffset();
        final float bar = 30 * density;
        final float gap = 10 * density;
        final float bottom = alphaSliderVisible ? h - off - bar - gap : h - off;
        satValRect.set(off, off, w - off - bar - gap, bottom);
        hueRect.set(w - off - bar, off, w - off, bottom);
        alphaRect.set(off, h - off - bar, w - off, h - off);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        layoutParts(getWidth(), getHeight());
        paint.setColor(borderColor);
        paint.setShader(null);
        canvas.drawRect(satValRect.left - 1, satValRect.top - 1, satValRect.right + 1, satValRect.bottom + 1, paint);
        final Shader sat = new LinearGradient(satValRect.left, 0, satValRect.right, 0, Color.WHITE,
                Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
        final Shader val = new LinearGradient(0, satValRect.top, 0, satValRect.bottom, Color.WHITE, Color.BLACK,
                Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(satValRect, paint);
        final int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - 60f * i, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);
        final float sx = satValRect.left + hsv[1] * satValRect.width();
        final float sy = satValRect.top + (1f - hsv[2]) * satValRect.height();
        canvas.drawCircle(sx, sy, 6 * density, trackerPaint);
        final float hy = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hy - 2 * density, hueRect.right, hy + 2 * density, trackerPaint);
        if (alphaSliderVisible) {
            final int opaque = Color.HSVToColor(hsv);
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque, opaque & 0x00FFFFFF,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            paint.setShader(null);
            if (alphaSliderText != null) {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(14 * density);
                canvas.drawText(alphaSliderText, alphaRect.centerX() - paint.measureText(alphaSliderText) / 2,
                        alphaRect.centerY() + 5 * density, paint);
            }
            final float ax = alphaRect.left + (1f - alpha / 255f) * alphaRect.width();
            canvas.drawRect(ax - 2 * density, alphaRect.top, ax + 2 * density, alphaRect.bottom, trackerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = satValRect.contains(x, y) ? satValRect : hueRect.contains(x, y) ? hueRect
                    : alphaSliderVisible && alphaRect.contains(x, y) ? alphaRect : null;
            if (touched != null && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (touched == null) {
            return false;
        }
        if (touched == satValRect) {
            hsv[1] = clamp((x - satValRect.left) / satValRect.width());
            hsv[2] = 1f - clamp((y - satValRect.top) / satValRect.height());
        } else if (touched == hueRect) {
            hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
        } else {
            alpha = Math.round(255 * (1f - clamp((x - alphaRect.left) / alphaRect.width())));
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = null;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }

    private static float clamp(final float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
