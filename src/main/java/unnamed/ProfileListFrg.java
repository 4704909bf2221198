/*
 * Shows the profiles from ProfileManager's singleton in a drag-sort list. onCreateView builds the
 * list, adapter, float view manager and drop listener, onActivityCreated adds the touch listener,
 * and onCreate registers for bus events. Each DataHolder event reloads the adapter's own copy of
 * the profiles and redraws the list. Rows can't be clicked or selected, because the adapter
 * disables every item.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsaza.gphone.ap.util.RunningIconView;
import com.lorsaza.gphone.aprofile.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * 编辑配置文件列表界面
 */
public final class ProfileListFrg extends BaseCondFrg {
    /**
     * These three are set in onCreateView and stay null until then.
     */
    public ProfileAdapter adapter;
    public FloatViewManager floatManager;
    public DragSortListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        View v = inflater.inflate(R.layout.edit_profile_list_frg, container, false);
        listView = ViewFinder.findView(v, R.id.list);
        listView.setFloatAlpha(0.8F);
        listView.setDivider(null);
        adapter = new ProfileAdapter(this);
        listView.setAdapter(adapter);
        floatManager = new FloatViewManager(ctx, listView, adapter);
        listView.setFloatViewManager(floatManager);
        listView.setDropListener(new DragReorderListener(this));
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added in onActivityCreated, which runs after onCreateView, so listView already exists.
        listView.setOnTouchListener(new ProfileListTouchListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate comes before the view is built, so events can arrive while
        // adapter is still null; the handler checks for that.
        EventBusHolder.registerDefault(this);
    }

    public void onEventMainThread(DataHolder event) {
        ProfileAdapter current = adapter;
        if (current != null) {
            // Replaces the adapter's snapshot in place with the repository's current list, then
            // redraws.
            ArrayList<Profile2> items = current.items;
            items.clear();
            items.addAll(current.repo.getProfiles());
            adapter.notifyDataSetChanged();
        }
    }

    public static final class ProfileAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final ProfileManager repo;
        public final ArrayList<Profile2> items;

        /**
         * Takes a snapshot of the repository's profiles; later changes appear only after a
         * DataHolder event.
         */
        public ProfileAdapter(ProfileListFrg frg) {
            inflater = LayoutInflater.from(frg.getContext());
            repo = ProfileManager.SingletonHolder.INSTANCE;
            items = new ArrayList<>();
            items.clear();
            items.addAll(repo.getProfiles());
        }

        /**
         * Disabling every item turns off row clicks and selection, so the list is only reordered
         * by dragging.
         */
        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public final boolean isEnabled(int position) {
            return false;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            // ArrayList.get throws for positions outside the list; there is no null fallback here.
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder cache = null;
            View view;
            // New rows inflate the layout and cache their title and icon views in a ViewHolder
            // tag; recycled rows reuse that tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.edit_profile_list_item, parent, false);
                cache = new ViewHolder();
                cache.title = ViewFinder.findView(view, R.id.title);
                cache.icon = ViewFinder.findView(view, R.id.btn);
                ViewFinder.findView(view, R.id.drag_handler);
                view.setTag(cache);
            } else {
                view = convertView;
                cache = (ViewHolder) convertView.getTag();
            }

            TextView tvTitle = cache.title;
            RunningIconView iconView = cache.icon;
            Profile2 item = items.get(position);
            if (item != null) {
                tvTitle.setText(item.name);
                iconView.setImageResource(item.icon);
                iconView.setIconColor(item.color);
                // Profiles with notify set are drawn fully opaque; the others are dimmed to 0.6
                // alpha.
                iconView.setAlpha(item.notify ? 1.0F : 0.6F);
            }

            return view;
        }

        public static final class ViewHolder {
            public TextView title;
            public RunningIconView icon;
        }
    }
}
