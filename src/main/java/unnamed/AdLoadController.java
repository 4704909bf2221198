/*
 * Loads native ads for the ad unit id that a subclass supplies and hands the result to a weakly
 * held ViewPopulator. adTypes is a queue of ad types walked by index, and only type 5 starts a
 * load. requestLoad first tries the shared AdCache and delivers a hit on the main thread after 10
 * ms. If the cache is still loading, it polls every second through CallbackHolder's timeout
 * callback; otherwise it creates a NativeAdLoader that reports back through onAdLoaded or
 * onAdFailedToLoad. release drops any queued request and pending callbacks and sets the inherited
 * active flag, which makes every later callback a no-op.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

public abstract class AdLoadController extends WeakHandle implements AdLoadCallback {
    public final Context context;
    public NativeAdLoader loader;
    public int index;
    public CallbackHolder timeoutHandler;
    public AdCache adCache;
    /**
     * Ad types still to try, consumed in order by loadNextType; must be set before loadNextType or
     * release, both of which call its size.
     */
    public ArrayList<Integer> adTypes;
    public LoadAdError loadError;

    public AdLoadController(Context context, boolean autoPopulateOnLoad, ViewPopulator populator) {
        super(populator);
        // Throws NullPointerException on a null context before anything is stored.
        context.getClass();
        // Falls back to the application singleton when the given context has no application
        // context.
        this.context = context.getApplicationContext() == null ? BaseApp.getInstance() : context.getApplicationContext();
    }

    /**
     * With a null id, reports whether any ad is cached at all; otherwise scans cachedKeys for an
     * exact match, but answers false whenever cachedAds is null, even if keys exist. Runs under
     * the AdCache class lock.
     */
    public static boolean isCached(String id) {
        synchronized (AdCache.class) {
            if (id == null) {
                ArrayList<ListItem> ads = AdCache.cachedAds;
                return ads != null && ads.size() > 0;
            }
            if (AdCache.cachedAds == null) {
                return false;
            }
            for (String key : AdCache.cachedKeys) {
                if (id.equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        // Stores the error before the active check, so it is kept even after release.
        loadError = adError;
        loader = null;
        if (active) return;
        // Another type 5 entry gets a new load; only when the list is used up does the populator
        // receive a null item.
        if (loadNextType()) return;
        ViewPopulator populator = owner != null ? (ViewPopulator) owner.get() : null;
        if (populator != null) {
            int kind = this.kind;
            populator.Populate(kind, null, null);
        }
    }

    /**
     * Consumes entries until one is type 5 and a load started, then returns true; returns false
     * once no entry is left. adTypes must be set beforehand.
     */
    public final boolean loadNextType() {
        // For example, with adTypes [3, 5, 5] and index 0, the first call skips 3 and loads the
        // first 5, leaving index at 2; a later failure loads the last 5, and the next one returns
        // false.
        if (active) return false;
        while (index < adTypes.size()) {
            int type = adTypes.get(index++);
            if (type == 5) {
                requestLoad(type, false);
                return true;
            }
        }
        return false;
    }

    public abstract String getAdUnitId();

    @Override
    public final void onAdLoaded(ListItem item) {
        loader = null;
        if (active) return;
        ViewPopulator populator = owner != null ? (ViewPopulator) owner.get() : null;
        if (populator != null) {
            int kind = this.kind;
            populator.Populate(kind, null, item);
        }
    }

    /**
     * Creates the cache and the callback holder together, so timeoutHandler is non-null whenever
     * adCache is.
     */
    public final AdCache ensureCache() {
        if (adCache == null) {
            adCache = new AdCache(this);
            timeoutHandler = new CallbackHolder(this);
        }
        return adCache;
    }

    /**
     * With alwaysLoad true, the cache is asked only when isCached confirms the id; with false, it
     * is asked directly. Types other than 5 skip the cache and go straight to a new loader.
     */
    public final void requestLoad(int type, boolean alwaysLoad) {
        if (type == 5) {
            String adUnitId = getAdUnitId();
            AdCache cache = ensureCache();
            ListItem cached = alwaysLoad
                    ? (isCached(adUnitId) ? cache.getAd(adUnitId) : null)
                    : cache.getAd(adUnitId);
            if (cached != null) {
                CallbackHolder holder = timeoutHandler;
                holder.getClass();
                MainThreadHandler MAIN = MainThreadScheduler.MAIN;
                ValueRunnable run = holder.loadCallback;
                // Removing before posting keeps at most one pending cached delivery per
                // controller.
                MAIN.removeCallbacks(run);
                MAIN.postDelayedWithToken(run, cached, 10L);
                return;
            }
            boolean loadingNow;
            synchronized (cache) {
                loadingNow = cache.loading;
            }
            if (loadingNow) {
                CallbackHolder holder = timeoutHandler;
                long time = System.currentTimeMillis();
                holder.getClass();
                MainThreadHandler MAIN = MainThreadScheduler.MAIN;
                ValueRunnable run2 = holder.timeoutCallback;
                MAIN.removeCallbacks(run2);
                // Retries after 1000 ms with the request time and type, so the timeout callback
                // can check the cache again.
                MAIN.postDelayedWithToken(run2, new CallbackHolder.TimedRequest(time, type), 1000L);
                return;
            }
        }
        String adUnitId = getAdUnitId();
        // Only type 5 loads are flagged for the cache.
        boolean cache = type == 5;
        Context ctx = context;
        loader = new NativeAdLoader(ctx, adUnitId, cache, this);
    }

    /**
     * Must run before the controller is abandoned, because a queued request still points at its
     * loader.
     */
    public final void release() {
        if (loader != null) {
            synchronized (NativeAdLoader.AdRequestQueue.lock) {
                RingBuffer buffer = NativeAdLoader.AdRequestQueue.requestQueue;
                buffer.getClass();
                int pos = buffer.head;
                int tail = buffer.tail;
                // Walks the ring buffer from head to tail under the queue lock and removes only
                // the first request whose owner equals this loader.
                while (pos != tail) {
                    if (pos == tail) {
                        throw new NoSuchElementException();
                    }
                    Object[] elems = buffer.elements;
                    Object element = elems[pos];
                    // A changed tail or an empty slot inside the live range means the buffer was
                    // altered mid-scan.
                    if (buffer.tail != tail || element == null) {
                        throw new ConcurrentModificationException();
                    }
                    // Wraps with a mask, so the array length must be a power of two; with length
                    // 8, pos 7 moves to (7 + 1) & 7 = 0.
                    int nextIdx = elems.length - 1 & pos + 1;

                    NativeAdLoader.AdRequestQueue.PendingRequest pr = (NativeAdLoader.AdRequestQueue.PendingRequest) element;
                    if (pr.owner.equals(loader)) {
                        // drop entry
                        pr.owner = null;
                        pr.loader = null;
                        pr.request = null;
                        NativeAdLoader.AdRequestQueue.PendingRequest.pool.recycle(pr);
                        int idx = pos;
                        if (idx < 0) {
                            throw new IllegalStateException();
                        }
                        boolean removedHead = buffer.removeAt(idx);
                        if (removedHead) {
                            Object[] newElems = buffer.elements;
                            int length = newElems.length;
                        }
                        break;
                    }
                    pos = nextIdx;
                }
            }
            loader = null;
        }
        if (timeoutHandler != null) {
            MainThreadHandler handler = MainThreadScheduler.MAIN;
            handler.removeCallbacks(timeoutHandler.loadCallback);
            handler.removeCallbacks(timeoutHandler.timeoutCallback);
            // Clearing the weak reference makes any callback already running or posted find no
            // controller.
            timeoutHandler.owner.clear();
        }
        // Moving index to the end makes loadNextType find nothing more to load.
        index = adTypes.size();
        if (owner != null) {
            owner.clear();
            owner = null;
        }
        active = true;
    }

    /**
     * Runnables posted to the main handler reach the controller only through a weak reference, so
     * a pending post does not keep it alive.
     */
    public static final class CallbackHolder {
        public final WeakReference<AdLoadController> owner;
        public final ValueRunnable loadCallback;
        public final ValueRunnable timeoutCallback;

        public CallbackHolder(AdLoadController outer) {
            this.owner = new WeakReference<>(outer);
            this.loadCallback = new ValueRunnable() {
                @Override
                public void accept(Object o) {
                    ListItem ad = (ListItem) o;
                    AdLoadController outer = owner.get();
                    if (outer == null || ad == null) return;
                    outer.onAdLoaded(ad);
                }
            };
            this.timeoutCallback = new ValueRunnable() {
                @Override
                public void accept(Object o) {
                    TimedRequest pending = (TimedRequest) o;
                    AdLoadController outer = owner.get();
                    if (outer == null || pending == null) return;
                    int reqType = pending.type;
                    if (reqType == 5) {
                        AdCache cache = outer.ensureCache();
                        String adUnitId = outer.getAdUnitId();
                        boolean inCache = AdLoadController.isCached(adUnitId);
                        if (inCache) {
                            outer.requestLoad(reqType, true);
                            return;
                        }
                        boolean isLoading;
                        synchronized (cache) {
                            isLoading = cache.loading;
                        }
                        if (isLoading) {
                            long ts = pending.startTime;
                            MainThreadHandler handler = MainThreadScheduler.MAIN;
                            ValueRunnable timeout = CallbackHolder.this.timeoutCallback;
                            handler.removeCallbacks(timeout);
                            // Carries the first request's start time forward instead of taking the
                            // current time.
                            handler.postDelayedWithToken(timeout, new TimedRequest(ts, reqType), 1000L);
                            return;
                        }
                        outer.requestLoad(reqType, true);
                    }
                }
            };
        }

        public static final class TimedRequest {
            public final int type;
            public final long startTime;

            /**
             * The parameters come as time, then type, the reverse of the field order.
             */
            public TimedRequest(long ts, int type) {
                this.type = type;
                this.startTime = ts;
            }
        }
    }
}
