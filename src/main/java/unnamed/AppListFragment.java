/*
 * Shows installed apps as a checkable list for single or multiple choice, loads the entries in a
 * background task and loads each row's icon lazily. addToActivity creates the concrete subclass
 * once per tag and stores its flags as arguments; restoreState reads them back. onCreate4 then
 * builds the icon loader, list view and adapter, and adds or reuses a LaunchableAppsLoader
 * fragment tagged BuildLaunchableAppsFrg. The loader's runTask queries PackageManager into its
 * results field, and publishResults copies them into the appEntries list that the adapter shares,
 * then applies the subclass's initial selection. Check changes reach the subclass through
 * notifySelectionChanged and updateSelectionCount.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.MutableScatterSet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply getInitialSelection, the package names to check once entries arrive, and
 * updateSelectionCount, which receives the checked and total counts after each change.
 */
public abstract class AppListFragment extends BaseListFragment {
    /**
     * Keys are prefixed with the class name; this one carries the value addToActivity passes as
     * singleChoiceMode, which restoreState reads back into singleChoice.
     */
    public static final String KEY_SHOW_SYSTEM = AppListFragment.class.getName() + ".sc";
    public static final String KEY_LAUNCHABLE_ONLY = AppListFragment.class.getName() + ".la";
    public static final String KEY_INCLUDE_HOME = AppListFragment.class.getName() + ".dh";

    /**
     * Row data that is never changed after construction; packageName identifies a row for
     * indexOfPackage and the initial selection, and label is the text shown in the row.
     */
    public static class AppEntry {
        public final String packageName;
        public final String label;

        public AppEntry(final String packageName, final String label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    /**
     * Returns the fragment already registered under tag without touching its arguments, so the
     * flags only take effect on first creation. Otherwise it instantiates implClz through its
     * no-arg constructor and returns null if that throws, stores the three flags as arguments, and
     * adds the fragment into placeholderViewId through commitSafely.
     */
    public static AppListFragment addToActivity(final FragmentActivity activity, final int placeholderViewId,
                                                final String tag, final boolean singleChoiceMode, final boolean launchableAppsOnly,
                                                final boolean includeHomeApp,
                                                final Class<? extends AppListFragment> implClz) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Looking up the tag first stops a repeated call from adding a second copy of the
        // fragment.
        AppListFragment frg = (AppListFragment) fm.findFragmentByTag(tag);
        if (null == frg) {
            try {
                frg = implClz.newInstance();
            } catch (Exception e) {
                return null;
            }
            final Bundle args = new Bundle();
            args.putBoolean(KEY_SHOW_SYSTEM, singleChoiceMode);
            args.putBoolean(KEY_LAUNCHABLE_ONLY, launchableAppsOnly);
            args.putBoolean(KEY_INCLUDE_HOME, includeHomeApp);
            frg.setArguments(args);

            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(placeholderViewId, frg, tag);
            AppHelpers.commitSafely(activity, ft);
        }
        return frg;
    }

    /**
     * Worker fragment that builds the app list; its results stay in its fields until
     * publishResults hands them to whichever owner fragment is attached.
     */
    public static final class LaunchableAppsLoader extends BaseAsyncTask {
        /**
         * resultsReady is false from onTaskStart until onTaskResult, so publishResults never
         * copies a list that is still being filled.
         */
        public boolean resultsReady;
        public boolean includeAllApps;
        public boolean includeHome;
        public ArrayList<AppEntry> results;

        @Override
        public final void onTaskStart() {
            // The owner's flags are read once, when the task starts; with no owner the task takes
            // the INFO/LAUNCHER branch of runTask and adds no home entry.
            final AppListFragment frg = (AppListFragment) getOwnerFragment(true);
            includeAllApps = frg == null || frg.launchableOnly;
            includeHome = frg != null && frg.includeHomeApp;
            resultsReady = false;
            // Each start replaces results with an empty list, which runTask then fills.
            results = new ArrayList<>();
        }

