/*
 * Stores an integer setting that is edited through a dialog and saved as an int, with public min
 * and max fields that the dialog reads. Constructors run init to set the layout, the OK/Cancel
 * buttons and a range of 10 to 100 with value 100; subclasses then overwrite these fields. The
 * framework calls onGetDefaultValue and onSetInitialValue to load the stored value, and setValue
 * writes and notifies on later changes. When the preference is not persistent, the value is
 * carried across instance-state saving in SavedState.
 */
package com.lorsaza.gphone.ap.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.lorsaza.gphone.aprofile.R;

public class ProgressPref extends DialogPreference
{
    /**
     * It has no methods; a non-null marker only switches the dialog from percent to plain-number
     * display.
     */
    public interface ValueMarker
    {

    }

    public ProgressPref(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ProgressPref(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected final void onSetInitialValue(Object defaultValue)
    {
        // A null default falls back to DEFAULT_VALUE. The force flag makes setValue persist and
        // notify even when the loaded value equals the 100 that init already set.
        final int defVal = defaultValue == null ? DEFAULT_VALUE : (int) defaultValue;
        final int val = getPersistedInt(defVal);
        setValue(val, true);
    }

    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected final Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences reload their value from storage, so only non-persistent ones need
        // the value parceled.
        if (isPersistent())
        {
            return superState;
        }
        SavedState ret = new SavedState(superState);
        ret.value = this.value;
        return ret;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state)
    {
        // The check needs an exact class match, so only a SavedState built here is unwrapped; any
        // other state goes to super unchanged.
        if (!state.getClass().equals(SavedState.class))
        {
            /* Didn't save state for us in onSaveInstanceState */
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setValue(savedState.value, false);
    }

    public final void init()
    {
        setDialogLayoutResource(R.layout.progress_pref);
        final Context context = getContext();
        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
        min = 10;
        max = 100;
        value = 100;
        setDefaultValue(DEFAULT_VALUE);
    }

    public final void setValue(int value, boolean force)
    {
        // An unchanged value is skipped unless force is set. The value is persisted first, then
        // notifyChanged refreshes the displayed preference.
        if (this.value != value || force)
        {
            this.value = value;
            persistInt(value);
            notifyChanged();
        }
    }

    /**
     * The dialog treats min and max as the ends of the range and stores value as seek-bar progress
     * plus min.
     */
    public int max;
    public int min;
    public int value;
    public static int DEFAULT_VALUE = 100;

    public ValueMarker marker;

    public static class SavedState extends BaseSavedState
    {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        public int value;

        public SavedState(Parcel p)
        {
            super(p);
            // Fields are read in the same order writeToParcel writes them: superclass fields
            // first, then value.
            value = p.readInt();
        }

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }
    }
}
