/*
 * Zero-arity supplier that fetches the UMP ConsentInformation for the application instance;
 * ConsentHelper wraps its shared INSTANCE in a synchronized lazy holder.
 */
package unnamed;

import com.google.android.ump.UserMessagingPlatform;

public final class ConsentInfoSupplier extends Lambda implements Supplier {
    public static final ConsentInfoSupplier INSTANCE;

    static {
        INSTANCE = new ConsentInfoSupplier(0);
    }

    public ConsentInfoSupplier(int arity) {
		super(arity);
    }

    @Override
    public final Object getValue() {
        return UserMessagingPlatform.getConsentInformation(BaseApp.getInstance());
    }
}