        /**
         * Does nothing until onTaskResult has set resultsReady, or while no owner is attached.
         * onCreate4 calls it again for a re-created owner.
         */
        public final void publishResults() {
            if (resultsReady) {
                final AppListFragment frg = (AppListFragment) getOwnerFragment(true);
                if (frg != null) {
                    final ArrayList<AppEntry> results = this.results;
                    // The existing appEntries list is refilled rather than replaced, because the
                    // adapter holds the same list instance in its entries field.
                    frg.appEntries.clear();
                    frg.appEntries.addAll(results);
                    frg.adapter.notifyDataSetChanged();
                    frg.setListShown(true, true);

                    frg.ensureListView();
                    final ListView lv = frg.listView;
                    // initialSelection holds package names; each one is mapped to a row by a
                    // linear indexOfPackage search, and names with no matching row are skipped.
                    final List initialSelection = frg.getInitialSelection();
                    if (initialSelection != null && initialSelection.size() != 0) {
                        // Single choice uses only the first name: if that name has a row, the row
                        // is checked and scrolled to, otherwise any stale check is cleared.
                        // Example: with selection [b, a] and rows a, b, only row 1 is checked.
                        if (frg.singleChoice) {
                            int checkedItem = -1;
                            if (initialSelection.size() >= 1) {
                                final String pkgName = (String) initialSelection.get(0);
                                checkedItem = frg.indexOfPackage(pkgName);
                            }
                            if (checkedItem >= 0) {
                                lv.setItemChecked(checkedItem, true);
                                lv.setSelection(checkedItem);
                            } else {
                                lv.clearChoices();
                            }
                        } else {
                            // Multiple choice clears first so checks from an earlier publish do
                            // not carry over, then checks every name that has a row and scrolls to
                            // the first of them in selection order.
                            lv.clearChoices();
                            boolean firstChecked = true;
                            for (Object o : initialSelection) {
                                final String pkgName = (String) o;
                                final int i = frg.indexOfPackage(pkgName);
                                if (i >= 0) {
                                    lv.setItemChecked(i, true);
                                    if (firstChecked) {
                                        lv.setSelection(i);
                                        firstChecked = false;
                                    }
                                }
                            }
                        }
                    } else {
                        lv.clearChoices();
                    }

                    // Reports the new checked and total counts to the subclass.
                    frg.notifySelectionChanged();
                }
            }
        }

        @Override
        public final void onTaskResult(Object result) {
            // The flag stays set after this call, so a later publishResults call from a re-created
            // owner delivers the same list again.
            resultsReady = true;
            publishResults();
        }

