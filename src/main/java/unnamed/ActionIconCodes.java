/*
 * Maps drawable icon resource ids to short string codes and back, so an icon choice can be held as
 * text and turned back into a resource id. Both tables are built once, lazily, by
 * ensureInitialized under the class lock, and codeOf and idOf call it first. The reverse table is
 * filled from the forward table only after all pairs are in. A lookup that misses falls back to
 * the "nom" entry, the code of ic_action_normal, so callers get a usable code or id rather than
 * null or 0.
 */
package unnamed;

import androidx.collection.MutableIntObjectMap;
import androidx.collection.MutableObjectIntMap;

import com.lorsaza.gphone.aprofile.R;

import kotlin.Unit;

/**
 * All members are static and guarded by the ActionIconCodes.class monitor; the class holds no
 * instance state.
 */
public final class ActionIconCodes {
    /**
     * Code to resource id. It is null until the first ensureInitialized call and is only written
     * while the class lock is held.
     */
    public static MutableObjectIntMap<String> codeToId;
    /**
     * Resource id to code, the inverse of codeToId. It is created in the same locked block, so
     * inside the lock a non-null codeToId means both tables are ready.
     */
    public static MutableIntObjectMap<String> idToCode;

    /**
     * Returns the code for a drawable id, or "nom" when the id has no entry. For example,
     * codeOf(R.drawable.ic_action_adb) gives "adb" and an unknown id gives "nom".
     */
    public static String codeOf(int iconId) {
        synchronized (ActionIconCodes.class) {
            // Builds both tables on first use. The lock is reentrant, so the nested synchronized
            // block inside ensureInitialized does not deadlock.
            ensureInitialized();
            String code = idToCode.get(iconId);
            if (code != null)
                return code;
        }
        // Reached only on a miss, after the lock is released; the literal matches the code
        // registered for ic_action_normal.
        return "nom";
    }

    /**
     * Returns the drawable id for a code. An unknown code such as "xyz" yields the id of
     * ic_action_normal, the entry stored under "nom".
     */
    public static int idOf(String code) {
        synchronized (ActionIconCodes.class) {
           ensureInitialized();
           // 0 serves as the not-found marker, which works because Android resource ids are never
           // 0.
           int iconId = codeToId.getOrDefault(code, 0);
           if (iconId != 0)
               return iconId;

           // get throws NoSuchElementException for an absent key, but ensureInitialized always
           // inserts "nom", so this lookup finds it.
           return codeToId.get("nom");
        }
    }

