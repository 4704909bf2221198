/*
 * Configuration screen for a volume action, with one switchable row per stream key: c, r, a, m, n
 * and s. onCreateView builds the rows, enabling them according to VolumeCapabilities.
 * onViewCreated copies the action's saved volumes, drops keys the device cannot handle, and loads
 * each row's check state and volume. Tapping a checked row opens VolumeDialogFragment, whose OK
 * button writes the chosen volume back to that row. saveConfig collects the volumes of checked
 * rows into the action. Each row's tag holds its Integer volume, which links these steps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.MutableScatterMap;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.Locale;
import java.util.Map;

public final class VolumeConfigFragment extends BaseCondFrg implements ListItemHolder.OnItemClickListener, ListItemHolder.ItemCallback {

    /**
     * Dialog for picking one volume between a stream's bounds. It receives the stream key as "vt"
     * and the starting volume as "v", and keeps the current pick across recreation under "v".
     */
    public static final class VolumeDialogFragment extends BaseDialogFragment3 {
        public TextView volumeText;
        public RangeBar volumeBar;
        public int minVolume;
        public int maxVolume;
        public String streamKey;
        public static final int DEFAULT_TICK = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = requireContext();
            Bundle args = requireArguments();
            streamKey = args.getString("vt", null);
            int initVolume = args.getInt("v", DEFAULT_TICK);
            if (savedInstanceState != null) {
                // A value saved during recreation overrides the argument, so a rotation keeps the
                // user's pick.
                initVolume = savedInstanceState.getInt("v", initVolume);
            }

            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            AudioManager audioMgr = coreApp.getAudioManager();
            int streamCode = VolumeSetting.streamIndex(streamKey);
            if (streamCode == -1) {
                // fall back to the ring stream
                streamCode = AudioManager.STREAM_RING;
            }
            // The lower bound comes from DeviceUtils2.getStreamVolumeSafe and the upper bound from
            // the stream's maximum, so the bar spans exactly the values the label reports.
            minVolume = DeviceUtils2.getStreamVolumeSafe(audioMgr, streamCode);
            maxVolume = audioMgr.getStreamMaxVolume(streamCode);
            // This clamps the start value into range; with min 1 and max 7, a start of 10 becomes
            // 7 and a start of 0 becomes 1.
            final int volume = Math.max(minVolume, Math.min(initVolume, maxVolume));
            @SuppressLint("InflateParams")
            View root = LayoutInflater.from(context).inflate(R.layout.config_volume_action_dlg, null, false);

            volumeText = ViewFinder.findView(root, R.id.text);
            volumeBar = ViewFinder.findView(root, R.id.vol_bar);
            // With the range disabled the bar has a single pin, and its right index is the
            // selected value.
            volumeBar.setRangeBarEnabled(false);
            volumeBar.setTickStart(minVolume);
            volumeBar.setTickEnd(maxVolume);
            volumeBar.setSeekPinByValue(volume);
            volumeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

                @Override
                public void onRangeChangeListener(RangeBar volumeBar, int leftIdx, int rightIdx) {
                    updateLabel();
                }

            });
            updateLabel();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getTitleResId(streamKey));
            builder.setView(root);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The target must be a VolumeConfigFragment; if no row matches the key, OK changes
                // nothing.
                VolumeConfigFragment frg = (VolumeConfigFragment) targetFragment;
                ItemHolder row = frg.getRow(streamKey);
                if (row != null) {
                    showVolume(row, getSelectedVolume(), minVolume, maxVolume);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }

        /**
         * For example, volume 4 with min 1 and max 7 gives 100*3/6 = 50, shown as "4/1~7 (50%)".
         */
        public void updateLabel() {
            final int volume = getSelectedVolume();
            final Locale locale = AppLocale.getCurrentLocale();
            Object[] args = {
                    volume, minVolume,
                    maxVolume,
                    DeviceUtils.roundToInt((((float) (100 * (volume - minVolume)) / (float) (maxVolume - minVolume))))
            };
            volumeText.setText(String.format(locale, "%d/%d~%d (%d%%)", args));
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("v", getSelectedVolume());
        }

        public int getSelectedVolume() {
            final int tick = (int) volumeBar.getTickInterval();
            // The value is min plus right index times tick interval; with min 1, tick 1 and index
            // 3 it is 4.
            return minVolume + volumeBar.getRightIndex() * tick;
        }
    }

    public static final int DEFAULT_KEY = 0;
    public ItemHolder callRow;
    public ItemHolder ringRow;
    public ItemHolder alarmRow;
    public ItemHolder mediaRow;
    public ItemHolder notificationRow;
    public ItemHolder systemRow;

    public VolumeSetting config;
    /**
     * Working map from stream key to volume; it holds only streams whose row is checked and is
     * rebuilt by saveConfig.
     */
    public final MutableScatterMap<String, Integer> volumes = new MutableScatterMap<>();

    @Override
    public void saveConfig() {
        // The map is cleared first so that rows unchecked since loading drop out of the saved
        // volumes.
        volumes.clear();
        addCheckedVolume("c");
        addCheckedVolume("r");
        addCheckedVolume("a");
        addCheckedVolume("m");
        addCheckedVolume("n");
        addCheckedVolume("s");
        config.setVolumes(volumes.asMutableMap());
        // Marks the configuration as modified once the new map has been handed to the action.
        changed = true;
    }

    /**
     * An unknown key yields 0, which is not a string resource.
     */
    public static int getTitleResId(String key) {
        switch (key) {
            case "c": return R.string.fld_phone_call_title;
            case "r": return R.string.fld_phone_ring_title;
            case "a": return R.string.fld_alarm_title;
            case "m": return R.string.fld_media_title;
            case "n": return R.string.fld_notification_title;
            case "s": return R.string.fld_system_title;
        }
        return 0;
    }

    public static void showVolume(@NonNull ItemHolder row, int volume, int minVol, int maxVol) {
        // The raw volume kept in the tag is what addCheckedVolume saves and what onItemClick2
        // passes to the dialog.
        row.tag = volume;
        final Locale locale = AppLocale.getCurrentLocale();
        // For example, volume 5 on a 0 to 15 stream shows "5 (33%)".
        int itemPercent = DeviceUtils.roundToInt((float) (100 * (volume - minVol)) / (float) (maxVol - minVol));
        row.setSummary(String.format(locale, "%d (%d%%)", volume, itemPercent));
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        ConfigActionWnd actionWnd = (ConfigActionWnd) requireActivity();
        config = (VolumeSetting) actionWnd.action;

        volumes.clear();
        for (Map.Entry<String, Integer> entry : config.volumes.new MapWrapper().entrySet()) {
            volumes.put(entry.getKey(), entry.getValue());
        }

        VolumeCapabilities capabilities = VolumeCapabilities.getInstance();
        // These are the same conditions that enable the notification and system rows in
        // onCreateView, so a disabled row never keeps a saved volume.
        boolean notificationSupported = !capabilities.showSupportedVolumes || capabilities.needsRefresh;
        boolean systemSupported = !capabilities.showSupportedVolumes || capabilities.volumeUnchanged;
        if (!notificationSupported) {
            volumes.remove("n");
        }
        if (!systemSupported) {
            volumes.remove("s");
        }
        boolean canvolume = capabilities.isVolumeSupported();
        if (!canvolume) {
            volumes.remove("c");
            volumes.remove("r");
        }

        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        AudioManager audioMgr = coreApp.getAudioManager();
        // The rows must already exist, so this depends on onCreateView having run first.
        loadVolume("c", audioMgr);
        loadVolume("r", audioMgr);
        loadVolume("a", audioMgr);
        loadVolume("m", audioMgr);
        loadVolume("n", audioMgr);
        loadVolume("s", audioMgr);
    }

    public void loadVolume(String key, @NonNull AudioManager audioMgr) {
        ItemHolder row = getRow(key);
        if (row == null) {
            return;
        }

        // A row is checked exactly when its key survived in the map; onItemChanged then enables or
        // greys out its summary to match.
        boolean enable = volumes.contains(key);
        row.setCheckedState(enable);
        onItemChanged(row);
        int streamCode = VolumeSetting.streamIndex(key);
        if (streamCode == -1) {
            streamCode = AudioManager.STREAM_RING;
        }

        int volume;
        if (enable) {
            Integer v = volumes.get(key);
            // A checked row shows its saved volume, using 0 if the value is null; an unchecked row
            // shows the stream's current volume.
            volume = v == null ? 0 : v;
        } else {
            volume = audioMgr.getStreamVolume(streamCode);
        }
        int minVol = DeviceUtils2.getStreamVolumeSafe(audioMgr, streamCode);
        int maxVol = audioMgr.getStreamMaxVolume(streamCode);
        showVolume(row, volume, minVol, maxVol);
    }

    public String rowKey(ListItemHolder item) {
        // Rows are matched by identity against the fields, so any other holder yields null.
        if (item == callRow) {
            return "c";
        } else if (item == ringRow) {
            return "r";
        } else if (item == alarmRow) {
            return "a";
        } else if (item == mediaRow) {
            return "m";
        } else if (item == notificationRow) {
            return "n";
        } else if (item == systemRow) {
            return "s";
        }
        return null;
    }

    @Override
    public void onItemChanged(ListItemHolder item) {
        String key;
        ItemHolder row;
        // Once the fragment is detached no row is found, and nothing is changed.
        if (getActivity() == null) {
            row = null;
        } else {
            key = rowKey(item);
            row = key != null ? getRow(key) : null;
        }

        if (row != null) {
            boolean checked = row.switchView.isChecked();
            View end = row.getLastTitleChild();
            if (end != null) {
                end.setEnabled(checked);
            }
            row.summaryView.setEnabled(checked);
        }
    }

    public ItemHolder createRow(@NonNull FragmentActivity activity, @NonNull LifecycleOwner owner, @NonNull RootLayout root,
                                String key, boolean enable) {
        String title = getString(getTitleResId(key));

        // Rows start with an empty tag; loadVolume fills it in once the view exists.
        ItemHolder row = new ItemHolder(activity, owner, root, enable);
        row.tag = null;
        row.setTitle(title);
        row.setClickListener(this);
        row.setListener(this);
        return row;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        VolumeCapabilities capabilities = VolumeCapabilities.getInstance();
        FragmentActivity act = requireActivity();
        LifecycleOwner owner = getViewLifecycleOwner();
        RootLayout root = new RootLayout(act);
        callRow = createRow(act, owner, root, "c", capabilities.isVolumeSupported());
        ringRow = createRow(act, owner, root, "r", capabilities.isVolumeSupported());
        alarmRow = createRow(act, owner, root, "a", true);
        mediaRow = createRow(act, owner, root, "m", true);
        notificationRow = createRow(act, owner, root, "n", !capabilities.showSupportedVolumes || capabilities.needsRefresh);
        systemRow = createRow(act, owner, root, "s", !capabilities.showSupportedVolumes || capabilities.volumeUnchanged);
        return root;
    }

    public ItemHolder getRow(String key) {
        switch (key) {
            case "c": return callRow;
            case "r": return ringRow;
            case "a": return alarmRow;
            case "m": return mediaRow;
            case "n": return notificationRow;
            case "s": return systemRow;
        }
        return null;
    }

    public void addCheckedVolume(String key) {
        ItemHolder row = getRow(key);
        // Only checked rows are saved, with whatever volume their tag holds.
        if (row != null && row.switchView.isChecked()) {
            Integer volume = (Integer) row.tag;
            volumes.set(key, volume);
        }
    }

    @Override
    public void onItemClick2(ListItemHolder item) {
        String key;
        ItemHolder row;
        if (getActivity() == null) {
            row = null;
        } else {
            key = rowKey(item);
            row = key != null ? getRow(key) : null;
        }

        // Unchecked rows ignore clicks, so the dialog only edits volumes that will be saved.
        if (row != null && row.switchView.isChecked()) {
            String streamKey = rowKey(item);
            int volume = (Integer) row.tag;
            final FragmentManager manager = getChildFragmentManager();
            // The tag lookup stops a second dialog from opening on repeated taps.
            if (manager.findFragmentByTag("SetVolDlgFrg") == null) {
                VolumeDialogFragment frg = new VolumeDialogFragment();
                Bundle args = new Bundle();
                args.putString("vt", streamKey);
                args.putInt("v", volume);
                frg.setArguments(args);
                DialogHelper.DialogShower.show(requireActivity(), frg, manager, "SetVolDlgFrg");
            }
        }
    }
}
