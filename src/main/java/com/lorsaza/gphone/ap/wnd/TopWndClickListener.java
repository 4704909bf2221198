/*
 * Forwards clicks on a visible view to the pager's primary fragment through its attach method.
 * Clicks on invisible or gone views, and clicks with no primary fragment, are ignored.
 */
package com.lorsaza.gphone.ap.wnd;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.main.MainWnd;

import unnamed.ViewBinder;

// forwards the click to the current page fragment
public final class TopWndClickListener implements View.OnClickListener {
    public final MainWnd topWnd;

    public TopWndClickListener(MainWnd topWnd) {
        this.topWnd = topWnd;
    }

    @Override
    public final void onClick(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            final Fragment fragment = topWnd.pagerAdapter.primaryFragment;
            // The primary fragment must implement ViewBinder, or this cast throws
            // ClassCastException.
            if (fragment != null) {
                ((ViewBinder) fragment).attach(v);
            }
        }
    }
}
