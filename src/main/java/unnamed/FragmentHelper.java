package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * The app's theme choice (the "app_theme" setting holds the ordinal of a ThemeMode) and the theme
 * style that follows from it and from the "sys_colors" setting.
 */
public final class FragmentHelper {

    /** SYSTEM_DEFAULT follows the system's night mode and is offered from Android 10 on. */
    public enum ThemeMode {
        LIGHT,
        DARK,
        SYSTEM_DEFAULT
    }

    public static boolean isDarkMode(ThemeMode mode) {
        return mode == ThemeMode.DARK;
    }

    /** Whether the chosen theme is dark; the system default is dark in night mode. */
    public static boolean isDarkMode(Context ctx) {
        ThemeMode mode = PrefWnd.getAppTheme(ctx);
        if (mode == ThemeMode.SYSTEM_DEFAULT) {
            int nightMode = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return nightMode == Configuration.UI_MODE_NIGHT_YES;
        }
        return isDarkMode(mode);
    }

    /** Whether the theme the context runs with is a dark one (it doesn't set isLightTheme). */
    public static boolean isDarkTheme(Context ctx) {
        return !ThemeAttrs2.getBooleanAttr(R.attr.isLightTheme, ctx, true);
    }

    /** The app theme style for the chosen theme, with the system colours when they are on. */
    public static int getThemeResId(Context ctx) {
        boolean sysColors = PrefWnd.isSysColorsEnabled(ctx);
        if (isDarkMode(ctx)) {
            return sysColors ? R.style.Theme_MyApp_Dark_Sys : R.style.Theme_MyApp_Dark;
        }
        return sysColors ? R.style.Theme_MyApp_Light_Sys : R.style.Theme_MyApp_Light;
    }

    public static int getThemeRes(Context ctx) {
        return getThemeResId(ctx);
    }

    public static int getThemeResource(Context ctx) {
        return getThemeResId(ctx);
    }

    public static int resolveTheme(Context ctx) {
        return getThemeResId(ctx);
    }
}
