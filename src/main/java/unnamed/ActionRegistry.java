/*
 * Keeps one static map from short string ids to action objects, filled by the static block when
 * the class loads, with register adding or replacing an entry. dumpSupported and getActions both
 * read the map's values in the map's own iteration order. getActions then returns a name-sorted
 * copy, optionally limited to actions whose isRunnable is true. dumpSupported appends each
 * action's label and runnable flag to a caller's log.
 */
package unnamed;

import androidx.collection.MutableScatterMap;
import androidx.collection.ScatterMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Registry of the supported actions, keyed by short ids. */
public final class ActionRegistry {

    /**
     * Sized for 56 entries, the number of register calls in the static block below. The methods
     * here cast this map to ScatterMap.MapWrapper to reach its values, so it must stay the view
     * returned by asMutableMap.
     */
    public final static Map<String, BaseAction> actions = new MutableScatterMap<String, BaseAction>(56).asMutableMap();
    static {
        register("vra", new VibrateAction());
        register("msa", new MusicAction());
        register("rta", new RingtoneAction());
        register("nty", new NotificationRule());
        register("sms", new SendSmsAction());
        register("oa", new OpenAppsAction());
        register("ca", new ConfigState());
        register("osc", new OpenShortcutsAction());
        register("sdi", new SendIntentAction());
        register("tos", new ToastAction());
        register("ppt", new PowerProfileAction());
        register("cno", new ClearAllNotificationAction());
        register("rbs", new RebootAction());
        register("pas", new PauseRule());
        register("vrm", new VoiceReminder());
        register("os", new OpenScreenAction());

        register("ars", new AutoRotateScreenAction(true));
        register("mds", new MobileDataChecker(false));
        register("wfs", new WifiSwitchCondition(false));
        register("wts", new WifiTetherSwitch(false));
        register("bts", new BtSwitchAction(false));
        register("nfcs", new NfcSwitchAction(false));
        register("rns", new NotyRingAction());
        register("aps", new AirplaneSwitchAction(false));
        register("ass", new AutoSyncSwitch(false));
        register("nlps", new NotyLightSwitch(false));
        register("vfc", new VibrateForCallsSwitch(true));
        register("vot", new VibrateOnTouchSwitch(true));
        register("von", new NotyVibrationSwitch());
        register("tss", new TouchSoundsSwitch(true));
        register("dpt", new DeviceProfileSwitch(true));
        register("sls", new SoundLockSwitch(true));
        register("sps", new SpeakerphoneSwitch(true));
        register("bns", new BrightnessSetting());
        register("btc", new SetBtConnRule());
        register("cms", new CarModeSetting(true));
        register("dts", new DarkThemeAction(true));
        register("edm", new ExtraDimCondition(true));
        register("dcm", new ColorModeAction());
        register("ear", new EnableRule());
        register("fsl", new FlashlightAction());
        register("snf", new ScreenFlashAction());
        register("gps", new LocationModeAction());
        register("rgm", new RingerModeAction());
        register("sasa", new SetAlarmSoundAction(null));
        register("snsa", new SetNotificationSoundAction(null));
        register("srta", new SetPhoneRingtoneAction(null));
        register("wlp", new SetWallpaperAction());
        register("spt", new SleepTimeoutAction());
        register("sns", new SpeakNotySwitch(false));
        register("vol", new VolumeSetting());

        register("apsu", new AppSettingsUpdateAction());
        register("mdsu", new MobileDataSwitchAction());

        // TwoBatterySwitch is registered under two ids, with constructor arguments 0 and 1, so
        // each id maps to its own instance.
        register("2sf", new TwoBatterySwitch(0));
        register("2be", new TwoBatterySwitch(1));

        register("aue", new AppUsageSwitch(false));
    }

    public static void dumpSupported(final StringBuilder log) {
        log.append("\nactions system supported log\n=======================\n");
        // Each action adds one line made of its label, a colon and T or F, so a runnable action
        // labelled Vibrate gives "Vibrate: T". Lines follow the map's iteration order, not a
        // sorted one.
        for (final BaseAction a : (Collection<BaseAction>) (Collection) ((ScatterMap.MapWrapper) actions).values()) {
            log.append(a.getLabel())
                    .append(": ")
                    .append(a.isRunnable() ? 'T' : 'F')
                    .append('\n');
        }
    }

    /**
     * Map.put semantics apply: a key already present has its action replaced, so a later call with
     * an existing id such as "vra" overrides the entry from the static block.
     */
    public static void register(final String key, final BaseAction action) {
        actions.put(key, action);
    }

    public static List getActions(final boolean onlyRunnable) {
        List acts;
        if (onlyRunnable) {
            ArrayList<BaseAction> runnable = new ArrayList<>();
            // Only actions whose isRunnable returns true are copied into the new list; the map
            // itself is left unchanged.
            for (Object o : (Iterable) ((ScatterMap.MapWrapper) actions).values()) {
                if (((BaseAction) o).isRunnable()) {
                    runnable.add((BaseAction) o);
                }
            }
            acts = runnable;
        } else {
            // Without filtering, every registered value is copied into a list before sorting.
            acts = CollectionUtilsKt.toList((Iterable) ((ScatterMap.MapWrapper) actions).values());
        }
        // Both branches end here, so the returned list is ordered by getName, compared through
        // ColorUtilsHelper.nullSafeCompare, rather than by id or by registration order.
        return CollectionUtilsKt.sortedWith((Iterable) acts, new Comparator<BaseAction>() {
            @Override
            public int compare(BaseAction o1, BaseAction o2) {
                return ColorUtilsHelper.nullSafeCompare((Comparable) o1.getName(), (Comparable) o2.getName());
            }
        });
    }
}
