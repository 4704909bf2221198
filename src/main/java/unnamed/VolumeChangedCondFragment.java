/*
 * Configuration screen for a volume-changed trigger condition. onCreateView finds the NOT
 * checkbox; onViewCreated takes the condition from the host ConfigConditionWnd and edits a copy of
 * its ranges in a drag-sortable, swipe-dismissable list. Tapping a row, or adding one, opens
 * RangeEditDialog. Its OK button writes a new Range back into the fragment's list at the same
 * index and marks the fragment dirty. saveConfig always stores the inverted flag, and copies the
 * edited ranges into the condition only when dirty, so onViewCreated must have run first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.condition.VolumeChangedCond;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.appyvet.rangebar.RangeBar;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Locale;

public final class VolumeChangedCondFragment extends BaseCondFrg implements AdapterView.OnItemClickListener {
    public static final int DEFAULT_INDEX;
    public VolumeChangedCond cond;
    /**
     * Set by the add button and by the dialog's OK button; saveConfig uses it to decide whether
     * the condition's ranges need replacing.
     */
    public boolean dirty;
    public FloatViewManager floatViewManager;
    public RangeAdapter adapter;
    /**
     * Working copy of the condition's ranges, shared by the adapter, editRange and the dialog
     * callback; it stays null until onViewCreated runs.
     */
    public ArrayList<VolumeChangedCond.Range> ranges;
    public SwipeDismissTouchListener touchHandler;
    public CheckBox notLogicCheck;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editRange(position);
    }

    /**
     * clear then addAll keeps the condition's own list object, so anything else that holds that
     * list sees the new contents. Resetting dirty first means a second save with no edits copies
     * nothing. changed is set even when only the checkbox could have changed.
     */
    @Override
    public final void saveConfig() {
        cond.inverted = notLogicCheck.isChecked();
        if (dirty) {
            dirty = false;
            VolumeChangedCond cond = this.cond;
            ArrayList<VolumeChangedCond.Range> edited = ranges;
            ArrayList<VolumeChangedCond.Range> target = cond.ranges;
            target.clear();
            target.addAll(edited);
        }
        changed = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Without an activity the fields stay null and nothing is wired up.
        if (activity == null) {
            return;
        }
        VolumeChangedCond cond = this.cond = (VolumeChangedCond) ((ConfigConditionWnd) activity).condition;
        notLogicCheck.setChecked(cond.inverted);
        // Ranges are edited on a copy and written back in saveConfig()
        ranges = new ArrayList<>(this.cond.ranges);
        DragSortListView listView = (DragSortListView) requireViewById(R.id.list);
        // The row being dragged floats at 0.8 alpha.
        listView.setFloatAlpha(0.8F);
        listView.setDivider(null);
        listView.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
        blBaseGgFrgWnd.AddFooterViewForFab(activity, listView);
        listView.setAdapter(adapter = new RangeAdapter(activity));
        listView.setFloatViewManager(floatViewManager = new FloatViewManager(activity, listView, adapter));
        listView.setDropListener(new RangeDragListener(this));
        // The same swipe listener is given to the scroll listener, which couples swipe handling
        // with list scrolling.
        SwipeDismissTouchListener touchListener = touchHandler = new SwipeDismissTouchListener(listView, new ItemRemovalListener2(this));
        listView.setOnScrollListener(new SwipeDismissScrollListener(touchListener));
        listView.setOnTouchListener(new VolumeChangedListTouchListener(this));
        listView.setOnItemClickListener(this);
        requireViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The new range is appended and the adapter notified before editRange, so its
                    // index is already valid. For example, with two ranges the new one is at index
                    // 2.
                    VolumeChangedCondFragment fragment = VolumeChangedCondFragment.this;
                    fragment.dirty = true;
                    VolumeChangedCond.Range range = new VolumeChangedCond.Range();
                    fragment.ranges.add(range);
                    int position = fragment.ranges.size() - 1;
                    fragment.adapter.notifyDataSetChanged();
                    fragment.editRange(position);
                }
            });
    }

    /**
     * Out-of-range indexes are ignored. The dialog gets a parcel of the range plus its index and
     * targets this fragment, which lets the OK handler replace that entry. The tag check keeps a
     * second tap from stacking a second dialog.
     */
    public final void editRange(int index) {
        if (index >= 0 && index < ranges.size()) {
            VolumeChangedCond.Range range = ranges.get(index);
            final String keyRange = RangeEditDialog.KEY_RANGE;
            FragmentManager fm = getParentFragmentManager();
            String tag = RangeEditDialog.TAG;
            if (fm.findFragmentByTag(tag) == null && !WindowUtils.IsWndInvalid(getActivity())) {
                RangeEditDialog dialog = new RangeEditDialog();
                Bundle args = new Bundle();
                args.putParcelable(RangeEditDialog.KEY_RANGE, range);
                args.putInt(RangeEditDialog.KEY_POS, index);
                dialog.setArguments(args);
                int unusedValue = 6 >> 0;
                dialog.setTargetFragment(this, 0);
                DialogHelper.DialogShower.show(getActivity(), dialog, fm, tag);
            }
        }
    }

    /**
     * notLogicCheck must be found here, because onViewCreated and saveConfig read it.
     */
    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
        notLogicCheck = ViewFinder.findView(view, R.id.not_logic);
        return view;
    }

    /**
     * Adapter over the fragment's ranges list that shows each range's description in a single text
     * row.
     */
    public final class RangeAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public RangeAdapter(FragmentActivity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public final int getCount() {
            // ranges is null until onViewCreated() runs, so the list shows as empty until then.
            ArrayList<VolumeChangedCond.Range> list = VolumeChangedCondFragment.this.ranges;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public final Object getItem(int position) {
            return position >= 0 && position < getCount() ? (VolumeChangedCond.Range) VolumeChangedCondFragment.this.ranges.get(position) : null;
        }

        /**
         * Ids are positions, so a row's id changes when rows are reordered or removed.
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
            }
            VolumeChangedCond.Range range;
            if (position >= 0 && position < getCount()) {
                range = (VolumeChangedCond.Range) VolumeChangedCondFragment.this.ranges.get(position);
            } else {
                range = null;
            }
            if (range != null) {
                ((TextView) ViewFinder.findView(convertView, R.id.title)).setText(range.getDescription());
            }
            return convertView;
        }
    }

    /**
     * Dialog that edits one range: a spinner picks the stream type, and a range bar picks the low
     * and high levels. typeCodes, minVolumes and maxVolumes are parallel lists indexed by spinner
     * position. Each is rebuilt in onCreateDialog, which must run before applyTicks can find an
     * index.
     */
    public static final class RangeEditDialog extends BaseDialogFragment3 {
        public static final String KEY_RANGE;
        public static final String KEY_POS;
        public static final String TAG;
        public Spinner typeSpinner;
        public TextView levelText;
        public int position;
        public VolumeChangedCond.Range range;
        public RangeBar levelBar;
        public final ArrayList<Integer> typeCodes = new ArrayList<>();
        public final ArrayList<Integer> minVolumes = new ArrayList<>();
        public final ArrayList<Integer> maxVolumes = new ArrayList<>();

        static {
            // Keys are the class name plus a suffix, e.g. name + ".range", so they cannot collide
            // with other fragments' argument keys.
            String name = RangeEditDialog.class.getName();
            KEY_RANGE = StringUtils.concat(name, ".range");
            KEY_POS = StringUtils.concat(name, ".pos");
            TAG = name;
        }

        /**
         * Percent is (value - minVolume) * 100 / span in float, passed to DeviceUtils.roundToInt.
         * Example: minVolume 0, maxVolume 15, low 5, high 10 gives 33.3 and 66.7 before rounding,
         * shown as "5 - 10" plus the two percents. When low equals high, only one number and one
         * percent are shown.
         */
        public static void formatLevelText(TextView view, int low, int high, int minVolume, int maxVolume) {
            Locale locale = AppLocale.getCurrentLocale();
            float span = maxVolume - minVolume;
            int lowPercent = DeviceUtils.roundToInt((low - minVolume) * 100 / span);
            if (low == high) {
                view.setText(String.format(locale, "%d, %d%%", Integer.valueOf(low), Integer.valueOf(lowPercent)));
            } else {
                int highPercent = DeviceUtils.roundToInt((high - minVolume) * 100 / span);
                view.setText(String.format(locale, "%d - %d, %d%% - %d%%", Integer.valueOf(low), Integer.valueOf(high), Integer.valueOf(lowPercent), Integer.valueOf(highPercent)));
            }
        }

        /**
         * The stored range, not the current pins, is clamped into the stream's tick span, so
         * switching type resets the pins. Example: span 1..7 with range 0..9 puts the pins at 1
         * and 7. An index of -1 from findTypeIndex does nothing.
         */
        public final void applyTicks(int index) {
            if (index >= 0 && index < typeCodes.size()) {
                int tickStart = minVolumes.get(index);
                levelBar.setTickStart(tickStart);
                int tickEnd = maxVolumes.get(index);
                levelBar.setTickEnd(tickEnd);
                int clampedLow = Math.max(tickStart, Math.min(range.low, tickEnd));
                int clampedHigh = Math.max(tickStart, Math.min(range.high, tickEnd));
                levelBar.setRangePinsByValue(clampedLow, clampedHigh);
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Context context = requireContext();
            range = (VolumeChangedCond.Range) BundleCompat.getParcelable(requireArguments(), KEY_RANGE, VolumeChangedCond.Range.class);
            position = requireArguments().getInt(KEY_POS);
            // Without a range in the arguments, no dialog is built.
            if (range == null) {
                return null;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.config_volume_changed_cond_dlg, null, false);
            typeSpinner = ViewFinder.findView(view, R.id.type);
            VolumeCapabilities capabilities = VolumeCapabilities.getInstance();
            ArrayList<Integer> codes = typeCodes;
            codes.clear();
            // Codes 0 and 2 appear only when volume support is reported; 4 and 3 are always
            // offered. 5 and 1 are offered unless only supported volumes are shown, in which case
            // they still appear when needsRefresh or volumeUnchanged holds.
            if (capabilities.isVolumeSupported()) {
                codes.add(Integer.valueOf(0));
                codes.add(Integer.valueOf(2));
            }
            codes.add(Integer.valueOf(4));
            codes.add(Integer.valueOf(3));
            boolean supportedOnly = capabilities.showSupportedVolumes;
            if (!supportedOnly || capabilities.needsRefresh) {
                codes.add(Integer.valueOf(5));
            }
            if (!supportedOnly || capabilities.volumeUnchanged) {
                codes.add(Integer.valueOf(1));
            }
            ArrayList labels = new ArrayList();
            for (Integer integer : codes) {
                labels.add(HeadsetHelper.getStreamTitle(integer));
            }
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
            // The selection is set before the listener is attached, so this call does not trigger
            // applyTicks.
            int index = findTypeIndex(range.streamType);
            if (index >= 0) {
                typeSpinner.setSelection(index);
            }
            typeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                        if (index >= 0) {
                            RangeEditDialog dialog = RangeEditDialog.this;
                            if (index < dialog.typeCodes.size()) {
                                dialog.applyTicks(index);
                            }
                        }
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            AudioManager manager = (AudioManager) ((CoreApp) BaseApp.getInstance()).getAudioManager();
            // The tick start and tick end lists are filled per code from
            // DeviceUtils2.getStreamVolumeSafe and getStreamMaxVolume, in the same order as
            // typeCodes.
            ArrayList<Integer> minList = minVolumes;
            minList.clear();
            for (Integer integer : codes) {
                minList.add(Integer.valueOf(DeviceUtils2.getStreamVolumeSafe(manager, integer)));
            }
            ArrayList<Integer> maxList = maxVolumes;
            maxList.clear();
            for (Integer integer : codes) {
                maxList.add(Integer.valueOf(manager.getStreamMaxVolume(integer)));
            }
            levelText = ViewFinder.findView(view, R.id.level_text);
            (levelBar = ViewFinder.findView(view, R.id.level_bar)).setOnRangeBarChangeListener(new com.appyvet.rangebar.RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public final void onRangeChangeListener(RangeBar bar, int left, int right) {
                        // Pin indices become levels as index * interval + start. Example: start 0,
                        // interval 1, pins 3 and 8 give levels 3 and 8.
                        int tickStart = (int) bar.getTickStart();
                        int tickEnd = (int) bar.getTickEnd();
                        int tickInterval = (int) bar.getTickInterval();
                        formatLevelText(RangeEditDialog.this.levelText, left * tickInterval + tickStart, right * tickInterval + tickStart, (int) tickStart, (int) tickEnd);
                    }
                });
            // Called explicitly here because the bar and both volume lists exist only now.
            applyTicks(findTypeIndex(range.streamType));
            TextView levelView = levelText;
            VolumeChangedCond.Range range = this.range;
            // The first label uses the range's stored min and max volume rather than the bar's
            // ticks, so its percentages can differ until a pin moves.
            formatLevelText(levelView, range.low, range.high, range.minVolume, range.maxVolume);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.action_volume);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        RangeEditDialog editor = RangeEditDialog.this;
                        VolumeChangedCondFragment fragment = (VolumeChangedCondFragment) editor.getTargetFragment();
                        if (fragment != null) {
                            int selectedItemPosition = editor.typeSpinner.getSelectedItemPosition();
                            // With no valid spinner selection, the type falls back to 2.
                            int type = selectedItemPosition >= 0 && selectedItemPosition < editor.typeCodes.size() ? editor.typeCodes.get(selectedItemPosition) : 2;
                            // Convert the bar's pin indices back into volume levels
                            int tickInterval = (int) editor.levelBar.getTickInterval();
                            int tickStart = (int) editor.levelBar.getTickStart();
                            int low = editor.levelBar.getLeftIndex() * tickInterval + tickStart;
                            int high = editor.levelBar.getRightIndex() * tickInterval + tickStart;
                            int position = editor.position;
                            VolumeChangedCond.Range range = new VolumeChangedCond.Range(type, low, high);
                            int size = fragment.ranges.size();
                            // The list may have changed while the dialog was open, so the
                            // replacement happens only when the index is still in range. remove
                            // plus add keeps the row at the same position.
                            if (position >= 0 && position < size) {
                                fragment.dirty = true;
                                fragment.ranges.remove(position);
                                fragment.ranges.add(position, range);
                                fragment.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            // Cancel dismisses the dialog and leaves the list untouched.
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }

        /**
         * Linear search that returns the spinner position of a stream type, or -1 when that type
         * is not offered.
         */
        public final int findTypeIndex(int streamType) {
            ArrayList<Integer> codes = typeCodes;
            if (codes.size() == 0) {
                return -1;
            }
            for (int index = 0; index < codes.size(); index++) {
                if (streamType == codes.get(index)) {
                    return index;
                }
            }
            return -1;
        }
    }
}
