/*
 * App-list screen that edits the package selection of a ConfigState. onActivityCreated takes the
 * state from the ConfigActionWnd host, and getInitialSelection seeds the list from it. onPause
 * writes the checked apps back as parallel lists of package names and labels, and
 * updateSelectionCount shows "checked/total" in the action bar subtitle.
 */
package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;

import java.util.ArrayList;

public final class ConfigActionFragment extends AppListFragment {
    public ConfigState config;

    public static final int defaultIndex = 0;

    @Override
    public final void onPause() {
        // With no config, nothing is stored, but super.onPause still runs.
        if (this.config != null) {
            // Package names and labels are filled in the same order, so index i of both lists
            // refers to the same app.
            ArrayList<AppListFragment.AppEntry> selectedEntryList = getCheckedEntries();
            ArrayList<String> arrayListPkgNames;
            ArrayList arrayListLabels;
            // No checked apps store null in both lists, not empty lists.
            if (selectedEntryList.size() == 0) {
                arrayListPkgNames = null;
                arrayListLabels = null;
            } else {
                arrayListPkgNames = new ArrayList<>();
                arrayListLabels = new ArrayList<>();
                for (AppListFragment.AppEntry appEntry : selectedEntryList) {
                    arrayListPkgNames.add(appEntry.packageName);
                    arrayListLabels.add(appEntry.label);
                }
            }
            ConfigState configState = this.config;
            if (arrayListPkgNames != null && arrayListPkgNames.size() == 0) {
                arrayListPkgNames = null;
            }
            configState.packageNames = arrayListPkgNames;
            configState.labels = (arrayListLabels == null || arrayListLabels.size() != 0) ? arrayListLabels : null;
        }
        super.onPause();
    }

    @Override
    public final ArrayList getInitialSelection() {
        // Can be null when nothing was saved. It relies on config being set in onActivityCreated.
        return this.config.packageNames;
    }

    @Override
    public final void updateSelectionCount(int i, int i2) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppBaseWnd) {
            ActionBar actionBarSa = ((AppBaseWnd) activity).getSupportActionBar();
            if (actionBarSa != null) {
                // Formats with the current app locale, so 3 of 10 checked shows "3/10" in that
                // locale's digits.
                actionBarSa.setSubtitle(String.format(AppLocale.getCurrentLocale(), "%d/%d", Integer.valueOf(i), Integer.valueOf(i2)));
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        // The host must be a ConfigActionWnd whose action is a ConfigState, or the casts throw.
        // Config is set before super.onActivityCreated runs.
        config = (ConfigState) ((ConfigActionWnd) getActivity()).action;
        super.onActivityCreated(bundle);
    }
}
