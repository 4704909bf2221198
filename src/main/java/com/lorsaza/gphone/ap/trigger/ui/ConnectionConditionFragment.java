/*
 * Edits the cell-tower connection condition owned by the host ConfigConditionWnd. Four radio
 * buttons encode two flags, connected and anyDevice, and two buttons open EditCellTowerListWnd to
 * choose the named towers. Each view is looked up lazily through its LazyFragmentView field,
 * paired with the handle at a fixed index of DELEGATED_PROPERTIES. The condition is fetched in
 * onActivityCreated, and every later handler writes straight into it. updateRadios raises the
 * updating flag so that its own setChecked calls are not taken as user input.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import unnamed.Base64Utils;
import unnamed.BaseCondFrg;
import unnamed.CellTowerConnCondition;
import unnamed.DelegateProperty;
import unnamed.LazyFragmentView;
import unnamed.ReflectiveHandle;

public final class ConnectionConditionFragment extends BaseCondFrg implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Each view field below is resolved with the entry at a fixed index: 0 conn_any, 1
	 * conn_specified, 2 disconn_specified, 3 not_conn, 4 conn_devices and 5 disconn_devices.
	 * Entries must stay in this order.
	 */
	public static final DelegateProperty<Object>[] DELEGATED_PROPERTIES = new DelegateProperty[] {
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_rbConnAny", "getM_rbConnAny()Landroid/widget/RadioButton;"),
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_rbConnSpecified", "getM_rbConnSpecified()Landroid/widget/RadioButton;"),
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_rbDisconnSpecified", "getM_rbDisconnSpecified()Landroid/widget/RadioButton;"),
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_rbNotConn", "getM_rbNotConn()Landroid/widget/RadioButton;"),
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_btnConnDevices", "getM_btnConnDevices()Landroid/widget/Button;"),
			new ReflectiveHandle(ConnectionConditionFragment.class, "m_btnDisconnDevices", "getM_btnDisconnDevices()Landroid/widget/Button;") };
	public static final Companion Companion = new Companion();
	/**
	 * Any cell tower is connected
	 */
	public final LazyFragmentView m_rbConnAny = Base64Utils.lazyView(R.id.conn_any);
	/**
	 * Specified cell tower is connected
	 */
	public final LazyFragmentView m_rbConnSpecified = Base64Utils.lazyView(R.id.conn_specified);
	/**
	 * Specified cell tower is disconnected
	 */
	public final LazyFragmentView m_rbDisconnSpecified = Base64Utils.lazyView(R.id.disconn_specified);
	/**
	 * No cell tower connected
	 */
	public final LazyFragmentView m_rbNotConn = Base64Utils.lazyView(R.id.not_conn);
	/**
	 * Label button of specified connected cell tower device
	 */
	public final LazyFragmentView m_btnConnDevices = Base64Utils.lazyView(R.id.conn_devices);
	/**
	 * Label button of specified disconnected cell tower device
	 */
	public final LazyFragmentView m_btnDisconnDevices = Base64Utils.lazyView(R.id.disconn_devices);
	/**
	 * The host window's own condition object, so edits made here change it in place rather than a
	 * copy.
	 */
	public CellTowerConnCondition condition;
	/**
	 * True only while updateRadios is checking buttons itself, so that onCheckedChanged ignores
	 * those changes.
	 */
	public boolean updating;

	public ConnectionConditionFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.config_comm_conn_cond_frg, parent, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		getM_rbConnAny().setOnCheckedChangeListener(this);
		getM_rbConnSpecified().setOnCheckedChangeListener(this);
		getM_rbNotConn().setOnCheckedChangeListener(this);
		getM_rbDisconnSpecified().setOnCheckedChangeListener(this);

		((Button) m_btnConnDevices.resolve(this, DELEGATED_PROPERTIES[4])).setOnClickListener(this);
		((Button) m_btnDisconnDevices.resolve(this, DELEGATED_PROPERTIES[5])).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		condition = (CellTowerConnCondition) ((ConfigConditionWnd) getHostActivity()).condition;
		// Both device buttons show the same tower-name text, whichever mode is selected.
		final String names = condition.getDeviceNamesText();
		((Button) m_btnConnDevices.resolve(this, DELEGATED_PROPERTIES[4])).setText(names);
		((Button) m_btnDisconnDevices.resolve(this, DELEGATED_PROPERTIES[5])).setText(names);

		// Sets the radios from the stored flags before any user input arrives.
		updateRadios(condition.connected, condition.anyDevice);
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Checks made by updateRadios would otherwise write the flags back and call updateRadios
		// again.
		if (updating) {
			return;
		}

		// Only the newly checked button drives the update, so uncheck events are dropped.
		if (!isChecked) {
			return;
		}

		final boolean connected;
		final boolean anyDevice;
		final int id = buttonView.getId();
		// Example: checking conn_specified gives connected true here and anyDevice false below,
		// while checking not_conn gives false here and true below.
		if (id == getM_rbConnAny().getId() || id == getM_rbConnSpecified().getId()) {
			connected = true;
		} else {
			connected = false;
		}

		if (id == getM_rbConnAny().getId() || id == getM_rbNotConn().getId()) {
			anyDevice = true;
		} else {
			anyDevice = false;
		}

		// update cond according to displayed ui
		condition.connected = connected;
		condition.anyDevice = anyDevice;
		// Re-syncs all four buttons so that only the one matching the new flags stays checked.
		updateRadios(connected, anyDevice);
	}

	@Override
	public void onClick(final View v) {
		// update cond according to user's input
		final int id = v.getId();
		final boolean connected;
		// Only the two device buttons are handled, and a click from any other view returns without
		// changing anything.
		if (id == ((Button) m_btnConnDevices.resolve(this, DELEGATED_PROPERTIES[4])).getId()) {
			connected = true;
		} else if (id == ((Button) m_btnDisconnDevices.resolve(this, DELEGATED_PROPERTIES[5])).getId()) {
			connected = false;
		} else {
			return;
		}

		// reset device picking
		condition.connected = connected;
		// Choosing towers always switches to specified-device mode. For example, pressing the
		// connected button selects conn_specified before the picker opens with a copy of the
		// current names under request code 100.
		condition.anyDevice = false;
		updateRadios(condition.connected, condition.anyDevice);

		// launch device picker and update cond as soon as picked
		startActivityForResult(
				new Intent(getHostActivity(), EditCellTowerListWnd.class).putStringArrayListExtra(EditCellTowerListWnd.cellTowersExtra,
						condition.deviceNames != null ? new ArrayList<String>(condition.deviceNames) : null),
				100, null);
	}

	public RadioButton getM_rbConnAny() {
		return (RadioButton) m_rbConnAny.resolve(this, DELEGATED_PROPERTIES[0]);
	}

	public RadioButton getM_rbConnSpecified() {
		return (RadioButton) m_rbConnSpecified.resolve(this, DELEGATED_PROPERTIES[1]);
	}

	public RadioButton getM_rbNotConn() {
		return (RadioButton) m_rbNotConn.resolve(this, DELEGATED_PROPERTIES[3]);
	}

	public RadioButton getM_rbDisconnSpecified() {
		return (RadioButton) m_rbDisconnSpecified.resolve(this, DELEGATED_PROPERTIES[2]);
	}

	/**
	 * Checks exactly one radio for the flag pair and unchecks the other three. For example,
	 * connected false with anyDevice true checks only not_conn.
	 */
	public void updateRadios(final boolean connected, final boolean anyDevice) {
		updating = true;
		if (connected) {
			if (anyDevice) {
				getM_rbConnAny().setChecked(true);
				getM_rbConnSpecified().setChecked(false);
			} else {
				getM_rbConnAny().setChecked(false);
				getM_rbConnSpecified().setChecked(true);
			}
			getM_rbNotConn().setChecked(false);
			getM_rbDisconnSpecified().setChecked(false);
		} else {
			getM_rbConnAny().setChecked(false);
			getM_rbConnSpecified().setChecked(false);
			if (anyDevice) {
				getM_rbNotConn().setChecked(true);
				getM_rbDisconnSpecified().setChecked(false);
			} else {
				getM_rbNotConn().setChecked(false);
				getM_rbDisconnSpecified().setChecked(true);
			}
		}
		updating = false;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 100 matches the picker launched in onClick, and any other code is passed to
		// the superclass.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				final ArrayList<String> names = data != null ? data.getStringArrayListExtra(EditCellTowerListWnd.cellTowersExtra) : null;
				// A missing or empty list is stored as null, and any other list is copied before
				// it is stored. Both button labels are then refreshed from the result.
				condition.deviceNames = names == null || names.isEmpty() ? null : new ArrayList<String>(names);
				final String text = condition.getDeviceNamesText();
				((Button) m_btnConnDevices.resolve(this, DELEGATED_PROPERTIES[4])).setText(text);
				((Button) m_btnDisconnDevices.resolve(this, DELEGATED_PROPERTIES[5])).setText(text);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static final class Companion {
	}
}
