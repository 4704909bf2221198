/*
 * Image view that can be checked. When checked, it draws a filled circle behind the image and
 * switches between two color filters.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public final class CheckableImageView extends AppCompatImageView implements Checkable {

    public boolean checked;
    public Paint paint;
    public PorterDuffColorFilter filterChecked;
    public PorterDuffColorFilter filterUnchecked;

    public CheckableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (checked) {
            final float cx = getWidth() / 2f;
            final float cy = getHeight() / 2f;
            // The circle is centered, and its radius is half the shorter side. For example, a
            // 48x32 view gives center (24,16) and radius 16, so the circle fits inside the view.
            final float radius = Math.min(cx, cy);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // Drawing the circle first keeps it under the image.
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change swaps the filter and requests a redraw, so repeated calls with the
        // same value do nothing.
        if (this.checked != checked) {
            this.checked = checked;
            setColorFilter(checked ? filterChecked : filterUnchecked);
            invalidate();
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
