package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blCheckableFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Selection and checkability are keyed by index into items, not by adapter position, so a
 * selection survives changes of the filter.
 */
public abstract class CheckableListAdapter<T> extends BaseAdapter implements Filterable {
    /** Cached view holder for list items */
    public static final class ViewHolder {
        public CompoundButton checkBox;
        public TextView summaryView;
        public TextView titleView;
    }

    public final LayoutInflater inflater;
    /**
     * Null means no filter; otherwise holds matching item indexes in list order.
     */
    public ArrayList<Integer> filteredPositions;
    public final List<T> items;
    public CheckableListAdapter<T>.ItemFilter itemFilter;
    /**
     * Caches isDefaultChecked per item index; cleared by every notifyDataSetChanged.
     */
    public final SparseBooleanArray checkedStates;
    /**
     * Item indexes of selected rows; writers lock on this set because the filter copies it on a
     * worker thread.
     */
    public final ArraySet<Integer> selectedIds;

    public CheckableListAdapter(Context context, ArrayList list) {
        inflater = LayoutInflater.from(context);
        items = list;
        checkedStates = new SparseBooleanArray();
        selectedIds = new ArraySet<>();
    }

    /** Returns the summary text to display below the title, or null if none. */
    public abstract String getSummaryText(T item);

    /** Returns the text added to the summary of an item that cannot be checked, or null if none. */
    public abstract String getExtraSummaryText(T item);

    /** Called when an item that cannot be checked is clicked. */
    public abstract void onItemClicked(T item);

    /** Whether the given item shows a checkbox; the result is cached per item index. */
    public abstract boolean isDefaultChecked(T item);

    @Override
    public final int getCount() {
        // With a filter active the count is the number of matches, not the list size.
        return filteredPositions != null ? filteredPositions.size() : items.size();
    }

    @Override
    public final Filter getFilter() {
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        return itemFilter;
    }

