/*
 * Preference dialog that lists ringtones of the preference's type, previews the tapped one, and
 * saves the choice on OK. onPrepareDialogBuilder places a small cursor of extra rows ahead of
 * RingtoneManager's cursor: an optional default row, then an optional silent row. A list index is
 * therefore the ringtone position plus the number of extra rows. The click listener updates
 * selectedIndex, and onDialogClosed maps it back to a URI, stops playback and closes the merged
 * cursor. onPause stops any preview.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ArrayAdapter;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.preference.rt.RingtonePreferenceCompat;

public class RingtonePreferenceDialog extends PreferenceDialogFragmentCompat {

    public RingtoneManager ringtoneManager;
    public MergeCursor mergeCursor;
    /**
     * -1 means nothing is selected; onDialogClosed then persists nothing, even on OK.
     */
    public int selectedIndex = -1;
    public Ringtone currentRingtone;

    @Override
    public final void onPause() {
        super.onPause();
        stopRingtone();
    }

    public final void stopRingtone() {
        // Stops both the default-sound preview held here and whatever the manager played last.
        if (null != currentRingtone && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
        if (null != ringtoneManager) {
            ringtoneManager.stopPreviousRingtone();
        }
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        stopRingtone();
        currentRingtone = null;

        if (positiveResult && selectedIndex >= 0) {
            RingtonePreferenceCompat pref = (RingtonePreferenceCompat) getPreference();
            boolean showDefaultRingtone = pref.showDefault;
            // Index 0 is the default row when that row is shown. The silent row comes next, or
            // sits at index 0 when there is no default row. Silent maps to a null URI and an empty
            // string for the change listener.
            boolean id = showDefaultRingtone && (selectedIndex == 0);
            boolean newId = !id && ((showDefaultRingtone && (selectedIndex == 1)) || (!showDefaultRingtone && selectedIndex == 0)) && pref.showSilent;

            Uri ringtoneUri = id
                    ? RingtoneManager.getDefaultUri(pref.ringtoneType)
                    : newId
                    ? null
                    : ringtoneManager.getRingtoneUri(selectedIndex - (showDefaultRingtone ? 1 : 0) - (pref.showSilent ? 1 : 0));
            String uri = ringtoneUri != null ? ringtoneUri.toString() : "";
            // The value is persisted only if the change listener accepts it.
            if (pref.callChangeListener(uri)) {
                pref.persistRingtone(false, ringtoneUri);
            }
        }

        // Closing here pairs with the cursor opened in onPrepareDialogBuilder.
        if (null != mergeCursor) {
            mergeCursor.close();
            mergeCursor = null;
        }
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        RingtonePreferenceCompat pref = (RingtonePreferenceCompat) getPreference();
        Uri ringtoneUri = pref.getCurrentRingtone();

        pref = (RingtonePreferenceCompat) getPreference();
        ringtoneManager = new RingtoneManager(getContext());
        ringtoneManager.setType(pref.ringtoneType);
        ringtoneManager.setStopPreviousRingtone(true);
        Cursor ringtoneCursor = ringtoneManager.getCursor();

        // The extra cursor copies the first two column names of the ringtone cursor so MergeCursor
        // can stack the rows; "-2" and "-1" fill the id column of the default and silent rows.
        MatrixCursor extraRingtoneCursor = new MatrixCursor(new String[]{
                ringtoneCursor.getColumnName(0),
                ringtoneCursor.getColumnName(1),
        });

        boolean showDefaultRingtone = pref.showDefault;
        if (showDefaultRingtone) {
            switch (pref.ringtoneType) {
                case RingtoneManager.TYPE_NOTIFICATION:
                    extraRingtoneCursor.addRow(new String[]{"-2", getString(R.string.bl__notification_sound_default)});
                    break;
                case RingtoneManager.TYPE_ALARM:
                    extraRingtoneCursor.addRow(new String[]{"-2", getString(R.string.bl__alarm_sound_default)});
                    break;
                case RingtoneManager.TYPE_RINGTONE:
                default:
                    extraRingtoneCursor.addRow(new String[]{"-2", getString(R.string.bl__ringtone_default)});
                    break;
            }
        }

        if (pref.showSilent) {
            extraRingtoneCursor.addRow(new String[]{"-1", getString(R.string.bl__ringtone_silent)});
        }

        // Turns the current URI into a list index. Example: a ringtone at manager position 4 with
        // both extra rows shown gives 6. An unmatched URI that is a default-type URI selects the
        // default row at 0.
        selectedIndex = ringtoneManager.getRingtonePosition(ringtoneUri);
        if (selectedIndex >= 0) {
            selectedIndex += (showDefaultRingtone ? 1 : 0) + (pref.showSilent ? 1 : 0);
        } else if (showDefaultRingtone && RingtoneManager.getDefaultType(ringtoneUri) != -1) {
            selectedIndex = 0;
        }
        // nothing matched: fall back to the silent entry
        if (selectedIndex < 0 && pref.showSilent) {
            selectedIndex = showDefaultRingtone ? 1 : 0;
        }

        // Closes a cursor left from an earlier build before replacing it.
        if (null != mergeCursor) {
            mergeCursor.close();
        }
        mergeCursor = new MergeCursor(new Cursor[]{extraRingtoneCursor, ringtoneCursor});
        final Context context = getContext();
        final Uri defaultRingtoneUri = showDefaultRingtone
                ? RingtoneManager.getDefaultUri(pref.ringtoneType) : null;

        MergeCursor cursor = mergeCursor;
        // Titles come from column 1 of every merged row, in merged order, so adapter positions
        // match selectedIndex.
        String[] titles = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                titles[cursor.getPosition()] = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        // Reads the single-choice row layout from the AppCompat alert dialog style, so items
        // render as standard choice rows.
        TypedArray a = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        int layoutRes = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        a.recycle();

        ArrayAdapter<CharSequence> adapter = new RingtoneAdapter(context, layoutRes,
                android.R.id.text1, titles);
        final boolean showSilent = pref.showSilent;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only an index inside the merged cursor updates the selection; the preview is
                // stopped before a new one starts.
                if (which < mergeCursor.getCount()) {
                    selectedIndex = which;
                    int ringtoneIndex = which - (showDefaultRingtone ? 1 : 0) - (showSilent ? 1 : 0);
                    stopRingtone();
                    if (showDefaultRingtone && (0 == which)) {
                        // The default preview Ringtone is created once and kept in
                        // currentRingtone, so later taps on row 0 replay it.
                        if (currentRingtone != null) {
                            currentRingtone.play();
                        } else {
                            currentRingtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);
                            if (currentRingtone != null) {
                                currentRingtone.play();
                            }
                        }
                    } else if (((showDefaultRingtone && (1 == which)) || (!showDefaultRingtone && (0 == which))) &&
                            showSilent) {
                        // Tapping silent only stops the previous playback.
                        ringtoneManager.stopPreviousRingtone();
                    } else {
                        Ringtone ringtone = ringtoneManager.getRingtone(ringtoneIndex);
                        if (ringtone != null) {
                            ringtone.play();
                        }
                    }
                }
            }
        };

        builder.setSingleChoiceItems(adapter, selectedIndex, listener);
        // Dismissal stops the default preview before passing on to the fragment's own onDismiss.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != currentRingtone) {
                    currentRingtone.stop();
                }
                RingtonePreferenceDialog.this.onDismiss(dialog);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(android.R.string.ok, this);
    }

    public static final class RingtoneAdapter extends ArrayAdapter<CharSequence> {

        public RingtoneAdapter(Context context,
                               @LayoutRes int layoutRes,
                               @IdRes int tvId,
                               @NonNull CharSequence[] texts) {
            super(context, layoutRes, tvId, texts);
        }

        @Override
        public final long getItemId(int i) {
            // Item ids equal positions, which hasStableIds declares constant.
            return i;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    }
}
