package unnamed;

import androidx.collection.MutableScatterMap;

import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.ap.trigger.condition.SunriseCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.lorsaza.gphone.ap.trigger.condition.VolumeChangedCond;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registry of the condition kinds, keyed by the type tag each one writes under "t" in its JSON
 * form. Each entry is a template: ConditionBase.parse and AddConditionsWnd create the real
 * conditions from it through fromJson.
 */
public final class ConditionRegistry {
    public static final Map<String, ConditionBase> types = new MutableScatterMap<String, ConditionBase>(30).asMutableMap();
    static {
        register("btl", new BatteryLevelCond());
        register("cde", new CalendarEventCond());
        register("pfs", new ProfileStateCond());
        register("rls", new RuleStateCond());
        register("srs", new SunriseCond());
        register("tec", new TimeEventCond());
        register("scd", new TimeSchedulerCond());
        register("vlc", new VolumeChangedCond());
        register("apm", new AirplaneModeCondition());
        register("oac", new AppOpenedCondition());
        register("btc", new BtConnCondition());
        register("bto", new BtOptionCondition());
        register("csc", new CallStateCondition());
        register("ctc", new CellTowerConnCondition());
        register("cag", new ChargerCondition());
        register("wfc", new ConnCondition());
        register("dtr", new DataRoamingCondition());
        register("dro", new DataRoamingOptCondition());
        register("dck", new DockCondition());
        // An empty place list, not null: the template can be checked where places are supported.
        register("lcc", new LocationCondition(new ArrayList<>(), true));
        register("lcm", new LocationModeCondition());
        register("mdo", new MobileDataCondition());
        register("mac", new MyActivityCond());
        register("nbt", new NearBtCondition());
        register("nwf", new NearWifiCond());
        register("nfct", new NfcTagCondition());
        register("noty", new NotificationCondition());
        register("monc", new OperatorNameCondition());
        register("rgm", new RingerModeCondition());
        register("sof", new ScreenOnOffCondition());
        register("wfo", new WifiOptCondition());
    }

    public static void register(final String tag, final ConditionBase template) {
        types.put(tag, template);
    }

    /**
     * A new list of the templates sorted by title (null titles first); with supportedOnly, only
     * the kinds this device supports.
     */
    public static List<ConditionBase> getConditions(final boolean supportedOnly) {
        final List<ConditionBase> conds = new ArrayList<>();
        for (final ConditionBase c : types.values()) {
            if (!supportedOnly || c.isSupported()) {
                conds.add(c);
            }
        }
        Collections.sort(conds, new Comparator<ConditionBase>() {
            @Override
            public int compare(ConditionBase o1, ConditionBase o2) {
                final String t1 = o1.getTitle();
                final String t2 = o2.getTitle();
                if (t1 == null || t2 == null) {
                    return t1 == t2 ? 0 : (t1 == null ? -1 : 1);
                }
                return t1.compareTo(t2);
            }
        });
        return conds;
    }
}