        @Override
        public final Object runTask(Object... params) {
            // Without a host context nothing is listed and results stays empty.
            final Context ctx = getHostContext();
            if (ctx == null) return null;

            // In this branch apps come from MAIN activities in the INFO category first and then
            // from those in LAUNCHER; the other branch scans every installed application.
            if (includeAllApps) {
                final PackageManager pm = ctx.getPackageManager();
                // Records package names already added, so a package with several matching
                // activities, or one found by both queries, appears only once.
                MutableScatterSet<String> pns = new MutableScatterSet<>();
                try {
                    Intent queryIntent = new Intent(Intent.ACTION_MAIN);
                    queryIntent.addCategory(Intent.CATEGORY_INFO);
                    List<ResolveInfo> lst = pm.queryIntentActivities(queryIntent, 0);
                    // add found packages with informational activities.
                    for (ResolveInfo ri : lst) {
                        final String pkgName = ri.activityInfo.packageName;
                        if (pkgName != null && pns.add(pkgName)) {
                            CharSequence appLabel = ri.activityInfo.applicationInfo.loadLabel(pm);
                            final AppEntry entry = new AppEntry(pkgName, appLabel.toString());
                            results.add(entry);
                        }
                    }

                    queryIntent = new Intent(Intent.ACTION_MAIN);
                    queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    lst = pm.queryIntentActivities(queryIntent, 0);
                    // add found packages with launcher activities.
                    for (ResolveInfo ri : lst) {
                        final String pkgName = ri.activityInfo.packageName;
                        // Packages already added by the INFO query are skipped here, so they keep
                        // the label taken from that first match.
                        if (pkgName != null && pns.add(pkgName)) {
                            CharSequence appLabel = ri.activityInfo.applicationInfo.loadLabel(pm);
                            final AppEntry entry = new AppEntry(pkgName, appLabel.toString());
                            results.add(entry);
                        }
                    }
                } catch (Exception ex) {
                    // An exception ends the scan, but the entries gathered before it are kept.
                    BaseApp.reportException("failed to get launchable apps", ex);
                }
            } else {
                final PackageManager pm = ctx.getPackageManager();
                try {
                    final List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
                    for (ApplicationInfo ai : installedApps) {
                        // Null entries and disabled applications are skipped.
                        if (ai == null || !ai.enabled) continue;
                        final String packageName = ai.packageName;
                        // Entries with a null package name, or with bit 0x1000000 or any bit of
                        // 0x110 set in flags, are left out.
                        if (null == packageName
                                || (0x1000000 & ai.flags) != 0
                                || 0 != (ai.flags & 0x110))
                            continue;
                        final AppEntry entry = new AppEntry(packageName, ai.loadLabel(pm).toString());
                        results.add(entry);
                    }
                } catch (Exception ex) {
                    BaseApp.reportException("failed to get all apps", ex);
                }
            }

            if (includeHome) {
                final String appLabel = "* " + ctx.getString(R.string.home_app);
                final PackageManager pm = ctx.getPackageManager();
                Drawable homeIcon = null;
                try {
                    Intent queryIntent = new Intent(Intent.ACTION_MAIN);
                    queryIntent.addCategory(Intent.CATEGORY_HOME);
                    // If the home icon cannot be obtained, the entry becomes a plain AppEntry, and
                    // the adapter then handles it like any other package name.
                    homeIcon = pm.getActivityIcon(queryIntent);
                } catch (Exception ex) {/* ignore */}
                final AppEntry entry = null == homeIcon
                        ? new AppEntry(":home_app", appLabel)
                        : new IconAppEntry(":home_app", appLabel, homeIcon);
                results.add(entry);
            }

            // Lists of zero or one entry are not sorted; the home entry is sorted together with
            // the rest.
            if (results.size() > 1) {
                Collections.sort(results, new CaseInsensitivePairComparator());
            }
            // The list is handed over through the results field, not through the return value.
            return null;
        }

        @Override
        public final void setupTask() {
            // The task runs with no parameters; runTask reads everything it needs from the fields
            // set in onTaskStart.
            final Void[] params = new Void[0];
            task.execute(params);
        }
    }

    /**
     * An entry that carries its own icon, which the adapter shows directly instead of starting a
     * load.
     */
    public static final class IconAppEntry extends AppEntry {
        public final Drawable icon;

        public IconAppEntry(final String packageName, final String label, final Drawable icon) {
            super(packageName, label);
            this.icon = icon;
        }
    }

    /**
     * These flags are set by restoreState from the arguments; imageLoader, appEntries and adapter
     * are created in onCreate4.
     */
    public boolean singleChoice;
    public boolean launchableOnly;
    public boolean includeHomeApp;
    public BitmapCacheAdapter imageLoader;
    public ArrayList<AppEntry> appEntries;
    public AppListAdapter adapter;

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Defaults used when there are no arguments: single choice, launchable apps only, no home
        // entry.
        singleChoice = launchableOnly = true;
        includeHomeApp = false;
        final Bundle arguments = getArguments();
        if (null != arguments) {
            singleChoice = arguments.getBoolean(KEY_SHOW_SYSTEM, true);
            launchableOnly = arguments.getBoolean(KEY_LAUNCHABLE_ONLY, launchableOnly);
            includeHomeApp = arguments.getBoolean(KEY_INCLUDE_HOME, includeHomeApp);
        }
        applyState();
    }

