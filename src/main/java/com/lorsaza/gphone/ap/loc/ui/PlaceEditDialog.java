/*
 * Dialog fragment that edits the name and radius of the Place passed in the "place" argument. It
 * shows the stored accuracy in meters when the distance unit setting is 0, otherwise in feet. On
 * OK it writes the name and the converted, rounded radius back into that same Place and passes it
 * to the host activity's onPlaceEdited. The host activity must implement PlaceEditedListener,
 * since it is cast to it.
 */
package com.lorsaza.gphone.ap.loc.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseDialogFragment3;
import unnamed.DialogHostFragment;
import unnamed.ViewFinder;
import unnamed.ViewHelper;

public class PlaceEditDialog extends BaseDialogFragment3 {
	public static final int DEFAULT_MODE = 0;
	public Place place;
	public TextView radiusView;
	public TextView nameView;

	public interface PlaceEditedListener {
		void onPlaceEdited(Place place);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = requireActivity();
		place = BundleCompat.getParcelable(requireArguments(), "place", Place.class);
		// Without a place argument only a plain message dialog is built, and the edit views stay
		// null.
		if (null == place) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("place is null");
			builder.setPositiveButton(android.R.string.ok, null);
			return builder.create();
		}

		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.edit_place_dlg, null, false);
		nameView = ViewFinder.findView(layout, R.id.name);
		nameView.setText(place.name);
		ViewHelper.showKeyboardWhenAttached(nameView, activity);
		radiusView = ViewFinder.findView(layout, R.id.radius);
		final TextView unitView = ViewFinder.findView(layout, R.id.unit);
		if (PrefWnd.getDistanceUnit(activity) == 0) {
			radiusView.setText(Integer.toString(place.accuracy));
			unitView.setText(R.string.unit_m);
		} else {
			// Feet are meters times 3.28084, e.g. an accuracy of 100 shows as about 328.08.
			radiusView.setText(Float.toString(place.accuracy * 3.28084F));
			unitView.setText(R.string.unit_ft);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int btn) {
				final FragmentActivity activity = requireActivity();
				// The name is stored even when the radius text below fails to parse.
				place.setName(nameView.getText().toString());
				final String radiusStr = radiusView.getText().toString().trim();
				float radius;
				// A non-numeric radius skips the accuracy update and the notice, so the old
				// accuracy stays, but the listener is still called.
				try {
					radius = Float.parseFloat(radiusStr);
					// the radius is entered in feet when that unit is selected
					if (PrefWnd.getDistanceUnit(activity) == 1) {
						// Converts back to meters when the unit setting is 1, e.g. 500 ft becomes
						// about 152.4, and adding 0.5 before the int cast rounds it to 152.
						radius /= 3.28084F;
					}
					int accuracy = (int) (radius + 0.5F);

					place.setAccuracy(accuracy);

					// The accuracy is already stored when this notice appears, and onPlaceEdited
					// still runs afterwards.
					if (accuracy < 100) {
						DialogHostFragment.show(activity, null, activity.getString(R.string.radius_too_big));
					}
				} catch (NumberFormatException ignored) {
				}
				((PlaceEditedListener) activity).onPlaceEdited(place);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		final Dialog dialog = builder.create();
		final Window window = dialog.getWindow();
		if (null != window) {
			// Keeps the soft keyboard visible for the dialog, together with
			// showKeyboardWhenAttached on the name field.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}
}
