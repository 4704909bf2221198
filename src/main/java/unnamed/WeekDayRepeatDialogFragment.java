/*
 * Dialog for picking repeat weekdays, kept as a bit mask with Sunday in bit 0 through Saturday in
 * bit 6. showDialog creates a concrete subclass, passes the mask in its arguments and shows it
 * under a fixed tag. onCreateDialog restores the mask from saved state or arguments, labels the
 * checkboxes with the locale's weekday names and updates the mask as boxes change. OK hands the
 * final mask and the target fragment to the subclass's onDaysPicked; cancel discards it.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class WeekDayRepeatDialogFragment extends BaseDialogFragment3 {

    private static final String TAG = "RepeatWeekDayPickerDlgFrg";
	private static final String TAG1 = "rd";

    /**
     * Bits 0 to 6 stand for Sunday to Saturday; 0x7f, all seven set, is the default when no value
     * is found.
     */
    public int repeatDays;

    /**
     * @param trgFragment fragment whose fragment manager shows the dialog.
     * @param targetType must have empty constructor.
     * @return true if OK.
     */
    public static boolean showDialog(final Fragment trgFragment, final int repeatDays,
    		final Class<? extends WeekDayRepeatDialogFragment> targetType) {

        final FragmentManager fm = trgFragment.getFragmentManager();
        // If a picker is already registered under TAG, the call reports success without creating
        // another.
        if (fm.findFragmentByTag(TAG) != null) {
            // already showing
            return true;
        }

        final BaseDialogFragment3 fragment;
        try {
            // Reflection needs an accessible no-argument constructor; any failure makes showDialog
            // return false.
            fragment = targetType.newInstance();
        } catch (final Exception e) {
            return false;
        }

        final Bundle params = new Bundle();
        params.putInt(TAG1, repeatDays);
        fragment.setArguments(params);

        return DialogHelper.DialogShower.show(trgFragment.getActivity(), fragment, fm, TAG);
    }

    /** @see androidx.fragment.app.Fragment#onSaveInstanceState(android.os.Bundle) */
    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the mask being edited so checkbox changes survive recreation instead of reverting
        // to the arguments.
        bundle.putInt(TAG1, repeatDays);
    }

    /** @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle) */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity ctx = getHostActivity();
        // Saved state takes priority over the arguments because it holds edits made before
        // recreation.
        if (savedInstanceState != null) {
            repeatDays = savedInstanceState.getInt(TAG1, 0x7f);
        } else {
            repeatDays = getArguments().getInt(TAG1, 0x7f);
        }
        final boolean[] matchTypes = new boolean[7];
        // bit of each day in repeatDays, Sunday first
        final int[] dayMasks = {1, 2, 4, 8, 16, 32, 64};
        for (int i = 0; i < 7; ++i) {
            // Example: repeatDays 0x41 (1 + 64) checks Sunday and Saturday only.
            matchTypes[i] = (repeatDays & dayMasks[i]) == dayMasks[i];
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.fld_repeat_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Without a target fragment, OK closes the dialog and the selection is not
                // delivered.
                final Fragment trgFragment = targetFragment;
                if (trgFragment != null) {
                    onDaysPicked(repeatDays, trgFragment);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Setting DAY_OF_WEEK on one Calendar and formatting with EEEE gives each full weekday
        // name in the app locale, Sunday first, matching the bit order.
        final Calendar cal = Calendar.getInstance();
        final Locale curLocale = AppLocale.getCurrentLocale();
        final DateFormat df = new SimpleDateFormat("EEEE", curLocale);
        final int[] calDayType = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
        final String[] wdDesc = new String[7];
        for (int i = 0; i < 7; ++i) {
            cal.set(Calendar.DAY_OF_WEEK, calDayType[i]);
            wdDesc[i] = df.format(cal.getTime());
        }
        final DialogInterface.OnMultiChoiceClickListener itemCallback = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                // which is the list index 0 to 6 and maps straight to a bit. Example: unchecking
                // index 1 on 0x7f gives 0x7d.
                if (isChecked) {
                    repeatDays |= dayMasks[which];
                } else {
                    repeatDays &= (~dayMasks[which]);
                }
            }
        };

        // Checkbox states come from matchTypes, taken from the mask before the listener starts
        // changing it.
        return AlertDialogs.showMultiChoice(builder, wdDesc, matchTypes, itemCallback);
    }

    /**
     * Callback when day of week picked by user. target fragment is not null.
     *
     * @param trgFragment non-null.
     */
    public abstract void onDaysPicked(final int repeatDays, final Fragment trgFragment);
}
