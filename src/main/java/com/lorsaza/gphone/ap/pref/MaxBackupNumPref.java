/*
 * Narrows the seek-bar preference to whole counts from 3 to 100, default 30, and maps this class
 * to ProgressPrefDialog in a registry when the class loads.
 */
package com.lorsaza.gphone.ap.pref;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BasePreferenceFragment2;

/**
 * Preference for the maximum number of backups.
 */
public final class MaxBackupNumPref extends ProgressPref implements ProgressPref.ValueMarker
{
    static
    {
        BasePreferenceFragment2.DIALOG_FRAGMENTS.put(MaxBackupNumPref.class, ProgressPrefDialog.class);
    }

    public MaxBackupNumPref(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // These fields are set after super() because init() resets min to 10. Setting marker to
        // this makes the dialog print a plain number instead of a percentage.
        min = 3;
        max = 100;
        marker = this;
        setDefaultValue(30);
    }

    public MaxBackupNumPref(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        min = 3;
        max = 100;
        marker = this;
        setDefaultValue(30);
    }
}
