/*
 * Edits an int of flags passed in under resultExtra. onCreate seeds a DndBlockNotyFragment's
 * arguments with it, and finish returns that fragment's computeFlags() under the same key with
 * RESULT_OK.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.DndBlockNotyFragment;
import unnamed.NativeAdHolder;

public final class EditDndBlockNotyWnd extends AppBaseWnd {

    public static final String resultExtra = EditDndBlockNotyWnd.class.getName().concat(".s");
    public DndBlockNotyFragment blockNotyFragment;

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dnd_block_noty_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        final Intent i = getIntent();
        // A missing extra starts the editor from 0.
        int flags = i.getIntExtra(resultExtra, 0);

        final String fragmentKey = "EditDndBlockNotyFrg";
        FragmentManager fm = getSupportFragmentManager();
        DndBlockNotyFragment f = (DndBlockNotyFragment) fm.findFragmentByTag(fragmentKey);
        // Arguments are set only on a new fragment, so a restored one keeps its own state.
        if (f == null){
            f = new DndBlockNotyFragment();
            Bundle args = new Bundle();
            args.putInt(DndBlockNotyFragment.STATE_KEY, flags);
            f.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, f, fragmentKey);
            AppHelpers.commitSafely(this, ft);
        }
        blockNotyFragment = f;
        // finish overwrites this with RESULT_OK, so leaving through finish, including the back
        // key's default handling, returns the edited flags.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        final DndBlockNotyFragment f = blockNotyFragment;
        // This relies on blockNotyFragment having been assigned in onCreate.
        final int flags = f.computeFlags();
        i.putExtra(resultExtra, flags);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (GetResumeFragmentsCalledCount() == 1){
            // Only the first resume shows the ad.
            showAd("/Ad/Profile/EditDndSettings");
        }
    }

    @Override
    public String getAdUnitId() {
        return "/Profile/EditDndBlockNoty";
    }

}
