/*
 * Sets the strength of a vibrate action with a single-pin range bar whose scale starts at 50.
 * onFieldClick reads the first entry of the action's pattern as the starting level, a Test button
 * vibrates at the current level without saving, and OK replaces the pattern with a one-element
 * list holding that level. getLevel turns the pin position into a level and is shared by the
 * label, the test and the save.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.ArrayList;

import unnamed.VibrateAction;
import unnamed.ViewFinder;

public final class VibrateOneShotActionField extends BaseClickActionField {

    /**
     * Widgets of the latest dialog, which getLevel and updateLevelText read.
     */
    private RangeBar levelBar;
    private TextView levelText;

    public VibrateOneShotActionField(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    public void onFieldClick(BaseField field) {
        if (!isTargetWndReady()) {
            return;
        }
        if (!checkPermission()) {
            return;
        }

        final ArrayList<Integer> pattern = ((VibrateAction) action).pattern;
        // Only the first pattern element is used, and an empty pattern starts at 50.
        int level = 50;
        if (pattern.size() > 0) {
            level = pattern.get(0);
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dlgBodyView = inflater.inflate(R.layout.config_vibrate_action_dlg, null, false);
        levelText = ViewFinder.findView(dlgBodyView, R.id.level_text);
        levelBar = ViewFinder.findView(dlgBodyView, R.id.level_bar);
        // Turning off range mode leaves one pin, and getLevel reads its right index.
        levelBar.setRangeBarEnabled(false);
        levelBar.setTickStart(50.0F);
        levelBar.setSeekPinByValue(level);
        levelBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int x, int y) {
                updateLevelText();
            }
        });
        // Test builds a throwaway pattern, so the saved action is not changed until OK.
        final Button testBtn = ViewFinder.findView(dlgBodyView, R.id.test);
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int level = getLevel();
                final ArrayList<Integer> pattern = new ArrayList<>();
                pattern.add(level);
                VibrateAction.vibrate(pattern);
            }
        });

        // The text is set once here so it shows the starting level even before any change event
        // arrives.
        updateLevelText();
        new AlertDialog.Builder(context)
            .setTitle(getTitle())
            .setView(dlgBodyView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null == profileRef || null == action) {
                        return;
                    }
                    if (!isTargetWndReady()) {
                        return;
                    }

                    // Any further elements of the old pattern are dropped, so the saved pattern
                    // always has exactly one level.
                    final ArrayList<Integer> pattern = new ArrayList<>(1);
                    pattern.add(getLevel());
                    ((VibrateAction) action).pattern = pattern;
                    profileRef.modified = true;

                    setSummary(action.getDescription());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void updateLevelText() {
        levelText.setText(Integer.toString(getLevel()));
    }

    // levels start at 50
    private int getLevel() {
        // Turns the pin index into a level: with a tick interval of 10, index 3 gives 3 * 10 + 50
        // = 80. The interval is cast to int, so any fractional part is dropped.
        return levelBar.getRightIndex() * (int) levelBar.getTickInterval() + 50;
    }
}
