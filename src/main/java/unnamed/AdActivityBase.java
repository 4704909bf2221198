/*
 * Themed activity base that turns off ads: both final overrides return null.
 */
package unnamed;

public abstract class AdActivityBase extends ThemedActivity {

    @Override
    public final String getAdUnitId() {
        return null;
    }

    @Override
    public final NativeAdHolder CreateAdManager() {
        return null;
    }
}
