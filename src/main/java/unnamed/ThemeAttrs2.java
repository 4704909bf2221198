package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import com.lorsaza.gphone.aprofile.R;

/**
 * Reads single attributes of a context's theme.
 */
public class ThemeAttrs2 {

    /**
     * True for a theme with dark text on a light background (isLightTheme), for which callers pick
     * dark icons and leave web pages in their light style.
     */
    public static boolean isDarkTheme(Context context) {
        return getBooleanAttr(R.attr.isLightTheme, context, false);
    }

    /** Whether icons over this theme take dark text colours; the same test as isDarkTheme. */
    public static boolean isCompact(Context context) {
        return isDarkTheme(context);
    }

    public static boolean getBooleanAttr(int attr, Context context, boolean defValue) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defValue);
        } finally {
            a.recycle();
        }
    }

    /** The colour the attribute names, or defColor when the theme has none. */
    public static int resolveColor(Context context, int attr, int defColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defColor);
        } finally {
            a.recycle();
        }
    }

    public static int getThemeColor(Context context, int attr, int defColor) {
        return resolveColor(context, attr, defColor);
    }

    public static int resolveAttr(Context context, int attr, int defColor) {
        return resolveColor(context, attr, defColor);
    }

    /** The colour state list the attribute names, or null when the theme has none. */
    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, new int[]{attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The theme's value of one attribute at index 0, or null when the theme does not set it; the
     * caller recycles it.
     */
    public static TintTypedArray obtainStyledAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        return TintTypedArray.obtainStyledAttributes(context, null, new int[]{attr});
    }
}
