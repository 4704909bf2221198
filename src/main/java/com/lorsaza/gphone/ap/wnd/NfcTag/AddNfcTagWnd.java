/*
 * An activity that waits for an NFC tag while it is in the foreground and routes each discovered
 * tag one of two ways. If AddNfcTagFragment is visible, the tag is read through NfcTagFragment
 * with request 101. Otherwise, if the write fragment under "ggm" is visible, an NfcWriteTask is
 * started for it. Foreground dispatch is switched on in onResumeFragments and off in onPause, so
 * later tags arrive through onNewIntent. finish copies the tag info held by NfcTagFragment into
 * the activity result, but only once AddNfcTagFragment reports a result.
 */
package com.lorsaza.gphone.ap.wnd.NfcTag;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.ActivityDispatcher;
import unnamed.DeviceInfoUtils;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.NfcHelper;
import unnamed.NfcTagFragment;
import unnamed.NfcTagWriteFragment;
import unnamed.NfcWriteTask;
import unnamed.StringUtils;
import unnamed.AddNfcTagFragment;

public final class AddNfcTagWnd extends AppBaseWnd implements InterstitialManager.Listener {

        /**
         * Result extra keys, read by whoever started this activity. EXTRA_ID carries the tag id,
         * EXTRA_NAME the tag uri and EXTRA_MESSAGE the tag mime value.
         */
        public static final String EXTRA_ID = StringUtils.format(AddNfcTagWnd.class.getName(), ".i");
        public static final String EXTRA_NAME = StringUtils.format(AddNfcTagWnd.class.getName(), ".u");
        public static final String EXTRA_MESSAGE = StringUtils.format(AddNfcTagWnd.class.getName(), ".m");

        /**
         * Stays null when onCreate finishes early. onPause and onResumeFragments check it before
         * touching dispatch.
         */
        public NfcAdapter nfcAdapter;
        /**
         * Set in onCreate, either to the restored fragment or to a newly added one. Its hasResult
         * flag gates the OK result in finish.
         */
        public AddNfcTagFragment nfcFragment;

        @Override
        public void finish() {
                // The result defaults to cancelled. It is replaced below only when AddNfcTagFragment
                // has a result and NfcTagFragment holds tag info, so backing out never reports a tag.
                setResult(RESULT_CANCELED);

                if (nfcFragment != null && nfcFragment.hasResult) {
                        final NfcTagFragment tagFragment = NfcTagFragment.find(this);
                        if (tagFragment != null) {
                                final NfcHelper.NfcTag tagInfo = tagFragment.tagInfo;
                                if (tagInfo != null) {
                                        final Intent result = new Intent();
                                        // The id is put even when it is null. The uri and mime
                                        // extras are left out when null, so callers must allow for
                                        // missing keys.
                                        result.putExtra(EXTRA_ID, tagInfo.id);
                                        if (tagInfo.uri != null) {
                                                result.putExtra(EXTRA_NAME, tagInfo.uri);
                                        }
                                        if (tagInfo.mime != null) {
                                                result.putExtra(EXTRA_MESSAGE, tagInfo.mime);
                                        }
                                        setResult(RESULT_OK, result);
                                }
                        }
                }
                super.finish();
        }

        @Override
        public String getAdUnitId() {
                return "/AddNfcTag";
        }

        @Override
        public NativeAdHolder CreateAdManager() {
                return null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.add_nfc_tag_wnd);
                SetSupportActionBar(R.id.toolbar_top);

