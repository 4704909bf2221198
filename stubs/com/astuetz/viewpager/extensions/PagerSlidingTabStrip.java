// Stand-in for the PagerSlidingTabStrip of com.astuetz.viewpager.extensions (the served 1.0.1 has no public pager and needs the old support ViewPager): a row of page-title tabs for an androidx ViewPager.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import unnamed.TabClickListener;

/**
 * One tab per page, titled by the adapter; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public ViewPager pager;
    private final LinearLayout tabs;

    public PagerSlidingTabStrip(final Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        tabs.removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        final int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0, n = adapter == null ? 0 : adapter.getCount(); i < n; i++) {
            final TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
