/*
 * Holds a named location with coordinates, an accuracy radius in meters and an optional address,
 * and converts it to and from a colon-separated string, short-key JSON and a Parcel. It reverse
 * geocodes coordinates into address text with Geocoder and compares places by coordinates rounded
 * to micro-degrees. It measures distance with Location.distanceBetween and formats accuracy in
 * metric or imperial units. setName, setAddress and setAccuracy normalize input, but fromString,
 * the constructors and the Parcel creator assign the public fields directly.
 */
package com.lorsaza.gphone.ap.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.BaseApp;
import unnamed.DeviceUtils2;
import unnamed.TextFormatter;

/**
 * A named location with coordinates, an accuracy radius in meters and an optional address.
 */
public final class Place implements Parcelable {
	public String name;
	public String address;
	public double latitude;
	public double longitude;
	public int accuracy;

	/**
	 * Sets the no_name string, fixed default coordinates and a 1000 m radius. The no-argument
	 * constructor leaves every field zero or null.
	 */
	public Place(Context ctx) {
		name = ctx.getString(R.string.no_name);
		latitude = 25.033891;
		longitude = 121.564673;
		accuracy = 1000;
	}

	public Place() {
	}

	/**
	 * Parses "l:latitude:longitude:accuracy", e.g. "l:1.5:2.5:300" gives 1.5, 2.5 and 300, with
	 * the whole input as the name. Another first token returns null. Missing tokens or bad numbers
	 * are logged and return null before item is touched. Extra tokens are ignored, and accuracy is
	 * not clamped here.
	 */
	public static Place fromString(String strName, Place item) {
		StringTokenizer tokenizer = new StringTokenizer(strName, ":");
		try {
			String type = tokenizer.nextToken();
			if (!"l".equals(type)) {
				return null;
			}
			double latitude = Double.parseDouble(tokenizer.nextToken());
			double longitude = Double.parseDouble(tokenizer.nextToken());
			int accuracy = Integer.parseInt(tokenizer.nextToken());
			if (null == item) {
				item = new Place();
			}
			item.name = strName;
			item.address = null;
			item.latitude = latitude;
			item.longitude = longitude;
			item.accuracy = accuracy;
		} catch (Exception e) {
			Context ctx = (CoreApp) BaseApp.getInstance();
			AppLog.logInfo(ctx, "failed to create place for #" + strName);
			return null;
		}
		return item;
	}

	public static String reverseGeocodeAddress(Geocoder geocoder, double latitude, double longitude) {
		String address = null;
		try {
			List<Address> addrList = geocoder.getFromLocation(latitude, longitude, 1);
			if (null != addrList && addrList.size() > 0) {
				Address addr = addrList.get(0);
				int maxLines = addr.getMaxAddressLineIndex();
				if (maxLines >= 0) {
					StringBuilder addrTxt = new StringBuilder();
					addrTxt.setLength(0);
					for (int i = 0; i < maxLines; i++) {
						String line = addr.getAddressLine(i);
						addrTxt.append(line);
						addrTxt.append(", ");
					}
					String line = addr.getAddressLine(maxLines);
					addrTxt.append(line);
					address = addrTxt.toString();
				}
			}
		} catch (Exception ignore) {
		}
		return address;
	}

	/**
	 * Trims the input. Null, empty or blank names become the no_name string.
	 */
	public void setName(String name) {
		String nm = name;
		if (null != nm) {
			nm = nm.trim();
		}
		this.name = nm;
		if (TextUtils.isEmpty(this.name)) {
			this.name = ((CoreApp) BaseApp.getInstance()).getString(R.string.no_name);
		}
	}

	/**
	 * Trims the input and stores an empty result as null, so this setter never leaves "".
	 */
	public void setAddress(String address) {
		String addr = address;
		if (null != addr) {
			addr = addr.trim();
		}
		this.address = addr;
		if (null != this.address) {
			if (this.address.length() == 0) {
				this.address = null;
			}
		}
	}

