/*
 * Click listener that holds one fixed tab index and, when clicked, switches the tab strip's pager
 * to that page.
 */
package unnamed;

import android.view.View;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

public final class TabClickListener implements View.OnClickListener {
	public final PagerSlidingTabStrip tabStrip;
	public final int index;

	public TabClickListener(PagerSlidingTabStrip tabStrip, int index) {
		this.tabStrip = tabStrip;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		// Selects page index via setCurrentItem on the strip's pager.
		tabStrip.pager.setCurrentItem(index);
	}
}
