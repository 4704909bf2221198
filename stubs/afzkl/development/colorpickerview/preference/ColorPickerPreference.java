// Stand-in for the unserved afzkl ColorPickerView library (colorpickerview): a hue/saturation/value picker with an optional alpha slider.
package afzkl.development.colorpickerview.preference;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A colour stored as an int, chosen in a dialog. -1 in sliderColor and borderColor means unset.
 */
public class ColorPickerPreference extends DialogPreference {
    public boolean alphaChannelVisible;
    public String alphaChannelText;
    public int sliderColor = -1;
    public int borderColor = -1;
    public int value = Color.BLACK;

    public ColorPickerPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(final Object defaultValue) {
        value = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : value);
    }

    public void setValue(final int color) {
        value = color;
        persistInt(color);
        notifyChanged();
    }
}
