package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A time picker dialog that takes its look from the theme of the given context, so it matches
 * the window that opens it.
 */
public class ThemedTimePickerDialog extends TimePickerDialog {
    public ThemedTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
