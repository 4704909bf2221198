package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorsaza.gphone.aprofile.R;

/**
 * Gets values for ActionBar sizes without having to have an
 * {@link android.app.Activity} reference.
 * <p/>
 * Values are determined by obtaining the value through
 * {@link android.content.res.Resources.Theme#resolveAttribute} on the
 * actionBarSize attribute. If the app attribute gives no value, the
 * platform attribute is used.
 */
public final class ActionBarHelper {

    /**
     * Get the size of action bars.
     *
     * @return dimen in pixel.
     */
    public static int getActionBarHeight(final Context context) {
        final Resources.Theme theme = context.getTheme();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final TypedValue value = new TypedValue();
        int x = 0;

        // The app attribute is tried first. resolveRefs true follows theme references down to the
        // dimension.
        if (theme.resolveAttribute(R.attr.actionBarSize, value, true)) {
            // For example, a 56dp value gives 168 px at density 3.0.
            x = TypedValue.complexToDimensionPixelSize(value.data, dm);
        }
        // Falls back to the platform attribute when the first lookup gave 0 px, either unresolved
        // or resolved to zero. If neither resolves, 0 is returned.
        if (x == 0 && theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            x = TypedValue.complexToDimensionPixelSize(value.data, dm);
        }

        return x;
    }
}
