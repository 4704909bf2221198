/*
 * Edits the settings of one action already stored in a profile. start opens the window with the
 * profile id and the action's index and asks for a result. onCreate looks up the profile and then
 * the action, and finishes if either is missing. It then picks an editor by the action's key and
 * adds it under the tag "action", or, for four keys, hands the work to
 * RingtoneActionFragment.showIn. onPause finds the editor by the same tag and makes a BaseCondFrg
 * save its values, and onStop marks the profile dirty. Ads and ActivityDispatcher listening follow
 * the same first-resume and add/remove pattern as AddActionsWnd.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import java.util.List;

import unnamed.ActionAppListFrg;
import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.AudioSettingsActionFragment;
import unnamed.BaseAction;
import unnamed.BaseCondFrg;
import unnamed.ChannelSettingsFragment;
import unnamed.ConfigActionFragment;
import unnamed.ConfigClearNotificationFragment;
import unnamed.ImagePickerFragment;
import unnamed.InterstitialManager;
import unnamed.IntentEditFragment;
import unnamed.MusicPickFragment;
import unnamed.NativeAdHolder;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RingerModeActionFragment;
import unnamed.RingtoneActionFragment;
import unnamed.RingtoneField;
import unnamed.RingtoneSettingsActionFragment;
import unnamed.SendSmsConfigFragment;
import unnamed.ShortcutListFragment;
import unnamed.SoundPrefTitle;
import unnamed.TtsSettingsFragment;
import unnamed.VolumeConfigFragment;

public final class ConfigActionWnd extends AppBaseWnd implements InterstitialManager.Listener {
    /**
     * These keys carry the profile id as a long and the action's position in profile.actionList as
     * an int.
     */
    public static final String pidExtra = ConfigActionWnd.class.getName().concat(".pid");
    public static final String actionIndexExtra = ConfigActionWnd.class.getName().concat(".ati");
    /**
     * The element of profile.actionList chosen by the index extra; when it is null, onCreate
     * finishes.
     */
    public BaseAction action;
    public Profile2 profile;

    /** Opens the editor of the profile's action at index; the caller gets request code 500 back. */
    public static void start(Activity from, long pid, int index) {
        // The action is addressed by position, so the index has to match profile.actionList at the
        // moment the window starts.
        final Intent intent = new Intent(from, ConfigActionWnd.class);
        intent.putExtra(pidExtra, pid);
        intent.putExtra(actionIndexExtra, index);
        from.startActivityForResult(intent, 500);
    }

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_action_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        final Intent i = getIntent();
        // A missing id reads as 0 and ends the window.
        final long pid = i.getLongExtra(pidExtra, 0);
        if (pid == 0){
            finish();
            return;
        }
        profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(pid);
        if (profile == null){
            finish();
            return;
        }
        final int defaultIndex = -1;
        // A missing index defaults to -1, which, like an index past the end, leaves action null.
        // For example, with three actions, index 3 gives null and the window finishes.
        int ati = i.getIntExtra(actionIndexExtra, defaultIndex);
        if (ati >= 0){
            final List<BaseAction> actions = profile.actionList;
            action = ati < actions.size() ? actions.get(ati) : null;
        } else {
            action = null;
        }
        if (action == null){
            finish();
            return;
        }
        setTitle(action.getName());

        // Every editor is added under this tag, and onPause looks the editor up by the same
        // literal, so the two must change together.
        final String containerKey = "action";
        // The action's key picks exactly one editor, and a key with no case ends the window.
        switch (action.getKey()){
            case "ca":{
                // The list-style editors ("ca", "oa", "osc", "rgm") hide R.id.container and fill
                // R.id.container_no_scrollable instead. Every other fragment-based editor goes
                // into R.id.container.
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(View.VISIBLE);

                final int defaultIndex1 = ConfigActionFragment.defaultIndex;
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(containerKey);
                // A new editor is added only when the tag does not already hold a
                // ConfigActionFragment, so a restored one is reused.
                if (!(fragment instanceof ConfigActionFragment)){
                    ConfigActionFragment f = new ConfigActionFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container_no_scrollable, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "oa":{
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(View.VISIBLE);

                final int defaultValue = ActionAppListFrg.DEFAULT_VALUE;
                FragmentManager fm = getSupportFragmentManager();
                // This cast requires that whatever was restored under the tag is an
                // ActionAppListFrg. A null result means a fresh editor is added.
                ActionAppListFrg f = (ActionAppListFrg) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new ActionAppListFrg();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container_no_scrollable, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "btc":{
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(containerKey);
                if (!(fragment instanceof BtConnActionFragment)){
                    BtConnActionFragment f = new BtConnActionFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "cno":{
                final int defaultMode = ConfigClearNotificationFragment.DEFAULT_MODE;
                FragmentManager fm = getSupportFragmentManager();
                // Reusing the restored fragment keeps it and its saved state instead of replacing
                // the editor on recreation.
                ConfigClearNotificationFragment f = (ConfigClearNotificationFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new ConfigClearNotificationFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "msa":{
                FragmentManager fm = getSupportFragmentManager();
                MusicPickFragment f = (MusicPickFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new MusicPickFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "nty":{
                final int defaultMode = ChannelSettingsFragment.DEFAULT_MODE;
                FragmentManager fm = getSupportFragmentManager();
                ChannelSettingsFragment f = (ChannelSettingsFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new ChannelSettingsFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "osc":{
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(View.VISIBLE);

                final int defaultFlag = ShortcutListFragment.DEFAULT_FLAG;
                FragmentManager fm = getSupportFragmentManager();
                ShortcutListFragment f = (ShortcutListFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new ShortcutListFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container_no_scrollable, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "rgm":{
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(View.VISIBLE);

                final int defaultFlag = RingerModeActionFragment.NONE;
                FragmentManager fm = getSupportFragmentManager();
                RingerModeActionFragment f = (RingerModeActionFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new RingerModeActionFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container_no_scrollable, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "rta":{
                final int defaultType = RingtoneField.TYPE;
                // showIn receives the fragment class, this activity, RingtoneManager.TYPE_ALL and
                // false. The returned fragment is not kept, and no container visibility is changed
                // here.
                RingtoneField f = (RingtoneField) RingtoneActionFragment.showIn(RingtoneField.class, this
                        , RingtoneManager.TYPE_ALL, false);
            } break;
            case "sdi":{
                final int defaultIndex1 = IntentEditFragment.DEFAULT_INDEX;
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(containerKey);
                if (!(fragment instanceof IntentEditFragment)){
                    IntentEditFragment f = new IntentEditFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "sms":{
                final int defaultFlag = SendSmsConfigFragment.FLAG_NONE;
                FragmentManager fm = getSupportFragmentManager();
                SendSmsConfigFragment f = (SendSmsConfigFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new SendSmsConfigFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "snf":{
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(containerKey);
                if (!(fragment instanceof FlashActionFragment)){
                    FlashActionFragment f = new FlashActionFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "vol":{
                final int defaultKey = VolumeConfigFragment.DEFAULT_KEY;
                FragmentManager fm = getSupportFragmentManager();
                VolumeConfigFragment f = (VolumeConfigFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new VolumeConfigFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "vrm":{
                final int defaultIndex1 = TtsSettingsFragment.DEFAULT_INDEX;
                FragmentManager fm = getSupportFragmentManager();
                TtsSettingsFragment f = (TtsSettingsFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new TtsSettingsFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "wlp":{
                final int defaultFlags = ImagePickerFragment.DEFAULT_FLAGS;
                FragmentManager fm = getSupportFragmentManager();
                ImagePickerFragment f = (ImagePickerFragment) fm.findFragmentByTag(containerKey);
                if (f == null){
                    f = new ImagePickerFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, f, containerKey);
                    AppHelpers.commitSafely(this, ft);
                }
            } break;
            case "sasa":{
                // This uses the same helper as "rta", but with the alarm type and true; "snsa" and
                // "srta" follow with the notification and ringtone types.
                AudioSettingsActionFragment f = (AudioSettingsActionFragment) RingtoneActionFragment.showIn(AudioSettingsActionFragment.class
                        , this, RingtoneManager.TYPE_ALARM, true);
            } break;
            case "snsa":{
                final int defaultType = SoundPrefTitle.DEFAULT_INDEX;
                SoundPrefTitle f = (SoundPrefTitle) RingtoneActionFragment.showIn(SoundPrefTitle.class, this
                        , RingtoneManager.TYPE_NOTIFICATION, true);
            } break;
            case "srta":{
                RingtoneSettingsActionFragment f = (RingtoneSettingsActionFragment) RingtoneActionFragment.showIn(RingtoneSettingsActionFragment.class
                        , this, RingtoneManager.TYPE_RINGTONE, true);
            } break;
            default:
                // An unknown key finishes the window, so no editor is shown for it.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onStateChanged(true).
        final ActivityDispatcher disp = ActivityDispatcher.getInstance();
        disp.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The ad and the dispatcher post happen only on the first resume of this window instance.
        if (GetResumeFragmentsCalledCount() == 1){
            showAd("/Ad/Profile/ConfigAction");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public String getAdUnitId() {
        // This is the ad unit path for the window; showAd is passed a different string, with an
        // /Ad prefix.
        return "/Profile/ConfigAction";
    }

    @Override
    public void onStateChanged(boolean added) {
        // The window registers only when added is true; removal is left to onDestroy.
        if (added){
            ActivityDispatcher disp = ActivityDispatcher.getInstance();
            disp.listeners.add(this);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onPause() {
        // The editor writes its values back into the action when the window is left.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("action");
        // Only editors that extend BaseCondFrg are saved. Saving before super.onPause runs on
        // every pause, so changes reach the action before the window is finished.
        if (fragment instanceof BaseCondFrg){
            ((BaseCondFrg) fragment).saveConfig();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // profile is null when onCreate ended before looking it up. Otherwise every stop marks it
        // dirty, whether or not a value changed.
        if (profile != null){
            profile.dirty = true;
        }
        super.onStop();
    }
}
