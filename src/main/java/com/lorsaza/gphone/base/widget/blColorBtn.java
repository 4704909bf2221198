package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows a colour as a rounded swatch with a grey border. It is drawn faded while
 * disabled.
 */
public class blColorBtn extends AppCompatButton {
	public int color = Color.WHITE;
	private GradientDrawable swatch;

	public blColorBtn(Context context) {
		super(context);
	}

	public blColorBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public blColorBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces the button's background by the swatch.
	 */
	public final void setup() {
		final float density = getResources().getDisplayMetrics().density;
		swatch = new GradientDrawable();
		swatch.setShape(GradientDrawable.RECTANGLE);
		swatch.setCornerRadius(4 * density);
		swatch.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
		swatch.setColor(color);
		setBackground(swatch);
		setText(null);
		setAlpha(isEnabled() ? 1f : 0.4f);
	}

	/**
	 * Same as setup.
	 */
	public final void reset() {
		setup();
	}

	/**
	 * Same as setup.
	 */
	public final void initialize() {
		setup();
	}

	public final void setColor(int color) {
		this.color = color;
		if (null == swatch) {
			setup();
		}
		swatch.setColor(color);
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (null != swatch) {
			setAlpha(enabled ? 1f : 0.4f);
		}
	}
}
