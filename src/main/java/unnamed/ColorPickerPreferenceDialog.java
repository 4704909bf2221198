/*
 * Edits a ColorPickerPreference's colour in a dialog that keeps the picker, a hex text field and
 * the new-colour panel in step. onBindDialogView finds the views, pads them by the picker's
 * drawing offset, copies the alpha-slider, slider and border settings from the preference, and
 * seeds the picker from the stored value. Picker changes flow through onColorChanged into the hex
 * field, the new panel and currentColor, while hex edits are parsed and pushed back into the
 * picker. Only a positive close offers currentColor to the preference.
 */
package unnamed;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;
import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public final class ColorPickerPreferenceDialog extends PreferenceDialogFragmentCompat implements ColorPickerView.OnColorChangedListener {
	public ColorPickerView colorPickerView;
	public ColorPanelView newColorPanel;
	public EditText hexInput;
	/**
	 * Last colour reported by the picker, with alpha forced to 255 when the alpha slider is
	 * hidden; this is what onDialogClosed stores.
	 */
	public int currentColor;

	@Override
	public final void onColorChanged(int color) {
		// When the alpha slider is shown, all eight hex digits are shown, alpha included. Otherwise alpha is
		// forced to 255 and only RGB is shown. For example, 0x80FF0000 shows as "80FF0000", or
		// becomes 0xFFFF0000 and shows as "FF0000".
		if (colorPickerView.getAlphaSliderVisible())
			hexInput.setText(String.format(Locale.US, "%08X", color));
		else {
			color = ColorUtilsHelper.withAlpha(color, 255);
			hexInput.setText(String.format(Locale.US, "%06X", 0xFFFFFF & color));
		}
		newColorPanel.setColor(color);
		currentColor = color;
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {
		// Cancelling leaves the preference untouched. It is only written when its change listener accepts
		// currentColor.
		if (positiveResult) {
			final ColorPickerPreference preference = (ColorPickerPreference) getPreference();
			if (preference.callChangeListener(currentColor)) {
				preference.setValue(currentColor);
			}
		}
	}

	@Override
	public final void onBindDialogView(View view) {
		super.onBindDialogView(view);

		LinearLayout landscapeHexLayout = view.findViewById(R.id.cpv_dialog_color_picker_extra_layout_landscape);
		// The landscape layout defines an extra hex container; its presence alone decides which
		// padding branch runs below.
		final boolean landscapeMode = landscapeHexLayout != null;

		colorPickerView = view.findViewById(R.id.cpv_color_picker_view);
		ColorPanelView oldColorPanel = view.findViewById(R.id.cpv_color_panel_old);
		newColorPanel = view.findViewById(R.id.cpv_color_panel_new);

		hexInput = view.findViewById(R.id.cpv_color_hex);
		hexInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public final void afterTextChanged(Editable s) {
				final String _hex = s.toString();
				// An empty field is ignored, so clearing the text leaves the picker's colour as it
				// was.
				if (!TextUtils.isEmpty(_hex)) {
					try {
						int newColor;
						if (colorPickerView.getAlphaSliderVisible()) {
							newColor = (int) Long.parseLong(_hex, 16);
							// Without alpha digits the color is fully opaque
							if (_hex.length() <= 6) {
								newColor |= 0xff000000;
							}
						} else {
							// Only the low 24 bits of the typed value are used and the picker
							// keeps its current alpha, e.g. picker 0x80123456 plus typed "FF0000"
							// gives 0x80FF0000.
							final int newColor2 = (int) (0xFFFFFFL & Long.parseLong(_hex, 16));
							newColor = colorPickerView.getColor() & ~0xffffff | newColor2;
						}

						// Text written by onColorChanged parses back to the picker's own colour,
						// so this comparison keeps it from being pushed into the picker again.
						if (newColor != colorPickerView.getColor())
							colorPickerView.setColor(newColor);
					} catch (NumberFormatException e) {
						// Happens when the string has a wrong format
					}
				}
			}
		});

		// Landscape pads only the right of the hex container; portrait pads both sides of the old
		// panel's parent, which is cast to LinearLayout and must be one.
		if (landscapeMode) {
			landscapeHexLayout.setPadding(0, 0, Math.round(colorPickerView.getDrawingOffset()), 0);
		} else {
			LinearLayout p = (LinearLayout) oldColorPanel.getParent();
			p.setPadding(Math.round(colorPickerView.getDrawingOffset()),
					0,
					Math.round(colorPickerView.getDrawingOffset()),
					0);
		}
		final ColorPickerPreference preference = (ColorPickerPreference) getPreference();
		colorPickerView.setAlphaSliderVisible(preference.alphaChannelVisible);
		colorPickerView.setAlphaSliderText(preference.alphaChannelText);

		final int sliderTrackerColor = preference.sliderColor;
		// The value -1 means "not set" and keeps the picker's own default; since -1 is also
		// 0xFFFFFFFF, opaque white cannot be chosen this way. The same holds for borderColor
		// below.
		if (sliderTrackerColor != -1) {
			colorPickerView.setSliderTrackerColor(sliderTrackerColor);
		}

		final int borderColor = preference.borderColor;
		if (borderColor != -1) {
			colorPickerView.setBorderColor(borderColor);
		}
		// The listener is registered before setColor is called with the starting colour.
		colorPickerView.setOnColorChangedListener(this);
		final int color2 = preference.value;
		// The old panel keeps showing the stored value, so the user can compare it with the new
		// panel.
		oldColorPanel.setColor(color2);
		colorPickerView.setColor(color2, true);
	}
}
