/*
 * Looks up the status bar color from the current theme: it tries gabStatusBarBackgroundColor
 * first, then colorPrimaryDark, and finally uses black.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.lorsaza.gphone.aprofile.R;

public final class StatusBarColors extends ThemeAttrs2 {
    public static int getStatusBarColor(Context context) {
        return getThemeColor(context, R.attr.gabStatusBarBackgroundColor,
                getThemeColor(context, R.attr.colorPrimaryDark, Color.BLACK));
    }


}
