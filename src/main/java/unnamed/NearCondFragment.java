/*
 * Edits a NearBtCondition through four radios and two device-list buttons. Each radio stands for
 * one pair of the condition's available and anyDevice flags; updateRadios shows a pair and
 * onCheckedChanged stores one. The device buttons select the matching "specified" radio and open
 * EditBtDeviceListWnd, whose result comes back through onActivityResult and is shown on both
 * buttons. onActivityCreated takes the condition from the hosting ConfigConditionWnd, so it needs
 * the views that onCreateView found.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditBtDeviceListWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public final class NearCondFragment extends BaseCondFrg implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public NearBtCondition cond;
	/**
	 * Set while updateRadios checks buttons, so those programmatic changes are not fed back into
	 * onCheckedChanged.
	 */
	public boolean suppressCallbacks;
	public static final int KIND_NONE = 0;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (suppressCallbacks)
			return;
		if (!isChecked)
			return;
		final int id = buttonView.getId();
		// Mapping: availAny is (true, true), availSpecified (true, false), notAvail (false, true),
		// notAvailSpecified (false, false); unchecking events were already ignored above.
		boolean available = (id == availAny.getId()
				|| id == availSpecified.getId());
		boolean anyDevice = (id == availAny.getId() || id == notAvail.getId());
		cond.available = available;
		cond.anyDevice = anyDevice;
		// Called again so the other three radios are cleared, since the four span two groups.
		updateRadios(available, anyDevice);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.config_comm_near_cond_frg, container, false);
		availAny = ViewFinder.findView(v, R.id.avail_any);
		availSpecified = ViewFinder.findView(v, R.id.avail_specified);
		availDevices = ViewFinder.findView(v, R.id.avail_devices);
		notAvail = ViewFinder.findView(v, R.id.not_avail);
		notAvailSpecified = ViewFinder.findView(v, R.id.not_avail_specified);
		notAvailDevices = ViewFinder.findView(v, R.id.not_avail_devices);

		availAny.setOnCheckedChangeListener(this);
		availSpecified.setOnCheckedChangeListener(this);
		notAvail.setOnCheckedChangeListener(this);
		notAvailSpecified.setOnCheckedChangeListener(this);
		availDevices.setOnClickListener(this);
		notAvailDevices.setOnClickListener(this);

		return v;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 is handled here; all other results go to the superclass.
		if (requestCode == 100) {
			ArrayList<String> newList = null;
			if (data != null)
				newList = data
						.getStringArrayListExtra(EditBtDeviceListWnd.deviceNamesExtra);
			// an empty selection is stored as no devices
			if (newList != null && newList.size() != 0)
				cond.devices = new ArrayList<>(newList);
			else
				cond.devices = null;
			// Both buttons always show the same device text, whichever group is selected.
			String text = cond.getDevicesText();
			availDevices.setText(text);
			notAvailDevices.setText(text);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public final void updateRadios(boolean available, boolean anyDevice) {
		// Exactly one of the four radios ends up checked for any flag pair.
		suppressCallbacks = true;

		if (available) {
			if (anyDevice) {
				availAny.setChecked(true);
				availSpecified.setChecked(false);
			} else {
				availAny.setChecked(false);
				availSpecified.setChecked(true);
			}
			notAvail.setChecked(false);
			notAvailSpecified.setChecked(false);
		} else {
			availAny.setChecked(false);
			availSpecified.setChecked(false);
			if (anyDevice) {
				notAvail.setChecked(true);
				notAvailSpecified.setChecked(false);
			} else {
				notAvail.setChecked(false);
				notAvailSpecified.setChecked(true);
			}
		}

		suppressCallbacks = false;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The condition is the activity's own object, so every change here edits it in place.
		cond = (NearBtCondition) ((ConfigConditionWnd) getActivity()).condition;
		final String text = cond.getDevicesText();
		availDevices.setText(text);
		notAvailDevices.setText(text);
		updateRadios(cond.available, cond.anyDevice);
	}

	@Override
	public final void onClick(View v) {
        final int id = v.getId();
        // The available-side button selects "available, specified devices" and the other "not
        // available, specified devices", before the current list is passed to the editor.
        boolean available = (id == availDevices.getId());
        if (available || id == notAvailDevices.getId()) {
            cond.available = available;
            cond.anyDevice = false;
            updateRadios(available, false);

            EditBtDeviceListWnd.startForResult(this, cond.devices);
        }
	}

	public RadioButton availAny;
	public RadioButton availSpecified;
	public Button availDevices;
	public RadioButton notAvail;
	public RadioButton notAvailSpecified;
	public Button notAvailDevices;
}
