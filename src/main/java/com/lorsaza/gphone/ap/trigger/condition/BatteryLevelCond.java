/*
 * A rule condition that is met when the battery percentage falls inside any of a list of inclusive
 * ranges, with an optional inversion. fromJson reads both the older single-range form and the
 * newer parallel-array form and returns a new instance, while toJson writes only the newer form.
 * matches checks the ranges against the live battery level, and getSummary and describe render
 * them as text. scheduleNextTrigger makes sure a battery alarm exists for every range bound and
 * adds the alarm ids to the preference snapshot.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLocale;
import unnamed.BaseApp;
import unnamed.BatteryAlarmManager;
import unnamed.BatteryUtil;
import unnamed.BtViewHolder;
import unnamed.ConditionBase;
import unnamed.PrefSnapshot;
import unnamed.Profile;
import unnamed.RuleContext;
import unnamed.StringUtils;

public final class BatteryLevelCond extends ConditionBase {
    /**
     * "low" and "hih" are the older single-range keys, which only fromJson reads. toJson writes
     * only the "low2"/"hih2" arrays and "un".
     */
    private static final String KEY_LOW = "low";
    private static final String KEY_HIH = "hih";
    private static final String KEY_UN = "un";
    public static final String KEY_LOW2 = "low2";
    public static final String KEY_HIH2 = "hih2";

    /**
     * Type tag that toJson writes under "t" and getTypeTag returns.
     */
    public static final String KEY = "btl";

    public static final class Range implements Parcelable {
        public final int low, high;
        public Range(int low, int high) {
            // Reversed bounds are swapped, so new Range(80, 20) holds low 20 and high 80.
            if (low > high) {
                final int tmp = low;
                low = high;
                high = tmp;
            }
            this.low = low;
            this.high = high;
        }
        public Range() {
            this(0, 30);
        }
        /**
         * Reads low then high, in the order writeToParcel writes them; no swap is done here, so
         * the bounds keep the order they were written in.
         */
        public Range(Parcel src) {
            low = src.readInt();
            high = src.readInt();
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(low);
            dest.writeInt(high);
        }

        public static final Parcelable.Creator<Range> CREATOR =
                new Parcelable.Creator<Range>() {
                    @Override
                    public Range createFromParcel(Parcel src) {
                        return new Range(src);
                    }

                    @Override
                    public Range[] newArray(int size) {
                        return new Range[size];
                    }
                };

        /**
         * Example: Range(50, 50) gives "50%" and Range(20, 80) gives "20% - 80%", with numbers
         * formatted for the app's current locale.
         */
        public String format() {
            final Locale locale = AppLocale.getCurrentLocale();
            if (low == high) {
                return String.format(locale, "%d%%", low);
            } else {
                return String.format(locale, "%d%% - %d%%", low, high);
            }
        }
    }

    /**
     * When true and at least one range exists, matches returns the opposite result.
     */
    public boolean negate;

    /**
     * An empty list makes isValid false, and matches then always returns false.
     */
    public final ArrayList<Range> ranges;

    public BatteryLevelCond() {
        this(new Range(), false);
    }

    public BatteryLevelCond(Range range, boolean negate) {
        ranges = new ArrayList<>();
        // A null range leaves the list empty; the parsers use this to produce a condition with no
        // ranges when the stored data is unusable.
        if (range != null) {
            ranges.add(range);
        }
        this.negate = negate;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to that list also change this
     * condition.
     */
    public BatteryLevelCond(ArrayList<Range> range, boolean negate) {
        ranges = range;
        this.negate = negate;
    }

    @Override
    public ConditionBase fromJson(final JSONObject json) {
        // A missing object gives the default condition of 0 to 30 percent, not negated.
        if (json == null) {
            return new BatteryLevelCond();
        } else {
            ConditionBase cond;
            // The old form has no negation key, so negate is always false here; a missing or
            // non-integer "hih" lands in the catch and gives an empty condition.
            if (json.has(KEY_LOW)) {
                // 旧格式（单个）
                try {
                    final int low = json.getInt(KEY_LOW);
                    final int high = json.getInt(KEY_HIH);
                    cond = new BatteryLevelCond(new Range(low, high), false);
                } catch (JSONException e) {
                    BaseApp.reportException("parse battery level condition", e);
                    cond = new BatteryLevelCond((Range) null, false);
                }
            } else { // 新格式（多个）
                final boolean negate = json.optBoolean(KEY_UN, false);
                // Without both arrays the result has no ranges but still keeps the negate flag
                // read from "un".
                if (!json.has(KEY_LOW2) || !json.has(KEY_HIH2)) {
                    cond = new BatteryLevelCond((Range) null, negate);
                } else {
                    try {
                        final JSONArray lows = json.getJSONArray(KEY_LOW2);
                        final JSONArray highs = json.getJSONArray(KEY_HIH2);
                        final int numOfRangeRead = lows.length();
                        // Arrays of different length count as a parse error, so lows [10, 80] with
                        // highs [30] give an empty condition rather than a partial one.
                        if (numOfRangeRead != highs.length()) {
                            throw new JSONException("length is not legal");
                        }
                        final ArrayList<Range> range = new ArrayList<>(numOfRangeRead);
                        int low, high;
                        for (int i = 0; i < numOfRangeRead; ++i) {
                            low = lows.getInt(i);
                            high = highs.getInt(i);
                            // Each pair goes through the swapping constructor, so a stored pair of
                            // 90 and 60 is read back as 60 to 90.
                            range.add(new Range(low, high));
                        }
                        cond = new BatteryLevelCond(range, negate);
                    } catch (JSONException e) {
                        BaseApp.reportException("parse battery level condition", e);
                        cond = new BatteryLevelCond((Range) null, negate);
                    }
                }
            }
            return cond;
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isValid() {
        return !ranges.isEmpty();
    }

    @Override
    public JSONObject toJson() {
        final ArrayList<Range> range = ranges;
        try {
            final JSONObject obj = new JSONObject();
            obj.put("t", KEY);
            final int numOfRangeWrite = range.size();
            // An empty list writes no arrays, which fromJson reads back as no ranges.
            if (numOfRangeWrite > 0) {
                Range r;
                final ArrayList<Integer> lows = new ArrayList<>();
                final ArrayList<Integer> highs = new ArrayList<>();
                for (int i = 0; i < numOfRangeWrite; ++i) {
                    r = range.get(i);
                    lows.add(r.low);
                    highs.add(r.high);
                }
                obj.put(KEY_LOW2, new JSONArray(lows));
                obj.put(KEY_HIH2, new JSONArray(highs));
            }
            // Example: one range of 20 to 80, negated, gives t "btl", low2 [20], hih2 [80] and un
            // true.
            obj.put(KEY_UN, negate);
            return obj;
        } catch (JSONException e) {
            // A failed put returns null instead of a partial object.
            BaseApp.reportException("battery level cond", e);
            return null;
        }
    }

    @Override
    public void describe(int indentSpaces, BaseApp ctx, StringBuilder out) {
        StringUtils.appendHeader(indentSpaces, out, ": ", getTypeName(), ", ");
        final ArrayList<Range> range = ranges;
        final int numOfRanges = range.size();
        if (numOfRanges > 0) {
            final ArrayList<String> rs = new ArrayList<>(numOfRanges);
            for (int i = 0; i < numOfRanges; ++i) {
                final Range r = range.get(i);
                // Ranges are joined by ArrayList.toString, giving for example [20%-80%, 90%-100%]
                // followed by "$\n".
                rs.add("" + r.low + "%-" + r.high + "%");
            }
            out.append(rs.toString());
            out.append("$\n");
        } else {
            out.append("not specified$\n");
        }
        if (negate) {
            out.append("  NOT$\n");
        }
    }

    @Override
    public boolean matches() {
        // The level is scaled by 100 and truncated, so a reading of 0.567 becomes 56; both bounds
        // count, so 56 matches the range 20 to 56.
        final int level = (int) (BatteryUtil.getBatteryLevel() * 100);
        boolean matched = false;
        final ArrayList<Range> range = ranges;

        final int numOfRanges = range.size();
        for (int i = 0; i < numOfRanges; ++i) {
            final Range r = range.get(i);
            if (level >= r.low && level <= r.high) {
                matched = true;
                break;
            }
        }
        // Negation applies only when ranges exist, so an empty list gives false whether negate is
        // set or not.
        if (numOfRanges >= 1 && negate) {
            matched = !matched;
        }
        return matched;
    }

    @Override
    public String getTypeTag() {
        return KEY;
    }

    @Override
    public String getTypeName() {
        return "BatteryLevel";
    }

    @Override
    public String getTitle() {
        final Random random = CoreApp.random;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_battery_level);
    }

    @Override
    public String getSummary() {
        final Random random = CoreApp.random;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final ArrayList<Range> range = ranges;
        final int numOfRanges = range.size();
        if (numOfRanges == 0) {
            return app.getString(R.string.not_specified);
        }
        AppLocale.getCurrentLocale();
        // Only the first range is shown: "…" marks that more ranges follow and "⊗ " marks
        // negation, for example "⊗ 20% - 80%…".
        String cfgText = range.get(0).format();
        if (numOfRanges > 1) {
            cfgText += "\u2026";
        }
        if (negate) {
            cfgText = "\u2297 " + cfgText;
        }
        return cfgText;
    }

    @Override
    public void bindView(EditRuleWnd hostWnd, EditRuleWnd hostUi, View view, Profile rule) {
        BtViewHolder vh;
        // The holder is cached in the view tag, so a reused view keeps its holder instead of
        // building a new one.
        final Object tag = view.getTag();
        if (tag instanceof BtViewHolder) {
            vh = (BtViewHolder)tag;
        } else {
            vh = new BtViewHolder(hostWnd, hostUi, view);
            view.setTag(vh);
        }
        vh.bind(this, rule);
    }

    @Override
    public void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot prefSnapshot) {
        // Without a target collection in the snapshot, no alarms are looked up or scheduled.
        if (prefSnapshot.setting12 == null) {
            return;
        }
        long alarmId;
        final Random random = CoreApp.random;
        final CoreApp app = (CoreApp)BaseApp.getInstance();
        final BatteryAlarmManager m = BatteryAlarmManager.SingletonHolder.instance;
        final ArrayList<Range> range = ranges;
        final int numOfRanges = range.size();
        for (int i = 0; i < numOfRanges; ++i) {
            final Range r = range.get(i);
            // A 0 from findIdByType means no alarm exists yet for this level, so one is scheduled;
            // a 0 from schedule means no id is recorded. For example, 20 to 80 needs alarms for 20
            // and 80.
            alarmId = m.findIdByType(r.low);
            if (alarmId == 0) {
                alarmId = m.schedule(app, r.low);
            }
            if (alarmId != 0) {
                prefSnapshot.setting12.add(alarmId);
            }
            // Equal bounds need only the alarm already handled for low, so 50 to 50 gives one
            // alarm.
            if (r.high != r.low) {
                alarmId = m.findIdByType(r.high);
                if (alarmId == 0) {
                    alarmId = m.schedule(app, r.high);
                }
                if (alarmId != 0) {
                    prefSnapshot.setting12.add(alarmId);
                }
            }
        }
    }
}
