/*
 * Page-change listener for the main window's pager. It ignores scroll events and invalidates the
 * options menu on each page selection, so the menu is rebuilt for the new page.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.ap.main.MainWnd;

public final class PageChangeForwarder implements ViewPager.OnPageChangeListener {
    public final MainWnd topWnd;

    public PageChangeForwarder(MainWnd topWnd) {
        this.topWnd = topWnd;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int index) {
        int state = MainWnd.sState;
        this.topWnd.supportInvalidateOptionsMenu();
    }
}
