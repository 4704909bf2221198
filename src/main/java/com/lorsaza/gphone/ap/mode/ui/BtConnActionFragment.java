/*
 * Edits a SetBtConnRule action, which is fetched lazily from the host ConfigActionWnd.
 * onViewCreated copies the action's connect, disconnectAll and deviceName fields into two radio
 * groups and two device-name buttons. PickBtDeviceDialog reports a chosen device through
 * onDeviceSelected, which only updates the pending name and the button labels. saveConfig writes
 * the radio choices and the pending name back into the action and sets changed, so it needs the
 * views to exist already.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorsaza.gphone.ap.trigger.ui.PickBtDeviceDialog;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import unnamed.Base64Utils;
import unnamed.BaseCondFrg;
import unnamed.ClickHandler;
import unnamed.DelegateProperty;
import unnamed.LazyFragmentView;
import unnamed.RadioGroupListener;
import unnamed.ReflectiveHandle;
import unnamed.SetBtConnRule;
import unnamed.Supplier;
import unnamed.SynchronizedLazy;

public final class BtConnActionFragment extends BaseCondFrg implements PickBtDeviceDialog.PickBtDeviceListener {
    // property references used to resolve the lazily bound views
    public static final DelegateProperty<Object>[] propertyRefs = new DelegateProperty[]{
        new ReflectiveHandle(BtConnActionFragment.class, "m_rgConnDisconnOpts", "getM_rgConnDisconnOpts()Lcom/lorsaza/gphone/base/widget/constraint/blRadioGroup;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_rbConn", "getM_rbConn()Landroid/widget/RadioButton;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_btnConnDeviceName", "getM_btnConnDeviceName()Landroid/widget/Button;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_rbDisconn", "getM_rbDisconn()Landroid/widget/RadioButton;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_rgDisconnOpts", "getM_rgDisconnOpts()Lcom/lorsaza/gphone/base/widget/constraint/blRadioGroup;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_rbDisconnDevice", "getM_rbDisconnDevice()Landroid/widget/RadioButton;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_btnDisconnDeviceName", "getM_btnDisconnDeviceName()Landroid/widget/Button;"),
        new ReflectiveHandle(BtConnActionFragment.class, "m_rbDisconnAll", "getM_rbDisconnAll()Landroid/widget/RadioButton;"),
    };
    public static final Companion companion = new Companion();
    /**
     * Casts the host's action on first use, so the host must be a ConfigActionWnd holding a
     * SetBtConnRule or the cast throws.
     */
    public final SynchronizedLazy<SetBtConnRule> configHolder = new SynchronizedLazy<>(new Supplier() {
        @Override
        public final Object getValue() {
            return (SetBtConnRule) ((ConfigActionWnd) BtConnActionFragment.this.getHostActivity()).action;
        }
    });
    /**
     * Holds the raw chosen name, which may be empty, apart from the button text, which shows a
     * placeholder instead of an empty name.
     */
    public String deviceName = "";
    /**
     * Each lazy view is resolved with the propertyRefs entry at the same position in declaration
     * order, from 0 for the options group to 7 for the all-connected button.
     */
    public final LazyFragmentView connDisconnOpts = Base64Utils.lazyView(R.id.conn_disconn_options);
    public final LazyFragmentView conn = Base64Utils.lazyView(R.id.conn);
    public final LazyFragmentView connDeviceName = Base64Utils.lazyView(R.id.conn_device_name);
    public final LazyFragmentView disconn = Base64Utils.lazyView(R.id.disconn);
    public final LazyFragmentView disconnOpts = Base64Utils.lazyView(R.id.disconn_options);
    public final LazyFragmentView disconnDevice = Base64Utils.lazyView(R.id.disconn_device);
    public final LazyFragmentView disconnDeviceName = Base64Utils.lazyView(R.id.disconn_device_name);
    public final LazyFragmentView disconnAll = Base64Utils.lazyView(R.id.all_connected);

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // From here the radio groups are checked from the stored flags: connect selects the conn
        // button, otherwise disconn, and disconnectAll selects the all-connected button, otherwise
        // the single-device one.
        DelegateProperty<Object>[] props = propertyRefs;
        ((blRadioGroup) this.connDisconnOpts.resolve(this, props[0])).listener = new RadioGroupListener(0, this);
        ((blRadioGroup) this.connDisconnOpts.resolve(this, props[0])).check((this.configHolder.getValue().connect ? (RadioButton) this.conn.resolve(this, props[1]) : (RadioButton) this.disconn.resolve(this, props[3])).getId());
        ((blRadioGroup) this.disconnOpts.resolve(this, props[4])).check((this.configHolder.getValue().disconnectAll ? (RadioButton) this.disconnAll.resolve(this, props[7]) : (RadioButton) this.disconnDevice.resolve(this, props[5])).getId());
        // A null or empty stored name is shown as the not-specified text, but the raw value is
        // kept first, so saveConfig never saves the placeholder.
        String str = this.configHolder.getValue().deviceName;
        this.deviceName = str;
        if (str == null || str.length() == 0) {
            str = getString(R.string.not_specified);
        }
        ((Button) this.connDeviceName.resolve(this, props[2])).setText(str);
        // The same name is shown on both the connect and the disconnect device buttons.
        getBtnDisconnDeviceName().setText(str);
        // One ClickHandler instance serves both name buttons, so clicking either runs the same
        // handling.
        ClickHandler h = new ClickHandler(2, this);
        ((Button) this.connDeviceName.resolve(this, props[2])).setOnClickListener(h);
        getBtnDisconnDeviceName().setOnClickListener(h);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.config_bt_conn_action_frg, container, false);
    }

    @Override
    public final void saveConfig() {
        // connect is true only when the checked id equals the conn button's id, so any other
        // checked id saves false.
        this.configHolder.getValue().connect = ((blRadioGroup) this.connDisconnOpts.resolve(this, propertyRefs[0])).checkedId == ((RadioButton) this.conn.resolve(this, propertyRefs[1])).getId();
        // disconnectAll follows the same rule against the all-connected button.
        this.configHolder.getValue().disconnectAll = ((blRadioGroup) this.disconnOpts.resolve(this, propertyRefs[4])).checkedId == ((RadioButton) this.disconnAll.resolve(this, propertyRefs[7])).getId();
        SetBtConnRule value = this.configHolder.getValue();
        String str = this.deviceName;
        // A null pending name is saved as an empty string, so the action never stores null here.
        if (str == null) {
            str = "";
        }
        value.deviceName = str;
        // Marks the fragment as having written its changes into the action.
        this.changed = true;
    }

    @Override
    public final void onDeviceSelected(String deviceName2) {
        // The raw selection is kept for saveConfig, and the labels fall back to the not-specified
        // text when it is null or empty.
        this.deviceName = deviceName2;
        if (deviceName2 == null || deviceName2.length() == 0) {
            deviceName2 = getString(R.string.not_specified);
        }
        ((Button) this.connDeviceName.resolve(this, propertyRefs[2])).setText(deviceName2);
        getBtnDisconnDeviceName().setText(deviceName2);
    }

    public final Button getBtnDisconnDeviceName() {
        // Index 6 pairs with the disconnect device-name view.
        Object resolve = this.disconnDeviceName.resolve(this, propertyRefs[6]);
        return (Button) resolve;
    }

    public static final class Companion {}
}
