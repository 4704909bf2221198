/*
 * Click handler that opens the more-apps page in the given activity, but only when the host has no
 * ad banner manager or that manager's adNetwork is 0.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

final public class PrefClickListener implements View.OnClickListener {
	public final AdVisibilityController.SetupFragment outer;
	public final Activity activity;

	public PrefClickListener(AdVisibilityController.SetupFragment outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AdBannerManager manager = outer.host.holder;

		if (manager == null || manager.adNetwork == 0) {
			UrlOpener.openMoreApps(activity);
		}
	}
}
