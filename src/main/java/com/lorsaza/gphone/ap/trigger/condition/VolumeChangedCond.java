/*
 * Represents a rule condition that is true while the current volume of any listed audio stream
 * lies within an inclusive level range, and it can be negated. Each Range records a stream type
 * and its low and high levels, along with the stream's bounds read from the AudioManager, which
 * getDescription uses to show percentages. matches reads live stream volumes, and toJson and
 * fromJson store the ranges as the parallel arrays typ, low and hih. scheduleNextTrigger only sets
 * a flag on the preference snapshot and registers no alarms.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLocale;
import unnamed.BaseApp;
import unnamed.BtViewHolder;
import unnamed.ConditionBase;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.HeadsetHelper;
import unnamed.PrefSnapshot;
import unnamed.Profile;
import unnamed.RuleContext;
import unnamed.StringUtils;

public final class VolumeChangedCond extends ConditionBase {

    /**
     * Ranges are combined with OR by matches. An empty list makes isValid false, and matches is
     * then false even when inverted.
     */
    public final ArrayList<Range> ranges;
    public boolean inverted;

    public VolumeChangedCond() {
        this(new Range(), false);
    }

    public VolumeChangedCond(Range range, boolean inverted) {
        ranges = new ArrayList<Range>();
        if (range != null) {
            ranges.add(range);
        }
        this.inverted = inverted;
    }

    /**
     * Stores the given list itself, so later changes to that list are seen by this condition.
     */
    public VolumeChangedCond(ArrayList<Range> ranges, boolean inverted) {
        this.ranges = ranges;
        this.inverted = inverted;
    }

    @Override
    public final String getTypeTag() {
        return "vlc";
    }

    @Override
    public final String getTypeName() {
        return "VolChanged";
    }

    @Override
    public final boolean isValid() {
        return ranges.size() != 0;
    }

    @Override
    public final String getTitle() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_vol_changed);
    }

    /**
     * Shows the first range's description, adds an ellipsis when more ranges exist, and adds a ⊗
     * prefix when the condition is inverted.
     */
    @Override
    public final String getSummary() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final ArrayList<Range> copy = ranges;
        final int total = copy.size();
        if (total == 0) {
            return app.getString(R.string.not_specified);
        } else {
            final Range head = copy.get(0);
            AppLocale.getCurrentLocale();
            final String range = head.getDescription() + (total > 1 ? "…" : "");
            return inverted ? ("⊗ " + range) : range;
        }
    }

    /**
     * The three arrays are read together by index. With no ranges they are left out, and fromJson
     * then fails to find typ and returns an empty condition.
     */
    @Override
    public final JSONObject toJson() {
        final ArrayList<Range> copy = ranges;
        try {
            final JSONObject jo = new JSONObject();
            jo.put("t", "vlc");
            final int size = copy.size();
            if (size > 0) {
                final ArrayList<Integer> streamTypes = new ArrayList<Integer>();
                final ArrayList<Integer> rangeLowList = new ArrayList<Integer>();
                final ArrayList<Integer> rangeHighList = new ArrayList<Integer>();
                for (int i = 0; i < size; i++) {
                    final Range range = copy.get(i);
                    streamTypes.add(range.streamType);
                    rangeLowList.add(range.low);
                    rangeHighList.add(range.high);
                }
                jo.put("typ", new JSONArray(streamTypes));
                jo.put("low", new JSONArray(rangeLowList));
                jo.put("hih", new JSONArray(rangeHighList));
            }
            jo.put("un", inverted);
            return jo;
        } catch (JSONException ex) {
            BaseApp.reportException("vol chg cond", ex);
            return null;
        }
    }

    /**
     * Only the low and high lengths are compared. A shorter typ array makes getInt throw, and that
     * case, like any missing array, is reported and yields a condition with no ranges but the
     * stored inverted flag. Ranges are rebuilt through the clamping constructor, so levels are
     * refitted to this device's bounds.
     */
    @Override
    public final ConditionBase fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new VolumeChangedCond();
        } else {
            final boolean inverted = jsonObject.optBoolean("un", false);
            try {
                final JSONArray streamTypes = jsonObject.getJSONArray("typ");
                final JSONArray rangeLowList = jsonObject.getJSONArray("low");
                final JSONArray rangeHighList = jsonObject.getJSONArray("hih");
                final int size = rangeLowList.length();
                if (size == rangeHighList.length()) {
                    final ArrayList<Range> ranges = new ArrayList<Range>(size);
                    for (int i = 0; i < size; i++) {
                        final Range r = new Range(streamTypes.getInt(i), rangeLowList.getInt(i), rangeHighList.getInt(i));
                        ranges.add(r);
                    }
                    return new VolumeChangedCond(ranges, inverted);
                } else {
                    throw new JSONException("length is not legal");
                }
            } catch (JSONException ex) {
                BaseApp.reportException("parse vol changed condition", ex);
                return new VolumeChangedCond((Range) null, inverted);
            }
        }
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    /**
     * Sets setting29 on the snapshot instead of scheduling any alarms.
     */
    @Override
    public final void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot mine) {
        mine.setting29 = true;
    }

    /**
     * Both bounds are inclusive: for a range of 1 to 2, volumes 1 and 2 match and 3 does not. If
     * the AudioManager is null, the result is false even when inverted, and an empty list also
     * stays false.
     */
    @Override
    public final boolean matches() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final AudioManager am = app.getAudioManager();
        boolean originalMatch = false;
        if (am != null) {
            final ArrayList<Range> copy = ranges;
            final int size = copy.size();
            for (int i = 0; i < size; i++) {
                final Range r = copy.get(i);
                final int vol = am.getStreamVolume(r.streamType);
                if (vol >= r.low && vol <= r.high) {
                	originalMatch = true;
                    break;
                }
            }
            if (size >= 1 && inverted) {
            	originalMatch = !originalMatch;
            }
        }
        return originalMatch;
    }

    /**
     * Each entry is the stream title, the numeric stream type in parentheses, then low-high. For
     * example, a range of 3 to 5 on stream type 2 gives the title followed by (2) 3-5.
     */
    @Override
    public final void describe(int level, BaseApp app, StringBuilder buf) {
        StringUtils.appendHeader(level, buf, ": ", "VolChanged", ", ");
        final ArrayList<Range> copy = ranges;
        final int size = copy.size();
        if (size > 0) {
            ArrayList<String> list = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                final Range r = copy.get(i);
                list.add(StringUtils.startBuilder(HeadsetHelper.getStreamTitle(r.streamType), "(")
                        .append(r.streamType).append(") ").append(r.low).append("-").append(r.high).toString());
            }
            buf.append(list.toString());
            buf.append("$\n");
        } else {
            buf.append("not specified");
            buf.append("$\n");
        }
        if (inverted) {
            buf.append("  NOT");
            buf.append("$\n");
        }
    }

    /**
     * Reuses the BtViewHolder kept in the view's tag, creating and storing one only when the tag
     * holds none.
     */
    @Override
    public final void bindView(EditRuleWnd editor, EditRuleWnd owner, View view, Profile profile) {
        Object tag = view.getTag();
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(editor, owner, view);
            view.setTag(tag);
        }
        ((BtViewHolder) tag).setDraw(this, profile);
    }

    /**
     * Holds the volume window for one stream. Built by the int constructor, low and high are
     * ordered and clamped; the Parcel constructor takes them exactly as read.
     */
    public static final class Range implements Parcelable {
        public final int streamType;
        public final int minVolume;
        public final int maxVolume;
        public final int low;
        public final int high;

        /**
         * Swaps reversed bounds, then clamps both into the range minVolume to maxVolume. Example
         * with minVolume 0 and maxVolume 7: low 9 and high 3 swap to 3 and 9, and high is clamped
         * to 7, giving 3 to 7.
         */
        public Range(int streamType, int low, int high) {
            this.streamType = streamType;
            if (low > high) {
                int tmp = low;
                low = high;
                high = tmp;
            }
            CoreApp app = (CoreApp) BaseApp.getInstance();
            AudioManager am = app.getAudioManager();
            // The lower bound comes from DeviceUtils2.getStreamVolumeSafe and the upper bound from
            // getStreamMaxVolume for the same stream.
            this.minVolume = DeviceUtils2.getStreamVolumeSafe(am, streamType);
            this.maxVolume = am.getStreamMaxVolume(streamType);
            this.low = Math.max(minVolume, Math.min(low, maxVolume));
            this.high = Math.max(minVolume, Math.min(high, maxVolume));
        }

        public Range() {
            // Defaults to the ring stream at levels 1 to 2.
            this(AudioManager.STREAM_RING, 1, 2);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes only streamType, low and high; the bounds are read again from the AudioManager
         * when unparcelled.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(streamType);
            dest.writeInt(low);
            dest.writeInt(high);
        }

        public static final Creator<Range> CREATOR = new Creator<Range>() {
            public Range createFromParcel(Parcel p) {
                return new Range(p);
            }

            public Range[] newArray(int size) {
                return new Range[size];
            }
        };

        /**
         * Reads the fields in writeToParcel order and keeps low and high without swapping or
         * clamping.
         */
        public Range(Parcel p) {
            this.streamType = p.readInt();
            this.low = p.readInt();
            this.high = p.readInt();
            CoreApp app = (CoreApp) BaseApp.getInstance();
            AudioManager am = app.getAudioManager();
            this.minVolume = DeviceUtils2.getStreamVolumeSafe(am, streamType);
            this.maxVolume = am.getStreamMaxVolume(streamType);
        }

        /**
         * A percentage is the level's position between minVolume and maxVolume, rounded by
         * DeviceUtils.roundToInt. Example with bounds 0 and 7: low 3 gives 300/7 ≈ 42.9, shown as
         * 43%. If high is also 3, the single-value form (3, 43%) is used; otherwise both levels
         * and both percentages are shown.
         */
        public final String getDescription() {
            final String streamName = HeadsetHelper.getStreamTitle(streamType);
            final Locale locale = AppLocale.getCurrentLocale();
            final int val1 = low;
            final int percent1 = DeviceUtils.roundToInt((float) ((val1 - minVolume) * 100) / (maxVolume - minVolume));
            if (val1 == high) {
                return String.format(locale, "%s (%d, %d%%)", streamName, val1, percent1);
            }
            final int val2 = high;
            final int percent2 = DeviceUtils.roundToInt((float) ((val2 - minVolume) * 100) / (maxVolume - minVolume));
            return String.format(locale, "%s (%d - %d, %d%% - %d%%)", streamName, val1, val2, percent1, percent2);
        }
    }
}
