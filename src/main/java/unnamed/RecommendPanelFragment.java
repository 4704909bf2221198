/*
 * Panel fragment showing a recommendation title, a large clickable image and up to two house ad
 * cards. onCreate2 reads the source and app labels from the arguments and creates the
 * HouseAdManager that onCreateView then picks ads from. Those labels go with every ad card and
 * with the big-image click.
 */
package unnamed;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.gphone.aprofile.R;

public class RecommendPanelFragment extends BaseResultFragment implements View.OnClickListener {
	public View rootView;
	public HouseAdManager adRotator;
	public String source;
	public String appName;
	public TextView titleView;
	public ImageView bigImage;

	@Override
	public final void onCreate2(final Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		// The defaults remain only when there are no arguments; otherwise both fields take
		// whatever getString returns.
		source = "unknown_source";
		appName = "unknown_app";
		final BaseBundle args = getArguments();
		if (args != null) {
			source = args.getString("src");
			appName = args.getString("app");
		}
		adRotator = new HouseAdManager(getActivity());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.had_list_items_panel, container,
				false);
		titleView = ViewFinder.findView(rootView, R.id.panel_title);
		bigImage = ViewFinder.findView(rootView, R.id.big);
		titleView.setText(R.string.bl_recommend_you);

		// Zero means unset: an image resource in "bgi" wins over a color in "bgc", and with
		// neither the view keeps its layout styling.
		int bgResId = 0;
		int bgColorId = 0;
		final Bundle arguments = getArguments();
		if (arguments != null) {
			bgResId = arguments.getInt("bgi");
			bgColorId = arguments.getInt("bgc");
		}
		if (bgResId != 0) {
			bigImage.setImageResource(bgResId);
		} else if (bgColorId != 0) {
			bigImage.setBackgroundColor(bgColorId);
		}
		bigImage.setOnClickListener(this);
		getActivity();

		final View ad1Card = ViewFinder.findView(rootView, R.id.ad_card1);
		final HouseAdManager.AdHandle ad1 = adRotator.pickAd();
		new NativeAdViewHolder(ad1Card, source, appName).bind(ad1, adRotator);
		final View ad2Card = ViewFinder.findView(rootView, R.id.ad_card2);
		HouseAdManager.AdHandle ad2 = adRotator.pickAd();
		int retryCount = 0;
		// try a few times to get a different ad for the second card
		while ((ad2.equals(ad1)) && (retryCount < 5)) {
			retryCount++;
			ad2 = adRotator.pickAd();
		}
		if (ad2.equals(ad1)) {
			ad2Card.setVisibility(View.GONE);
		} else {
			new NativeAdViewHolder(ad2Card, source, appName).bind(ad2,
					adRotator);
		}
		return rootView;
	}

	@Override
	public final void onClick(final View v) {
		if (v.getId() == R.id.big) {
			// Reports the click as "big_image"; in this class only bigImage registers this
			// listener.
			HouseAdManager.openAdLink(getActivity(), source, appName, "big_image", null);
		}
	}
}
