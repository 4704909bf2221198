package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Simply show a dialog with title, message and buttons.
 */
public class MessageDialogFragment extends BaseDialogFragment {
    /**
     * Shows a non-cancelable dialog.
     *
     * @param tag dialog tag - delivered with the dialog result
     */
    public static MessageDialogFragment showDialog(FragmentActivity fragmentActivity,
                                                   @Nullable String tag,
                                                   @Nullable String title,
                                                   @Nullable String message,
                                                   @Nullable String btnPos,
                                                   @Nullable String btnNeg,
                                                   @Nullable String btnNeu) {
        // Each call builds a new fragment, so no dialog state is shared between calls.
        MessageDialogFragment fragment = new MessageDialogFragment();
        // Set before DialogUtils.show so the flag is on the fragment when it is shown. The other
        // two factories keep the default cancelable setting.
        fragment.setDialogCancelable(false);
        return (MessageDialogFragment) DialogUtils.show(fragmentActivity, tag, title, message, btnPos, btnNeg,
                btnNeu, fragment);
    }

    /**
     * Convenience function to show dialog from another fragment.
     */
    public static MessageDialogFragment showDialogFromFragment(Fragment targetFragment,
                                                               @Nullable String tag,
                                                               @Nullable CharSequence message,
                                                               @Nullable String btnPos,
                                                               @Nullable String btnNeg) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        // Title and neutral button are always null here. The message is a CharSequence, so styled
        // text can be passed.
        return (MessageDialogFragment) DialogUtils.show(targetFragment, tag, null, message, btnPos, btnNeg, null,
                fragment);
    }

    /**
     * Convenience function to show simple dialog without a neutral button.
     */
    public static void showSimpleDialog(final FragmentActivity fragmentActivity,
                                        @Nullable String tag,
                                        @Nullable String title,
                                        @Nullable String message,
                                        @Nullable String btnPos,
                                        @Nullable String btnNeg) {
        // No neutral button. The created fragment is not returned, so the caller has no handle on
        // it.
        MessageDialogFragment fragment = (MessageDialogFragment) DialogUtils.show(fragmentActivity, tag, title,
                message, btnPos, btnNeg, null, new MessageDialogFragment());
    }

    /**
     * super.onCreate is not called, so the lint check is suppressed. Setup goes through
     * initFragment with the wrapped host instead. The method is final, so subclasses cannot change
     * this.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Fragment frg = getHost();
        FragmentWrapper fragmentWrapper = FragmentHelper.wrap(frg);

        initFragment(fragmentWrapper, savedInstanceState);
    }
}
