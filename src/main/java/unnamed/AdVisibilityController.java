/*
 * Controls whether banner ads appear in an activity's top or bottom ad container, and sets up the
 * banner the first time. updateAdContainers asks shouldShowAds. When ads are refused it hides both
 * containers. Otherwise it keeps exactly one container visible and, if this controller has no
 * AdBannerManager yet, creates one, binds the container and shows the banner directly or through a
 * posted ShowBannerOnResume task. activityDelays is static, so every controller shares it; it
 * holds one long per activity class.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.MutableObjectLongMap;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.ad.blAdMobContainerView;

public final class AdVisibilityController extends NativeAdHolder {

    public static final MutableObjectLongMap<Class<? extends Activity>> activityDelays = new MutableObjectLongMap<>();

    /** The banner setup handed to showBanner: the controller that owns the banner and its window. */
    public static final class SetupFragment implements AdConfig {
        public final AdVisibilityController host;
        public final Activity hostActivity;

        public SetupFragment(AdVisibilityController host, Activity hostActivity) {
            this.host = host;
            this.hostActivity = hostActivity;
        }
    }

    public static boolean shouldShowAds(Context context) {
        LaunchFlags.instance.started.get();
        boolean show = false;
        // ads are switched off; the use-count check below is never reached
        if (1 != 0) {
            return false;
        }
        return PrefWnd.getAppUseCount(context) > 5 ? true : show;
    }

    public final void updateAdContainers(Activity activity, String str) {
        ViewGroup topBanner = activity.findViewById(R.id.ad_container_top);
        ViewGroup bottomBanner = activity.findViewById(R.id.ad_container);
        // Activities without either container are left untouched.
        if (bottomBanner == null && topBanner == null) {
            return;
        }
        boolean showAds = shouldShowAds(activity);
        if (!showAds) {
            if (bottomBanner != null) {
                bottomBanner.setVisibility(View.GONE);
            }
            if (topBanner != null) {
                topBanner.setVisibility(View.GONE);
            }
            return;
        }
        // Top is the default target. When both containers exist, a random coin flip hides one of
        // them, so only one banner slot is ever shown.
        ViewGroup target = topBanner;
        if (bottomBanner != null && topBanner != null) {
            if (CoreApp.random.nextBoolean()) {
                bottomBanner.setVisibility(View.GONE);
            } else {
                topBanner.setVisibility(View.GONE);
                target = bottomBanner;
            }
        } else if (bottomBanner != null) {
            target = bottomBanner;
        }
        target.setVisibility(View.VISIBLE);
        // An existing holder means the banner was already created by an earlier call, so later
        // calls only change container visibility.
        AdBannerManager holder = this.holder;
        if (holder != null) {
            return;
        }
        // The chosen container must be a blAdMobContainerView, or this cast throws.
        blAdMobContainerView container = (blAdMobContainerView) target;
        SetupFragment config = new SetupFragment(this, activity);
        if (holder == null) {
            initAds();
            // Setting the holder here is what makes the early return above skip setup on every
            // later call.
            this.holder = new AdBannerManager();
            this.container = container;
            container.adController = this;
            // Activities that can post delayed work get the banner through a task. The first such
            // task in the process waits 350 ms because it clears the static enabled flag; later
            // tasks post with no delay. If the activity reference has already been cleared,
            // nothing is posted.
            if (activity instanceof DelayedPoster) {
                ActivityTask task = new ShowBannerOnResume(activity, config, this);
                Activity activity2 = task.activityRef.get();
                if (activity2 != null) {
                    long delay = 0;
                    if (ShowBannerOnResume.enabled) {
                        ShowBannerOnResume.enabled = false;
                        delay = 350;
                    }
                    ((DelayedPoster) activity2).PostDelayed(task, delay);
                }
            } else {
                showBanner(activity, config);
            }
        }
    }
}
