/*
 * Calls a content provider method through ContentResolver.call and never hands back null. When the
 * result is null or the call throws, the event is logged through RunLogHelper and a fresh Bundle
 * flagged false is returned. Subclasses supply toBundle.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * @see ContentResolver#call(Uri, String, String, Bundle)
 */
public abstract class ProviderCaller {

    public static Bundle call(Context ctx, Uri uri, String method, String arg, Bundle extras) {
        Bundle ret;

        try {
            final ContentResolver resolver = ctx.getContentResolver();
            ret = resolver.call(uri, method, arg, extras);
            // Successful results are returned untouched, with no ":rs" key added.
            if (ret == null) {
                RunLogHelper.logWarning(ctx, "check why bdResult is null, " +
                        uri +": " + method + ", arg [" + arg + "], bd=" + extras);
            }
        } catch (Exception e) {
            RunLogHelper.logError(ctx, uri +": " + method + ", arg [" + arg + "], bd=" + extras,
                    e, false);
            ret = null;
        }

        if (null == ret) {
            // failed calls report ":rs" = false
            ret = new Bundle();
            ret.putBoolean(":rs", false);
        }

        return ret;
    }

    public abstract Bundle toBundle();
}
