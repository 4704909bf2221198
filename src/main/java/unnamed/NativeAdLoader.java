/*
 * Loads one Google native ad per instance and hands it to an AdLoadCallback, sending every request
 * through a static, lock-guarded queue. The constructor builds an AdLoader, wraps it with an
 * AdRequest in a pooled PendingRequest, appends it and drains the queue if nothing is loading.
 * drainQueue starts the oldest request; the SDK then calls onNativeAdLoaded or onAdFailedToLoad,
 * and each updates the shared loading state through updateLoadState, which drains the next
 * request. A loaded ad reaches the listener wrapped in NativeAdHolder, a ListItem that binds the
 * ad's assets into a NativeAdView and releases them in Destroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pools;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class NativeAdLoader extends AdListener implements NativeAd.OnNativeAdLoadedListener {
    /**
     * Outcome marker: 0 while pending, idleState (1) after a failure, 2 once a native ad has
     * arrived.
     */
    public int state = 0;
    public final int idleState = 1;
    public AdLoadCallback listener;
    public final String adUnitId;
    /**
     * Cleared after either outcome, so a null adLoader tells onAdFailedToLoad that the request has
     * already been settled.
     */
    public AdLoader adLoader;

    public NativeAdLoader(Context ctx, String adUnitId, boolean customThrottling, AdLoadCallback l){
        listener = l;
        this.adUnitId = adUnitId;
        // An empty ad unit id queues nothing and reports a failure straight away, so the listener
        // still gets a result.
        if( !TextUtils.isEmpty(adUnitId) ) {
            AdLoader.Builder builder = new AdLoader.Builder(ctx, adUnitId);
            // The same object receives both the native ad and the failure callbacks.
            builder.forNativeAd(this);
            builder.withAdListener(this);

            NativeAdOptions.Builder optsBuilder = new NativeAdOptions.Builder();
            optsBuilder.setMediaAspectRatio(2);
            optsBuilder.setReturnUrlsForImageAssets(false);
            VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
            videoBuilder.setStartMuted(true);
            optsBuilder.setVideoOptions(videoBuilder.build());
            optsBuilder.setAdChoicesPlacement(1);
            builder.withNativeAdOptions(optsBuilder.build());

            adLoader = builder.build();
            AdRequest req = new AdRequest.Builder().build();
            AdLoader loader = adLoader;
            // Appending and checking the loading flag happen under the lock the callbacks also
            // use, so a request cannot slip in between another thread clearing loading and
            // draining the queue.
            synchronized (AdRequestQueue.lock){
                // Reuses a recycled PendingRequest when the pool has one; drainQueue empties its
                // fields before releasing it back.
                AdRequestQueue.PendingRequest pr = AdRequestQueue.PendingRequest.pool.acquire();
                if( null == pr ){
                    pr = new AdRequestQueue.PendingRequest();
                }
                pr.owner = this;
                pr.loader = loader;
                pr.request = req;
                AdRequestQueue.requestQueue.addLast(pr);
                // A load that has gone 30 seconds without a callback is abandoned here so this
                // request is not stuck behind it.
                AdRequestQueue.resetIfStale();
                // While a load is in flight the request only waits; a later updateLoadState call
                // or stale reset starts it.
                if( !AdRequestQueue.loading ) {
                    AdRequestQueue.drainQueue();
                }
            }
        }else{
            failWithDefaultError();
        }
    }

    public final void failWithDefaultError(){
        // Routed through onLoadFailed so the synthetic error gets the same state change and
        // cleanup as an SDK error.
        onLoadFailed(new LoadAdError(0, "error code=0", "example_domain", null, null));
    }

    public final void onLoadFailed(LoadAdError e){
        state = idleState;
        AdLoadCallback l = listener;
        if( null != l ) {
            l.onAdFailedToLoad(e);
        }
        // Dropping the loader and listener after notifying means any later callback for this
        // request reaches no listener.
        adLoader = null;
        listener = null;
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError e) {
        // The queue is released first so the next queued request can start even though this one
        // failed.
        AdRequestQueue.updateLoadState(true, false);
        // A null loader means this request was already settled; the default error path then runs
        // onLoadFailed with no listener left to notify.
        if (null == adLoader) {
            failWithDefaultError();
        } else {
            onLoadFailed(e);
        }
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // Counts down the expected callbacks; with one pending this clears loading and starts the
        // next queued request.
        AdRequestQueue.updateLoadState(false, true);
        state = 2;
        AdLoadCallback l = listener;
        if( null != l ) {
            NativeAdHolder holder = new NativeAdHolder();
            holder.nativeAd = nativeAd;
            l.onAdLoaded(holder);
        }else{
            // No listener is left to own the ad, for example after an earlier failure, so its
            // resources are released here.
            nativeAd.destroy();
        }
        adLoader = null;
        listener = null;
    }

    // Queues ad requests so that only one load runs at a time.
    public static final class AdRequestQueue {
        /**
         * True from the moment a load is started until its callback arrives, it fails to start or
         * it goes stale.
         */
        public static boolean loading;
        /**
         * Number of ad callbacks still expected for the current load; loading ends when it reaches
         * zero.
         */
        public static int pendingCount;
        /**
         * Start time of the current load in milliseconds; 0 means untimed and disables the stale
         * check.
         */
        public static long lastLoadTime;
        /**
         * Guards the static state and the queue; the constructor, drainQueue and updateLoadState
         * all synchronize on it.
         */
        public static final Object lock = new Object();
        public static final RingBuffer<PendingRequest> requestQueue = new RingBuffer<>();

        public static void resetIfStale() {
            if( loading &&  0 != lastLoadTime && System.currentTimeMillis() >= lastLoadTime+30*1000 ){
                // No callback arrived within 30 seconds, drop the stale loading state
                loading = false;
                pendingCount = 0;
                lastLoadTime = 0;
            }
        }

        @SuppressLint("MissingPermission")
        public static void drainQueue() {
            synchronized (lock){
                lastLoadTime = 0;
                while (true) {
                    try {
                        // take the oldest request, fails with NoSuchElementException when empty
                        RingBuffer<PendingRequest> queue = requestQueue;
                        // Pops by hand: the head slot is nulled and head advances with a mask,
                        // which wraps correctly only for a power-of-two array length.
                        int head = queue.head;
                        Object[] elements = queue.elements;
                        Object first = elements[head];
                        if( null != first ) {
                            elements[head] = null;
                            queue.head = (head + 1) & (elements.length - 1);
                        }
                        // An empty head slot means the queue is empty; the exception is caught
                        // below and ends the loop.
                        if( null == first ) {
                            throw new NoSuchElementException();
                        }
                        PendingRequest next = (PendingRequest) first;
                        boolean reinvoke = false;
                        try {
                            loading = true;
                            // pendingCount takes the owner's idleState, which is 1, so a single
                            // loadAd call is made.
                            pendingCount = next.owner.idleState;
                            lastLoadTime = System.currentTimeMillis();
                            if (1 == pendingCount) {
                                next.loader.loadAd(next.request);
                            } else {
                                next.loader.loadAds(next.request, pendingCount);
                            }
                        } catch (Throwable t) {
                            next.owner.failWithDefaultError();
                            reinvoke = true;

                            loading = false;
                            pendingCount = 0;
                            lastLoadTime = 0;
                        }
                        // Fields are cleared before pooling so a recycled instance keeps no
                        // loader, request or owner alive.
                        next.owner = null;
                        next.loader = null;
                        next.request = null;
                        PendingRequest.pool.release(next);
                        // After a successful start the loop stops; the remaining requests wait for
                        // this load's callbacks.
                        if (reinvoke) {
                            continue;
                        }
                    } catch (NoSuchElementException ignore) {
                    }
                    break;
                }
            }
        }

        /**
         * fail, or neither flag, zeroes pendingCount; decrease counts one callback off. Example:
         * pendingCount 1 with decrease true gives 0, which clears loading and drains the queue.
         */
        public static void updateLoadState(boolean fail, boolean decrease){
            synchronized (lock){
                if( fail ) {
                    pendingCount = 0;
                }else if( decrease ){
                    --pendingCount;
                }else{
                    pendingCount = 0;
                }
                if( 0 >= pendingCount ) {
                    loading = false;
                }
                // Also lets a call that leaves loading set recover from a load that has gone
                // stale.
                resetIfStale();
                if( !loading ) {
                    drainQueue();
                }
            }
        }

        public static final class PendingRequest {
            /**
             * Recycles up to 10 PendingRequest objects between loads.
             */
            public static final Pools.SimplePool<PendingRequest> pool = new Pools.SimplePool<>(10);
            public AdLoader loader;
            public AdRequest request;
            public NativeAdLoader owner;
        }
    }

    /**
     * ListItem view of a loaded NativeAd: its getters read the ad's assets and return null once
     * Destroy has cleared nativeAd.
     */
    public static final class NativeAdHolder implements ListItem, View.OnClickListener {
        /**
         * Weak references keep the holder from keeping the views alive; setEnabled clears them.
         */
        public WeakReference<MediaView> mediaViewRef;
        public NativeAd nativeAd;
        /**
         * Set by populate and cleared by setEnabled; Destroy uses it to decide whether the views
         * need unbinding.
         */
        public boolean registered;
        public WeakReference<? extends NativeAdView> adViewRef;

        @Override
        public final String getName() {
            String ret =null;
            if( null != nativeAd ) {
                ret = nativeAd.getHeadline();
            }
            return ret;
        }

        @Override
        public final String getLabel() {
            String ret =null;
            if( null != nativeAd ) {
                ret = nativeAd.getBody();
            }
            if( null != ret ) {
                // Body and call-to-action text may carry HTML, so it is rendered to plain text
                // through Html.fromHtml; getKey does the same.
                ret = Html.fromHtml(ret).toString();
            }
            return ret;
        }

        @Override
        public final String getKey() {
            String ret =null;
            if( null != nativeAd ) {
                ret = nativeAd.getCallToAction();
            }
            if( null != ret ) {
                ret = Html.fromHtml(ret).toString();
            }
            return ret;
        }

        @Override
        public final String getDescription() {
            String ret =null;
            if( null != nativeAd ) {
                ret = nativeAd.getAdvertiser();
            }
            return ret;
        }

        @Override
        public final String getUrl() {
            String ret =null;
            if( null != nativeAd ) {
                ret = nativeAd.getStore();
            }
            return ret;
        }

        @Override
        public final String getDisplayText(Context c) {
            return c.getString(R.string.bl_ad_native_ad);
        }

        @Override
        public final Double getRating() {
            Double ret =null;
            if( null != nativeAd ) {
                // null means no rating.
                ret = nativeAd.getStarRating();
            }
            return ret;
        }

        @Override
        public final void populate(ViewGroup view, ArrayList subviews) {
            if (null == nativeAd ) {
                return;
            }
            // Marked registered before the early returns, so Destroy still runs setEnabled(true)
            // even when nothing was bound.
            registered = true;

            if (subviews.size() == 0) {
                // Empty native ad view
                return;
            }
            if (!(view instanceof NativeAdView)) {
                // Non-native ad view
                return;
            }
            NativeAdView adView = (NativeAdView) view;
            adViewRef = new WeakReference<>(adView);

            boolean hasImage = false;
            // Each subview is matched by id to the ad asset it should show; unknown ids are left
            // alone.
            for (View v: (ArrayList<View>) subviews){
                int id = v.getId();

                if( id == R.id.icon ){
                    adView.setIconView(v);
                }else if( id == R.id.title ){
                    adView.setHeadlineView(v);
                }else if( id == R.id.desc ){
                    adView.setBodyView(v);
                }else if( id == R.id.big ){
                    // assigned below when there is no media view
                }else if( id == R.id.action ){
                    adView.setCallToActionView(v);
                }else if( id == R.id.price ){
                    adView.setPriceView(v);
                }else if( id == R.id.rating ){
                    adView.setStarRatingView(v);
                }else if( id == R.id.sponsored ){
                    // The sponsored label is not an SDK asset; taps on it go to onClick.
                    v.setOnClickListener(this);
                }else if( id == R.id.media ){
                    if( v instanceof MediaView ) {
                        MediaView mediaView = (MediaView) v;
                        mediaViewRef = new WeakReference<>(mediaView);
                        adView.setMediaView(mediaView);
                        hasImage = true;
                    }else{
                        // A media slot that is not a MediaView cannot show the ad's media, so it
                        // is hidden.
                        v.setVisibility(View.GONE);
                    }
                }
            }

            // The big image view is registered only when no MediaView took the main media slot.
            if( !hasImage ){
                for( View v: (ArrayList<View>) subviews ){
                    if( R.id.big == v.getId() ) {
                        adView.setImageView(v);
                    }
                }
            }

            try {
                // Binding the ad after all asset views are set lets the SDK see them; a failure
                // here leaves the views unbound without crashing.
                adView.setNativeAd(nativeAd);
            } catch (Throwable ignore) {
            }
        }

        @Override
        public final void addTo(ViewGroup parent) {
            if( parent instanceof MediaView ){
                // A MediaView adds its own ImageView children; the listener makes each one adjust
                // its bounds to its image.
                parent.setOnHierarchyChangeListener(new ImageAdjustListener());
            }
        }

        @Override
        public final void bindBackground(ImageView view) {
            // Uses the first image's drawable, or null when the ad has none, so a reused view is
            // cleared rather than showing an earlier image.
            view.setVisibility(View.VISIBLE);
            List<?> images = null;
            if( null != nativeAd ) {
                images = nativeAd.getImages();
            }
            NativeAd.Image img = null;
            if( null != images && images.size() > 0 ) {
                img = (NativeAd.Image) images.get(0);
            }
            Drawable bg = null;
            if( null != img ) {
                bg = img.getDrawable();
            }
            view.setImageDrawable(bg);
        }

        @Override
        public final void bindIcon(ImageView view) {
            Drawable icon = null;
            NativeAd.Image iconImage = null;
            if( null != nativeAd ) {
                iconImage = nativeAd.getIcon();
            }
            if( null != iconImage ) {
                icon = iconImage.getDrawable();
            }
            // Falls back to the first main image when the ad has no icon drawable.
            if( null == icon ) {
                List<?> images = null;
                if( null != nativeAd ) {
                    images = nativeAd.getImages();
                }
                NativeAd.Image img = null;
                if( null != images && images.size() > 0 ) {
                    img = (NativeAd.Image) images.get(0);
                }
                if( null != img ) {
                    icon = img.getDrawable();
                }
            }
            view.setImageDrawable(icon);
        }

        @Override
        public final void setEnabled(boolean clean) {
            if( null != adViewRef ) {
                NativeAdView view = adViewRef.get();
                if ( null != view && clean ) {
                    // The media view is detached from the ad view before that view is destroyed.
                    if ( null != mediaViewRef ) {
                        view.setMediaView(null);
                    }
                    view.destroy();
                    view.removeAllViews();
                }
                adViewRef.clear();
                adViewRef = null;
            }
            if( null != mediaViewRef ) {
                MediaView view = mediaViewRef.get();
                if ( null != view && clean ) {
                    view.removeAllViews();
                }
                mediaViewRef.clear();
                mediaViewRef = null;
            }
            registered = false;
        }

        @Override
        public final boolean isSelected() {
            return true;
        }

        /**
         * True when the first image has a URI or, failing that, a drawable; false when there are
         * no images. Example: an image with a null URI but a drawable still counts.
         */
        @Override
        public final boolean isExpanded() {
            NativeAd.Image img;

            img = null;
            List<?> images = null;
            if( null != nativeAd ) {
                images = nativeAd.getImages();
            }
            if( null != images && images.size() > 0 ) {
                img = (NativeAd.Image) images.get(0);
            }
            if( null == img || null == img.getUri() ) {
                img = null;
                if( null != images && images.size() > 0 ) {
                    img = (NativeAd.Image) images.get(0);
                }
                if( null == img || null == img.getDrawable() ) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final boolean isReady() {
            // Without a usable image the ad is ready only if its media content carries video.
            if( isExpanded() ){
                return true;
            }
            VideoController controller = null;
            if( null != nativeAd && null != nativeAd.getMediaContent() ) {
                controller = nativeAd.getMediaContent().getVideoController();
            }
            boolean hasVideo = false;
            if (null != controller) {
                hasVideo = controller.hasVideoContent();
            }
            return hasVideo;
        }

        /**
         * Unbinds the views when populate had registered them, then destroys the ad; nulling
         * nativeAd makes repeated calls skip the destroy.
         */
        @Override
        public final void Destroy(){
            if( registered ){
                setEnabled(true);
            }
            if( null != nativeAd ) {
                try {
                    nativeAd.destroy();
                } catch (Throwable ignore) {
                }
                nativeAd = null;
            }
        }

        @Override
        public final void onClick(View v) {
            if( v.getId() == R.id.sponsored ){
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
                    // Activity; any failure to start, such as no matching activity, is ignored.
                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse(""));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(i);
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Installed on a MediaView by addTo; only child additions matter, removals are ignored.
         */
        public static final class ImageAdjustListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public final void onChildViewAdded(View parent, View child) {
                if( child instanceof ImageView ){
                    ImageView image = (ImageView) child;
                    if( !image.getAdjustViewBounds() ) {
                        image.setAdjustViewBounds(true);
                    }
                }
            }

            @Override
            public final void onChildViewRemoved(View parent, View child) {
            }
        }
    }
}
