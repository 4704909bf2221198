/*
 * Edits a device connection condition held by the host activity. Four radio buttons encode two
 * booleans, connected and anyDevice: each pair maps to exactly one checked radio. Two buttons
 * switch to a "specified devices" choice and open a device-list editor. The editor's result
 * returns through onActivityResult, which stores the names and relabels both buttons. onCreateView
 * must bind the views before onActivityCreated reads the condition and syncs the radios. The
 * updating flag keeps programmatic check changes from feeding back into the condition.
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

public class BtConnConditionFragment extends BaseCondFrg implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    public static final int NONE = 0;
    public BtConnCondition condition;

    public RadioButton connAnyRadio;
    public RadioButton connSpecifiedRadio;
    public Button connDevicesButton;
    public RadioButton notConnRadio;
    public RadioButton disconnSpecifiedRadio;
    public Button disconnDevicesButton;
    /**
     * True only while updateRadios is setting check states, so the onCheckedChanged callbacks
     * those setChecked calls fire are ignored instead of rewriting the condition.
     */
    public boolean updating;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updating)
            return;
        // Unchecking a radio also fires this listener; only the newly checked button decides the
        // condition, otherwise the deselected one would overwrite it.
        if (!isChecked)
            return;

        int id = buttonView.getId();
        // Worked mapping: connAny gives (true, true), connSpecified (true, false), notConn (false,
        // true), disconnSpecified (false, false).
        boolean conn = (id == connAnyRadio.getId() || id == connSpecifiedRadio.getId());
        boolean anyDev = (id == connAnyRadio.getId() || id == notConnRadio.getId());
        condition.connected = conn;
        condition.anyDevice = anyDev;
        // Unchecks the other three radios so only the one just chosen stays checked.
        updateRadios(conn, anyDev);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // conn is true for the connected-side button and false for the disconnected-side one;
        // clicks from any other view fall through and do nothing.
        boolean conn = (id == connDevicesButton.getId());

        if (conn || id == disconnDevicesButton.getId()) {
            condition.connected = conn;
            condition.anyDevice = false;
            updateRadios(conn, false);
            // Passes the current names to the editor; the chosen list comes back in
            // onActivityResult.
            EditBtDeviceListWnd.startForResult(this, condition.deviceNames);
        }
    }

    /**
     * Sets all four radios from the pair, e.g. (false, true) checks only notConn, with updating
     * raised for the duration.
     */
    public final void updateRadios(boolean conn, boolean anyDev) {
        updating = true;

        if (conn) {
            if (anyDev) {
                connAnyRadio.setChecked(true);
                connSpecifiedRadio.setChecked(false);
            } else {
                connAnyRadio.setChecked(false);
                connSpecifiedRadio.setChecked(true);
            }
            notConnRadio.setChecked(false);
            disconnSpecifiedRadio.setChecked(false);
        } else {
            connAnyRadio.setChecked(false);
            connSpecifiedRadio.setChecked(false);
            if (anyDev) {
                notConnRadio.setChecked(true);
                disconnSpecifiedRadio.setChecked(false);
            } else {
                notConnRadio.setChecked(false);
                disconnSpecifiedRadio.setChecked(true);
            }
        }

        updating = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.config_comm_conn_cond_frg, container, false);

        connAnyRadio = (RadioButton) ViewFinder.findView(v, R.id.conn_any);
        connSpecifiedRadio = (RadioButton) ViewFinder.findView(v, R.id.conn_specified);
        connDevicesButton = (Button) ViewFinder.findView(v, R.id.conn_devices);
        notConnRadio = (RadioButton) ViewFinder.findView(v, R.id.not_conn);
        disconnSpecifiedRadio = (RadioButton) ViewFinder.findView(v, R.id.disconn_specified);
        disconnDevicesButton = (Button) ViewFinder.findView(v, R.id.disconn_devices);

        connAnyRadio.setOnCheckedChangeListener(this);
        connSpecifiedRadio.setOnCheckedChangeListener(this);
        notConnRadio.setOnCheckedChangeListener(this);
        disconnSpecifiedRadio.setOnCheckedChangeListener(this);
        connDevicesButton.setOnClickListener(this);
        disconnDevicesButton.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The host must be a ConfigConditionWnd whose condition is a BtConnCondition. A null
        // condition returns early, leaving the radios unchecked and the button labels unset.
        ConfigConditionWnd hConfig = (ConfigConditionWnd) getHostActivity();
        condition = (BtConnCondition) hConfig.condition;
        if (condition == null)
            return;

        // Both buttons show the same device text, since the same device list serves the connected
        // and disconnected choices.
        String name = condition.getDeviceText();
        connDevicesButton.setText(name);
        disconnDevicesButton.setText(name);

        updateRadios(condition.connected, condition.anyDevice);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here; every other code goes to the superclass.
        if (requestCode == 100) {
            ArrayList<String> devices = null;
            if (data != null) {
                devices = data.getStringArrayListExtra(EditBtDeviceListWnd.deviceNamesExtra);
            }
            // resultCode is not checked: a null intent, a missing extra or an empty list all store
            // null. A non-empty list is copied into a new ArrayList.
            condition.deviceNames = devices != null && devices.size() != 0
                    ? new ArrayList<String>(devices) : null;
            String name = condition.getDeviceText();
            connDevicesButton.setText(name);
            disconnDevicesButton.setText(name);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
