/*
 * Parses actions from their stored JSON with BaseAction.fromJson, calls isEnabled, and reads the
 * effect back from Settings, AudioManager or the shadow application's started activities. The
 * checks cover the percent-to-system brightness mapping and volumes set directly or through
 * SetVolumeDummyWnd. They also cover a key-by-key JSON round trip over many action types and the
 * flags on a started activity intent. The volume test changes the manufacturer and clears a cached
 * device check, so later behaviour in the same run depends on that state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import com.lorsaza.gphone.ap.wnd.SetVolumeDummyWnd;

/** The rules the profile actions rest on: value mappings and the JSON their settings are kept in. */
@RunWith(RobolectricTestRunner.class)
public class ActionSettingsTest {
	/**
	 * The Robolectric application whose content resolver and audio service the assertions read
	 * back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static BaseAction parse(String json) throws Exception {
		return BaseAction.fromJson(new JSONObject(json));
	}

	private static String sorted(JSONObject o) {
		// Copies JSONObject's internal nameValuePairs map into a TreeMap, so two objects compare
		// by keys and values with key order ignored.
		return new java.util.TreeMap<>(ReflectionHelpers.<java.util.Map<String, Object>>getField(o, "nameValuePairs")).toString();
	}

	@Test
	public void brightnessPercentMapsOntoTheSystemRangeAndBack() throws Exception {
		// The ends of the system range, which 0% and 100% must map onto exactly.
		int min = BrightnessHelper.getMinBrightness(), max = BrightnessHelper.getMaxBrightness();
		for (float percent : new float[] {0f, 30f, 100f}) {
			// The percent is concatenated as a float, so 30f appears as 30.0 in the JSON.
			BaseAction a = parse("{\"t\":\"bns\",\"ab\":false,\"b2\":0,\"bp\":" + percent + "}");
			assertTrue(a.isEnabled());
			int stored = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
					Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
			// A one-point tolerance absorbs rounding from percent to the integer system value and
			// back.
			assertEquals(percent, BrightnessUtils2.toPercent(stored), 1f);
		}
		assertEquals(min, BrightnessUtils2.fromPercent(0f));
		assertEquals(max, BrightnessUtils2.fromPercent(100f));
	}

	@Test
	public void volumesGoToTheirStreamsDirectlyOrThroughTheDummyWindow() throws Exception {
		AudioManager am = app.getSystemService(AudioManager.class);
		assertTrue(parse("{\"t\":\"vol\",\"vl\":{\"m\":7,\"r\":3,\"a\":5}}").isEnabled());
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));

		// On a OnePlus phone the volumes are set from the helper window the action starts (the
		// cached device check is cleared, as on another phone).
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OnePlus");
		// Clears the cached device check so the changed manufacturer is seen on the next action.
		LazySingleton.getInstance().fifthChar = 0;
		assertTrue(parse("{\"t\":\"vol\",\"vl\":{\"m\":2}}").isEnabled());
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(SetVolumeDummyWnd.class.getName(), started.getComponent().getClassName());
		// Until the helper window runs, music stays at 7 from the previous action.
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		Robolectric.buildActivity(SetVolumeDummyWnd.class, started).setup();
		// The window posts the command after 500 ms; it is applied on the action worker thread.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Polls up to 5 s of real time, because the worker thread that sets the volume is not
		// driven by the main looper.
		for (int i = 0; i < 50 && am.getStreamVolume(AudioManager.STREAM_MUSIC) != 2; i++) Thread.sleep(100);
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void settingsSurviveTheirJsonRoundTrip() throws Exception {
		String[] kept = {
				"{\"t\":\"rgm\",\"md\":2,\"ps\":true,\"pg\":296,\"pc\":1,\"pm\":1,\"se\":0,\"pv\":3}",
				"{\"t\":\"sms\",\"lc\":true,\"mg\":\"late\",\"pn\":\"+15550100\"}",
				"{\"t\":\"snf\",\"cl\":-65536,\"fc\":3,\"rc\":2}",
				"{\"t\":\"fsl\",\"fc\":4,\"md\":1,\"rc\":2}",
				"{\"t\":\"tos\",\"ms\":\"hello\"}",
				"{\"t\":\"vra\",\"tm\":[120]}",
				"{\"t\":\"spt\",\"to\":60000}",
				"{\"t\":\"ear\",\"ea\":true,\"id\":7}",
				"{\"t\":\"pas\",\"tm\":90}",
				"{\"t\":\"vrm\",\"l\":\"en\",\"m\":\"stand up\",\"s\":3}",
				"{\"t\":\"bts\",\"so\":true}",
				"{\"t\":\"mds\",\"so\":true}",
				"{\"t\":\"dcm\",\"md\":1}",
				"{\"t\":\"gps\",\"md\":3}",
		};
		StringBuilder bad = new StringBuilder();
		for (String json : kept) {
			BaseAction a = parse(json);
			assertNotNull(json, a);
			JSONObject back = a.toJson();
			// Mismatches are collected rather than asserted one at a time, so one failure lists
			// every action whose JSON came back different.
			if (!sorted(new JSONObject(json)).equals(sorted(back))) bad.append(json).append(" -> ").append(back).append('\n');
		}
		assertEquals("", bad.toString());
	}

	@Test
	public void anActivityIntentWithItsOwnFlagsStillStartsANewTask() throws Exception {
		// The only stored flag is FLAG_ACTIVITY_CLEAR_TOP, written into the JSON as its integer
		// value.
		BaseAction a = parse("{\"t\":\"sdi\",\"nm\":\"edit\",\"tg\":1,\"ac\":\"\",\"dt\":\"\",\"mm\":\"\","
				+ "\"pa\":\"" + app.getPackageName() + "\",\"an\":\"\",\"cs\":\"com.lorsaza.gphone.ap.mode.ui.EditProfileWnd\","
				+ "\"es\":[],\"fg\":" + Intent.FLAG_ACTIVITY_CLEAR_TOP + "}");
		assertTrue(a.isEnabled());
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		// Exact equality: NEW_TASK is added beside the stored flag, and no other flag is present.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}
}
