/*
 * Gives back the R.id.list view of the wrapped window on each getValue call; EditCellTowerListWnd
 * wraps it in listViewLazy for getListView.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.Supplier;
import unnamed.Lambda;

final class ListViewProvider extends Lambda implements Supplier {
    public final blBaseGgFrgWnd wnd;

    public ListViewProvider(blBaseGgFrgWnd wnd) {
        super(0);
        this.wnd = wnd;
    }

    @Override
    public Object getValue() {
        return wnd.requireView(R.id.list);
    }
}
