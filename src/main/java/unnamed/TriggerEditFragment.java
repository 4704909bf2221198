/*
 * Lets the interval of ConfigTriggerWnd's trigger be edited with three number pickers:
 * onCreateView builds them, onViewCreated fills them from the activity's trigger, and onPause
 * writes the picked time back into that same trigger object. A trigger that is not a
 * PeriodicTrigger leaves the trigger field null, so the pickers are neither filled nor read back.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.trigger.ui.ConfigTriggerWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * Edits the interval of the periodic trigger ("pod") shown by ConfigTriggerWnd as hours, minutes
 * and seconds. The interval is written back on pause, clamped to 5 s..1 day like the trigger's
 * constructor.
 */
public final class TriggerEditFragment extends Fragment {
    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;
    public NumberPicker secondsPicker;
    public PeriodicTrigger trigger;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trigger_edit_frg, container, false);
        hoursPicker = ViewFinder.findView(view, R.id.hours);
        // Up to 24 lets a full day be picked; 24 h with nonzero minutes or seconds is cut back to
        // one day on pause.
        hoursPicker.setMaxValue(24);
        minutesPicker = ViewFinder.findView(view, R.id.minutes);
        minutesPicker.setMaxValue(59);
        secondsPicker = ViewFinder.findView(view, R.id.seconds);
        secondsPicker.setMaxValue(59);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BaseTrigger t = ((ConfigTriggerWnd) requireActivity()).trigger;
        trigger = t instanceof PeriodicTrigger ? (PeriodicTrigger) t : null;
        // After recreation the pickers restore their own values.
        if (null != trigger && null == savedInstanceState) {
            // Example: 3,725,000 ms gives 3725 s, shown as 1 h, 2 min, 5 s; any milliseconds below
            // a whole second are dropped.
            final long sec = trigger.interval / 1000L;
            hoursPicker.setValue((int) (sec / 3600));
            minutesPicker.setValue((int) (sec / 60 % 60));
            secondsPicker.setValue((int) (sec % 60));
        }
    }

    @Override
    public final void onPause() {
        if (null != trigger) {
            // The long multipliers keep the sum in long arithmetic; 0 h 0 min 3 s gives 3000 ms,
            // which is then raised to 5000.
            final long ms = (hoursPicker.getValue() * 3600L + minutesPicker.getValue() * 60L
                    + secondsPicker.getValue()) * 1000L;
            trigger.interval = Math.max(5 * DateUtils.SECOND_IN_MILLIS, Math.min(DateUtils.DAY_IN_MILLIS, ms));
        }
        super.onPause();
    }
}
