/*
 * Shows one native ad inside a fragment's container. onResume2 puts a progress view in the
 * container and starts a NativeAdLoader with this fragment as its ViewPopulator. Populate, the
 * callback handed to the loader, binds real items through bindAd and falls back to a lazily
 * created placeholder for null. bindAd inflates the ad layout, fills the ViewHolder2 and registers
 * the views with the ad. releaseAd undoes all of this on pause and when the view is destroyed. A
 * saved "stsa" flag suppresses loading and binding of real ads after a state restore.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorsaza.gphone.ap.wnd.TopWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.NativeAds.NativeAdIconView;

import java.util.ArrayList;
import java.util.Locale;

public abstract class NativeAdFragment extends DelayedVisibilityFragment implements ViewPopulator {
    /**
     * Created in onResume2 and cleared by releaseAd. bindAd writes into it, so it must be set
     * before bindAd reaches the layout.
     */
    public ViewHolder2 holder;
    /**
     * The ad currently shown; it is disabled when replaced and destroyed by releaseAd.
     */
    public ListItem ad;
    /**
     * Built once by createAdListener and reused for every null item.
     */
    public MoreAppsButton placeholderAd;
    public NativeAdLoader adLoader;
    public View progressView;
    public int backgroundColor;
    public boolean compact;
    /**
     * Read from the "stsa" key of the saved state. When true, onResume2 starts no loader and
     * Populate ignores real items.
     */
    public boolean stateRestored;

    @Override
    public final void Populate(int pos, View itemView, ListItem item) {
        if (item == null) {
            // A null item gets the placeholder instead. If createAdListener returns null, nothing
            // is bound.
            if (placeholderAd == null) {
                placeholderAd = createAdListener();
            }
            MoreAppsButton moreApps = placeholderAd;
            if (moreApps != null) {
                bindAd(moreApps);
            }
        } else if (!stateRestored) {
            // A real item is bound first, then loadAds is called.
            bindAd(item);
            loadAds();
        }
    }

    public abstract TopWnd.Ads.MoreAppsItem createAdListener();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ad_native_pager_container, container, false);
        // Only the progress view is looked up here. The container gets its children later, in
        // onResume2 and bindAd.
        progressView = ViewFinder.find(view, R.id.progress);
        return view;
    }

    @Override
    public final void onPause2() {
        // Pausing releases the loader and the ad, so a later resume builds a new loader; stopping
        // only marks the fragment paused.
        releaseAd();
        paused = true;
    }

    @Override
    public final void onStop2() {
        paused = true;
    }

    @Override
    public final void onResume2() {
        super.onResume2();
        // After a state restore, no loader is started.
        if (stateRestored) {
            return;
        }
        if (visibility.visible) {
            final Context context = getContext();
            // The loader exists only between a visible resume and releaseAd, so a second resume
            // without a release keeps the current loader and its views.
            if (adLoader == null) {
                ViewGroup rootView = (ViewGroup) contentView;
                if (rootView != null) {
                    rootView.removeAllViews();
                    rootView.addView(progressView);
                }
                holder = new ViewHolder2();
                // The type list always ends up holding the single value 5. It is passed to the
                // loader with an empty placement id.
                ArrayList<Integer> adTypes = new ArrayList<>();
                // Ad type requested from the loader
                if (!adTypes.contains(5)) {
                    adTypes.add(5);
                }
                adLoader = new NativeAdLoader(context, "", adTypes, this);
            }
        }
    }

    public abstract void loadAds();

    @Override
    public final void onDestroyView() {
        releaseAd();
        super.onDestroyView();
    }

    public final void releaseAd() {
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        // The ad is enabled, then disabled, before Destroy. The field is then cleared, so a second
        // call skips it.
        if (ad != null) {
            ad.setEnabled(true);
            ad.setEnabled(false);
            ad.Destroy();
            ad = null;
        }
        holder = null;
        final ViewGroup rootView = (ViewGroup) contentView;
        if (rootView != null) {
            // Removing children also drops the progress view and any bound ad layout from the
            // container.
            rootView.removeAllViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under "stsa", the key onCreate2 reads back.
        outState.putBoolean("stsa", stateRestored);
    }

    public final void bindAd(ListItem item) {
        final ViewGroup rootView = (ViewGroup) contentView;
        // Without a content view the item is not taken, so ad keeps its previous value.
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();

        // Only one item is disabled: the previous ad if there was one, otherwise the incoming
        // item.
        if (ad != null) {
            ad.setEnabled(false);
        } else {
            item.setEnabled(false);
        }

        // ad is replaced before the layout is checked. If the ad_panel container is missing, the
        // new item is kept but no views are filled.
        ad = item;
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ad_native_pager_unified, rootView, true);

        final ViewGroup container = (ViewGroup) ViewFinder.find(rootView, R.id.ad_panel);
        if (container != null) {
            inflater.inflate(R.layout.ad_native_pager, container, true);
        } else {
            return;
        }

        holder.panel = container;
        ViewFinder.find(container, R.id.ad_panel_inner);
        holder.icon = (ImageView) ViewFinder.find(container, R.id.icon);
        holder.title = (TextView) ViewFinder.find(container, R.id.title);
        holder.action = (TextView) ViewFinder.find(container, R.id.action);
        holder.choice = (TextView) ViewFinder.find(container, R.id.choice);
        holder.choiceIcon = (ImageView) ViewFinder.find(container, R.id.choice_icon);
        holder.sponsored = (TextView) ViewFinder.find(container, R.id.sponsored);
        holder.actionPanel = ViewFinder.find(container, R.id.action_panel);
        holder.desc = (TextView) ViewFinder.find(container, R.id.desc);
        holder.price = (TextView) ViewFinder.find(container, R.id.price);
        holder.store = (TextView) ViewFinder.find(container, R.id.store);
        holder.bigImage = (ImageView) ViewFinder.find(container, R.id.big);
        holder.rating = (RatingBar) ViewFinder.find(container, R.id.rating);
        holder.media = (ViewGroup) ViewFinder.find(container, R.id.media);
        // This is the same R.id.icon view held as holder.icon. It receives the root view and the
        // theme values from onCreate2, then refreshes.
        final NativeAdIconView iconView = (NativeAdIconView) ViewFinder.find(container, R.id.icon);
        iconView.parentView = rootView;
        iconView.backgroundColor = backgroundColor;
        iconView.compact = compact;
        iconView.refresh();

        holder.panel.setVisibility(View.VISIBLE);
        // The choice label and icon are always hidden and are never passed to registerViews.
        holder.choice.setVisibility(View.GONE);
        holder.choiceIcon.setVisibility(View.GONE);
        final TextView sponsored = holder.sponsored;
        if (sponsored != null) {
            final String label = ad.getSponsoredLabel(sponsored.getContext());
            if (TextUtils.isEmpty(label)) {
                sponsored.setVisibility(View.GONE);
            } else {
                sponsored.setText(label);
                sponsored.setVisibility(View.VISIBLE);
            }
        }
        if (holder.bigImage != null) {
            // Without an image the view becomes INVISIBLE rather than GONE, so it keeps its space
            // in the layout.
            if (ad.hasImage()) {
                holder.bigImage.setVisibility(View.VISIBLE);
                holder.bigImage.setAlpha(1.0f);
                ad.loadImage(holder.bigImage);
            } else {
                holder.bigImage.setVisibility(View.INVISIBLE);
                holder.bigImage.setImageDrawable(null);
            }
        }
        final boolean hasMedia = ad.hasMedia();
        if (holder.media != null) {
            holder.media.removeAllViews();
            if (hasMedia) {
                holder.media.setVisibility(View.VISIBLE);
                ad.attachMedia(holder.media);
                // Dim the big image behind the media view
                if (holder.bigImage != null && holder.bigImage.getVisibility() == View.VISIBLE) {
                    holder.bigImage.setAlpha(0.2f);
                }
            } else {
                holder.media.setVisibility(View.GONE);
            }
        }
        final String callToAction = ad.getCallToAction();
        // An empty call to action hides both the action and its panel. Otherwise the text is
        // upper-cased in the default locale, e.g. "Install" becomes "INSTALL".
        if (TextUtils.isEmpty(callToAction)) {
            if (holder.actionPanel != null) {
                holder.actionPanel.setVisibility(View.GONE);
            }
            holder.action.setVisibility(View.GONE);
        } else {
            if (holder.actionPanel != null) {
                holder.actionPanel.setVisibility(View.VISIBLE);
            }
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(callToAction.toUpperCase(Locale.getDefault()));
        }
        ad.loadIcon(holder.icon);
        holder.title.setText(ad.getTitle());
        if (holder.desc != null) {
            holder.desc.setText(ad.getDescription(), TextView.BufferType.SPANNABLE);
        }
        if (holder.price != null) {
            holder.price.setText(ad.getPrice());
        }
        if (holder.store != null) {
            holder.store.setText(ad.getStore());
        }
        if (holder.rating != null) {
            final Double rating = ad.getRating();
            // A null rating hides the bar instead of showing zero stars.
            if (rating != null) {
                holder.rating.setVisibility(View.VISIBLE);
                holder.rating.setRating(rating.floatValue());
            } else {
                holder.rating.setVisibility(View.GONE);
            }
        }

        final ArrayList<View> clickableViews = new ArrayList<>();
        // Each view is made non-clickable itself and then added to the list passed to
        // registerViews with the panel.
        holder.panel.setClickable(false);
        holder.icon.setClickable(false);
        holder.title.setClickable(false);
        holder.action.setClickable(false);
        holder.choice.setClickable(false);
        holder.choiceIcon.setClickable(false);
        holder.sponsored.setClickable(false);
        clickableViews.add(holder.icon);
        clickableViews.add(holder.title);
        clickableViews.add(holder.action);
        if (holder.desc != null) {
            clickableViews.add(holder.desc);
        }
        // Media takes the place of the big image in the list; the image is registered only when no
        // visible media is shown.
        if (hasMedia && holder.media != null && holder.media.getVisibility() == View.VISIBLE) {
            holder.media.setClickable(false);
            clickableViews.add(holder.media);
        } else if (holder.bigImage != null && holder.bigImage.getVisibility() == View.VISIBLE) {
            holder.bigImage.setClickable(false);
            clickableViews.add(holder.bigImage);
        }
        holder.choice.setClickable(false);
        holder.choiceIcon.setClickable(false);
        clickableViews.add(holder.sponsored);
        if (holder.price != null) {
            clickableViews.add(holder.price);
        }
        if (holder.store != null) {
            clickableViews.add(holder.store);
        }
        if (holder.rating != null) {
            clickableViews.add(holder.rating);
        }
        ad.registerViews(holder.panel, clickableViews);
    }

    public static final class NativeAdLoader extends AdLoadController {
        public final String placementId;

        public NativeAdLoader(Context context, String placementId, ArrayList<Integer> types, ViewPopulator viewPopulator) {
            super(context, false, viewPopulator);
            this.placementId = placementId;

            // When the controller is disabled, no types are set and nothing is loaded. Otherwise
            // loading starts at the first type.
            if (!disabled) {
                this.adTypes = types;
                index = 0;
                loadNextType();
            }
        }

        @Override
        public final String getAdUnitId() {
            return placementId;
        }
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        final Context context = getContext();
        // compact and backgroundColor are read from the theme here and later passed to the icon
        // view in bindAd.
        compact = ThemeAttrs2.isCompact(context);
        backgroundColor = ThemeAttrs2.resolveColor(context, R.attr.blWindowBackgroundColor, 0);
        if (savedInstanceState != null) {
            stateRestored = savedInstanceState.getBoolean("stsa", false);
        }
    }
}
