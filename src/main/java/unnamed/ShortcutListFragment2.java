/*
 * Lists activities that can create a shortcut and, on Android 12 or newer, one resolved
 * driving-screen activity, then leaves the handling of a picked entry to a subclass's
 * launchShortcut. When the activity is created, the fragment builds an empty list and an adapter
 * over that same list. It then adds a task fragment under the tag "BuildShortcutsFrg", or asks an
 * existing one to redeliver, and that task fills the list off the main path. Tapping an entry
 * whose intent has the create-shortcut action starts it for request code 100 and keeps the package
 * name in pendingLabel, which is saved and restored across recreation, until the result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShortcutListFragment2 extends BaseListFragment {
    public ShortcutAdapter adapter;
    public ArrayList<ShortcutCandidate> shortcuts;
    /**
     * Package name of the entry started for result; deliverPendingResult passes it to
     * launchShortcut as the label.
     */
    public String pendingLabel;

    public final static String STATE_PENDING_LABEL = ShortcutListFragment2.class.getName() + '.' + "p";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saving the label lets a result that arrives after the fragment is recreated still be
        // paired with its label; onCreate reads it back.
        outState.putString(STATE_PENDING_LABEL, pendingLabel);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Any position outside the list resolves to null, so a tap is ignored, for example one
        // made while the list is still empty before loading finishes.
        ShortcutCandidate item = (shortcuts == null || position < 0 || position >= shortcuts.size()) ? null : shortcuts.get(position);
        if (item != null) {
            Intent intent = item.intent;
            if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
                try {
                    // The label is stored before the activity starts, so it is already set when
                    // the result for code 100 comes back.
                    pendingLabel = item.packageName;
                    startActivityForResult(intent, 100, null);
                } catch (Exception e) {
                    // ignore it
                }
            } else {
                // Entries without the create-shortcut action are handed over directly, with no
                // round trip through another activity.
                launchShortcut(intent, item.packageName);
            }
        }
    }

    @Override
    public final void deliverPendingResult(int requestCode, int resultCode, Intent data) {
        // Only code 100, the one used in onListItemClick, is handled; a cancelled result, a null
        // intent or a lost label drops the result silently.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null && pendingLabel != null) {
                launchShortcut(data, pendingLabel);
            }
        }
    }

    public abstract void launchShortcut(Intent intent, String label);

    /**
     * Shows the empty text only while the loaded list holds no shortcut.
     */
    public final void updateEmptyView() {
        final View empty = listView.getEmptyView();
        if (empty != null) {
            empty.setVisibility(shortcuts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // listView is read right below, so this call has to come first.
        ensureListView();

        // The list must exist before updateEmptyView, which calls shortcuts.isEmpty(); it starts
        // empty and is filled only by the task fragment.
        shortcuts = new ArrayList<>();

        updateEmptyView();
        final ListView lv = listView;
        lv.setDivider(null);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lv.setPadding(
                getResources().getDimensionPixelSize(R.dimen.wnd_l_keyline1), 0,
                getResources().getDimensionPixelSize(R.dimen.wnd_r_keyline1), 0);
        lv.setFastScrollEnabled(false);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        setEmptyText(getString(R.string.no_shortcuts));

        final FragmentActivity actv = getActivity();
        final ArrayList<ShortcutCandidate> data = shortcuts;
        ShortcutAdapter newAdapter = new ShortcutAdapter();
        newAdapter.inflater = LayoutInflater.from(actv);
        newAdapter.items = data;
        // The adapter holds the same list object as shortcuts, so deliverResults can refill it in
        // place and just notify.
        adapter = newAdapter;
        setListAdapter(newAdapter);
        // The list stays hidden until deliverResults calls setListShown(true, true).
        setListShown(false, true);

        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // The tag lookup finds a task fragment that already exists, so a new query is not
            // started each time this runs.
            ShortcutQueryTaskFragment tfrag = (ShortcutQueryTaskFragment) fragmentManager.findFragmentByTag("BuildShortcutsFrg");
            if (tfrag == null) {
                tfrag = new ShortcutQueryTaskFragment();
                tfrag.setTargetFragment(this, 0);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // It is added with container id 0, so it has no view of its own.
                ft.add(0, tfrag, "BuildShortcutsFrg");
                AppHelpers.commitSafely(getActivity(), ft);
            } else {
                // If the earlier query has finished, its results are copied in now; otherwise
                // nothing happens until onTaskResult.
                tfrag.deliverResults();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // When the key is absent, the current value is kept as the default.
            pendingLabel = savedInstanceState.getString(STATE_PENDING_LABEL, pendingLabel);
        }
    }

    static public final class ShortcutQueryTaskFragment extends BaseAsyncTask {
        public boolean loaded;
        public ArrayList<ShortcutCandidate> results;

        @Override
        public final void onTaskStart() {
            loaded = false;
            // Each run starts from a fresh list, so a new query never appends to results from an
            // earlier run.
            results = new ArrayList<>();
        }

        @Override
        public final void setupTask() {
            task.execute(new Void[0]);
        }

        @Override
        public final Object runTask(Object... params) {
            FragmentActivity actv = getActivity();
            // Without an activity nothing is queried, and an empty result is still delivered once
            // the task finishes.
            if (actv != null) {
                List<ResolveInfo> list;
                Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                try {
                    list = actv.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                } catch (Exception e) {
                    // A failed query becomes an empty list, so the driving-screen step below still
                    // runs.
                    list = new ArrayList<>();
                }
                for (ResolveInfo info : list) {
                    final ShortcutCandidate tuple = ShortcutCandidate.fromResolveInfo(actv, info, true);
                    // Entries that fromResolveInfo turns into null are skipped.
                    if (tuple != null)
                        results.add(tuple);
                }

                List<ResolveInfo> carmodes = new ArrayList<>();
                try {
                    PackageManager pm = actv.getPackageManager();
                    if (DeviceInfoUtils.isAndroid12OrNewer()) {
                        Pair<Intent, IntentFilter> filterLau = DeviceUtils.createDrivingScreenPair();
                        ResolveInfo info = pm.resolveActivity(filterLau.first, PackageManager.GET_RESOLVED_FILTER);
                        if (info != null) {
                            if (info.filter == null) {
                                // When the resolved info carries no filter, the filter from the
                                // same pair is filled in.
                                info.filter = filterLau.second;
                            }
                            carmodes.add(info);
                        }
                    }
                } catch (Exception ex) {
                    // ignore
                }

                for (ResolveInfo info : carmodes) {
                    final ShortcutCandidate tuple = ShortcutCandidate.fromResolveInfo(actv, info, false);
                    if (tuple != null)
                        results.add(tuple);
                }

                // Sorting with NameComparator happens only when there are at least two entries.
                if (results.size() > 1)
                    Collections.sort(results, new NameComparator());
            }
            // The outcome travels through the results field, not this return value.
            return null;
        }

        @Override
        public final void onTaskResult(Object result) {
            loaded = true;
            deliverResults();
        }

        /**
         * Called both from onTaskResult and from onActivityCreated on a reused task fragment, so
         * results can reach a recreated list fragment.
         */
        public final void deliverResults() {
            if (loaded) {
                ShortcutListFragment2 f = (ShortcutListFragment2) getOwnerFragment(true);
                if (f != null) {
                    final ArrayList<ShortcutCandidate> data = results;
                    // Clearing first keeps a second delivery from duplicating every entry.
                    f.shortcuts.clear();
                    f.shortcuts.addAll(data);
                    f.adapter.notifyDataSetChanged();

                    f.setListShown(true, true);
                    f.updateEmptyView();
                    // Old choices are dropped because a checked position may now point at a
                    // different shortcut.
                    f.listView.clearChoices();
                }
            }
        }
    }

    static public final class ShortcutAdapter extends BaseAdapter {
        public ArrayList<ShortcutCandidate> items;
        public LayoutInflater inflater;

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return (position < 0 || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // then cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shortcut_config_list_item, parent, false);

                holder = new ViewHolder();
                holder.iconView = ViewFinder.findView(convertView, R.id.icon);
                holder.titleView = ViewFinder.findView(convertView, R.id.title);
                holder.descView = ViewFinder.findView(convertView, R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShortcutCandidate sc = (position < 0 || position >= items.size()) ? null : items.get(position);
            // For an out-of-range position, a recycled row keeps whatever it showed before.
            if (sc != null) {
                holder.iconView.setImageDrawable(sc.icon);
                holder.titleView.setText(sc.name);
                holder.descView.setText(sc.label);
            }
            return convertView;
        }

        static public final class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView descView;
        }
    }
}
