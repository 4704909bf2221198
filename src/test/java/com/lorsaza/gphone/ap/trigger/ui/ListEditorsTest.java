package com.lorsaza.gphone.ap.trigger.ui;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.lorsaza.gphone.aprofile.R;

/**
 * J11/J12: the Wi-Fi, Bluetooth and cell tower list editors start empty and say so, take two
 * items from their pickers and hand both back to the condition's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ListEditorsTest {
	/** Clicks the editor's add button and answers the picker it starts with each item in turn. */
	private static <T extends Activity> T pickTwo(ActivityController<T> c, Class<?> picker, String extra, String... items) {
		T wnd = c.get();
		ShadowActivity sa = Shadows.shadowOf(wnd);
		TextView empty = wnd.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("The list is empty", empty.getText().toString());
		for (String item : items) {
			wnd.findViewById(R.id.add).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
			assertEquals(picker.getName(), started.intent.getComponent().getClassName());
			c.pause();
			sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(extra, item));
			c.resume();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = wnd.findViewById(R.id.list);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(items.length, list.getAdapter().getCount() - list.getFooterViewsCount());
		wnd.finish();
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		return wnd;
	}

	@Test
	public void wifiEditorCollectsTwoPickedNetworks() {
		ActivityController<EditWifiApListWnd> c = Robolectric.buildActivity(EditWifiApListWnd.class,
				new Intent(RuntimeEnvironment.getApplication(), EditWifiApListWnd.class)).setup();
		EditWifiApListWnd wnd = pickTwo(c, PickWifiApWnd.class, PickWifiApWnd.EXTRA_SSID, "Home", "Office");
		assertEquals(Arrays.asList("Home", "Office"), Shadows.shadowOf(wnd).getResultIntent().getStringArrayListExtra(EditWifiApListWnd.EXTRA_SSIDS));
	}

	@Test
	public void bluetoothEditorCollectsTwoPickedDevices() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		ActivityController<EditBtDeviceListWnd> c = Robolectric.buildActivity(EditBtDeviceListWnd.class,
				new Intent(RuntimeEnvironment.getApplication(), EditBtDeviceListWnd.class).putExtra(EditBtDeviceListWnd.pickDialogExtra, false)).setup();
		EditBtDeviceListWnd wnd = pickTwo(c, PickAvailBtDeviceWnd.class, PickAvailBtDeviceWnd.EXTRA_DN, "Car", "Watch");
		assertEquals(Arrays.asList("Car", "Watch"), Shadows.shadowOf(wnd).getResultIntent().getStringArrayListExtra(EditBtDeviceListWnd.deviceNamesExtra));
	}

	@Test
	public void cellTowerEditorCollectsTwoPickedTowers() {
		ActivityController<EditCellTowerListWnd> c = Robolectric.buildActivity(EditCellTowerListWnd.class,
				new Intent(RuntimeEnvironment.getApplication(), EditCellTowerListWnd.class)).setup();
		EditCellTowerListWnd wnd = pickTwo(c, PickCellTowerWnd.class, PickCellTowerWnd.EXTRA_CELL_TOWERS, "LTE:31026:1234:77", "LTE:31026:1235:77");
		assertEquals(Arrays.asList("LTE:31026:1234:77", "LTE:31026:1235:77"),
				Shadows.shadowOf(wnd).getResultIntent().getStringArrayListExtra(EditCellTowerListWnd.cellTowersExtra));
	}
}
