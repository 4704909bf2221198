/*
 * Holds fixed Bluetooth service UUIDs as ParcelUuid constants, two small groups built from them,
 * and a test for whether two UUID arrays share any member. containsAnyUuid copies the first array
 * into a set and then scans the second array against it, so each lookup is a hash check rather
 * than a nested loop. A null argument matches only when the other argument is null or has length
 * zero. Two non-null arrays match only if they share an element, so two empty arrays give false.
 */
package unnamed;

import android.os.ParcelUuid;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

final public
class BluetoothUuids {
    // Audio Sink Service ID
    public static final ParcelUuid AUDIO_SINK = ParcelUuid
            .fromString("0000110B-0000-1000-8000-00805F9B34FB");
    // Audio Source Service ID
    public static final ParcelUuid AUDIO_SOURCE = ParcelUuid
            .fromString("0000110A-0000-1000-8000-00805F9B34FB");
    // Advanced Audio Distribution Service ID
    public static final ParcelUuid ADVANCED_AUDIO = ParcelUuid
            .fromString("0000110D-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HEADSET = ParcelUuid
            .fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HEADSET_AG = ParcelUuid
            .fromString("00001112-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HANDSFREE = ParcelUuid
            .fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HANDSFREE_AG = ParcelUuid
            .fromString("0000111F-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AVRCP = ParcelUuid
            .fromString("0000110E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AVRCP_TARGET = ParcelUuid
            .fromString("0000110C-0000-1000-8000-00805F9B34FB");
    /**
     * Lowercase hex here compares equal to uppercase because fromString parses the digits without
     * regard to case. Every constant shares the same trailing groups and differs only in its first
     * group.
     */
    public static final ParcelUuid OBEX_OBJECT_PUSH = ParcelUuid
            .fromString("00001105-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid HID = ParcelUuid
            .fromString("00001124-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid HOGP = ParcelUuid
            .fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid PANU = ParcelUuid
            .fromString("00001115-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid NAP = ParcelUuid
            .fromString("00001116-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid BNEP = ParcelUuid
            .fromString("0000000f-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid PBAP_PCE = ParcelUuid
            .fromString("0000112e-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid PBAP_PSE = ParcelUuid
            .fromString("0000112f-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid MAP_MCE = ParcelUuid
            .fromString("00001134-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid MAP = ParcelUuid
            .fromString("00001132-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid SIM_ACCESS = ParcelUuid
            .fromString("0000112D-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid FDF0_SERVICE = ParcelUuid
            .fromString("0000FDF0-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid NIL_UUID = ParcelUuid
            .fromString("00000000-0000-1000-8000-00805F9B34FB");

    /**
     * Meant as a second argument to containsAnyUuid: a device's UUID list matches if it includes
     * either of these two.
     */
    public static final ParcelUuid[] HEADSET_PROFILE_UUIDS = {HEADSET, HANDSFREE};

    /**
     * Matches a device list that includes either the sink or the advanced audio UUID.
     */
    public static final ParcelUuid[] AUDIO_SINK_PROFILE_UUIDS = {AUDIO_SINK, ADVANCED_AUDIO};

    /**
     * Example: uuidArray1 = {HEADSET} and uuidArray2 = {HANDSFREE, HEADSET} builds a singleton
     * set, misses on HANDSFREE, and returns true on HEADSET.
     */
    public static final boolean containsAnyUuid(ParcelUuid[] uuidArray1, ParcelUuid[] uuidArray2) {
        if (uuidArray1 == null && uuidArray2 == null) {
            return true;
        }

        if (uuidArray1 == null) {
            return uuidArray2.length == 0;
        }

        if (uuidArray2 == null) {
            return uuidArray1.length == 0;
        }

        Set<ParcelUuid> set;
        int length = uuidArray1.length;
        // Picks the cheapest set for the size: an immutable empty set, an immutable one-element
        // set, or a LinkedHashSet sized from mapCapacity for the array length. Duplicates in
        // uuidArray1 simply collapse into one entry.
        if (length != 0) {
            if (length != 1) {
                set = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(uuidArray1.length));
                for (ParcelUuid uuid : uuidArray1) {
                    set.add(uuid);
                }
            } else {
                set = Collections.singleton(uuidArray1[0]);
            }
        } else {
            set = Collections.emptySet();
        }

        // Returns at the first element of uuidArray2 found in the set, so neither order nor
        // duplicates change the result.
        for (ParcelUuid uuid : uuidArray2) {
            if (set.contains(uuid)) {
                return true;
            }
        }

        return false;
    }
}
