package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * A banner view that loads its own ad (the native banner) in place of an AdMob AdView; the
 * banner manager drives it through these calls and hears the result on the listener.
 */
public interface AdController {
	void LoadAd(Context context, String adId, int width, int height, AdListener listener);

	void Pause();

	void Resume();

	void Destroy();
}
