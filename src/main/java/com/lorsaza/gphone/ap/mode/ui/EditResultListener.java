/*
 * Handles a fragment result that carries a target profile and an action serialized as JSON. When
 * the result parses, the action is attached to that profile, appended to its action list and the
 * profile is marked dirty. In every other case an error dialog is shown on the window.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseAction;
import unnamed.DialogHostFragment;
import unnamed.ObjectUtils;
import unnamed.Profile2;
import unnamed.ProfileBundles;

public final class EditResultListener implements FragmentResultListener {
    public final EditProfileWnd wnd;

    public EditResultListener(EditProfileWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        Profile2 profile = ProfileBundles.getProfileFromBundle(result, requestKey, EditProfileWnd.ResultFragment.class);
        if (profile != null) {
            BaseAction action = null;
            Bundle extras;
            // The nested bundle is read only when the request key is the ResultFragment class
            // name, so other keys go straight to the error path.
            if (ObjectUtils.areEqual(requestKey, EditProfileWnd.ResultFragment.class.getName())) {
                extras = result.getBundle("a");
            } else {
                extras = null;
            }
            if (extras != null) {
                // Inside the nested bundle the action JSON sits under the key "a", the same key
                // the copy-to menu uses for its action JSON.
                String json = extras.getString("a");
                if (json != null) {
                    try {
                        action = BaseAction.fromJson(new JSONObject(json));
                    } catch (JSONException e) {
                        // malformed action data falls through to the failure message
                    }
                }
            }
            if (action != null) {
                // The action gets its owning profile before it is appended, and dirty records that
                // the profile changed.
                action.state = profile;
                profile.actionList.add(action);
                profile.dirty = true;
                return;
            }
        }
        // Reached when the profile is missing, the request key differs, the bundle or JSON is
        // absent, the JSON fails to parse or fromJson returns null.
        EditProfileWnd wnd = this.wnd;
        DialogHostFragment.show(wnd, wnd.getString(R.string.bl_error), wnd.getString(R.string.status_failure));
    }
}
