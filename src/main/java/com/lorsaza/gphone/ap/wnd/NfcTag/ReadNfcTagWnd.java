/*
 * An activity with an empty layout that reads the NFC tag delivered in its launch or new intent
 * and reports it to the app. NfcTagFragment is shown with REQUEST_CODE, targeting the headless
 * ReadResultFragment. When the read returns, ReadResultFragment saves the tag info, broadcasts the
 * tag id to SysRecv and closes the activity. The activity closes at once when NFC is unsupported
 * or turned off. The launch intent is handled once, on the first onResumeFragments after a fresh
 * creation.
 */
package com.lorsaza.gphone.ap.wnd.NfcTag;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.SysRecv;

import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseCondFrg;
import unnamed.JsonPrefs;
import unnamed.NativeAdHolder;
import unnamed.NfcHelper;
import unnamed.NfcTagFragment;
import unnamed.SafeComponentCalls;
import unnamed.ThemedActivity;

public final class ReadNfcTagWnd extends ThemedActivity {

        /**
         * Set only when savedInstanceState is null, and cleared once the launch intent is handled.
         * A recreated activity therefore does not read the same tag twice.
         */
        public boolean needsIntentHandling;
        public ReadResultFragment readFragment;

        @Override
        public String getAdUnitId() {
                return "/ReadNfcTag";
        }

        @Override
        public NativeAdHolder CreateAdManager() {
                return null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(new FrameLayout(this));

                final NfcAdapter nfcAdapter = NfcHelper.getNfcAdapter();
                if (!NfcHelper.isNfcSupported() || nfcAdapter == null) {
                        finish();
                        return;
                }

                // A disabled adapter ends the activity just like missing NFC support. Any tag
                // intent is then never handled.
                if (!nfcAdapter.isEnabled()) {
                        finish();
                        return;
                }

                final FragmentManager fm = getSupportFragmentManager();
                // The fragment's binary class name serves as its tag, so a fragment restored after
                // recreation is found and reused.
                final String tag = "com.lorsaza.gphone.ap.wnd.NfcTag.ReadNfcTagWnd$ReadResultFragment";
                ReadResultFragment f = (ReadResultFragment) fm.findFragmentByTag(tag);
                if (f == null) {
                        f = new ReadResultFragment();
                        final FragmentTransaction ft = fm.beginTransaction();
                        // Container id 0 keeps ReadResultFragment headless; it exists only to
                        // receive the result.
                        ft.add(0, f, tag);
                        AppHelpers.commitSafely(this, ft);
                }
                this.readFragment = f;
                if (savedInstanceState == null) {
                        needsIntentHandling = true;
                }
        }

        @Override
        public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                handleIntent(intent);
        }

        @Override
        public void onResumeFragments() {
                super.onResumeFragments();
                // Handling waits until fragments have resumed, so readFragment is added before
                // NfcTagFragment.show targets it.
                if (needsIntentHandling) {
                        needsIntentHandling = false;
                        handleIntent(getIntent());
                }
        }

        public final void handleIntent(final Intent intent) {
                if (intent == null) {
                        return;
                }
                // Without ReadResultFragment nothing can receive the result, so the intent is dropped.
                if (readFragment == null) {
                        return;
                }

                final String action = intent.getAction();
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                        final Tag tag = IntentCompat.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag.class);
                        if (tag != null) {
                                // The result comes back to readFragment.onActivityResult under
                                // REQUEST_CODE.
                                NfcTagFragment.show(readFragment, REQUEST_CODE, tag);
                        }
                }
        }

        /**
         * A headless fragment that turns the NfcTagFragment result into saved tag data and a
         * broadcast, then closes the activity.
         */
        public static final class ReadResultFragment extends BaseCondFrg {

                @Override
                public final void onCreate2(Bundle savedInstanceState) {
                        super.onCreate2(savedInstanceState);
                        initialize();
                }

                @Override
                public final void onActivityResult(int request, int result, Intent data) {
                        // Any result for REQUEST_CODE closes the activity, including a cancelled
                        // or failed read. Other request codes only reach super.
                        if (request == REQUEST_CODE) {
                                if (result == Activity.RESULT_OK) {
                                        String id = null;
                                        if (getActivity() != null) {
                                                final NfcTagFragment nfcFragment = NfcTagFragment.find(getActivity());
                                                // Only tag info from a successful NfcTagFragment read is
                                                // saved.
                                                if (nfcFragment != null && nfcFragment.success) {
                                                        final NfcHelper.NfcTag tagInfo = nfcFragment.tagInfo;
                                                        if (tagInfo != null) {
                                                                // The stored last tag is cleared before the new id,
                                                                // uri and mime are saved. The current time in
                                                                // milliseconds is then written to the same prefs
                                                                // with "t".
                                                                NfcHelper.NfcTag.clearLastTag();
                                                                id = tagInfo.id;
                                                                NfcHelper.NfcTag.saveLastTag(0, tagInfo.id, tagInfo.uri, tagInfo.mime);
                                                                final JsonPrefs prefs = NfcHelper.NfcTag.getPrefs();
                                                                final JsonPrefs.Editor editor = prefs.new Editor();
                                                                editor.putLong(System.currentTimeMillis(), "t");
                                                                editor.apply();
                                                        }
                                                }
                                        }
                                        // The id is non-null only when the result was OK,
                                        // NfcTagFragment reported success, tagInfo existed and
                                        // tagInfo.id was non-null. In every other case no
                                        // broadcast goes out.
                                        if (id != null) {
                                                final CoreApp app = (CoreApp) BaseApp.getInstance();
                                                // The explicit component makes SysRecv the
                                                // broadcast's recipient, with the action and the
                                                // "id" extra describing the scan.
                                                final Intent broadcast = new Intent(app, SysRecv.class);
                                                broadcast.setAction("com.lorsaza.gphone.ap.srvc.NfcTagScanned");
                                                broadcast.putExtra("id", id);
                                                SafeComponentCalls.sendBroadcast(app, broadcast);
                                        }
                                }
                                if (getActivity() != null) {
                                        getActivity().finish();
                                }
                        }
                        // super runs for every request code, after this fragment's own handling.
                        super.onActivityResult(request, result, data);
                }
        }

        /**
         * Shared by handleIntent and ReadResultFragment.onActivityResult to match the read result.
         */
        static final int REQUEST_CODE = 100;
}