                // When NFC is unsupported, finish runs before nfcFragment is set. The check at the
                // top of finish then sees null, and the result stays cancelled.
                this.nfcAdapter = NfcHelper.getNfcAdapter();
                if (!NfcHelper.isNfcSupported() || nfcAdapter == null) {
                        finish();
                        return;
                }

                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                // After recreation the fragment manager restores AddNfcTagFragment under its tag, so
                // reuse that copy instead of adding a second one.
                AddNfcTagFragment fragment = (AddNfcTagFragment) supportFragmentManager.findFragmentByTag("dla");
                if (fragment == null) {
                        fragment = new AddNfcTagFragment();
                        final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.add(R.id.container, fragment, "dla");
                        AppHelpers.commitSafely(this, transaction);
                }
                this.nfcFragment = fragment;
        }

        @Override
        public void onDestroy() {
                ActivityDispatcher.getInstance().removeListener(this);
                super.onDestroy();
        }

        @Override
        public void onClosed() {
                // ignored
        }

        @Override
        public void onStateChanged(boolean loaded) {
                if (loaded) {
                        // Registration happens only when loaded is true. A false call leaves the
                        // listener in place, and onDestroy removes it.
                        ActivityDispatcher.getInstance().listeners.add(this);
                }
        }

        @Override
        public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                // The foreground-dispatch intent uses FLAG_ACTIVITY_SINGLE_TOP, so a new tag
                // reaches this running instance here. The intent is passed on directly because
                // getIntent still returns the launch intent.
                handleIntent(intent);
        }

        @Override
        public void onPause() {
                // Foreground dispatch may only be active while the activity is resumed, so it is
                // turned off before the pause completes. onResumeFragments turns it back on.
                if (nfcAdapter != null) {
                        nfcAdapter.disableForegroundDispatch(this);
                }
                super.onPause();
        }

        public final void handleIntent(final Intent intent) {
                if (intent == null) {
                        return;
                }

                final String action = intent.getAction();
                // An intent with a null or empty action is ignored in both branches.
                if (TextUtils.isEmpty(action)) {
                        return;
                }

                // When AddNfcTagFragment is absent or not visible, the tag goes to the write fragment
                // (tag "ggm") instead of being read here.
                if (nfcFragment == null || !nfcFragment.isVisible()) {
                        final Fragment found = getSupportFragmentManager().findFragmentByTag("ggm");
                        final NfcTagWriteFragment writeFragment = (found instanceof NfcTagWriteFragment ? (NfcTagWriteFragment) found : null);
                        // With no visible write fragment the intent is dropped.
                        if (writeFragment == null || !writeFragment.isVisible()) {
                                return;
                        }
                        // NDEF, TAG and TECH discovery are all accepted, and the Tag extra is used
                        // the same way for each.
                        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                                final Tag tag = IntentCompat.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag.class);
                                if (tag != null) {
                                        // A write needs a name from the write fragment. With a
                                        // null tagName the tag is dropped.
                                        final String name = writeFragment.tagName;
                                        if (name != null) {
                                                final AppBaseWnd wnd = (AppBaseWnd) writeFragment.getActivity();
                                                if (wnd != null && !wnd.IsWndInvalid()) {
                                                        // The write task reads the Tag under "t" and the
                                                        // name under "n".
                                                        final Bundle args = new Bundle();
                                                        args.putParcelable("t", tag);
                                                        args.putString("n", name);
                                                        final Fragment existing = wnd.getSupportFragmentManager().findFragmentByTag("bru");
                                                        // Only one NfcWriteTask may exist under "bru". A tag
                                                        // discovered while one is still attached starts no
                                                        // second write.
                                                        if (!(existing instanceof NfcWriteTask)) {
                                                                final Fragment writeTagFragment = new NfcWriteTask();
                                                                // Request 100 links the task to writeFragment, so
                                                                // the write result goes back to that fragment.
                                                                writeTagFragment.setTargetFragment(writeFragment, 100);
                                                                writeTagFragment.setArguments(args);
                                                                final FragmentTransaction ft = wnd.getSupportFragmentManager().beginTransaction();
                                                                // Container id 0 adds the task without a view,
                                                                // purely as a fragment.
                                                                ft.add(0, writeTagFragment, "bru");
                                                                AppHelpers.commitSafely(wnd, ft);
                                                        }
                                                }
                                        }
                                }
                        }
                        return;
                }

                final AddNfcTagFragment fragment = nfcFragment;
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                        final Tag tag = IntentCompat.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag.class);
                        if (tag != null) {
                                // Request 101 with AddNfcTagFragment as the target, so
                                // AddNfcTagFragment receives the read result.
                                NfcTagFragment.show(fragment, 101, tag);
                        }
                }
        }

        @Override
        public void onResumeFragments() {
                super.onResumeFragments();

                if (nfcAdapter != null) {
                        final PendingIntent pendingIntent;
                        {
                                // Targets this activity with SINGLE_TOP so dispatch reuses the
                                // current instance instead of stacking a new one.
                                final Intent intent = new Intent(this, AddNfcTagWnd.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // On Android 12 and newer, a PendingIntent needs an explicit
                                // mutability flag. It is made mutable so the system can fill in
                                // the tag extras.
                                final int flag = (DeviceInfoUtils.isAndroid12OrNewer() ? PendingIntent.FLAG_MUTABLE : 0);
                                pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);
                        }
                        // Null filters and tech lists make every discovered tag come to this
                        // activity while it is in the foreground.
                        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
                }
                // The launch intent is handled only on the call where the count is 1, and only
                // when IsReCreated reports false. Later resumes rely on onNewIntent.
                if (GetResumeFragmentsCalledCount() == 1) {
                        if (!IsReCreated()) {
                                handleIntent(getIntent());
                        }
                        ActivityDispatcher.postWithDelay(this);
                }
        }
}
