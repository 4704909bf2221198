/*
 * Handles the popup menu of one row in the place list. Edit opens the place picker for that place
 * with its row index. Delete shows a confirmation dialog that carries the place and reports back
 * to the list fragment. The fragment, place and position are fixed when the menu is built.
 */
package unnamed;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd;
import com.lorsaza.gphone.aprofile.R;

public final class PlaceMenuListener implements PopupMenu.OnMenuItemClickListener{
        public final LocationCondFragment fragment;
        public final Place place;
        public final int position;

        public PlaceMenuListener(LocationCondFragment fragment, Place place, int position) {
            this.fragment = fragment;
            this.place = place;
            this.position = position;
        }

        /**
         * Returns false for every item, including ids that match neither branch; those are
         * ignored.
         */
        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            Place place = this.place;
            LocationCondFragment fragment = this.fragment;
            if (id != R.id.menu_edit) {
                if (id == R.id.menu_delete) {
                    final String argPlace = LocationCondFragment.DeletePlaceDialogFragment.ARG_PLACE;
                    FragmentManager fm = fragment.getParentFragmentManager();
                    String tag = LocationCondFragment.DeletePlaceDialogFragment.TAG;
                    // Show the delete confirmation only once and only while the window is usable
                    if (fm.findFragmentByTag(tag) == null && !WindowUtils.IsWndInvalid(fragment.getActivity())) {
                        // The place goes into the dialog arguments, and the fragment is set as the
                        // target so the dialog can call back into the list that owns the place.
                        LocationCondFragment.DeletePlaceDialogFragment dialog = new LocationCondFragment.DeletePlaceDialogFragment();
                        Bundle args = new Bundle();
                        args.putParcelable(LocationCondFragment.DeletePlaceDialogFragment.ARG_PLACE, place);
                        dialog.setArguments(args);
                        dialog.setTargetFragment(fragment, 0);
                        DialogHelper.DialogShower.show(fragment.getActivity(), dialog, fm, tag);
                    }
                }
            } else {
                int i = LocationCondFragment.ZERO;
                fragment.getClass();
                // The row index is passed as text, so the picker's result can be matched to the
                // row; 101 is the request code and false is the flag, as given.
                String resource = Integer.toString(position);
                PlacePickerWnd.start(fragment, place, resource, false, 101);
            }
            return false;
        }
    }
