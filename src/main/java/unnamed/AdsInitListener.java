package unnamed;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/*
	An initialization listener for Google Ads MobileSdk.
*/
public final class AdsInitListener implements OnInitializationCompleteListener
{
	/**
	 * Nothing depends on the initialization status. The method only satisfies the listener
	 * interface.
	 */
	@Override
	public void onInitializationComplete(InitializationStatus initializationStatus)
	{
		// do nothing.
	}

}
