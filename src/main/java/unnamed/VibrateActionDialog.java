/*
 * Dialog that edits a vibrate action's single duration, chosen on a RangeBar whose ticks start at
 * 50. On click it checks usability and permission, sets the bar from the action's first duration
 * (50 when the list is empty) and shows the chosen value in a text view. The test button plays the
 * chosen value. OK stores the value as the action's only duration and marks the profile dirty.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.ArrayList;

/**
 * Customize vibrate action.
 */
public final class VibrateActionDialog extends BaseFlashlightDialog {
	public RangeBar levelBar;
	public TextView levelText;

	@Override
	public void onItemClick2(final ListItemHolder target) {
        if (!isUsable()) {
            return;
        }
		if (!checkPermission()) {
			return;
		}

		final ArrayList<Integer> currentDurations = ((VibrateAction) item).durations;
		int level = 50;
		// Only the first stored duration is edited; when OK replaces the list, any further entries
		// are dropped.
		if (currentDurations.size() >= 1) {
			level = currentDurations.get(0);
		}
		final View dlgView = LayoutInflater.from(context).inflate(R.layout.config_vibrate_action_dlg, null, false);
        levelText = ViewFinder.findView(dlgView, R.id.level_text);
        levelBar = ViewFinder.findView(dlgView, R.id.level_bar);
		// With range mode off there is a single pin, so only the right index carries the value
		// that getLevel reads.
		levelBar.setRangeBarEnabled(false);
		levelBar.setTickStart(50);
		// The pin is placed by value, so the tick start has to be set before this call.
		levelBar.setSeekPinByValue(level);
		levelBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onRangeChangeListener(final RangeBar rangeBar, final int leftPinIndex, final int rightPinIndex) {
				final int value = getLevel();
				levelText.setText(Integer.toString(value));
			}
		});
		final Button testBtn = ViewFinder.findView(dlgView, R.id.test);
		testBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Plays the current value without saving it.
				int level = getLevel(); 
				final ArrayList<Integer> durations = new ArrayList<>();
				durations.add(level);
				VibrateAction.vibratePattern(durations);
			}
		});

		// Shows the starting value before any change event fires.
		levelText.setText(Integer.toString(getLevel()));

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTitleText());
        builder.setView(dlgView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // OK replaces the durations with a one-element list and marks the profile as
                // changed.
                if (null == profile || null == item) {
                    return;
                }
                if (!isUsable()) {
                    return;
                }
                final ArrayList<Integer> durations = new ArrayList<>(1);
                final int level = getLevel();
                durations.add(level);
                ((VibrateAction) item).durations = durations;
                profile.dirty = true;
                setSummary(item.getDescription());
             }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
	}


	/**
	 * Turns the pin index back into a value: index times tick interval, plus the start of 50.
	 * Example: with an interval of 10, index 3 gives 80. A fractional interval is truncated by the
	 * int cast.
	 */
	public int getLevel() {
		final int step = (int) levelBar.getTickInterval();
        return levelBar.getRightIndex() * step + 50;
	}


    public VibrateActionDialog(Context context, LifecycleOwner lifecycleOwner, View anchorView) {
        super(context, lifecycleOwner, anchorView);
    }
}