	/**
	 * Keys are n name, a latitude, o longitude, r accuracy and d address, with d omitted when
	 * null. Returns null on JSONException, such as a NaN coordinate.
	 */
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("n", name);
			json.put("a", latitude);
			json.put("o", longitude);
			json.put("r", accuracy);
			String address = this.address;
			if (null != address) {
				json.put("d", address);
			}
			return json;
		} catch (JSONException ignore) {
			return null;
		}
	}

	/**
	 * A missing "n" becomes no_name through setName, and a missing a, o or r returns null. r is
	 * raised to at least 100, while d is stored untrimmed.
	 */
	public static Place fromJson(JSONObject json) {
		try {
			Place item = new Place();
			item.setName(json.has("n") ? json.getString("n") : null);
			item.latitude = json.getDouble("a");
			item.longitude = json.getDouble("o");
			item.setAccuracy(json.getInt("r"));
			item.address = json.has("d") ? json.getString("d") : null;
			return item;
		} catch (JSONException ignore) {
			return null;
		}
	}

	/**
	 * Values under 100 become 100, e.g. 40 becomes 100. Larger values are kept.
	 */
	public void setAccuracy(int meters) {
		if (meters < 100) {
			meters = 100;
		}
		this.accuracy = meters;
	}

	public LatLng toLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Distance in meters from the given point to this place, computed as a float.
	 */
	public double distanceTo(double latitude, double longitude) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
		return results[0];
	}

	/**
	 * Scales to micro-degrees, adds 0.5 and truncates toward zero. For example, 1.0000004 and
	 * 1.0000001 both give 1000000, while -1.0000004 gives -999999.
	 */
	public static boolean isSameLocation(double latitude1, double longitude1, double latitude2,
										  double longitude2) {
		int _lat1e6 = (int)(latitude1 * 1E6 + 0.5);
		int _lon1e6 = (int)(longitude1 * 1E6 + 0.5);
		int _lat2e6 = (int)(latitude2 * 1E6 + 0.5);
		int _lon2e6 = (int)(longitude2 * 1E6 + 0.5);
		return _lat1e6 == _lat2e6 && _lon1e6 == _lon2e6;
	}

	/**
	 * Two places are equal when their accuracy and their coordinates, rounded to 1e-6 degrees, match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (null == obj) {
			return false;
		}

		if (!(obj instanceof Place)) {
			return false;
		}

		Place place = (Place) obj;

		// Accuracy must match exactly. Name and address take no part in equality.
		if (accuracy != place.accuracy) {
			return false;
		}

		return isSameLocation(latitude, longitude, place.latitude, place.longitude);
	}

	@Override
	public int hashCode() {
		// Uses the same micro-degree rounding as isSameLocation, so equal places hash alike.
		int result = accuracy;
		result = 31 * result + (int)(latitude * 1E6 + 0.5);
		result = 31 * result + (int)(longitude * 1E6 + 0.5);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Place[").append(name);
		// Locale.US keeps a dot decimal separator whatever the device locale.
		builder.append(String.format(Locale.US, " %.6f,%.6f", latitude, longitude));
		builder.append(" \u00b1").append(accuracy);
		builder.append('m');
		if (null != address) {
			builder.append(" addr=").append(TextFormatter.ellipsize(16, address));
		} else {
			builder.append(" addr=null");
		}
		builder.append(']');
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must match createFromParcel: name, latitude, longitude, accuracy,
		// address.
		out.writeString(name);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeInt(accuracy);
		out.writeString(address);
	}

	public String toDisplayString(Context ctx, boolean showAddress, boolean showAccuracy) {
		StringBuilder text = new StringBuilder();
		// Falls back to formatted coordinates when the address is not wanted or is empty.
		if (showAddress && !TextUtils.isEmpty(address)) {
			text.append(address);
		} else {
			text.append(DeviceUtils2.formatLatLng(latitude, longitude));
		}
		if (showAccuracy) {
			String str;
			Locale l = AppLocale.getCurrentLocale();
			float accuracy = this.accuracy;
			// Unit 0 shows meters and switches to kilometers at 1000, e.g. 1500 gives "±1.5" plus
			// unit_km. Any other unit multiplies by 3.28084 and switches to miles at 5280 ft, e.g.
			// 100 m gives "±328" plus unit_ft.
			if (PrefWnd.getDistanceUnit(ctx) == 0) {
				if (accuracy < 1000) {
					str = String.format(l, "\u00b1%.0f%s", accuracy, ctx.getString(R.string.unit_m));
				} else {
					str = String.format(l, "\u00b1%.1f%s", accuracy / 1000, ctx.getString(R.string.unit_km));
				}
			} else {
				float dnm = accuracy * 3.28084f;
				if (dnm < 5280) {
					str = String.format(l, "\u00b1%.0f%s", dnm, ctx.getString(R.string.unit_ft));
				} else {
					str = String.format(l, "\u00b1%.1f%s", dnm / 5280, ctx.getString(R.string.unit_mi));
				}
			}
			text.append(' ').append(str);
		}
		return text.toString();
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		public Place createFromParcel(Parcel in) {
			// Reads in the order writeToParcel writes and bypasses the setters, so values come
			// back exactly as written.
			Place item = new Place();
			item.name = in.readString();
			item.latitude = in.readDouble();
			item.longitude = in.readDouble();
			item.accuracy = in.readInt();
			item.address = in.readString();
			return item;
		}

		public Place[] newArray(int size) {
			return new Place[size];
		}
	};

	/**
	 * Reverse geocodes the given location into an address label and a nearby-place label,
	 * falling back to the coordinates for a label that cannot be built.
	 */
	public static Pair<String, String> reverseGeocodeLabels(Geocoder geocoder, double latitude, double longitude) {
		// The address label is built the same way as in reverseGeocodeAddress.
		String addressLabel = null;
		String nearbyLabel = null;
		try {
			List<Address> reverseAddresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (null != reverseAddresses && reverseAddresses.size() > 0) {
				Address reverseAddr = reverseAddresses.get(0);
				StringBuilder addrTxt = new StringBuilder();
				int maxLines = reverseAddr.getMaxAddressLineIndex();
				if (maxLines >= 0) {
					addrTxt.setLength(0);
					for (int i = 0; i < maxLines; ++i) {
						String line = reverseAddr.getAddressLine(i);
						addrTxt.append(line);
						addrTxt.append(", ");
					}
					String line = reverseAddr.getAddressLine(maxLines);
					addrTxt.append(line);
					addressLabel = addrTxt.toString();
				}

				addrTxt.setLength(0);
				// Joins the first two non-empty values of feature name, thoroughfare and locality.
				// For example, an empty feature name with "Main St" and "Springfield" gives "Main
				// St, Springfield".
				int count = 0;
				for (String info : new String[] { reverseAddr.getFeatureName(),
						reverseAddr.getThoroughfare(), reverseAddr.getLocality(), }) {
					if (TextUtils.isEmpty(info)) {
						continue;
					}
					if (addrTxt.length() > 0) {
						addrTxt.append(", ");
					}
					addrTxt.append(info);
					++count;
					if (count >= 2) {
						break;
					}
				}
				if (addrTxt.length() > 0) {
					nearbyLabel = addrTxt.toString();
				}
			}
		} catch (Exception ignore) {
		}

		String lblAddress = addressLabel;
		// Each label that could not be built, including when the geocoder throws, falls back to
		// coordinates with a leading space, e.g. " 1.500000, 2.500000".
		if (null == lblAddress) {
			lblAddress = String.format(Locale.US, " %.6f, %.6f",
					latitude, longitude);
		}
		String lblNearby = nearbyLabel;
		if (null == lblNearby) {
			lblNearby = String.format(Locale.US, " %.6f, %.6f",
					latitude, longitude);
		}
		return new Pair<>(lblAddress, lblNearby);
	}
}
