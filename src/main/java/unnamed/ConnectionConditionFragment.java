/*
 * Edits a connection condition held by the hosting ConfigConditionWnd through four radio buttons
 * and two buttons that open the SSID list editor EditWifiApListWnd. The radios encode two flags of
 * the shared ConnCondition, isConnected and isAny. onCreateView finds the views, and
 * onActivityCreated takes the condition from the activity and shows it. User input then writes
 * straight into that object, and the edited SSID list comes back through onActivityResult with
 * request code 100.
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
import com.lorsaza.gphone.ap.trigger.ui.EditWifiApListWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public class ConnectionConditionFragment extends BaseCondFrg implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	public static final int DEFAULT_MODE = 0;

	public ConnCondition state;
	public RadioButton m_connAnyRadio, m_connSpecifiedRadio, m_notConnRadio, m_disconnSpecifiedRadio;
	public Button m_connDevicesButton, m_disconnDevicesButton;
	/**
	 * Set while updateRadioButtons runs, so the setChecked calls it makes, which fire
	 * onCheckedChanged, are ignored instead of rewriting state.
	 */
	public boolean updatingRadios;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the radio being checked is handled; the matching uncheck events would otherwise
		// compute flags from the unchecked radio and overwrite the state.
		if (updatingRadios || !isChecked) {
			return;
		}
		final int id = buttonView.getId();
		final boolean conn = id == m_connAnyRadio.getId() || id == m_connSpecifiedRadio.getId();
		// Example: checking disconn_specified gives conn false and any false.
		final boolean any = id == m_connAnyRadio.getId() || id == m_notConnRadio.getId();
		state.isConnected = conn;
		state.isAny = any;
		updateRadioButtons(conn, any);
	}

	@Override
	public final void onClick(View v)
	{
		final int id = v.getId();
		final boolean connDevices = id == m_connDevicesButton.getId();
		if (!connDevices && id != m_disconnDevicesButton.getId()) {
			return;
		}
		// Either device button switches to the specified-list mode for its side before the editor
		// opens, so returning without changes still keeps that choice.
		state.isConnected = connDevices;
		state.isAny = false;
		updateRadioButtons(connDevices, false);
		final ArrayList<String> connDevs = state.apList;
		Intent intent = new Intent(this.getActivity(), EditWifiApListWnd.class);
		intent.putStringArrayListExtra(EditWifiApListWnd.EXTRA_SSIDS, connDevs != null ?
				connDevs : new ArrayList<String>());
		startActivityForResult(intent, 100, null);
	}

	public final void updateRadioButtons(boolean conn, boolean any)
	{
		updatingRadios = true;
		// Exactly one of the four radios ends up checked.
		if (conn) {
			if (any) {
				m_connAnyRadio.setChecked(true);
				m_connSpecifiedRadio.setChecked(false);
			} else {
				m_connAnyRadio.setChecked(false);
				m_connSpecifiedRadio.setChecked(true);
			}
			m_notConnRadio.setChecked(false);
			m_disconnSpecifiedRadio.setChecked(false);
		} else {
			m_connAnyRadio.setChecked(false);
			m_connSpecifiedRadio.setChecked(false);
			if (any) {
				m_notConnRadio.setChecked(true);
				m_disconnSpecifiedRadio.setChecked(false);
			} else {
				m_notConnRadio.setChecked(false);
				m_disconnSpecifiedRadio.setChecked(true);
			}
		}
		updatingRadios = false;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View vw = inflater.inflate(R.layout.config_comm_conn_cond_frg, container, false);
		this.m_connAnyRadio = (RadioButton)ViewFinder.findView(vw, R.id.conn_any);
		this.m_connSpecifiedRadio = (RadioButton)ViewFinder.findView(vw, R.id.conn_specified);
		this.m_connDevicesButton = (Button)ViewFinder.findView(vw, R.id.conn_devices);
		this.m_notConnRadio = (RadioButton)ViewFinder.findView(vw, R.id.not_conn);
		this.m_disconnSpecifiedRadio = (RadioButton)ViewFinder.findView(vw, R.id.disconn_specified);
		this.m_disconnDevicesButton = (Button)ViewFinder.findView(vw, R.id.disconn_devices);
		this.m_connAnyRadio.setOnCheckedChangeListener(this);
		this.m_connSpecifiedRadio.setOnCheckedChangeListener(this);
		this.m_notConnRadio.setOnCheckedChangeListener(this);
		this.m_disconnSpecifiedRadio.setOnCheckedChangeListener(this);
		this.m_connDevicesButton.setOnClickListener(this);
		this.m_disconnDevicesButton.setOnClickListener(this);
		return vw;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != 100) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// A null intent or a missing extra also leaves apList null.
		final ArrayList<String> list = data != null ?
				data.getStringArrayListExtra(EditWifiApListWnd.EXTRA_SSIDS) : null;
		// an empty list is stored as null
		state.apList = list != null && list.size() != 0 ? new ArrayList<>(list) : null;
		final String label = state.getApListLabel();
		// Both buttons show the same label because one list serves both the connected and the
		// disconnected case.
		this.m_connDevicesButton.setText(label);
		this.m_disconnDevicesButton.setText(label);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The casts fail with ClassCastException unless the activity is a ConfigConditionWnd whose
		// condition is a ConnCondition; this runs after onCreateView, so the views used here
		// already exist.
		state = (ConnCondition)
				((ConfigConditionWnd)this.getActivity()).condition;
		final String label = state.getApListLabel();
		this.m_connDevicesButton.setText(label);
		this.m_disconnDevicesButton.setText(label);
		updateRadioButtons(state.isConnected, state.isAny);
	}

}
