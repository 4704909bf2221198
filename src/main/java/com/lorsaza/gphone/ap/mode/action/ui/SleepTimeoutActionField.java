/*
 * A list field for the screen sleep timeout. It offers a fixed ladder of durations from 5 seconds
 * to 7 days, with labels formatted by DurationFormatter. Picking an item stores the duration in
 * milliseconds in the action, and bind selects the matching item. Every summary shown is wrapped
 * in the timeout description string.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Action;
import unnamed.DurationFormatter;
import unnamed.Profile;
import unnamed.SleepTimeoutAction;

public final class SleepTimeoutActionField extends BaseListActionField {

    /**
     * Built lazily on first use and shared by all instances. Each position holds the timeout in
     * milliseconds for the entry at the same index.
     */
    private static long timeoutValues[];

    public SleepTimeoutActionField(Context context, View contentView) {
        super(context, contentView);

        final long ms[] = getTimeoutValues();
        // Entries are filled here instead of through setEntries. The positions line up with
        // timeoutValues, which is why onItemSelected and bind index that array directly.
        entries = new CharSequence[ms.length];
        for (int i = 0; i < ms.length; ++i) {
            entries[i] = DurationFormatter.format(context, ms[i], 0);
        }
        selectIndex(0);
    }

    @Override
    protected void onItemSelected(int pos) {
        final SleepTimeoutAction act = (SleepTimeoutAction) action;
        final long ms[] = getTimeoutValues();
        // An out-of-range position falls back to the first value, 5000 ms.
        act.timeoutMs = (pos >= 0 && pos < ms.length) ? ms[pos] : ms[0];
        profileRef.modified = true;
    }

    @Override
    public void bind(Action act, Profile prof) {
        super.bind(act, prof);
        final long ms = ((SleepTimeoutAction) action).timeoutMs;
        final long candms[] = getTimeoutValues();
        // A stored timeout that is not on the ladder, such as 45000, shows the first entry and
        // leaves the action unchanged.
        int pos = 0;
        for (int i = 0; i < candms.length; ++i) {
            if (candms[i] == ms) {
                pos = i;
                break;
            }
        }
        selectIndex(pos);
    }

    @Override
    public void setSummary(String summary) {
        super.setSummary(context.getString(R.string.action_sleep_timeout_desc, summary));
    }

    private static long[] getTimeoutValues() {
        if (null == timeoutValues) {
            // Milliseconds: 5000 is 5 seconds and 604800000 is 7 days.
            timeoutValues = new long[] {5000, 10000, 15000, 30000,
                60000, 120000, 300000, 600000, 1800000, 3600000, 21600000,
                43200000, 86400000, 604800000};
        }
        return timeoutValues;
    }
}
