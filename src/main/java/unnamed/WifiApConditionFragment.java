/*
 * Editor screen for a nearby Wi-Fi condition that changes the NearWifiCond held by the host
 * ConfigConditionWnd. Four radio buttons encode two flags: available picks the avail or not-avail
 * side, and advanced picks the plain radio over the specified-list radio on that side. Each side's
 * devices button opens EditWifiApListWnd with the current SSIDs, and the returned list is written
 * back. onCreateView must run before onActivityCreated, which reads the condition and sets the
 * radios. updating keeps the programmatic changes made in updateRadios from coming back through
 * onCheckedChanged.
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

public class WifiApConditionFragment extends BaseCondFrg implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final int DEFAULT_MODE = 0;
    public RadioButton availAnyRadio;
    public Button availDevicesButton;
    public RadioButton availSpecifiedRadio;
    public NearWifiCond state;
    public RadioButton notAvailSpecifiedRadio;
    public RadioButton notAvailRadio;
    public Button notAvailDevicesButton;
    public boolean updating;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.config_comm_near_cond_frg, viewGroup, false);
        this.availAnyRadio = ViewFinder.findView(view, R.id.avail_any);
        this.availSpecifiedRadio = ViewFinder.findView(view, R.id.avail_specified);
        this.availDevicesButton = ViewFinder.findView(view, R.id.avail_devices);
        this.notAvailRadio = ViewFinder.findView(view, R.id.not_avail);
        this.notAvailSpecifiedRadio = ViewFinder.findView(view, R.id.not_avail_specified);
        this.notAvailDevicesButton = ViewFinder.findView(view, R.id.not_avail_devices);
        this.availAnyRadio.setOnCheckedChangeListener(this);
        this.availSpecifiedRadio.setOnCheckedChangeListener(this);
        this.notAvailRadio.setOnCheckedChangeListener(this);
        this.notAvailSpecifiedRadio.setOnCheckedChangeListener(this);
        this.availDevicesButton.setOnClickListener(this);
        this.notAvailDevicesButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The host must be a ConfigConditionWnd whose condition is a NearWifiCond, or these casts
        // throw; the fragment then edits that same object rather than a copy.
        this.state = (NearWifiCond) ((ConfigConditionWnd) getActivity()).condition;
        String ssidsText = this.state.getSsidsText();
        this.availDevicesButton.setText(ssidsText);
        // Both buttons show the same text because a single SSID list serves both sides.
        this.notAvailDevicesButton.setText(ssidsText);
        updateRadios(this.state.available, this.state.advanced);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only the radio being checked is handled; unchecks, and any changes made while updating
        // is set, are ignored.
        if (!this.updating && z) {
            boolean z2 = true;
            int id = compoundButton.getId();
            // Example: checking notAvailRadio gives available false and advanced true, and
            // checking availSpecifiedRadio gives available true and advanced false.
            z = id == this.availAnyRadio.getId() || id == this.availSpecifiedRadio.getId();
            if (id != this.availAnyRadio.getId()) {
                if (id != this.notAvailRadio.getId()) {
                    z2 = false;
                }
            }
            this.state.available = z;
            this.state.advanced = z2;
            // updateRadios then sets all four radios, so only the one matching the new flags stays
            // checked.
            updateRadios(z, z2);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        boolean z = id == this.availDevicesButton.getId();
        if (z || id == this.notAvailDevicesButton.getId()) {
            // Tapping a side's devices button also selects that side's specified radio (advanced
            // false) before the list editor opens.
            this.state.available = z;
            this.state.advanced = false;
            updateRadios(z, false);
            String str = EditWifiApListWnd.EXTRA_SSIDS;
            Intent intent = new Intent(getActivity(), EditWifiApListWnd.class);
            ArrayList<String> arrayList = this.state.ssids;
            // A null SSID list is sent as an empty list, so the editor always receives a list
            // extra.
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            intent.putStringArrayListExtra(str, arrayList);
            startActivityForResult(intent, 100, null);
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Only request code 100 is handled here, and the result code is not checked. A null intent
        // or an empty list clears the stored SSIDs; otherwise a copy of the returned list is kept.
        if (i == 100) {
            ArrayList<String> ssids;
            if (intent != null) {
                ssids = intent.getStringArrayListExtra(EditWifiApListWnd.EXTRA_SSIDS);
            } else {
                ssids = null;
            }
            if (ssids == null || ssids.size() == 0) {
                this.state.ssids = null;
            } else {
                this.state.ssids = new ArrayList<>(ssids);
            }
            String ssidsText = this.state.getSsidsText();
            this.availDevicesButton.setText(ssidsText);
            this.notAvailDevicesButton.setText(ssidsText);
            return;
        }
        super.onActivityResult(i, i2, intent);
    }

    public final void updateRadios(boolean z, boolean z2) {
        // Raising updating before the setChecked calls makes onCheckedChanged ignore them. It is
        // cleared at the end so that user taps are handled again.
        this.updating = true;
        // Mapping: available and advanced checks availAnyRadio, available alone checks
        // availSpecifiedRadio, advanced alone checks notAvailRadio, and neither checks
        // notAvailSpecifiedRadio.
        if (z) {
            if (z2) {
                this.availAnyRadio.setChecked(true);
                this.availSpecifiedRadio.setChecked(false);
            } else {
                this.availAnyRadio.setChecked(false);
                this.availSpecifiedRadio.setChecked(true);
            }
            this.notAvailRadio.setChecked(false);
            this.notAvailSpecifiedRadio.setChecked(false);
        } else {
            this.availAnyRadio.setChecked(false);
            this.availSpecifiedRadio.setChecked(false);
            if (z2) {
                this.notAvailRadio.setChecked(true);
                this.notAvailSpecifiedRadio.setChecked(false);
            } else {
                this.notAvailRadio.setChecked(false);
                this.notAvailSpecifiedRadio.setChecked(true);
            }
        }
        this.updating = false;
    }
}
