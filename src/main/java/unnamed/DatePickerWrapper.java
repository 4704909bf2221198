/*
 * A final DatePickerDialog subclass whose constructor and onClick pass straight to the platform
 * dialog and add no behaviour of their own.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DatePickerWrapper extends DatePickerDialog {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }

    public DatePickerWrapper(Context context, OnDateSetListener onDateSetListener, int year, int month, int dayOfMonth) {
        super(context, onDateSetListener, year, month, dayOfMonth);
    }
}