    @Override
    public final T getItem(int position) {
        final int xpos = getItemPosition(position);
        // Null when the position maps to -1 or past the end of items.
        return xpos >= 0 && xpos < items.size() ? items.get(xpos) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the adapter position, so it changes whenever the filter changes.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // The layout root must be a blCheckableFrameLayout or the cast below throws.
            view = inflater.inflate(R.layout.two_lines_list_item_multiple_choice, parent, false);
            holder = new ViewHolder();
            blCheckableFrameLayout frame = (blCheckableFrameLayout) view;
            holder.titleView = (TextView) ViewFinder.requireView(view, R.id.title);
            holder.summaryView = (TextView) ViewFinder.requireView(view, R.id.summary);
            holder.checkBox = (CompoundButton) ViewFinder.requireView(view, R.id.check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final T item = getItem(position);
        if (item == null) {
            // A position that maps to no item returns the view untouched.
            return view;
        }

        holder.titleView.setText(item.toString());

        String description = getSummaryText(item);

        // Whether this item can be checked, cached per item index
        final int xpos = getItemPosition(position);
        boolean checked;
        int index = checkedStates.indexOfKey(xpos);
        if (index < 0) {
            checked = isDefaultChecked(xpos >= 0 && xpos < items.size() ? items.get(xpos) : null);
            checkedStates.put(xpos, checked);
        } else {
            checked = checkedStates.valueAt(index);
        }

        // Items that cannot be checked get an extra summary line
        if (!checked) {
            String summary = getExtraSummaryText(item);
            if (summary != null) {
                description = description == null ? summary
                        : StringUtils.join(description, "\n", summary);
            }
        }

        if (description != null) {
            holder.summaryView.setText(description);
        }
        // Visibility is set in both cases because recycled rows keep the last state.
        holder.summaryView.setVisibility(description != null ? View.VISIBLE : View.GONE);

        // The checkbox state is refreshed only for checkable rows; others hide it with INVISIBLE,
        // which keeps its layout space.
        if (checked) {
            holder.checkBox.setChecked(selectedIds.contains(getItemPosition(position)));
        }
        holder.checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setEnabled(checked || isEnabledItem(item));
        return view;
    }

    /** Whether the title of an item that cannot be checked is shown enabled. */
    public abstract boolean isEnabledItem(T item);

    @Override
    public final void notifyDataSetChanged() {
        // Clears the checkability cache so every row asks isDefaultChecked again after a data or
        // filter change.
        checkedStates.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Maps an adapter position to the index in the items list.
     * Accounts for filtered positions when a filter is active.
     *
     * @param xpos the adapter position
     * @return the corresponding items index, or -1 if invalid
     */
    public final int getItemPosition(int xpos) {
        int index = -1;
        if (filteredPositions == null) {
            // Without a filter the position is returned as is, even when out of range; callers
            // check bounds.
            index = xpos;
        } else if (xpos >= 0 && xpos < filteredPositions.size()) {
            // With filteredPositions [2, 5, 9], position 1 gives 5 and position 3 gives -1.
            return filteredPositions.get(xpos);
        }
        return index;
    }

    /**
     * Restores the selected positions from the given saved instance state bundle.
     *
     * @param savedInstanceState the bundle containing the saved state (may be null)
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing list under "srp" leaves the current selection as it is.
        ArrayList<Integer> selectedIds = savedInstanceState.getIntegerArrayList("srp");
        if (selectedIds != null) {
            // Same lock the filter uses when copying the selection.
            synchronized (this.selectedIds) {
                this.selectedIds.clear();
                this.selectedIds.addAll(selectedIds);
            }
        }
    }

    /**
     * Handles an item click on the list. An item that can be checked toggles its
     * selection state in {@link #selectedIds}; any other item is removed from the
     * selection set and passed to {@link #onItemClicked(Object)}. Afterwards the
     * checkboxes of all visible rows are updated.
     *
     * @param listView the list view containing the clicked item
     * @param position the adapter position of the clicked item
     */
    public final void onListItemClick(ListView listView, int position) {
        final int xpos = getItemPosition(position);
        boolean checked;
        int index = checkedStates.indexOfKey(getItemPosition(position));
        if (index < 0) {
            checked = isDefaultChecked(xpos >= 0 && xpos < items.size() ? items.get(xpos) : null);
            checkedStates.put(xpos, checked);
        } else {
            checked = checkedStates.valueAt(index);
        }
        // Checkable items toggle membership in the selection.
        if (checked) {
            synchronized (selectedIds) {
                if (selectedIds.contains(getItemPosition(position))) {
                    selectedIds.remove(getItemPosition(position));
                } else {
                    selectedIds.add(getItemPosition(position));
                }
            }
        } else {
            synchronized (selectedIds) {
                // A non-checkable item is removed from the selection before its callback runs.
                selectedIds.remove(getItemPosition(position));
            }
            onItemClicked(xpos >= 0 && xpos < items.size() ? items.get(xpos) : null);
        }
        // Only visible rows are updated directly; notifyDataSetChanged would also clear the
        // checkability cache.
        int firstPos = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                // Child i shows adapter position firstPos + i.
                boolean checkedView = selectedIds.contains(getItemPosition(firstPos + i));
                View child = listView.getChildAt(i);
                if (child != null) {
                    ViewHolder viewHolder = (ViewHolder) child.getTag();
                    if (viewHolder != null) {
                        viewHolder.checkBox.setChecked(checkedView);
                    }
                }
            }
        }
    }

    public final class ItemFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            int size = items.size();
            // A null or empty constraint clears the filter, since null values reset
            // filteredPositions.
            if (TextUtils.isEmpty(constraint)) {
                results.count = size;
                results.values = null;
            } else {
                ArraySet<Integer> selection;
                synchronized (selectedIds) {
                    // The copy lets the loop run without holding the lock.
                    selection = new ArraySet<>(selectedIds);
                }
                Locale locale = Locale.getDefault();
                // The same locale is passed to matchesFilter so item text can be lowercased the
                // same way.
                String lowerFilter = constraint.toString().toLowerCase(locale);
                ArrayList<Integer> indexArray = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    // Selected items always stay visible, whether or not they match.
                    if (selection.contains(i)) {
                        indexArray.add(i);
                        continue;
                    }

                    T item = items.get(i);
                    if (matchesFilter(item, lowerFilter, locale)) {
                        indexArray.add(i);
                    }
                }
                results.count = indexArray.size();
                results.values = indexArray;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // Android delivers this on the UI thread; null values mean no filter.
            filteredPositions = (ArrayList<Integer>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Tests whether the given item matches the lowercased filter string.
     */
    public abstract boolean matchesFilter(T item, String lowerFilter, Locale locale);
}
