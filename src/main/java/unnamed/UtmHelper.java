package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Campaign (utm_*) parameters of the install referrer kept in the "referrer" preferences under
 * "install_referrer", such as "utm_source=google-play&utm_medium=organic".
 */
public final class UtmHelper {
    public static final String PREFS_NAME = "referrer";
    public static final String KEY_REFERRER = "install_referrer";

    /**
     * Returns null when no referrer is kept; otherwise each parameter name with its decoded value.
     */
    public static Map<String, String> fromContext(Context ctx) {
        final String referrer = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REFERRER, null);
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        final Uri uri = Uri.parse("?" + referrer);
        final Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