    /**
     * The null check on codeToId makes every call after the first a no-op, so any method may call
     * this before touching the tables.
     */
    public static void ensureInitialized() {
        synchronized (ActionIconCodes.class) {
            if (codeToId == null) {
                // 120 is an initial capacity hint for the entries added below; the map grows if
                // more are added.
                codeToId = new MutableObjectIntMap<>(120);
                // Each putCode adds one code-to-id pair, and a repeated code would replace the
                // earlier id. The "nom" entry is the fallback both lookups depend on.
                putCode(R.drawable.ic_action_normal, "nom");
                putCode(R.drawable.ic_action_adb, "adb");
                putCode(R.drawable.ic_action_add, "add");
                putCode(R.drawable.ic_action_content_clear, "clr");
                putCode(R.drawable.ic_action_question, "que");
                putCode(R.drawable.ic_action_exclamation, "exm");
                putCode(R.drawable.ic_action_done, "dne");
                putCode(R.drawable.ic_action_people, "pop");
                putCode(R.drawable.ic_action_dont_disturb, "dtb");

                putCode(R.drawable.ic_action_cloud_on, "cdn");
                putCode(R.drawable.ic_action_cloud_off, "cdf");

                putCode(R.drawable.ic_action_thumb_up, "tmu");
                putCode(R.drawable.ic_action_thumb_down, "tmd");
                putCode(R.drawable.ic_action_trending_up, "tdu");
                putCode(R.drawable.ic_action_trending_down, "tdd");
                putCode(R.drawable.ic_action_refresh, "rfs");
                putCode(R.drawable.ic_action_cached, "cah");
                putCode(R.drawable.ic_action_tool, "tol");

                putCode(R.drawable.ic_action_phone_normal, "phnm");
                putCode(R.drawable.ic_action_vibration, "vib");
                putCode(R.drawable.ic_action_volume_on, "vol");
                putCode(R.drawable.ic_action_volume_off, "volx");
                putCode(R.drawable.ic_action_volume_down, "vold");
                putCode(R.drawable.ic_action_volume_mute, "volm");

                putCode(R.drawable.ic_action_screen_rotate, "srt");
                putCode(R.drawable.ic_action_screen_lock_rotation, "srl");

                putCode(R.drawable.ic_action_call, "call");
                putCode(R.drawable.ic_action_bluetooth, "dbt");
                putCode(R.drawable.ic_action_mic, "dmc");
                putCode(R.drawable.ic_action_wifi, "dwf");
                putCode(R.drawable.ic_action_usb, "dus");
                putCode(R.drawable.ic_action_notifications, "noty");
                putCode(R.drawable.ic_action_notifications_off, "notyx");
                putCode(R.drawable.ic_action_notifications_none, "notyn");
                putCode(R.drawable.ic_action_notifications_active, "notya");
                putCode(R.drawable.ic_action_notifications_paused, "notyp");
                putCode(R.drawable.ic_action_notification_important, "notyi");

                putCode(R.drawable.ic_action_battery_alert, "batart");
                putCode(R.drawable.ic_action_battery_charging_full, "batchg");
                putCode(R.drawable.ic_action_battery_full, "batful");
                putCode(R.drawable.ic_action_flash_on, "fls");
                putCode(R.drawable.ic_action_power_plug, "pwp");

                putCode(R.drawable.ic_action_security, "sct");
                putCode(R.drawable.ic_action_vpn_key, "key");
                putCode(R.drawable.ic_action_extension, "ext");
                putCode(R.drawable.ic_action_speaker, "spk");
                putCode(R.drawable.ic_action_alarm, "arm");
                putCode(R.drawable.ic_action_chat, "cht");
                putCode(R.drawable.ic_action_sunny, "sun");

                putCode(R.drawable.ic_action_brightness_3, "br3");
                putCode(R.drawable.ic_action_brightness_auto, "bra");
                putCode(R.drawable.ic_action_brightness_high, "brh");
                putCode(R.drawable.ic_action_brightness_low, "brl");
                putCode(R.drawable.ic_action_brightness_medium, "brm");

                putCode(R.drawable.ic_action_ac_unit, "acu");

                putCode(R.drawable.ic_action_airplanemode_on, "plane");
                putCode(R.drawable.ic_action_bus, "bus");
                putCode(R.drawable.ic_action_car, "car");
                putCode(R.drawable.ic_action_boat, "boat");
                putCode(R.drawable.ic_action_bike, "bike");
                putCode(R.drawable.ic_action_basket, "bskt");
                putCode(R.drawable.ic_action_soccer, "socr");
                putCode(R.drawable.ic_action_running, "run");
                putCode(R.drawable.ic_action_walk, "walk");
                putCode(R.drawable.ic_action_accessibility, "stil");
                putCode(R.drawable.ic_action_pool, "pol");
                putCode(R.drawable.ic_action_golf, "golf");
                putCode(R.drawable.ic_action_hiking, "hik");
                putCode(R.drawable.ic_action_sports_motorsports, "moto");
                putCode(R.drawable.ic_action_room, "rom");
                putCode(R.drawable.ic_action_home, "home");
                putCode(R.drawable.ic_action_church, "crh");
                putCode(R.drawable.ic_action_account_balance, "bank");
                putCode(R.drawable.ic_action_cafe, "cafe");
                putCode(R.drawable.ic_action_restaurant, "rst");
                putCode(R.drawable.ic_action_gas_station, "gas");
                putCode(R.drawable.ic_action_city, "cty");
                putCode(R.drawable.ic_action_hospital, "hspt");
                putCode(R.drawable.ic_action_florist, "flo");
                putCode(R.drawable.ic_action_beach, "beh");
                putCode(R.drawable.ic_action_casino, "csn");
                putCode(R.drawable.ic_action_golf_course, "gfc");
                putCode(R.drawable.ic_action_gym, "gym");
                putCode(R.drawable.ic_action_child_friendly, "cdfd");
                putCode(R.drawable.ic_action_child_care, "cdca");
                putCode(R.drawable.ic_action_hot_tube, "htb");
                putCode(R.drawable.ic_action_bar, "bar");
                putCode(R.drawable.ic_action_school, "sho");
                putCode(R.drawable.ic_action_wc, "wcr");
                putCode(R.drawable.ic_action_smoking, "smk");
                putCode(R.drawable.ic_action_toy, "toy");
                putCode(R.drawable.ic_action_paint, "pat");
                putCode(R.drawable.ic_action_brush, "brs");
                putCode(R.drawable.ic_action_theater_comedy, "ttc");
                putCode(R.drawable.ic_action_briefcase, "brc");
                putCode(R.drawable.ic_action_cake, "cake");
                putCode(R.drawable.ic_action_hotel, "htl");
                putCode(R.drawable.ic_action_weekend, "wkd");
                putCode(R.drawable.ic_action_movies, "mov");
                putCode(R.drawable.ic_action_headset, "hs");
                putCode(R.drawable.ic_action_queue_music, "qmuz");
                putCode(R.drawable.ic_action_radio, "rdo");
                putCode(R.drawable.ic_action_camera, "cmr");
                putCode(R.drawable.ic_action_explore, "epl");
                putCode(R.drawable.ic_action_laptop, "lpt");
                putCode(R.drawable.ic_action_pc, "pc");
                putCode(R.drawable.ic_action_watch, "wat");

                putCode(R.drawable.ic_action_more_apps, "mapp");
                putCode(R.drawable.ic_action_favorite, "fav");
                putCode(R.drawable.ic_action_grade, "grd");
                putCode(R.drawable.ic_action_play, "aply");
                putCode(R.drawable.ic_action_pause, "apau");
                putCode(R.drawable.ic_action_stop, "astp");
                putCode(R.drawable.ic_action_language, "lag");
                putCode(R.drawable.ic_action_lock, "lkn");
                putCode(R.drawable.ic_action_lock_open, "lkf");
                putCode(R.drawable.ic_action_money, "mony");
                putCode(R.drawable.ic_action_monetization_on, "mtz");
                putCode(R.drawable.ic_action_shopping_cart, "spc");
                putCode(R.drawable.ic_action_redeem, "rdm");

                // reverse lookup table: icon id -> code, sized to the number of codes
                idToCode = new MutableIntObjectMap<>(codeToId.getSize());
                // Visits every (code, id) pair of codeToId and inserts each pair into idToCode. An id
                // that is already present is overwritten, so it keeps the code visited last.
                codeToId.forEach((code, iconId) -> {
                    // set inserts or replaces, so idToCode never holds two codes for one id.
                    idToCode.set(iconId, code);
                    // The Kotlin forEach takes a function returning Unit, so the lambda has to
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Stores one pair in codeToId only. idToCode is derived afterwards in ensureInitialized, so
     * pairs added by a later call do not appear in the reverse table. codeToId must already exist,
     * which ensureInitialized arranges before its first putCode.
     */
    public static void putCode(int iconId, String code) {
        synchronized (ActionIconCodes.class) {
            codeToId.set(code, iconId);
        }
    }
}
