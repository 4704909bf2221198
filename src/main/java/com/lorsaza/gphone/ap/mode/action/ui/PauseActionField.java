/*
 * Lets the user edit a pause action's duration in a dialog with a single-pin range bar.
 * showEditDialog seeds the bar from the action's current seconds, and each pin move refreshes the
 * description through getPauseSeconds. Only OK writes the value back, flags the editor as changed
 * and refreshes the summary. rangeBar and descView are assigned when the dialog opens, so the
 * helpers must only run after that.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import unnamed.PauseAction;
import unnamed.TimeUtils;
import unnamed.ViewFinder;

public final class PauseActionField extends BaseClickActionField {

    private RangeBar rangeBar;
    private TextView descView;

    public PauseActionField(Context context, View view) {
        super(context, view);
    }

    @Override
    public final void showEditDialog(BaseField field) {
        if (!hasAction()) {
            return;
        }

        if (!canEdit()) {
            return;
        }

        final int curPauseSeconds = ((PauseAction) action).seconds;

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(
                R.layout.config_pause_action_dlg, null, false);
        descView = (TextView) ViewFinder.findView(view, androidx.core.R.id.text);

        rangeBar = (RangeBar) ViewFinder.findView(view, R.id.bar);
        // Turns off range mode so the bar has one pin, whose right index getPauseSeconds reads.
        rangeBar.setRangeBarEnabled(false);
        rangeBar.setSeekPinByValue(curPauseSeconds);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                    int rightPinIndex) {
                updateDescription();
            }
        });
        // Fills the description up front, because the listener only fires on later pin changes.
        updateDescription();

        new AlertDialog.Builder(context).setTitle(getDialogTitle())
                .setView(view).setPositiveButton(android.R.string.ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rechecks state at click time, since the dialog outlives this method call.
                if (editor == null || action == null) {
                    return;
                }
                if (!hasAction()) {
                    return;
                }

                ((PauseAction) action).setPauseSeconds(getPauseSeconds());
                editor.changed = true;
                setSummary(action.getSummary());
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void updateDescription() {
        final int pauseSeconds = getPauseSeconds();
        // Seconds are widened to long milliseconds before formatting, so 90 becomes 90000.
        final String duration = TimeUtils.formatDuration(context, pauseSeconds * 1000L, 0);
        descView.setText(context.getString(R.string.action_pause_desc, duration));
    }

    // Converts the selected pin index into seconds, rounded to the nearest value
    private int getPauseSeconds() {
        final double startMs = rangeBar.getTickStart();
        final double endMs = rangeBar.getRightIndex();
        final double intervalMs = rangeBar.getTickInterval();
        // Tick start plus index times interval gives the value, and adding 0.5 before the int cast
        // rounds non-negative results; start 0, interval 2.5 and index 3 give 7.5 + 0.5 = 8.0,
        // which becomes 8.
        return (int) (startMs + endMs * intervalMs + 0.5);
    }
}
