package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

@SuppressWarnings("WeakerAccess")
public abstract class BaseDialogFragment extends AppCompatDialogFragment
        implements DialogInterface.OnShowListener {
    public boolean startHandled = false;

    public static BaseDialogFragment showIfActive(Object context, SimpleDialogFragment dialog,
                                                  FragmentManager manager, String tag) {
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (context instanceof Fragment) {
            activity = ((Fragment) context).奲();
        }
        if (activity == null) {
            return null;
        }

        if (DeviceUtils2.isStateSaved(activity)) {
            dialog.灡(manager, tag);
            return dialog;
        }

        return null;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
    }

    @Override
    public final void 灡(FragmentManager manager, String tag) {
        try {
            super.灡(manager, tag);
        } catch (Exception e) {
        }
    }

    public final void dismissSafely() {
        FragmentActivity activity = 奲();
        if (activity == null) {
            try {
                曫(false, false);
            } catch (Exception e) {
            }
        } else if (DeviceUtils2.isStateSaved(activity)) {
            try {
                曫(false, false);
            } catch (Exception e) {
            }
        }
    }

    public void onDialogReady() {
    }

    @Override
    public final void 鑞() {
        super.鑞();
    }

    @Override
    public final void 驆(Bundle bundle) {
        try {
            this.鶺 = true;
        } catch (Throwable t) {
        }
    }

    @Override
    public final void 鷏() {
        try {
            super.鷏();
        } catch (Exception e) {
        }
        // notify subclasses once, the first time the dialog is shown
        if (!startHandled) {
            startHandled = true;

            if (ఊ != null && ఊ.isShowing()) {
                onDialogReady();
            }
        }
    }
}