    /**
     * Binds appEntries rows to recycled views; packageManager, entries, imageLoader, inflater and
     * singleChoice all have to be set before the list asks for views, as onCreate4 does.
     */
    public static final class AppListAdapter extends BaseAdapter {
        public PackageManager packageManager;
        public ArrayList<AppEntry> entries;
        public BitmapCacheAdapter imageLoader;
        public LayoutInflater inflater;
        public boolean singleChoice;

        @Override
        public final int getCount() {
            return entries.size();
        }

        @Override
        public final Object getItem(int position) {
            // An out-of-range position gives null, and getView then returns the row unchanged.
            return position >= 0 && position < entries.size()
                    ? entries.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            // Row ids are positions, so they do not stay with an app across a reload.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row picks its layout from singleChoice and keeps its three child views in a
            // ViewHolder tag; recycled rows reuse that tag. Both layouts need the icon, title and
            // check ids for the casts and later calls to work.
            if (null == convertView) {
                final int layoutRes = singleChoice ? R.layout.app_list_single_choice_item
                        : R.layout.app_list_multi_choices_item;
                convertView = inflater.inflate(layoutRes, parent, false);
                vh = new ViewHolder();
                vh.iconView = (ImageView) ViewFinder.findView(convertView, R.id.icon);
                vh.titleView = (TextView) ViewFinder.findView(convertView, R.id.title);
                vh.checkBox = (CompoundButton) ViewFinder.findView(convertView, R.id.check);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final AppEntry item = (AppEntry) getItem(position);
            if (null != item) {
                if (item instanceof IconAppEntry) {
                    final IconAppEntry aentry = (IconAppEntry) item;
                    vh.iconView.setImageDrawable(aentry.icon);
                } else {
                    final BitmapCacheAdapter loader = imageLoader;
                    final String pkgName = item.packageName;
                    final ImageView iconView = vh.iconView;
                    Drawable cached;
                    try {
                        // Looks up the in-memory icon cache by package name under its lock; a
                        // cached value of another type counts as a miss.
                        synchronized (loader.listener) {
                            cached = (Drawable) loader.listener.get(pkgName);
                        }
                    } catch (ClassCastException e) {
                        cached = null;
                    }
                    // The view's tags record the running icon job and the package it loads, so a
                    // recycled row can tell whether its pending load still matches.
                    final Object workerTag = iconView.getTag(R.id.bl_app_icon_worker);
                    final Job worker = workerTag instanceof Job ? (Job) workerTag : null;
                    if (cached != null) {
                        // a cached icon wins over any pending load for this view.
                        if (worker != null) {
                            if (!worker.isCancelled()) {
                                worker.cancel(null);
                            }
                            AppIconHolder.bindIconWorker(iconView, null, null);
                        }
                        iconView.setImageDrawable(cached);
                    } else {
                        // keep a running load for the same package, otherwise start a new one.
                        boolean startNew = false;
                        // Example: a row recycled from package a to package b finds a live job
                        // tagged a, cancels it and starts a new one; if the job is tagged b, it
                        // keeps running and no placeholder is set.
                        if (worker != null && !worker.isCancelled()) {
                            final Object pkgTag = iconView.getTag(R.id.bl_app_icon_worker_pkg_name);
                            final String workerPkg = pkgTag instanceof String ? (String) pkgTag : null;
                            if (workerPkg == null || !Intrinsics.areEqual(pkgName, workerPkg)) {
                                worker.cancel(null);
                                startNew = true;
                            }
                        } else {
                            startNew = true;
                        }
                        // Detaches the old job from the view before a new one is bound.
                        if (startNew && worker != null) {
                            AppIconHolder.bindIconWorker(iconView, null, null);
                        }
                        if (startNew) {
                            final Bitmap placeholder = loader.placeholderBitmap;
                            // The placeholder is shown while the new load is pending; an exception
                            // while setting it is ignored.
                            if (placeholder != null) {
                                try {
                                    iconView.setImageBitmap(placeholder);
                                } catch (Exception e) {/* ignore */}
                            }
                            // The coroutine holds the view only weakly, so a queued load does not
                            // keep a discarded row reachable.
                            final WeakReference<ImageView> viewRef = new WeakReference<>(iconView);
                            // The task starts LAZY and is bound to the view before it is queued,
                            // so a later getView can find and cancel it. A drain loop is then started
                            // to run the queued loads.
                            final Job task = BuildersKt.launch(loader.scope, loader.context,
                                    CoroutineStart.LAZY, (scope, cont) -> new IconLoadCoroutine(loader, pkgName, viewRef, packageManager).invoke(scope, cont));
                            final ImageView refView = viewRef.get();
                            if (refView != null) {
                                AppIconHolder.bindIconWorker(refView, task, pkgName);
                            }
                            loader.tasks.add(task);
                            DrainPendingWorkersJobKt.drainPendingWorkers(loader);
                        }
                    }
                }

                vh.titleView.setText(item.label);

                final ListView lv = (ListView) parent;
                // The check state comes from the ListView's checked positions, not from the entry,
                // so a recycled row shows the check of its current position.
                boolean chkSet = lv.getCheckedItemPositions().get(position);
                vh.checkBox.setChecked(chkSet);
            }
            return convertView;
        }

        public static final class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public CompoundButton checkBox;
        }
    }

