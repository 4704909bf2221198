/*
 * List editor for a sleep timeout action that maps list positions to a fixed table of fourteen
 * durations, from 5 seconds to 7 days, in milliseconds. bind selects the position whose value
 * equals the action's timeoutMs, and onItemSelected writes the chosen value back and marks the
 * profile dirty.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class SleepTimeoutEditor extends ListPreferenceBase {
    public static long[] timeoutValues;

    public static long[] getTimeoutValues() {
        // The table is built on first use and then shared by all editors; an array index is the
        // list position that onItemSelected and bind work with.
        if (timeoutValues == null) {
            timeoutValues = new long[] {
                    5 * DateUtils.SECOND_IN_MILLIS,
                    10 * DateUtils.SECOND_IN_MILLIS,
                    15 * DateUtils.SECOND_IN_MILLIS,
                    30 * DateUtils.SECOND_IN_MILLIS,
                    1 * DateUtils.MINUTE_IN_MILLIS,
                    2 * DateUtils.MINUTE_IN_MILLIS,
                    5 * DateUtils.MINUTE_IN_MILLIS,
                    10 * DateUtils.MINUTE_IN_MILLIS,
                    30 * DateUtils.MINUTE_IN_MILLIS,
                    1 * DateUtils.HOUR_IN_MILLIS,
                    6 * DateUtils.HOUR_IN_MILLIS,
                    12 * DateUtils.HOUR_IN_MILLIS,
                    1 * DateUtils.DAY_IN_MILLIS,
                    7 * DateUtils.DAY_IN_MILLIS
            };
        }
        return timeoutValues;
    }

    @Override
    public void onItemSelected(int position) {
        SleepTimeoutAction timeoutAction = (SleepTimeoutAction) item;
        long[] timeoutValues = getTimeoutValues();
        // An out-of-range position falls back to the first value, 5 seconds, which is 5000 ms.
        timeoutAction.timeoutMs = (position >= 0 && position < timeoutValues.length) ?
                timeoutValues[position]: timeoutValues[0];
        profile.dirty = true;
    }

    @Override
    public void bind(final BaseAction action, final Profile2 profile) {
        super.bind(action, profile);

        SleepTimeoutAction timeoutAction = (SleepTimeoutAction) this.item;
        long timeout = timeoutAction.timeoutMs;
        long[] ls = getTimeoutValues();
        // A timeout that is not in the table, such as 20000 ms, matches nothing and leaves index 0
        // selected, so the editor shows 5 seconds.
        int defaultIndex = 0;
        for (int i = 0, len = ls.length; i < len; i++) {
            if (ls[i] == timeout) {
                defaultIndex = i;
                break;
            }
        }
        selectIndex(defaultIndex);
    }

    public SleepTimeoutEditor(Context context, LifecycleOwner lifecycleOwner, View view) {
        super(context, lifecycleOwner, view);
    }

    @Override
    public void setSummary(String value) {
        // The plain duration text is wrapped in the action_sleep_timeout_desc format string before
        // the base class shows it.
        value = context.getString(R.string.action_sleep_timeout_desc, value);
        super.setSummary(value);
    }
}
