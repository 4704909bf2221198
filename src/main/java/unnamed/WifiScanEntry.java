/*
 * Holds one Wi-Fi network seen in a scan: its SSID, raw level, signal bucket and wall-clock
 * timestamp. It converts lists of these from platform ScanResult objects, reads them from a cached
 * JSON array and writes them to the app log. Reads from the "wifi_scan" cache lock on the class.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiScanEntry {
	public String ssid;
	/**
	 * Wall-clock milliseconds, derived in fillFromScanResult or read from key "e".
	 */
	public long timestamp;
	public int level;
	/**
	 * Bucket from 0 to 9, as calculateSignalLevel gives for 10 levels.
	 */
	public int signalLevel;

	public WifiScanEntry() {
	}

	public WifiScanEntry(int ignored) {
	}

	public static long getLastScanTime() {
		long jv;
		// Takes the same class lock as loadScanResults, so the two reads never interleave.
		synchronized (WifiScanEntry.class) {
			jv = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "wifi_scan").getLong(0L, "ut");
		}
		return jv;
	}

	public static ArrayList<WifiScanEntry> loadScanResults() {
		ArrayList<WifiScanEntry> srs = new ArrayList<>();
		synchronized (WifiScanEntry.class) {
			JSONArray jsa = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "wifi_scan").getJsonArray("sr");
			// A null or empty array yields an empty list.
			if (jsa != null && jsa.length() > 0) {
				for (int i = 0, cnt = jsa.length(); i < cnt; ++i) {
					// An element that is not an object or lacks "s", "l" or "e" is skipped alone,
					// and the rest still load.
					try {
						JSONObject jo = jsa.getJSONObject(i);
						if (jo != null) {
							WifiScanEntry sr = new WifiScanEntry();
							sr.ssid = jo.getString("s");
							sr.level = jo.getInt("l");
							sr.timestamp = jo.getLong("e");
							// Records without "i" get their bucket recomputed from "l".
							if (jo.has("i")) {
								sr.signalLevel = jo.getInt("i");
							} else {
								sr.signalLevel = WifiManager.calculateSignalLevel(sr.level, 10);
							}
							srs.add(sr);
						}
					} catch (JSONException ignore) {
					}
				}
			}
		}
		return srs;
	}

	public static void logScanResults(Context ctx, ArrayList<WifiScanEntry> srs) {
		boolean wiFiOpt = WifiSwitchCondition.isWifiEnabled();
		// An empty list logs only the Wi-Fi state.
		if (srs.isEmpty()) {
			AppLog.logInfo(ctx, " => no ssids, wifi opt:" + wiFiOpt);
			return;
		}
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (WifiScanEntry sr : srs) {
			if (first) {
				first = false;
				// The output looks like " => min(2) [Home(7), Cafe(3)], wifi opt:true".
				sb.append(" => min(2) [");
			} else {
				sb.append(", ");
			}
			sb.append(sr.ssid).append('(').append(sr.signalLevel).append(')');
		}
		AppLog.logInfo(ctx, sb.append("], wifi opt:").append(wiFiOpt).toString());
	}

	public static ArrayList<WifiScanEntry> fromScanResults(List<ScanResult> srs) {
		ArrayList<WifiScanEntry> ret = new ArrayList<>();
		// A null list gives an empty result rather than an exception.
		if (srs == null) return ret;
		WifiScanEntry en;
		for (ScanResult sr : srs) {
			en = new WifiScanEntry(0);
			en.fillFromScanResult(sr);
			ret.add(en);
		}
		return ret;
	}

	public final void fillFromScanResult(ScanResult sr) {
		ssid = WifiUtil.unquote(sr.SSID);
		level = sr.level;
		signalLevel = WifiManager.calculateSignalLevel(level, 10);
		// scan timestamp is microseconds since boot; convert to wall-clock milliseconds
		long rt  = sr.timestamp / 1000;
		timestamp = rt - SystemClock.elapsedRealtime() +
				System.currentTimeMillis();
	}
}
