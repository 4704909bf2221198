/*
 * Robolectric tests for the rule condition editors and the pickers they start. pickTwo drives a
 * list editor by clicking add for each item. It answers the picker the editor starts by sending a
 * result between pause and resume, then checks the list and the result set on finish. editorTexts
 * opens ConfigConditionWnd once per condition index and gathers the visible text through texts.
 * Rules come from the shared RuleManager registry and windows find them by id, so each condition
 * must be in the rule before its editor opens.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BtConnCondition;
import unnamed.CellTowerConnCondition;
import unnamed.ConditionBase;
import unnamed.ConnCondition;
import unnamed.LocationCondition;
import unnamed.Profile;
import unnamed.RuleManager;

/**
 * The place, Wi-Fi, Bluetooth and cell tower condition editors show their items or say
 * there are none; the list editors start empty and say so, take two items from their pickers and
 * hand both back to the condition's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ListEditorsTest {
	/** Clicks the editor's add button and answers the picker it starts with each item in turn. */
	private static <T extends Activity> T pickTwo(ActivityController<T> c, Class<?> picker, String extra, String... items) {
		// The controller must already be set up, so the views exist and the list holds nothing
		// yet.
		T wnd = c.get();
		ShadowActivity sa = Shadows.shadowOf(wnd);
		TextView empty = wnd.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("The list is empty", empty.getText().toString());
		for (String item : items) {
			wnd.findViewById(R.id.add).performClick();
			// Runs the work the click posted, so the picker's start is recorded before it is read.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
			assertEquals(picker.getName(), started.intent.getComponent().getClassName());
			// Pausing, delivering the result and resuming mirrors a real picker sitting on top of
			// the editor; receiveResult hands the reply to the editor's result handling.
			c.pause();
			sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(extra, item));
			c.resume();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = wnd.findViewById(R.id.list);
		assertEquals(View.GONE, empty.getVisibility());
		// The adapter also counts footer views, so they are subtracted: two items plus one footer
		// give a count of 3, which becomes 2.
		assertEquals(items.length, list.getAdapter().getCount() - list.getFooterViewsCount());
		wnd.finish();
		// Read after finish, so the editor must have set RESULT_OK by the time it closes.
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		return wnd;
	}

	/**
	 * Walks the views depth first and appends each shown TextView's text followed by a newline;
	 * isShown skips hidden labels and those inside hidden parents. The same builder is returned,
	 * so one call collects a whole window.
	 */
	private static StringBuilder texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** What the condition's editor shows for each of the rule's conditions. */
	private static List<String> editorTexts(Profile rule) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rule.conds.size(); i++) {
			// Each editor is opened by rule id and condition index, so the returned list is in the
			// same order as rule.conds.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigConditionWnd.class)
					.putExtra(ConfigConditionWnd.RULE_ID_EXTRA, rule.id).putExtra(ConfigConditionWnd.CONDITION_INDEX_EXTRA, i);
			ConfigConditionWnd wnd = Robolectric.buildActivity(ConfigConditionWnd.class, intent).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			shown.add(texts(wnd.getWindow().getDecorView(), new StringBuilder()).toString());
		}
		return shown;
	}

	/** Installed as on a device: signed (the lists and editors hash the certificate). */
	@Before
	public void install() {
		Installed.signed();
	}

	@Test
	public void addConditionsWindowAddsTheRadioConditionsToTheRule() {
		for (String feature : new String[] {PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_TELEPHONY, PackageManager.FEATURE_WIFI}) {
			// The test looks below for the three radio tags, so all three features are declared
			// first.
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(feature, true);
		}
		// The new rule sits in the shared registry, and AddConditionsWnd finds it through its id.
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddConditionsWnd.class).putExtra(AddConditionsWnd.EXTRA_RULE_ID, rule.id);
		AddConditionsWnd wnd = Robolectric.buildActivity(AddConditionsWnd.class, intent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The fragment is fetched by its tag so its condition list can be read directly.
		AddConditionsWnd.ConditionsListFragment frag = (AddConditionsWnd.ConditionsListFragment) wnd.getSupportFragmentManager()
				.findFragmentByTag("ConditionsListFrg");
		List<String> listed = new ArrayList<>();
		for (ConditionBase c : frag.conditions) listed.add(c.getTypeTag());
		// The message carries the whole tag list, so a failure shows what was listed.
		assertTrue(listed.toString(), listed.contains("lcc"));
		for (String tag : new String[] {"wfc", "btc", "ctc"}) {
			// Each row is clicked at that tag's index in listed, so the order the fragment lists
			// types in does not matter.
			frag.onListItemClick(frag.getListView(), null, listed.indexOf(tag), 0);
		}
		wnd.findViewById(R.id.ok).performClick();
		List<String> added = new ArrayList<>();
		for (ConditionBase c : rule.conds) added.add(c.getTypeTag());
		// Compared as sets, so the order the conditions were added in is free.
		assertEquals(new HashSet<>(Arrays.asList("wfc", "btc", "ctc")), new HashSet<>(added));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wnd).getResultCode());
	}

	@Test
	public void conditionEditorsShowTheirTwoItemsOrSayThereAreNone() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		Place home = new Place(RuntimeEnvironment.getApplication());
		home.name = "Home";
		Place work = new Place(RuntimeEnvironment.getApplication());
		work.name = "Work";
		work.latitude = 25.1;
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		// The first three conditions get null lists and the location condition null places; this
		// order fixes the indexes checked below.
		rule.conds.add(new ConnCondition(true, false, null));
		rule.conds.add(new BtConnCondition(true, false, null));
		rule.conds.add(new CellTowerConnCondition(null, true, false));
		rule.conds.add(new LocationCondition(null, true));
		List<String> none = editorTexts(rule);
		for (int i = 0; i < 3; i++) {
			assertTrue(none.get(i), none.get(i).contains("Not specified"));
		}
		// The location editor says "No places" where the other three say "Not specified".
		assertTrue(none.get(3), none.get(3).contains("No places"));
		// The same rule and id are reused, so editorTexts opens the same editors again with filled
		// lists.
		rule.conds.clear();
		rule.conds.add(new ConnCondition(true, false, new ArrayList<>(Arrays.asList("Home", "Office"))));
		rule.conds.add(new BtConnCondition(true, false, new ArrayList<>(Arrays.asList("Car", "Watch"))));
		// Only "1234" and "1235" are looked for below, so the test holds whatever else the editor
		// shows of each entry.
		rule.conds.add(new CellTowerConnCondition(new ArrayList<>(Arrays.asList("LTE:31026:1234:77", "LTE:31026:1235:77")), true, false));
		rule.conds.add(new LocationCondition(new ArrayList<>(Arrays.asList(home, work)), true));
		List<String> two = editorTexts(rule);
		// Rows line up with the condition order: the first row belongs to the first condition.
		String[][] expected = {{"Home", "Office"}, {"Car", "Watch"}, {"1234", "1235"}, {"Home", "Work"}};
		for (int i = 0; i < 4; i++) {
			for (String item : expected[i]) {
				assertTrue(two.get(i), two.get(i).contains(item));
			}
		}
	}

	@Test
	public void wifiEditorCollectsTwoPickedNetworks() {
		ActivityController<EditWifiApListWnd> c = Robolectric.buildActivity(EditWifiApListWnd.class,
				new Intent(RuntimeEnvironment.getApplication(), EditWifiApListWnd.class)).setup();
		EditWifiApListWnd wnd = pickTwo(c, PickWifiApWnd.class, PickWifiApWnd.EXTRA_SSID, "Home", "Office");
		// The returned list keeps the order the items were picked in: "Home" first, then "Office".
		assertEquals(Arrays.asList("Home", "Office"), Shadows.shadowOf(wnd).getResultIntent().getStringArrayListExtra(EditWifiApListWnd.EXTRA_SSIDS));
	}

	/** A network the editor already lists is marked in the picker; tapping it returns its bare name. */
	@Test
	public void wifiPickerReturnsAMarkedNetworkWithoutItsMark() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		WifiConfiguration home = new WifiConfiguration();
		// WifiConfiguration keeps an SSID in double quotes, while the picker shows and returns it
		// without them.
		home.SSID = "\"Home\"";
		wm.addNetwork(home);
		PickWifiApWnd wnd = Robolectric.buildActivity(PickWifiApWnd.class, new Intent(RuntimeEnvironment.getApplication(), PickWifiApWnd.class)
				.putExtra(PickWifiApWnd.EXTRA_ASSIDS, new String[] {"Home"})).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = wnd.listFragment.getListView();
		// Gives the list a size so its rows are laid out as child views before the click.
		list.layout(0, 0, 1080, 1920);
		// The "(V) " prefix is the mark on an already listed network.
		assertEquals("(V) Home", list.getAdapter().getItem(0));
		Shadows.shadowOf(list).performItemClick(0);
		wnd.findViewById(R.id.ok).performClick();
		// The name comes back without its mark, as the editor stores it.
		assertEquals("Home", Shadows.shadowOf(wnd).getResultIntent().getStringExtra(PickWifiApWnd.EXTRA_SSID));
	}

	@Test
	public void bluetoothEditorCollectsTwoPickedDevices() {
		// Both grants are given so the Bluetooth editor and its picker can reach the adapter.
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
