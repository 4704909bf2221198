/*
 * Loads the next ad type through an EmptyTitleWidget loader, but only when ads may be shown for
 * the activity and the cache check passes.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityPromptHook extends ActivityTask {
	public ActivityPromptHook(final Activity activity) {
		super(activity);
	}

	@Override
	public final void runOnActivity(final Activity activity) {
		if (AdVisibilityController.shouldShowAds(activity)) {
			boolean ad2Ok;
			final String prompt = "";

			ad2Ok = !AdLoadController.isCached(prompt);
			if (ad2Ok) {
				final AdLoadController adBuilder = new EmptyTitleWidget(activity,
						true, null);
				final List<Integer> since = new ArrayList<Integer>();
				// The list holds exactly the value 5, so the loop below always sets doAd2.
				if (!since.contains(5)) {
					since.add(5);
				}

				boolean doAd2 = false;
				for (final int interval : since) {
					doAd2 = interval == 5;
					if (doAd2) {
						break;
					}
				}
				if (doAd2) {
					adBuilder.ensureCache().loadNextType();
				}
			}
		}
	}
}
