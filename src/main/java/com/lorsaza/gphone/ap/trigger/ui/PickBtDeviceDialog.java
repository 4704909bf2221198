/*
 * Shows a dialog of the bonded Bluetooth devices, optionally filtered to audio sinks and sorted by
 * device id ignoring case. The static show checks the host window, then passes the filter flag in
 * the arguments under "aho". onCreateDialog builds the adapter from that flag. With no devices the
 * dialog is only a message with an OK button. Otherwise a tapped row's device id goes to the
 * activity if it implements PickBtDeviceListener, or else to the parent fragment.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.BaseDialogFragment3;
import unnamed.BluetoothUtil;
import unnamed.BluetoothUuids;
import unnamed.DialogHelper;
import unnamed.ViewFinder;
import unnamed.WindowUtils;

@SuppressLint("MissingPermission")
public final class PickBtDeviceDialog extends BaseDialogFragment3 {
  public static final int DEFAULT_FLAGS = 0;

  /**
   * wnd must be a FragmentActivity or a Fragment, since anything else fails the cast. If the host
   * window is invalid, nothing is shown.
   */
  public static void show(Object wnd, FragmentManager fm, boolean onlyAudioSink) {
    if (wnd instanceof FragmentActivity) {
      if (WindowUtils.IsWndInvalid((FragmentActivity) wnd)) {
        return;
      }
    } else if (WindowUtils.IsWndInvalid(((Fragment) wnd).getActivity())) {
      return;
    }
    PickBtDeviceDialog dlg = new PickBtDeviceDialog();
    Bundle args = new Bundle();
    args.putBoolean("aho", onlyAudioSink);
    dlg.setArguments(args);
    DialogHelper.DialogShower.show(wnd, dlg, fm, "PickBtDeviceDlgFrg");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle b = getArguments();
    // Missing arguments count as false, so the full bonded list is shown.
    boolean aho = null != b && b.getBoolean("aho", false);
    Context context = requireContext();
    adapter = new BtDeviceAdapter(context, aho);
    // The adapter is built before the dialog so that an empty list can switch to the message-only
    // dialog.
    if (0 == adapter.getCount()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(R.string.no_bt_candidate);
      builder.setPositiveButton(android.R.string.ok, null);
      return builder.create();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.bt_devices);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // getItem returns null for an out-of-range which, so such a tap does nothing.
        BluetoothDevice device = adapter.getItem(which);
        if (null != device) {
          FragmentActivity acty = getActivity();
          PickBtDeviceListener listener;
          // The activity is preferred over the parent fragment. If neither implements the
          // interface, the selection is dropped.
          if (acty instanceof PickBtDeviceListener) {
            listener = (PickBtDeviceListener) acty;
          } else {
            Fragment oldFrg = getParentFragment();
            if (oldFrg instanceof PickBtDeviceListener) {
              listener = (PickBtDeviceListener) oldFrg;
            } else {
              listener = null;
            }
          }
          if (null != listener) {
            listener.onDeviceSelected(BluetoothUtil.getDeviceId(device));
          }
        }
      }
    });
    return builder.create();
  }

  /**
   * Receives the chosen device's id as BluetoothUtil.getDeviceId returns it.
   */
  public interface PickBtDeviceListener {
    void onDeviceSelected(String deviceId);
  }

  /**
   * Set in onCreateDialog and read by the click listener, so it is null before the dialog is
   * created.
   */
  public BtDeviceAdapter adapter;

  /**
   * Takes a snapshot of the bonded devices at construction. The list is filled only in the
   * constructor and is not refreshed afterwards.
   */
  public static final class BtDeviceAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final ArrayList<BluetoothDevice> devices;

    public BtDeviceAdapter(Context context, boolean onlyAudioSink) {
      inflater = LayoutInflater.from(context);
      Set<BluetoothDevice> bondedDevs = BluetoothUtil.getBondedDevices();
      // A null set from getBondedDevices gives an empty list and skips the sort.
      if (null == bondedDevs) {
        devices = new ArrayList<>();
      } else {
        devices = new ArrayList<>();
        if (onlyAudioSink) {
          buildAudioDevices(bondedDevs);
        } else {
          // show all
          devices.addAll(bondedDevs);
        }
        Collections.sort(devices, new BtDeviceNameComparator());
      }
    }

    /**
     * Build audio devices only
     */
    private void buildAudioDevices(Set<BluetoothDevice> bondedDevs) {
      for (BluetoothDevice device : bondedDevs) {
        // If getUuids throws, uuids stays null and the device is judged with null uuids.
        ParcelUuid[] uuids = null;
        try {
          uuids = device.getUuids();
        } catch (Exception e) {
          // keep uuids null when they cannot be read
        }
        // A device is kept if its uuids contain any audio sink profile UUID or if
        // AppUtils.containsRequiredUuids accepts it.
        if (BluetoothUuids.containsAnyUuid(uuids, BluetoothUuids.AUDIO_SINK_PROFILE_UUIDS)
            || AppUtils.containsRequiredUuids(device)) {
          devices.add(device);
        }
      }
    }

    @Override
    public int getCount() {
      return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
      // Out-of-range positions return null rather than throwing, and getView and the click handler
      // both check for that.
      if (position >= 0 && position < devices.size()) {
        return devices.get(position);
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      // The row position serves as the id, so an id follows the position, not the device.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A given convertView is reused; otherwise the drag list row layout is inflated.
      if (null == convertView) {
        convertView = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
      }
      // The row layout's drag handle is hidden on every bind, because this list has no reordering.
      ViewFinder.findView(convertView, R.id.drag_handler).setVisibility(View.GONE);
      TextView title = (TextView) ViewFinder.findView(convertView, R.id.title);
      BluetoothDevice dev = getItem(position);
      if (null != dev) {
        title.setText(BluetoothUtil.getDeviceId(dev));
      } else {
        // Clearing the text keeps a recycled row from showing an old device name.
        title.setText(null);
      }
      return convertView;
    }
  }
}
