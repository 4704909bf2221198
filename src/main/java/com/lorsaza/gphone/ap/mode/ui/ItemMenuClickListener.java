/*
 * Handles the popup menu of one action row. Edit goes through the window's action-click handling,
 * copy duplicates the action within the same profile, copy-to opens a profile picker with the
 * action's JSON, and delete removes the row.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.BaseAction;
import unnamed.DialogHelper;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.ProfilePickerDialog;

public final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final BaseAction item;
    public final View anchor;
    public final int position;
    public final EditProfileWnd wnd;

    public ItemMenuClickListener(EditProfileWnd wnd, BaseAction action, View view, int pos) {
        this.wnd = wnd;
        this.item = action;
        this.anchor = view;
        this.position = pos;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item2) {
        int id = item2.getItemId();
        if (id == R.id.menu_edit) {
            EditProfileWnd.handleActionClick(this.wnd, this.item, this.anchor, this.position);
        } else if (id == R.id.menu_copy) {
            EditProfileWnd wnd = this.wnd;
            Profile2 profile2 = wnd.profile;
            BaseAction baseAction = this.item;
            // The JSON round trip makes a separate action object, so editing the copy does not
            // change the original.
            BaseAction act = baseAction.parseJson(baseAction.toJson());
            profile2.addAction(act);
            profile2.dirty = true;
            wnd.adapter.rebuildItems();
            // After the rebuild, the last row is selected so the new copy comes into view, and
            // selection is skipped when the list is empty.
            int last = wnd.actionsList.getCount();
            if (last >= 1) {
                wnd.actionsList.setSelection(last - 1);
            }
        } else if (id == R.id.menu_copy_to) {
            long srcProfileId = this.wnd.profile.id;
            JSONObject json = this.item.toJson();
            // When the action cannot be serialized, nothing is shown.
            if (json != null) {
                Bundle data = new Bundle();
                data.putString("a", json.toString());
                data.putBoolean(ProfilePickerDialog.cancelKey, true);
                ArrayList<Long> targetIds = new ArrayList<>();
                // The source profile's id always comes first; other profiles that already hold an
                // action with the same key are added after it, unless the action is suppressed.
                targetIds.add(Long.valueOf(srcProfileId));
                if (!this.item.isSuppressed()) {
                    String actKey = this.item.getKey();
                    // other profiles that already hold an action with the same key
                    for (Profile2 targetProfile : ProfileManager.SingletonHolder.INSTANCE.getProfiles()) {
                        if (targetProfile.id != srcProfileId && targetProfile.findAction(actKey) != null) {
                            targetIds.add(Long.valueOf(targetProfile.id));
                        }
                    }
                }
                int size = targetIds.size();
                long[] ids = new long[size];
                int i = 0;
                Iterator<Long> iterator = targetIds.iterator();
                // Copies the boxed ids into a long array in list order for the bundle.
                while (iterator.hasNext()) {
                    ids[i] = iterator.next().longValue();
                    i++;
                }
                data.putLongArray(ProfilePickerDialog.profileKey, Arrays.copyOf(ids, size));
                // The picker's result comes back through EditProfileWnd.ResultFragment.
                DialogHelper.showFragment(this.wnd, EditProfileWnd.ResultFragment.class, "com.lorsaza.gphone.ap.mode.ui.EditProfileWnd$aud", data);
            }
        } else if (id == R.id.menu_delete) {
            EditProfileWnd wnd2 = this.wnd;
            // Deletion uses the position captured when the menu was built, then refreshes the
            // window's adapter.
            wnd2.adapter.removeItem(this.position);
            wnd2.refreshAdapter();
        } else {
            return false;
        }
        return true;
    }
}