    /**
     * Package names to check when results are published; null or an empty list clears all checks.
     */
    public abstract ArrayList getInitialSelection();

    /**
     * Called with the checked row count and the number of entries after each selection change, on
     * resume, and once in onCreate4 before any entries exist.
     */
    public abstract void updateSelectionCount(int checkCount, int totalCount);

    @Override
    public void onCreate4(Bundle savedInstanceState) {
        super.onCreate4(savedInstanceState);

        // currentBitmap is decoded separately from the same drawable and also becomes the
        // placeholder when the first decode gives null.
        final BitmapCacheAdapter loader = new BitmapCacheAdapter(this, BitmapCacheAdapter.memoryCache);
        final Context ctx = requireContext();
        loader.placeholderBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_no_icon);
        final Bitmap noIcon = loader.currentBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_no_icon);
        if (loader.placeholderBitmap == null) {
            loader.placeholderBitmap = noIcon;
        }
        imageLoader = loader;
        appEntries = new ArrayList<>();
        ensureListView();
        listView.setDivider(null);
        // The choice mode follows singleChoice, matching the row layout the adapter picks and the
        // branch publishResults takes.
        listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setPadding(getResources().getDimensionPixelSize(R.dimen.wnd_l_keyline1), 0,
                getResources().getDimensionPixelSize(R.dimen.wnd_r_keyline1), 0);
        listView.setFastScrollEnabled(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnScrollListener(new ScrollStateListener(this));

        setEmptyText(getString(R.string.no_launchable_apps));

        adapter = new AppListAdapter();
        adapter.inflater = LayoutInflater.from(requireActivity());
        adapter.packageManager = requireActivity().getPackageManager();
        adapter.imageLoader = imageLoader;
        // The adapter shares appEntries by reference, so publishResults only has to refill the
        // list and notify.
        adapter.entries = appEntries;
        adapter.singleChoice = singleChoice;
        setListAdapter(adapter);
        setListShown(false, true);

        // Reports zero of zero, since no entries have loaded yet.
        notifySelectionChanged();

        final FragmentManager fm = getFragmentManager();
        // Without a FragmentManager no loader is started, and the list stays hidden and empty.
        if (null == fm) return;
        // The loader is found by a fixed tag, so a re-created fragment reuses an existing loader
        // and asks it to republish; a new loader, with this fragment as target, is added only when
        // none exists.
        LaunchableAppsLoader frg = (LaunchableAppsLoader) fm.findFragmentByTag("BuildLaunchableAppsFrg");
        if (null == frg) {
            frg = new LaunchableAppsLoader();
            frg.setTargetFragment(this, 0);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(frg, "BuildLaunchableAppsFrg");
            AppHelpers.commitSafely(requireActivity(), ft);
        } else {
            frg.publishResults();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Icon loading resumes here and is paused in onPause.
        imageLoader.resume();
        notifySelectionChanged();
    }

    @Override
    public void onPause() {
        // pause icon loading.
        imageLoader.scheduler.dispatchQueue.pause();
        super.onPause();
    }

    /**
     * Safe to call before appEntries exists, in which case the total reported is zero.
     */
    public final void notifySelectionChanged() {
        ensureListView();
        final int checkedItemCnt = listView.getCheckedItemCount();
        final int itemCnt = null == appEntries ? 0 : appEntries.size();
        updateSelectionCount(checkedItemCnt, itemCnt);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.apps_list_frg, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_select_all) {
            selectAll(true);
            return true;
        } else if (itemId == R.id.menu_unselect_all) {
            selectAll(false);
            return true;
        } else if (itemId == R.id.menu_inv_selection) {
            ensureListView();
            final ListView lv = listView;
            final SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
            if (null != checkedItems) {
                // make a copy to prevent being modified.
                final SparseBooleanArray chkCopy = checkedItems.clone();
                final int itemCnt = lv.getCount();
                for (int i = 0; i < itemCnt; ++i) {
                    // inverse the selection.
                    lv.setItemChecked(i, !chkCopy.get(i));
                }
                // Pushes the new check states to the check boxes of the visible rows.
                syncCheckStates(listView);
                notifySelectionChanged();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks every row or clears all checks, then updates the visible check boxes and reports the
     * counts.
     */
    public final void selectAll(final boolean selected) {
        ensureListView();
        final ListView lv = listView;
        if (selected) {
            final int itemCnt = lv.getCount();
            for (int i = 0; i < itemCnt; ++i) {
                lv.setItemChecked(i, true);
            }
        } else {
            lv.clearChoices();
        }
        syncCheckStates(listView);
        notifySelectionChanged();
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (null != appEntries && position >= 0 && position < appEntries.size()) {
            syncCheckStates(l);
            notifySelectionChanged();
        }
    }

    /**
     * Linear search by package name; returns the first matching row, or -1 if there is none.
     */
    public final int indexOfPackage(final String packageName) {
        final int size = appEntries.size();
        for (int i = 0; i < size; ++i) {
            if (appEntries.get(i).packageName.equals(packageName)) return i;
        }
        return -1;
    }

    // sync fragment states with list view.
    @SuppressWarnings("deprecation")
    public final void syncCheckStates(final ListView v) {
        // Only attached children are visited; child i shows row firstVisible + i, so with row 10
        // first visible, child 2 is row 12.
        final int fvIndex = v.getFirstVisiblePosition();
        final int count = v.getChildCount();
        if (count > 0) {
            final SparseBooleanArray sba = v.getCheckedItemPositions();
            for (int i = 0; i < count; ++i) {
                final View itemView = v.getChildAt(i);
                final int itemIdx = fvIndex + i;
                AppListAdapter.ViewHolder vh = (AppListAdapter.ViewHolder) itemView.getTag();
                if (null != vh) {
                    boolean checked = sba.get(itemIdx);
                    vh.checkBox.setChecked(checked);
                }
            }
        }
    }

    /**
     * Walks the sparse check map, which can also hold positions stored as false after being
     * unchecked, so those are skipped; entries come back in ascending position order.
     */
    public final ArrayList<AppEntry> getCheckedEntries() {
        final ArrayList<AppEntry> retVal = new ArrayList<>();
        ensureListView();
        final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        final int endIdx = checkedItems.size();
        for (int i = 0; i < endIdx; ++i) {
            final boolean chked = checkedItems.valueAt(i);
            if (!chked) continue;
            final int idx = checkedItems.keyAt(i);
            final AppEntry app = appEntries.get(idx);
            if (null != app) {
                retVal.add(app);
            }
        }
        return retVal;
    }
}
