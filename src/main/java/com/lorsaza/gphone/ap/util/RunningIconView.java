/*
 * Draws an image icon that, when checked, is circled by two pairs of arcs spinning in opposite
 * directions, and otherwise by an optional static ring chosen by drawMode. setChecked and the
 * window attach/detach hooks start or wind down an ObjectAnimator on animationProgress, whose
 * setter stores the value and requests a redraw. onDraw first paints the rings, then sizes the
 * drawable from cached bounds and draws it inside a layer whose paint tints it. initPaints must
 * run before any draw, because onDraw uses the paints, rects and animator it creates.
 */
package com.lorsaza.gphone.ap.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ColorUtilsHelper;
import unnamed.DisplayUtils;

public final class RunningIconView extends AppCompatImageView implements Checkable {
	public Paint iconPaint;
	public Paint disabledPaint;
	public Paint strokePaint;
	public Paint accentPaint;
	public boolean checked = false;
	public boolean isDimmed;
	public int drawMode;
	public Rect drawableBounds;
	public RectF arcRect;
	public float animationProgress;
	public ObjectAnimator animator;
	public Rect tempRect;

	public RunningIconView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initPaints();
		initPaints();
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (super.dispatchPopulateAccessibilityEvent(event)) return true;
		event.setChecked(checked);
		return false;
	}

	public float getAnimationProgress() {
		return animationProgress;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onAttachedToWindow() {
		// Resumes the endless spin if the view is reattached while still checked, using the same
		// setup as setChecked.
		if (checked && animator != null) {
			animator.setFloatValues(0f, 36f);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.start();
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// Runs progress once from wherever it stopped back to 0 with no repeat, so the infinite
		// loop ends when the view leaves the window.
		if (null != animator) {
			animator.setFloatValues(animationProgress, 0f);
			animator.setRepeatCount(0);
			animator.start();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (checked) {
			// 动画效果绘制
			float progress = animationProgress;
			float offset = DisplayUtils.dpToPx(2);
			arcRect.set(offset, offset, getWidth() - offset, getHeight() - offset);
			// 绘制两段反向旋转的细圆弧
			float baseAngle = -progress * 10f * 3f;
			for (int i = 0; i < 2; i++) {
				float startAngle = baseAngle - (45f + i * 180f);
				startAngle %= 360f;
				canvas.drawArc(arcRect, startAngle, 120f, false, strokePaint);
			}
			// 绘制粗一点的圆弧动画
			offset = DisplayUtils.dpToPx(3);
			arcRect.set(offset, offset, getWidth() - offset, getHeight() - offset);
			// Thick arcs turn forward 10 degrees per unit, one full turn per cycle, so the two
			// pairs rotate opposite ways at different speeds.
			baseAngle = progress * 10f;
			for (int i = 0; i < 2; i++) {
				float startAngle = baseAngle + (45f + i * 180f);
				startAngle %= 360f;
				canvas.drawArc(arcRect, startAngle, 90f, false, accentPaint);
			}
		} else if (drawMode != 0) {
			// 绘制强调用的圆圈
			int offsetDp = 2;
			// Mode 2 draws the 3dp accent ring inset 3dp so the wider stroke stays inside the
			// view; any other nonzero mode draws the thin ring inset 2dp.
			if (drawMode == 2) {
				offsetDp++;
			}
			float offset = DisplayUtils.dpToPx(offsetDp);
			arcRect.set(offset, offset, getWidth() - offset, getHeight() - offset);
			canvas.drawOval(arcRect, (drawMode == 2) ? accentPaint : strokePaint);
		}

		Drawable drawable = getDrawable();
		if (drawable != null) {
			// The drawable's own bounds are copied once because the code below overwrites them on
			// every draw; without this copy the enlargement would compound frame after frame. Size
			// and image changes clear the copy so it is captured again.
			if (drawableBounds == null) {
				drawableBounds = drawable.copyBounds();
			}
			if (!checked && (drawMode == 0)) {
				// 放大图标
				tempRect.set(drawableBounds);
				int width = tempRect.width();
				int height = tempRect.height();
				float scale = 1.35f;
				// With no ring around it, the icon grows by 35% about its centre. For example, a
				// 40px-wide bound gains (54 - 40) / 2 = 7px on each side.
				int hWidth = (int) ((width * scale - width) / 2.0f);
				int hHeight = (int) ((height * scale - height) / 2.0f);
				tempRect.left -= hWidth;
				tempRect.right += hWidth;
				tempRect.top -= hHeight;
				tempRect.bottom += hHeight;
				drawable.setBounds(tempRect);
			} else {
				// 显示完整图标
				drawable.setBounds(drawableBounds);
			}
		}
		// The image is composited through a SRC_IN color filter, which recolors every opaque icon
		// pixel to the primary or disabled color. The rings drawn earlier lie outside this layer
		// and keep their accent color.
		canvas.saveLayer(0f, 0f, getWidth(), getHeight(), isDimmed ? disabledPaint : iconPaint, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		drawableBounds = null;
	}

	@Keep
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		postInvalidateOnAnimation();
	}

	@Override
	public void setChecked(boolean checked) {
		// Checking starts an endless 0 to 36 loop. Unchecking replaces it with a single
		// non-repeating run from the current progress back to 0.
		if (this.checked != checked) {
			this.checked = checked;
			if (this.checked) {
				if (animator != null) {
					animator.setFloatValues(0f, 36f);
					animator.setRepeatCount(ValueAnimator.INFINITE);
					animator.start();
				}
			} else {
				if (animator != null) {
					animator.setFloatValues(animationProgress, 0f);
					animator.setRepeatCount(0);
					animator.start();
				}
			}
			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		drawableBounds = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		drawableBounds = null;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
	
	// 设置图标颜色
	public final void setIconColor(int color) {
		// Replaces only the normal tint; the disabled tint set in initPaints stays as it is.
		iconPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		invalidate();
	}

	public final void initPaints() {
		Context context = getContext();
		// 图标颜色
		iconPaint = new Paint();
		int defaultColor = ColorUtilsHelper.primaryColor(context);
		iconPaint.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
		
		// 禁用图标颜色
		disabledPaint = new Paint();
		defaultColor = context.getResources().getColor(R.color.color_disable);
		disabledPaint.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
		strokePaint.setColor(ColorUtilsHelper.accentColor(context));
		// The accent paint copies the stroke paint's anti-aliasing, style and color and differs
		// only in its 3dp width.
		accentPaint = new Paint(strokePaint);
		accentPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
		arcRect = new RectF();
		tempRect = new Rect();
		
		// The 0 to 0 range is overwritten by setChecked and the window hooks before every start.
		// Each run lasts 5 seconds after a 60ms start delay.
		animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
		animator.setDuration(5000L);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(60L);
		
		setLayerType(LAYER_TYPE_HARDWARE, null);
	}
}
