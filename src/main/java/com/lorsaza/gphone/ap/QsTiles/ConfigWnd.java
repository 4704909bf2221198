/*
 * Activity that lets the user choose what the quick profile switch tile does when tapped. onCreate
 * sets the toolbar, registers for DialogUtils results, and reads the saved tap action id from the
 * "tile_quick_profile_switch" JsonPrefs under "tat". It then finds that id's position in the value
 * array and fills the spinner with the matching label array. The spinner comes from
 * tapActionSpinner, whose supplier TapActionLookup looks the view up on this window. Handling a
 * new choice is left to TileProfileSpinnerListener, which receives the value array.
 */
package com.lorsaza.gphone.ap.QsTiles;

import android.content.ComponentName;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.IntentCompat;
import androidx.core.view.inputmethod.TargetCallback;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.AppBaseWnd;
import unnamed.CacheRegistry;
import unnamed.ChannelHelper;
import unnamed.CollectionUtils;
import unnamed.ConfigResultListener;
import unnamed.LaunchFlags;
import unnamed.MessageDialogFragment;
import unnamed.NativeAdHolder;
import unnamed.ObjectUtils;
import unnamed.BaseApp;
import unnamed.TileProfileSpinnerListener;
import unnamed.ValueProvider;
import unnamed.DialogUtils;
import unnamed.Lambda;
import unnamed.Supplier;

public final class ConfigWnd extends AppBaseWnd {

    /**
     * Holds the spinner view through TapActionLookup, so it can only be read once the layout
     * containing R.id.tap_action is set.
     */
    public final ValueProvider tapActionSpinner = ChannelHelper.async(new TapActionLookup(this));

    @Override
    public final NativeAdHolder CreateAdManager() {
        return null;
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);
        int i;

        ComponentName componentName =
                IntentCompat.getParcelableExtra(getIntent(), "android.intent.extra.COMPONENT_NAME", ComponentName.class);

        setContentView(R.layout.qstiles_conf_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Title is the app's display name, subtitle the quick button preference title.
            supportActionBar.setTitle(((CoreApp) BaseApp.getInstance()).getDisplayName());
            supportActionBar.setSubtitle(getString(R.string.pref_profile_quick_btn_title));
        }

        // DialogUtils posts the dialog result under its class name. The key must match what
        // that fragment sends.
        getSupportFragmentManager().setFragmentResultListener(
                DialogUtils.class.getName(), this, new ConfigResultListener(new TargetCallback(1, this)));

        LaunchFlags instance = LaunchFlags.instance;
        instance.started.get();
        if (1 == 0) {
            MessageDialogFragment.showDialog(
                    this,
                    "show_purchase_dlg",
                    getString(R.string.menu_purchase),
                    getString(R.string.dlg_purchase_msg),
                    getString(R.string.bl_yes),
                    getString(R.string.bl_no),
                    null);
            return;
        }

        Resources resources = getResources();
        String[] arrays = resources.getStringArray(R.array.pref_tap_actions);
        String[] actionIds = resources.getStringArray(R.array.pref_tap_action_values);

        // Saved tap action id, or "show_opts" when nothing is stored under "tat".
        String savedTapAction = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
        long currentTime = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
        boolean containsKey = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);

        // Linear search of the value array for the saved id. Example: if actionIds[2] equals
        // savedTapAction, i becomes 2. If no entry matches, i ends as -1.
        int arraySize = actionIds.length;
        int j = 0;
        while (true) {
            if (j >= arraySize) {
                i = -1;
                break;
            } else if (ObjectUtils.equals(actionIds[j], savedTapAction)) {
                i = j;
                break;
            } else {
                j++;
            }
        }

        // Labels come from pref_tap_actions while ids come from pref_tap_action_values, so both
        // arrays must have the same order and length.
        ArrayAdapter adapter = new ArrayAdapter<>(
                this,
                android.R.layout
                        .simple_spinner_item,
                CollectionUtils.toList(
                        arrays));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) tapActionSpinner.getValue();
        spinner.setAdapter(adapter);
        // Passes i as found, including -1 when the saved id matched no value.
        spinner.setSelection(i);
        // The listener gets the value array, whose indices line up with the spinner positions.
        spinner.setOnItemSelectedListener(new TileProfileSpinnerListener(actionIds, this));
    }

    @Override
    public final String getAdUnitId() {
        return "/QsTiles/ConfigWnd";
    }

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Supplier whose getValue calls requireView for R.id.tap_action on the wrapped window each
     * time it runs, so it must run only after the window's layout is set.
     */
    public static final class TapActionLookup extends Lambda implements Supplier {

        public final blBaseGgFrgWnd wnd;

        public TapActionLookup(blBaseGgFrgWnd wnd) {
            super(0);
            this.wnd = wnd;
        }

        @Override
        public final Object getValue() {
            return wnd.requireView(R.id.tap_action);
        }
    }
}
