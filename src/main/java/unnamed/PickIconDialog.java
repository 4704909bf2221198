/*
 * Dialog fragment that shows a grid of icon resources, lets the user pick one and reports the
 * chosen resource id to the caller. The adapter builds its list from the ActionIconCodes table,
 * sorted by code name. The starting selection comes from saved state or else from the icon id
 * passed to show. A tap stores the position, passes the id to the target fragment or hosting
 * activity, and dismisses.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.collection.ObjectIntMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;

public final class PickIconDialog extends BaseDialogFragment3 {
    public static final String KEY_ICON_ID = PickIconDialog.class.getName() + ".siid";
    public static final String KEY_SCROLL_POS = PickIconDialog.class.getName() + ".spos";
    public GridView gridView;
    public IconAdapter adapter;

    /**
     * Does nothing when a dialog with the same tag is already present or the activity window is
     * invalid, so repeated calls never stack dialogs.
     */
    public static void show(final int iconId, Fragment target) {
        final FragmentManager fm = target.getFragmentManager();
        final FragmentActivity act = target.getActivity();
        if ((null != fm.findFragmentByTag("PickIconDlgFrg")) || WindowUtils.IsWndInvalid(act)) {
            return;
        }
        final PickIconDialog fg = new PickIconDialog();
        final Bundle bd = new Bundle();
        bd.putInt(KEY_ICON_ID, iconId);
        fg.setArguments(bd);
        fg.attachTarget(Activity.RESULT_OK, target);
        DialogHelper.DialogShower.show(act, fg,
                fm, "PickIconDlgFrg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pick_icon_dlg, container, false);
        gridView = ViewFinder.findView(view, R.id.icons);
        adapter = new IconAdapter(getActivity());
        gridView.setAdapter(adapter);

        // After recreation the saved position wins over the argument; with no saved value it is
        // -1, meaning nothing selected.
        if (null != savedInstanceState) {
            final int scrollPos = savedInstanceState.getInt(KEY_SCROLL_POS, -1);
            adapter.setPosition(scrollPos);
        } else {
            final Bundle bd = getArguments();
            final int iconId = bd.getInt(KEY_ICON_ID, 0);
            // An icon id not found in the list gives -1, so nothing is marked and no scroll
            // happens.
            int pos = adapter.iconIds.indexOf(iconId);
            if (pos < 0) {
                pos = -1;
            }
            adapter.setPosition(pos);
        }
        if (adapter.getPosition() >= 0) {
            // Brings the selected icon into view 16dp below the grid's top edge.
            gridView.smoothScrollToPositionFromTop(adapter.getPosition(), DisplayUtils.dpToPxInt(16));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                adapter.setPosition(position);
                gridView.smoothScrollToPosition(position);
                // The target fragment, if present, must implement OnIconSelectedListener;
                // otherwise the activity must.
                final Fragment target = getOwnerFragment(true);
                final OnIconSelectedListener listener = (null != target) ? (OnIconSelectedListener) target :
                        (OnIconSelectedListener) getActivity();
                final int selected = adapter.getPosition();
                // With no valid selection the listener receives 0 instead of a resource id.
                listener.onIconSelected((selected < 0) ? 0 : adapter.getItem(selected));
                dismissSafely();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected position so onCreateView can restore it after recreation.
        outState.putInt(KEY_SCROLL_POS, adapter.getPosition());
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int strId);
    }

    public static final class IconAdapter extends BaseAdapter {
        public final Context context;
        public final ArrayList<Integer> iconIds;
        public int selectedIndex;

        /**
         * The list is built once per adapter while holding the ActionIconCodes lock, so the table
         * stays unchanged during the scan.
         */
        public IconAdapter(FragmentActivity act) {
            context = act;
            selectedIndex = -1;
            final ArrayList<Integer> ids;
            synchronized (ActionIconCodes.class) {
                ActionIconCodes.ensureInitialized();
                final ArrayList<String> names = new ArrayList<>();
                final ObjectIntMap map = ActionIconCodes.codeToId;
                final Object[] keys = map.keys;
                final long[] metadata = map.metadata;
                // Each long in metadata holds 8 slot bytes; the last real group is the
                // second-to-last entry.
                final int lastGroup = metadata.length - 2;
                // Collect the keys of all occupied slots of the hash table
                if (lastGroup >= 0) {
                    int group = 0;
                    while (true) {
                        long slots = metadata[group];
                        // Skips a group when every one of its 8 bytes has the top-bit pattern this
                        // mask tests for, so no byte inspection is needed.
                        if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                            // Evaluates to 8 for every group before lastGroup and 7 for lastGroup:
                            // for group 0 of lastGroup 2, ~(0-2) is 1 and shifts to 0, while at
                            // group == lastGroup ~0 is -1 and shifts to 1.
                            final int count = 8 - (~(group - lastGroup) >>> 31);
                            for (int j = 0; j < count; j++) {
                                // A low byte below 0x80 marks an occupied slot; its key sits at
                                // index group*8 + j.
                                if ((0xFFL & slots) < 0x80L) {
                                    names.add((String) keys[(group << 3) + j]);
                                }
                                slots >>= 8;
                            }
                            if (count != 8) {
                                break;
                            }
                        }
                        if (group == lastGroup) {
                            break;
                        }
                        group++;
                    }
                }
                // Sorting by code name gives a stable order across runs; ids then follow that
                // order, and a missing name maps to 0.
                Collections.sort(names);
                ids = new ArrayList<>(names.size());
                for (String name : names) {
                    ids.add(ActionIconCodes.codeToId.getOrDefault(name, 0));
                }
            }
            iconIds = ids;
        }

        /**
         * Any negative value becomes -1; the grid is redrawn only when the selection actually
         * changes.
         */
        public void setPosition(int position) {
            if (position != selectedIndex) {
                selectedIndex = (position >= 0) ? position : -1;
                notifyDataSetChanged();
            }
        }

        public int getPosition() {
            return selectedIndex;
        }

        public int getCount() {
            return iconIds.size();
        }

        /**
         * Out-of-range positions, including -1, yield 0 instead of throwing.
         */
        public Integer getItem(int position) {
            if ((position < 0) || (position >= iconIds.size())) {
                return 0;
            }
            return iconIds.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is built only when no recycled view is passed in; recycled cells just get a
         * new image and checked state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                final CheckableImageView iconView = new CheckableImageView(context, null);
                convertView = iconView;
                final Context ctx = convertView.getContext();
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                iconView.paint.setStyle(Paint.Style.FILL);
                iconView.paint.setColor(ColorUtilsHelper.accentColor(ctx));
                final int iconColor = ThemeAttrs2.resolveColor(ctx, R.attr.colorControlNormal, Color.GRAY);
                // In dark mode the unselected tint is the control color at half alpha; otherwise
                // it is used unchanged.
                final int normalColor = FragmentHelper.isDarkMode(ctx) ? ColorUtilsHelper.withAlphaFraction(iconColor, 0.5F) : iconColor;
                final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
                iconView.filterUnchecked = new PorterDuffColorFilter(normalColor, mode);
                // the checked icon contrasts with the fill color
                final int checkedColor = ColorUtilsHelper.isDarkColor(iconView.paint.getColor()) ? Color.WHITE : Color.BLACK;
                iconView.filterChecked = new PorterDuffColorFilter(checkedColor, mode);
                iconView.checked = false;
                iconView.setColorFilter(iconView.filterUnchecked);
                // Each cell is a 56dp square.
                final int sz = DisplayUtils.dpToPxInt(56);
                convertView.setLayoutParams(new AbsListView.LayoutParams(sz, sz));
            }
            ((ImageView) convertView).setImageResource(getItem(position));
            ((CheckableImageView) convertView).setChecked(position == selectedIndex);
            return convertView;
        }
    }
}
