/*
 * Collects Android permission names that conditions add, and tests whether all of them are
 * granted. areGranted checks notification listener access and notification policy access through
 * their own helpers first. It then passes the runtime permissions picked by
 * getSupportedPermissions to PermissionUtils.allGranted. equals and hashCode compare only the set
 * contents, so sets filled in different orders are equal.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;

import java.util.Arrays;

public final class PermissionSet {
	public final ArraySet<String> permissions;
	
	public PermissionSet(){
		permissions = new ArraySet<>();
	}
	
	public PermissionSet(PermissionSet other){
		permissions = new ArraySet<>(other.permissions);
	}
	
	/**
	 * Duplicate names in the array collapse into one entry.
	 */
	public PermissionSet(String[] permissions){
		this.permissions = new ArraySet<>();
		this.permissions.addAll(Arrays.asList(permissions));
	}
	
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof PermissionSet)){
			return false;
		}
		PermissionSet other = (PermissionSet)obj;
		return permissions.equals(other.permissions);
	}

	@Override
	public int hashCode(){
		return permissions.hashCode();
	}

	@Override
	public String toString() {
		return permissions.toString();
	}

	/**
	 * The two special-access permissions are checked here only; neither appears in
	 * permissionNames, so getSupportedPermissions never returns them.
	 */
	public boolean areGranted(Context context) {
		if (permissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") &&
				NotificationAccess.isSupportedDevice() &&
				!NotyListenerSrvc.isNotificationAccessGranted(context)){
			return false;
		}
		if (permissions.contains(android.Manifest.permission.ACCESS_NOTIFICATION_POLICY) &&
				DoNotDisturbUtil.isSupported() &&
				!DoNotDisturbUtil.hasPolicyAccess(context)){
			return false;
		}
		return PermissionUtils.allGranted(context, getSupportedPermissions(context));
	}

	/**
	 * Runtime permissions checked by getSupportedPermissions(), paired by index with
	 * permissionGroups.
	 */
	@SuppressLint("InlinedApi")
	public static final String[] permissionNames = {
		"android.permission.ACTIVITY_RECOGNITION",
		"android.permission.BLUETOOTH_CONNECT",
		"android.permission.BLUETOOTH_SCAN",
		"android.permission.BLUETOOTH_ADVERTISE",
		"android.permission.UWB_RANGING",
		"android.permission.NEARBY_WIFI_DEVICES",

		"android.permission.WRITE_CALENDAR",
		"android.permission.READ_CALENDAR",

		"android.permission.CAMERA",

		"android.permission.WRITE_CONTACTS",
		"android.permission.READ_CONTACTS",
		"android.permission.GET_ACCOUNTS",

		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION",
		"android.permission.ACCESS_BACKGROUND_LOCATION",

		"android.permission.RECORD_AUDIO",

		"android.permission.READ_PHONE_STATE",
		"android.permission.CALL_PHONE",
		"android.permission.READ_CALL_LOG",
		"android.permission.WRITE_CALL_LOG",
		"com.android.voicemail.permission.ADD_VOICEMAIL",
		"android.permission.USE_SIP",
		"android.permission.PROCESS_OUTGOING_CALLS",
		"android.permission.READ_PHONE_NUMBERS",
		"android.permission.ANSWER_PHONE_CALLS",

		"android.permission.BODY_SENSORS",
		"android.permission.BODY_SENSORS_BACKGROUND",

		"android.permission.READ_SMS",
		"android.permission.SEND_SMS",
		"android.permission.RECEIVE_SMS",
		"android.permission.RECEIVE_WAP_PUSH",
		"android.permission.RECEIVE_MMS",
		"android.permission.READ_CELL_BROADCASTS",

		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.ACCESS_MEDIA_LOCATION",
		"android.permission.READ_MEDIA_AUDIO",
		"android.permission.READ_MEDIA_VIDEO",
		"android.permission.READ_MEDIA_IMAGES",

		"android.permission.POST_NOTIFICATIONS",
	};
	/**
	 * Paired by index with permissionNames; both hold 40 entries, and the loop reads them with one
	 * shared counter, so the two arrays must stay the same length.
	 */
	public static final int[] permissionGroups = {
		12,
		13, 13, 13, 13, 13,

		1, 1,

		2,

		3, 3, 3,

		4, 4, 4,

		5,

		6, 6, 6, 6, 6, 6, 6, 6, 6,

		7, 7,

		8, 8, 8, 8, 8, 8,

		9, 9, 9, 9, 9, 9,

		15,
	};

	/**
	 * Returns the permissions of this set that are checked at run time on this device.
	 */
	public String[] getSupportedPermissions(Context context){
		ArraySet<String> perms = new ArraySet<>();
		ArraySet<Integer> pgroups = new ArraySet<>();
		int pgIdx = 0;
		// Names outside permissionNames and the special cases below are dropped. The Play services
		// activity permission that MyActivityCond adds is one example.
		for (int i = 0; i < permissionNames.length; ++i, ++pgIdx){
			String perm = permissionNames[i];
			int pgroup = permissionGroups[pgIdx];
			if (permissions.contains(perm)){
				perms.add(perm);
				pgroups.add(pgroup);
			}
		}
		// These two names are not in permissionNames, so they are added separately.
		if (permissions.contains("android.permission.SYSTEM_ALERT_WINDOW")){
			String perm = "android.permission.SYSTEM_ALERT_WINDOW";
			int pgroup = 10;
			perms.add(perm);
			pgroups.add(pgroup);
		}
		if (permissions.contains("android.permission.WRITE_SETTINGS")){
			String perm = "android.permission.WRITE_SETTINGS";
			int pgroup = 11;
			perms.add(perm);
			pgroups.add(pgroup);
		}
		if (DeviceInfoUtils.targetsAndroid12(context)){
			if (perms.contains("android.permission.ACCESS_FINE_LOCATION")){
				// On an app targeting Android 12, fine location brings coarse location with it;
				// the set ignores a second copy.
				perms.add("android.permission.ACCESS_COARSE_LOCATION");
			}
			// Exact alarms are checked only when the app's own manifest requests that permission.
			if (permissions.contains("android.permission.SCHEDULE_EXACT_ALARM") &&
					DeviceInfoUtils.targetsAndroid12(context) &&
					DeviceUtils.containsElement(PackageUtils2.getOwnRequestedPermissions(context),
							"android.permission.SCHEDULE_EXACT_ALARM")){
				String perm = "android.permission.SCHEDULE_EXACT_ALARM";
				int pgroup = 14;
				perms.add(perm);
				pgroups.add(pgroup);
			}
		}
		// The order follows the ArraySet, not permissionNames.
		return perms.toArray(new String[]{});
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}
}
