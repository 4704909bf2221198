/*
 * Handles dialog results for a configuration activity; only results keyed by DialogUtils' class
 * name whose "tag" is "show_purchase_dlg" are acted on. Button -1 finishes the activity. Button 1
 * opens the license screen and launches a coroutine in the activity's lifecycle scope. Any other
 * value is ignored.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwnerKt;

import com.lorsaza.gphone.ap.QsTiles.ConfigWnd;
import com.lorsaza.gphone.ap.wnd.LicWnd;

public final class ConfigResultListener implements FragmentResultListener {

    public final androidx.core.view.inputmethod.TargetCallback owner;

    public ConfigResultListener(androidx.core.view.inputmethod.TargetCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        String tag;
        if (requestKey.equals(DialogUtils.class.getName())) {
            tag = result.getString("tag");
        } else {
            tag = null;
        }

        if (tag != null) {
            // A missing "btn" defaults to 0, which matches neither branch below, so it does
            // nothing. The values follow MessageDialogFragment: 1 positive, -1 negative or cancel,
            // 0 neutral.
            int btn = (requestKey.equals(DialogUtils.class.getName())) ? result.getInt("btn", 0) : 0;
            // The owner's target is cast to ConfigWnd, so any other target type throws
            // ClassCastException.
            ConfigWnd activity = (ConfigWnd) this.owner.target;

            if ("show_purchase_dlg".equals(tag)) {
                if (btn == -1) {
                    activity.finish();
                } else if (btn == 1) {
                    LicWnd.launch(activity);
                    DeviceUtils.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, null,
                            (scope, cont) -> OpenLicenseAndCloseCoroutineKt.openLicenseAndCloseCoroutine(activity, cont), 3);
                }
            }
        }
    }

}
