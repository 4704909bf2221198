/*
 * Custom view that draws a filled circle at centerX/centerY. When strokeWidth is positive, it also
 * draws a tinted icon above the centre and a short label fitted to the icon's width. setup must
 * run before draw, because it creates the paints, the icon and the colour filter. getX and setX
 * read and write the circle's horizontal centre instead of the view position, and isInHitRange
 * hit-tests against that centre.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

public final class CircleBadgeView extends View {

  public float bottomOffset;
  public float radius;
  public float textBaselineOffset;
  public int strokeWidth;
  public boolean pressed = false;
  public Drawable icon;
  public float centerY;
  public Paint textPaint;
  public Paint circlePaint;
  public float hitRadius;
  public float centerX;
  public final Rect iconBounds = new Rect();
  public LightingColorFilter colorFilter;
  public String label;

  public CircleBadgeView(Context context) {
    super(context);
  }

  /**
   * Here getX means the circle's horizontal centre, which callers move with setX.
   */
  @Override
  public final float getX() {
    return this.centerX;
  }

  @Override
  public final boolean isPressed() {
    return this.pressed;
  }

  @Override
  public final void setX(float value) {
    this.centerX = value;
  }

  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);

    canvas.drawCircle(this.centerX, this.centerY, this.radius, this.circlePaint);

    if (this.strokeWidth > 0) {
      int x = (int) this.centerX;
      int y = (int) this.centerY;
      int bottomOffset = (int) this.bottomOffset;

      Rect rect = iconBounds;
      // The icon is a square of side 2*strokeWidth, centred on x, with its bottom edge
      // bottomOffset above centerY. For x=100, y=200, stroke=10, offset=40 the rect is
      // (90,140,110,160).
      rect.set(x - strokeWidth, y - 2 * strokeWidth - bottomOffset, x + strokeWidth, y - bottomOffset);
      icon.setBounds(rect);

      String str = this.label;
      // At most the first four characters are drawn.
      if (str.length() > 4) {
        str = str.substring(0, 4);
      }
      float sz = DisplayUtils.dpToPx(8);
      float maxSz = DisplayUtils.dpToPx(15);
      float validW = rect.width();
      // The label is measured at size 100, then scaled to 75% of the icon width and clamped
      // between 8dp and 15dp. For width 20 and measured width 200, 20/200*100*0.75 = 7.5, which is
      // raised to 8dp.
      textPaint.setTextSize(100.0F);
      sz = Math.max(
        Math.min(
          validW / textPaint.measureText(str) * 100.0F * 0.75F, maxSz
        ), sz
      );
      textPaint.setTextSize(sz);

      // iconBounds is reused as scratch space here. The icon copied its bounds in setBounds above,
      // so overwriting the rect does not move the icon.
      textPaint.getTextBounds(str, 0, str.length(), rect);

      textPaint.setTextAlign(Paint.Align.CENTER);

      this.icon.setColorFilter(this.colorFilter);
      icon.draw(canvas);
      // The baseline sits at the icon's vertical middle (centerY - strokeWidth - bottomOffset),
      // pushed down by textBaselineOffset.
      canvas.drawText(
        str,
        this.centerX,
        this.centerY - (float) this.strokeWidth - this.bottomOffset + textBaselineOffset,
        this.textPaint
      );
    }
  }

  public final boolean isInHitRange(float x) {
    // Only horizontal distance counts, so any y within the view hits.
    return Math.abs(x - centerX) <= hitRadius;
  }

  public final void setup(Context context, float centerY, int iconColor, int textColor, float radius, int circleColor) {
    context.getResources();
    this.icon = context.getResources().getDrawable(R.drawable.rotate);
    this.bottomOffset = DisplayUtils.dpToPxInt(15);
    this.radius = radius;
    this.textBaselineOffset = DisplayUtils.dpToPxInt(3.5F);
    this.strokeWidth = DisplayUtils.dpToPxInt(0);
    int textSize = DisplayUtils.dpToPxInt(15);
    this.textPaint = new Paint();
    textPaint.setColor(textColor);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
    this.circlePaint = new Paint();
    circlePaint.setColor(circleColor);
    circlePaint.setAntiAlias(true);

    // iconColor is passed as both the multiply and the add colour of the lighting filter.
    this.colorFilter = new LightingColorFilter(iconColor, iconColor);
    // The hit radius is at least 32dp, or strokeWidth if that is larger, truncated to whole
    // pixels.
    this.hitRadius = (int) Math.max(DisplayUtils.dpToPx(32), strokeWidth);
    this.centerY = centerY;
  }
}
