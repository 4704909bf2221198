package unnamed;

/**
 * An ad-queue entry for a custom banner view: AdBannerManager adds customAd to the container at
 * width (-1 fills the parent) and height, and lets it load its own ad.
 */
public final class BannerSlot extends PrefBase {
	public final AdController customAd;
	public final int width;
	public final int height;

	public BannerSlot(AdController customAd, int width, int height) {
		super("", false);
		this.customAd = customAd;
		this.width = width;
		this.height = height;
	}
}
