/*
 * Reads an ARGB colour stored in JSON as a "0x"-prefixed hex string, returning the given default
 * when the key is missing, empty, lacks the prefix or is not valid hex.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public final class ColorJsonParser {
	public int valueA, valueB, valueC, valueD, valueE, valueF, valueG;
	public boolean flagA, flagB;

	public static int parseColor(JSONObject json, String key, int default_) {
		String ss = json.optString(key, null);
		if (!TextUtils.isEmpty(ss) && ss.startsWith("0x")) {
			try {
				long colorLong = Long.parseLong(ss.substring(2), 16);
				// Six hex digits carry no alpha: make the color opaque
				if (ss.length() == 8) {
					colorLong |= 0xff000000;
				}
				// For example "0xFF0000" (length 8) gives 0xFFFF0000, while "0x80FF0000" keeps its
				// 0x80 alpha.
				return (int) colorLong;
			} catch (NumberFormatException e) {
				return default_;
			}
		}
		return default_;
	}
}
