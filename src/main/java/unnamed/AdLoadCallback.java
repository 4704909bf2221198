package unnamed;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the outcome of a banner ad load.
 */
public interface AdLoadCallback {
    /**
     * Called when the ad was loaded successfully.
     */
    void onAdLoaded(ListItem bannerWrapper);

    /**
     * Called when the ad failed to load.
     */
    void onAdFailedToLoad(LoadAdError adError);
}
