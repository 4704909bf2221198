package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Each reflection lookup and config read runs once. Its flag is set before loading, so a failed
 * lookup stays null and is not retried.
 */
final public class TetheringUtil {

	public static boolean tetherLoaded;
	public static boolean upstreamConfigLoaded;
	public static boolean tetherConfigChecked;
	public static Method getTetherableIfacesMethod;
	public static Method getTetherableUsbRegexsMethod;
	public static Method getTetherableWifiRegexsMethod;
	public static Method getTetherableBluetoothRegexsMethod;
	public static Method getTetheredIfacesMethod;
	public static Method tetheringErroredIfacesMethod;
	public static Method isTetheringSupportedMethod;
	public static Method usbTetheringMethod;

	public static String[] usbRegexes;
	public static String[] wifiRegexes;
	public static String[] bluetoothRegexes;
	public static ArrayList<Integer> upstreamTypes;

	public static boolean startTetheringLoaded;
	public static Class<?> onStartTetheringCallbackClass;
	public static Method startTetheringMethod;
	public static Method stopTetheringMethod;

	/**
	 * Returns false when there is no connectivity manager, no active network or no capabilities.
	 */
	public static boolean isDataRoamingEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return (false);
		}
		// On Android 9+, roaming means the active network lacks NET_CAPABILITY_NOT_ROAMING. If
		// that path throws, the NetworkInfo check below is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				Network activeNw = cm.getActiveNetwork();
				if (activeNw == null) {
					return (false);
				}

				NetworkCapabilities nc = cm.getNetworkCapabilities(activeNw);
				if (nc == null) {
					return (false);
				}

				return (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING));
			} catch (Exception ignored) {
			}
		}
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		if (aNet == null) {
			return (false);
		}
		return (aNet.isRoaming());
	}

	@SuppressLint("MissingPermission")
	public static boolean isRoamingNetwork(Context ctx) {
		try {
			// The TelephonyManager path is used when targetsAndroid13 is true. Otherwise the
			// global DATA_ROAMING setting is read, defaulting to 0. Any exception yields false.
			if (DeviceInfoUtils.targetsAndroid13(ctx)) {
				TelephonyManager telMgr = ctx.getSystemService(TelephonyManager.class);
				return (Api29Compat.isDataRoaming(telMgr));
			}
			return (Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.DATA_ROAMING, 0) != 0);
		} catch (Exception ignored) {
		}
		return (false);
	}

	/**
	 * Returns true if tethering is supported, false if not.
	 *
	 * @param mgr the connectivity manager
	 * @return true if tethering is supported, false if not
	 */
	public static boolean isTetheringSupported(ConnectivityManager mgr) {
		boolean rc = false;
		// On Android 7+, support is computed from settings, system properties and config resources
		// instead of a hidden method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Context ctx = BaseApp.getInstance();
			boolean dunEnabled = true;
			// A "ro.tether.denied" value of "true" makes 0 the default for "tether_supported".
			String prop = DeviceUtils.getStringProperty("ro.tether.denied", "false");
			if (prop.equals("true")) {
				dunEnabled = false;
			}
			UserManager mUm = (UserManager) ctx.getSystemService(Context.USER_SERVICE);
			// Needs all of these: the setting is non-zero, UserManager exists, tethering config is
			// not restricted, at least one regex list is non-empty, and upstream types are
			// non-empty. The regex getters run before upstreamTypes is read and load it as a side
			// effect. Testing upstreamTypes earlier would see it unloaded.
			rc = Settings.Global.getInt(ctx.getContentResolver(), "tether_supported", dunEnabled ? 1 : 0) != 0 && null != mUm && !mUm.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING) && (!DeviceUtils.isNullOrEmpty(getTetheredIfaces(mgr)) || !DeviceUtils.isNullOrEmpty(getTetherableIfaces(mgr)) || !DeviceUtils.isNullOrEmpty(getTetherableBluetoothRegexs(mgr))) && !AppHelpers.isNullOrEmpty(upstreamTypes);
		} else {
			// Before Android 7, the hidden isTetheringSupported is called by reflection. A missing
			// method or a failed call leaves false.
			loadTetheringMethods();
			if (null != isTetheringSupportedMethod) {
				try {
					rc = DeviceUtils.isTrue((Boolean) isTetheringSupportedMethod.invoke(mgr));
				} catch (Exception ignored) {
				}
			}
		}

		return (rc);
	}

	/**
	 * A missing resource leaves that regex array null. upstreamTypes is always set to a list,
	 * empty when the resource is absent or unreadable.
	 */
	public static void loadUpstreamConfig() {
		if (upstreamConfigLoaded) {
			return;
		}
		upstreamConfigLoaded = true;
		BaseApp ctx = BaseApp.getInstance();
		usbRegexes = readStringArrayResource(ctx, "config_tether_usb_regexs");
		wifiRegexes = readStringArrayResource(ctx, "config_tether_wifi_regexs");
		bluetoothRegexes = readStringArrayResource(ctx, "config_tether_bluetooth_regexs");

		ArrayList<Integer> list = new ArrayList<Integer>();
		int[] types = null;
		int typeId;
		typeId = ResourceUtils.getArrayResourceId("config_tether_upstream_types");
		// A resource id of 0 means the array was not found.
		if (typeId != 0) {
			try {
				types = ctx.getResources().getIntArray(typeId);
			} catch (Exception ignored) {
			}
		}
		if (null != types) {
			int cnt = types.length;
			for (int i = 0; i < cnt; i++) {
				list.add(types[i]);
			}
		}
		upstreamTypes = list;
	}

	/**
	 * Returns null when the array resource is missing or cannot be read.
	 */
	public static String[] readStringArrayResource(BaseApp ctx, String resArrayName) {
		int typeId;
		typeId = ResourceUtils.getArrayResourceId(resArrayName);
		if (typeId != 0) {
			try {
				return ctx.getResources().getStringArray(typeId);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static void loadTetheringMethods() {
		if (tetherLoaded) {
			return;
		}
		tetherLoaded = true;
		try {
			getTetheredIfacesMethod = ConnectivityManager.class.getMethod("getTetheredIfaces");
		} catch (Exception ignored) {
		}
		try {
			getTetherableIfacesMethod = ConnectivityManager.class.getMethod("getTetherableIfaces");
		} catch (Exception ignored) {
		}
		try {
			getTetherableUsbRegexsMethod = ConnectivityManager.class.getMethod("getTetherableUsbRegexs");
		} catch (Exception ignored) {
		}
		try {
			getTetherableWifiRegexsMethod = ConnectivityManager.class.getMethod("getTetherableWifiRegexs");
		} catch (Exception ignored) {
		}
		try {
			getTetherableBluetoothRegexsMethod = ConnectivityManager.class.getMethod("getTetherableBluetoothRegexs");
		} catch (Exception ignored) {
		}

		try {
			tetheringErroredIfacesMethod = ConnectivityManager.class.getMethod("getTetheringErroredIfaces");
		} catch (Exception ignored) {
		}
		try {
			isTetheringSupportedMethod = ConnectivityManager.class.getMethod("isTetheringSupported");
		} catch (Exception ignored) {
		}
		try {
			ConnectivityManager.class.getMethod("setUsbTethering", boolean.class);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Return the list of USB regular expressions that can be used to tether.
	 *
	 * @return an array of strings, in which each one is a regular expression
	 * that can be used for USB tethering. This method may return <code>null</code>
	 * if there is an error finding the regular expressions.
	 */
	public static String[] getTetheredIfaces(ConnectivityManager mgr) {
		// Despite the name, this returns the USB regexes. They come from config on Android 7+,
		// else from the hidden getter. Null when unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			loadUpstreamConfig();
			return usbRegexes;
		} else {
			loadTetheringMethods();
			if (null != getTetherableUsbRegexsMethod) {
				try {
					return (String[]) getTetherableUsbRegexsMethod.invoke(mgr);
				} catch (Exception ignored) {
				}
			}
		}
		return (null);
	}

	/**
	 * Return the list of Wi-Fi regular expressions that can be used to tether.
	 *
	 * @param mgr the connectivity manager
	 * @return an array of strings, in which each one is a regular expression
	 * that can be used for Wi-Fi tethering. This method may return <code>null</code>
	 * if there is an error finding the regular expressions.
	 */
	public static String[] getTetherableIfaces(ConnectivityManager mgr) {
		// Despite the name, this returns the Wi-Fi regexes. They come from config on Android 7+,
		// else from the hidden getter. Null when unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			loadUpstreamConfig();
			return wifiRegexes;
		} else {
			loadTetheringMethods();
			if (null != getTetherableWifiRegexsMethod) {
				try {
					return (String[]) getTetherableWifiRegexsMethod.invoke(mgr);
				} catch (Exception ignored) {
				}
			}
		}
		return (null);
	}

	/**
	 * Returns the list of Bluetooth regular expressions that can be used to tether.
	 *
	 * @param mgr the connectivity manager
	 * @return an array of strings, in which each one is a regular expression
	 * that can be used for Bluetooth tethering. This method may return <code>null</code>
	 * if there is an error finding the regular expressions.
	 */
	public static String[] getTetherableBluetoothRegexs(ConnectivityManager mgr) {
		// Returns the Bluetooth regexes, from config on Android 7+, else from the hidden getter.
		// Null when unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			loadUpstreamConfig();
			return bluetoothRegexes;
		} else {
			loadTetheringMethods();
			if (null != getTetherableBluetoothRegexsMethod) {
				try {
					return (String[]) getTetherableBluetoothRegexsMethod.invoke(mgr);
				} catch (Exception ignored) {
				}
			}
		}
		return (null);
	}

	/**
	 * startTethering is looked up only when the callback class resolved. stopTethering is looked
	 * up regardless. Each lookup failure is logged once.
	 */
	public static void loadStartTetheringMethods() {
		if (startTetheringLoaded) {
			return;
		}
		startTetheringLoaded = true;
		try {
			onStartTetheringCallbackClass = ConnectivityManager.OnStartTetheringCallback.class;
		} catch (Exception ignored) {
			RunLogHelper.logEvent(BaseApp.getInstance(), "no ConnectivityManager#OnStartTetheringCallback class");
		}
		if (null != onStartTetheringCallbackClass) {
			try {
				startTetheringMethod = ConnectivityManager.class.getMethod("startTethering", int.class, boolean.class, onStartTetheringCallbackClass);
			} catch (Exception ignored) {
				RunLogHelper.logEvent(BaseApp.getInstance(), "no startTethering method");
			}
		}
		try {
			stopTetheringMethod = ConnectivityManager.class.getMethod("stopTethering", int.class);
		} catch (Exception ignored) {
			RunLogHelper.logEvent(BaseApp.getInstance(), "no stopTethering method");
		}
	}
}
