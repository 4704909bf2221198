package unnamed;

import android.content.Context;
import android.content.pm.Signature;

/**
 * One session object per process. data stays null until something hands the session its data;
 * the signature bytes are read from the installed package each time they are asked for.
 */
public final class AppSession {
    public static final AppSession instance = new AppSession();
    public volatile Object data;

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * The encoded signing certificate of this package, or null when it cannot be read.
     */
    public final byte[] getSignatureBytes(Context ctx) {
        final Signature signature = PackageUtils2.getSignature(ctx);
        return signature == null ? null : signature.toByteArray();
    }
}
