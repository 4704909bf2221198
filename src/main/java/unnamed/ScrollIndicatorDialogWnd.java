/*
 * Dialog helper that shows an up and a down indicator over a NestedScrollView, each visible only
 * while the view can scroll further that way. setupViews wires this once and refreshes the
 * indicators on every scroll and once after setup. A static helper records a per-dialog "don't ask
 * again" flag with a timestamp.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.lorsaza.gphone.aprofile.R;

public abstract class ScrollIndicatorDialogWnd extends DialogHelper
{
	/**
	 * null means setup has not run. It is set to true before the view checks, so setup is
	 * attempted once even if a view is missing.
	 */
	public Boolean initialized;
	public View contentView;

	public static final int DEFAULT_FLAG = 0;
	public final int mode;

	public ScrollIndicatorDialogWnd() {
		mode = 1;
	}

	public static void updateScrollIndicators(ScrollIndicatorDialogWnd dialogWnd,
													 NestedScrollView scrollView, View upIndicator, View downIndicator) {
		// canScrollVertically(-1) tests upward and 1 downward; INVISIBLE keeps the indicator's
		// layout space, so content does not shift as it toggles.
		if (upIndicator != null)
			upIndicator.setVisibility(scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
		if (downIndicator != null)
			downIndicator.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
	}

	public static void setDontAskAgain(String id, boolean dontAskAgain) {
		NamedRequest store = RemoteConfigHolder.AnalyticsInstance.instance.getStore("DontAskAgainDlgs");
		PrefixedStore.Editor prefStore = store.new Editor();
		prefStore.putBoolean(id, dontAskAgain);
		// The timestamp goes under id plus "_lct", e.g. "rate" becomes "rate_lct": current time
		// when set, 0 when cleared.
		prefStore.putLong(dontAskAgain ? System.currentTimeMillis() : 0, StringUtils.withSuffix(id, "_lct"));
		prefStore.commit(true);
	}

	@Override
	public final void setupViews() {
		super.setupViews();
		if (initialized == null) {
			initialized = true;
			if (contentView == null)
				return;

			NestedScrollView scrollView = (NestedScrollView)
					ViewFinder.findView(contentView, R.id.scrollView);
			if (scrollView == null)
				return;
			Dialog dialog = this.dialog;
			if (dialog == null)
				return;

			View upIndicator = ViewFinder.findView(contentView, R.id.scrollIndicatorUp);
			View downIndicator = ViewFinder.findView(contentView, R.id.scrollIndicatorDown);

			// Hide the up indicator when the dialog has no visible title panel.
			{
				View topPanel = dialog.findViewById(R.id.topPanel);
				// Without a visible title panel the up indicator is hidden and dropped. The
				// listeners then get null and never show it again.
				if ((topPanel == null || topPanel.getVisibility() != View.VISIBLE) && upIndicator != null) {
					upIndicator.setVisibility(View.GONE);
					upIndicator = null;
				}
			}

			// Effectively final copy for the anonymous classes below, because upIndicator may have
			// been reassigned.
			View theUpIndicator = upIndicator;
			scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					updateScrollIndicators(ScrollIndicatorDialogWnd.this,
							v, theUpIndicator, downIndicator);
				}
			});
			// Computes the initial state on a later UI pass instead of waiting for the first
			// scroll event.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					updateScrollIndicators(ScrollIndicatorDialogWnd.this,
							scrollView, theUpIndicator, downIndicator);
				}
			});
		}
	}
}
