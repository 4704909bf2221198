package unnamed;

import android.widget.Toast;

/** A consent form host that shows a toast while consent info is being updated; the toast is cancelled when the update ends. */
public class ToastConsentHost implements ConsentHelper.ConsentFormHost {
    public Toast toast;
}
