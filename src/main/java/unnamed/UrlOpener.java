package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.lorsaza.gphone.aprofile.R;

public final class UrlOpener {
    /**
     * Tries a Custom Tab first when ctx is an Activity. If ctx is not an Activity, or the Custom
     * Tab launch throws, it falls back to a plain ACTION_VIEW intent. Returns false only when that
     * fallback also throws, after showing an error dialog.
     */
    public static boolean openUri(final Context ctx, final Uri uri) {
        // Other contexts skip straight to the view intent below.
        if (ctx instanceof Activity) {
            try {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                final CustomTabColorSchemeParams.Builder colorParamsBuilder = new CustomTabColorSchemeParams.Builder();

                // A resolved value of 0 is taken to mean the attribute has no colour, so the
                // toolbar keeps the browser's default.
                int color = ThemeAttrs2.resolveAttr(ctx, R.attr.colorPrimary, 0);
                if (0 != color) {
                    colorParamsBuilder.setToolbarColor(color);
                }

                color = ThemeAttrs2.resolveAttr(ctx, R.attr.colorPrimaryDark, 0);
                if (0 != color) {
                    colorParamsBuilder.setSecondaryToolbarColor(color);
                }

                builder.setShowTitle(true);
                builder.setUrlBarHidingEnabled(true);
                builder.setDefaultColorSchemeParams(colorParamsBuilder.build());

                final CustomTabsIntent ctIntent = builder.build();

                // When the package name is empty, the intent is not pinned to a package and the
                // system picks the handler.
                final String pkg = AppUtils.getCustomTabsPackage(ctx);
                if (!TextUtils.isEmpty(pkg)) {
                    ctIntent.intent.setPackage(pkg);
                }

                ctIntent.intent.setData(uri);
                ctx.startActivity(ctIntent.intent, ctIntent.startAnimationBundle);
                return true;
            } catch (Exception e) {
                // fall back to a plain view intent below
            }
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK lets startActivity work from a context that is not an Activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Reached when no app can handle the URI or the launch fails for any other reason.
            MessageDialogFragment2.show(ctx,
                    ctx.getString(R.string.bl_error),
                    ctx.getString(R.string.bl_no_app_found));
            return false;
        }
    }

    public static void openMoreApps(Context ctx) {
        // Goes through the same Custom Tab, view intent and error dialog path as any other link.
        openUri(ctx, Uri.parse("https://apps.example/more_apps.htm"));
    }
}
