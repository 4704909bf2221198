package com.lorsaza.gphone.ap.wnd;

import android.view.View;

import androidx.fragment.app.Fragment;

import unnamed.ViewBinder;

// forwards the click to the current page fragment
public final class TopWndClickListener implements View.OnClickListener {
    public final TopWnd topWnd;

    public TopWndClickListener(TopWnd topWnd) {
        this.topWnd = topWnd;
    }

    @Override
    public final void onClick(View v) {
        // Clicks on views that are not visible are ignored.
        if (v.getVisibility() == View.VISIBLE) {
            // Null when no page fragment is current. A non-null fragment must implement
            // ViewBinder, or the cast throws.
            final Fragment fragment = topWnd.pagerAdapter.currentFragment;
            if (fragment != null) {
                ((ViewBinder) fragment).onClick(v);
            }
        }
    }
}
