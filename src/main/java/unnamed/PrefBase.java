package unnamed;

/**
 * An ad-queue entry: the ad unit id to load and whether the banner is adaptive (read by
 * AdBannerManager).
 */
public abstract class PrefBase {
    public final String adId;
    public final boolean adaptive;

    public PrefBase(String adId, boolean adaptive) {
        this.adId = adId;
        this.adaptive = adaptive;
    }
}
