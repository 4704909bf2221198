/*
 * Handles the popup menu for a long-pressed place row in PlaceManagerWnd, holding that row's place
 * and id. Add returns the place as the window's result, edit reopens it in the picker with the id
 * as a decimal string, and delete opens the confirmation dialog, whose arguments carry the place
 * and its id.
 */
package com.lorsaza.gphone.ap.loc.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.aprofile.R;

import unnamed.DialogHelper;
import unnamed.WindowUtils;

public final class PlaceMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final PlaceManagerWnd wnd;
    public final Place place;
    public final long placeId;

    public PlaceMenuListener(PlaceManagerWnd wnd, Place place, long placeId) {
        this.wnd = wnd;
        this.place = place;
        this.placeId = placeId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int mid = item.getItemId();
        if (mid == R.id.menu_add) {
            wnd.returnPlace(place);
        } else if (mid == R.id.menu_edit) {
            final String addressId = Long.toString(placeId);
            wnd.editPlace(place, addressId);
        } else if (mid == R.id.menu_delete) {
            final FragmentManager fm = wnd.getSupportFragmentManager();
            final String tag = PlaceManagerWnd.PlaceDeleteDialog.TAG;
            // A dialog already shown under this tag, or an invalid window, prevents a second
            // delete dialog from opening.
            if (fm.findFragmentByTag(tag) == null && !WindowUtils.IsWndInvalid(wnd)) {
                final PlaceManagerWnd.PlaceDeleteDialog dlg = new PlaceManagerWnd.PlaceDeleteDialog();
                final Bundle args = new Bundle();
                args.putParcelable(PlaceManagerWnd.PlaceDeleteDialog.ARG_PLACE, place);
                args.putLong(PlaceManagerWnd.PlaceDeleteDialog.ARG_PLACE_ID, placeId);
                dlg.setArguments(args);
                DialogHelper.DialogShower.show(wnd, dlg, fm, tag);
            }
        }
        // Returns false for every item, handled or not.
        return false;
    }
}
