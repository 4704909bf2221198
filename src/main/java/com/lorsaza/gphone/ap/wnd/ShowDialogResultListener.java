/*
 * Handles the result of the profile-list dialog shown by the dummy dialog window. It reads the
 * chosen profile and an action code from the result bundle. When the action is missing it closes
 * the window. Otherwise it runs the action through handleNotyAction when the rule preference is
 * on, or toggles the profile's execution when it is off.
 */
package com.lorsaza.gphone.ap.wnd;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import unnamed.ObjectUtils;
import unnamed.Profile2;
import unnamed.ProfileBundles;
import unnamed.RunProfileQuestionDlgFrg;
import unnamed.UiUtils;

public final class ShowDialogResultListener implements FragmentResultListener {
    public final ShowDialogDummyWnd dialog;

    public ShowDialogResultListener(ShowDialogDummyWnd dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        final Profile2 profile = ProfileBundles.getProfileFromBundle(result, requestKey,
                ShowDialogDummyWnd.ProfileListDialogFragment.class);
        // A result without a profile is ignored, and the window stays open.
        if (null == profile) {
            return;
        }
        int action = -1;
        String fragmentKey = null;
        // Only results keyed by the dialog fragment's class name carry the nested bundle under key
        // "a"; any other key leaves the action at -1.
        if (ObjectUtils.areEqual(requestKey, ShowDialogDummyWnd.ProfileListDialogFragment.class.getName())) {
            fragmentKey = "a";
        }
        if (null != fragmentKey) {
            Bundle res = result.getBundle(fragmentKey);
            action = (null == res ? -1 : res.getInt(ShowDialogDummyWnd.EXTRA_TARGET, -1));
        }

        if (action == -1) {
            dialog.finish();
            return;
        }

        UiUtils.vibrateTick();
        if (PrefWnd.isRuleEnabled(dialog)) {
            // If handleNotyAction returns false, the window is left open rather than finished.
            if (!ShowDialogDummyWnd.handleNotyAction(action, profile.id, dialog)) {
                return;
            }
        } else {
            RunProfileQuestionDlgFrg.toggleExecution(dialog, profile.id, true);
        }
        dialog.finish();
    }
}
