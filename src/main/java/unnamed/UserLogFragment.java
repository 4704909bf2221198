/*
 * Shows the action log as an expandable list. The first entry of each group is its header row and
 * the remaining entries are its children. Logs are loaded in the background by a LogLoaderFragment
 * that is added with no view under a fixed tag; the loader caches its result and passes it to
 * setLogGroups, which replaces the groups list, refreshes the adapter and selects the last group.
 * onCreate builds refreshTask and registers for events, onActivityCreated sets up the list and
 * starts a load, and both events and the refresh item reload. The expand-all flag is saved under
 * EXPANDED_STATE_KEY.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.bg.ipc.MyBpIpcProvider;
import com.lorsaza.gphone.ap.wnd.AppLogWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public final class UserLogFragment extends BaseLogFragment implements ViewBinder {
	public static final String EXPANDED_STATE_KEY = UserLogFragment.class.getName() + ".ea";
	/**
	 * Each inner list is one group: index 0 is its header entry and the rest are its children. The
	 * adapter reads this list directly, which is why setLogGroups calls notifyDataSetChanged after
	 * replacing it.
	 */
	public final ArrayList<ArrayList<ActionLog.LogEntry>> groups = new ArrayList<>();
	public UserLogAdapter adapter;
	public ExpandableListView listView;
	/**
	 * True after the user chose expand all. It selects the menu item's title and icon and is saved
	 * across recreation.
	 */
	public boolean expanded;
    public Runnable refreshTask;

    /**
     * Static, so the loader can deliver results to whichever fragment it holds. Groups are applied
     * only while both the list and the adapter exist; earlier results are not applied here, but
     * the loader keeps its cached copy. The options menu is invalidated in either case.
     */
    public static void setLogGroups(final UserLogFragment self, final ArrayList<ArrayList<ActionLog.LogEntry>> groups) {
    	if (self.listView != null && self.adapter != null) {
	        self.groups.clear();
	        self.groups.addAll(groups);
	        self.adapter.notifyDataSetChanged();
	        self.applyExpansion(true, true);
	        // Selects the group at the end of the list; for example, with 5 groups it selects
	        // index 4.
	        if (groups.size() >= 1) {
	        	self.listView.setSelectedGroup(groups.size() - 1);
	        }
    	}

        final Activity ctx = self.getHostActivity();
        if (null != ctx) {
            ctx.invalidateOptionsMenu();
        }
    }

	/**
	 * Each event cancels any pending refresh and posts it again 1 s later, so a burst of events
	 * causes a single reload. Nothing happens while there is no view.
	 */
	public void onEventMainThread(final InstanceHolder dummy) {
		if (null != listView) {
			if (null != refreshTask) {
                listView.removeCallbacks(refreshTask);
                listView.postDelayed(refreshTask, 1000);
			}
		}
	}
    
	@Override
	public void attach(final View view) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The refresh task is unposted before the view is dropped, so it cannot run against a
		// destroyed view. The task itself stays for the view made next.
		if (null != listView) {
			listView.removeCallbacks(refreshTask);
			listView = null;
		}
		destroyed = true;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureInitialized();
		// ensureInitialized runs before contentView is read and cast to the list.
		listView = (ExpandableListView) contentView;
		ViewCompat.setNestedScrollingEnabled(listView, true);
		// A 16 dp bottom padding with clipping turned off lets the last row scroll clear of the
		// bottom edge instead of being cut off by the padding.
		listView.setPadding(0, 0, 0, DisplayUtils.dpToPxInt(16));
		listView.setClipToPadding(false);
		listView.setDivider(null);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The empty view shows the "no app log" message while there are no groups.
        listView.setEmptyView(ViewFinder.findView(rootView, R.id.empty));
		setEmptyMessage(getStringRes(R.string.bl_pref_no_app_log));
		adapter = new UserLogAdapter(getHostActivity());
		ensureInitialized();
		((ExpandableListView) contentView).setAdapter(adapter);
		applyExpansion(false, true);

		expanded = false;
		// Restores the expand-all flag; it is false when there is no saved state.
		if (null != savedInstanceState) {
			expanded = savedInstanceState.getBoolean(EXPANDED_STATE_KEY, false);
		}
    	// restart=false reuses a loader that survived recreation, along with its cached result;
    	// otherwise a new load starts.
    	LogLoaderFragment.reloadLogs(this, false);
	}

	@Override
	public boolean isReady() {
        return false;
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Only the expand-all flag is saved; the log groups are loaded again.
		outState.putBoolean(EXPANDED_STATE_KEY, expanded);
	}
	
	@Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.run_log_for_user_frg, menu);
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// refreshTask is made once per fragment and outlives view recreation. It reloads with
    	// restart=true, so any existing loader is replaced by a fresh one. Exceptions are
    	// swallowed so a failed reload can't break the posted callback.
    	refreshTask = new Runnable() {

			@Override
			public void run() {
				try {
					// Skips the reload when apiLevel is below 7 or the host window is invalid.
					if (apiLevel >= 7 && !WindowUtils.IsWndInvalid(getHostActivity())) {
						LogLoaderFragment.reloadLogs(UserLogFragment.this, true);
					}
				} catch (Exception e) {
				}
			}
    		
    	};
    	scheduleRefresh();
    	// Registration lets onEventMainThread receive InstanceHolder events.
    	EventBusHolder.register(this);
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		// The edit-list and guide items of the inflated menu are hidden on this screen.
		final MenuItem editItem = menu.findItem(R.id.menu_edit_list);
		if (null != editItem) {
			editItem.setVisible(false);
		}
		final MenuItem guideItem = menu.findItem(R.id.menu_func_guide);
		if (null != guideItem) {
			guideItem.setVisible(false);
		}
		final MenuItem expandAllItem = menu.findItem(R.id.menu_expand_all);
		if (null != expandAllItem) {
			// The log's enabled flag is read under the ActionLog class lock, the same lock that
			// runTask holds while collecting. While the flag is set, the expand-all item is
			// hidden; otherwise it offers collapse all when expanded and expand all when not.
			final ActionLog log = ActionLog.Holder.INSTANCE;
			final boolean enabled;
			synchronized (ActionLog.class) {
				enabled = log.enabled;
			}
			if (enabled) {
				expandAllItem.setVisible(false);
			} else {
				expandAllItem.setVisible(true);
				if (expanded) {
					expandAllItem.setTitle(R.string.collapse_all);
					expandAllItem.setIcon(R.drawable.ic_action_collapse_all);
				} else {
					expandAllItem.setTitle(R.string.expand_all);
					expandAllItem.setIcon(R.drawable.ic_action_expand_all);
				}
			}
		}
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        final FragmentActivity ctx = getHostActivity();
        if (null == ctx) {
            return false;
        }

		final int itemId = item.getItemId();
		if (itemId == R.id.menu_expand_all) {
			// Toggles the flag, then expands or collapses every group that has children so that
			// the list matches it. Groups without children are skipped, and groups already in the
			// target state are left alone.
			expanded = !expanded;
			ensureInitialized();
			final ExpandableListAdapter adapter = ((ExpandableListView) contentView).getExpandableListAdapter();
			if (null != adapter) {
				ensureInitialized();
				final ExpandableListView view = (ExpandableListView) contentView;
				final int count = adapter.getGroupCount();
				for (int i = 0; i < count; ++i) {
					if (adapter.getChildrenCount(i) <= 0) {
						continue;
					}
					final boolean isGroupExpanded = view.isGroupExpanded(i);
					if (expanded) {
						if (!isGroupExpanded) {
							view.expandGroup(i);
						}
					} else {
						if (isGroupExpanded) {
							view.collapseGroup(i);
						}
					}
				}
			}
			// Runs onPrepareOptionsMenu again so the item switches between expand and collapse.
			getHostActivity().invalidateOptionsMenu();
		} else if (itemId == R.id.menu_app_log) {
            final Intent itt = new Intent(ctx, AppLogWnd.class);
            ctx.startActivity(itt);
            return true;
		} else if (itemId == R.id.menu_clear_log) {
			// The AppLogHelper class lock is held across the clear, the log line and the provider
			// call, so other holders of that lock see all three together.
			synchronized (AppLogHelper.class) {
				RunLogHelper.attachWrapper(ctx);
				AppLog.logInfo(ctx, "main log cleared");
                // The provider's background log is cleared only when that provider is enabled.
                if (MyBpIpcProvider.isEnabled()) {
                    ProviderCaller.call(ctx, BpIpcProviderBase.getAuthorityUri(ctx), "ClearBgLog", null, null);
                }
			}
			// The action log is cleared after the AppLogHelper lock is released.
			ActionLog.clear(ctx);
            return true;
		} else if (itemId == R.id.menu_refresh) {
			try {
				// The same guarded reload as refreshTask, run at once instead of posted.
				if (apiLevel >= 7 && !WindowUtils.IsWndInvalid(getHostActivity())) {
					LogLoaderFragment.reloadLogs(UserLogFragment.this, true);
				}
			} catch (final Exception e) {
			}
			return true;
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * UI load log internal task.
	 */
	public static final class LogLoaderFragment extends BaseAsyncTask {
		/**
		 * The last loaded groups, kept on the loader so that a recreated UserLogFragment can take
		 * them in reloadLogs without loading again.
		 */
		public ArrayList<ArrayList<ActionLog.LogEntry>> cachedGroups;
	    
	    @Override
		public void setupTask() {
	        task.execute(new Object[] {});
		}

	    /**
	     * Finds the loader by its fixed tag. If there is none, a new loader targeting this
	     * fragment is added. If one exists and restart is set, it is removed and a new one added
	     * in a single transaction, only when apiLevel is at least 7. Without restart, its cached
	     * groups are applied if a load has finished. Nothing happens without a host activity or
	     * fragment manager, and an IllegalStateException from the transaction is ignored.
	     */
	    public static void reloadLogs(final UserLogFragment self, final boolean restart) {
	    	final FragmentActivity ctx = self.getHostActivity();
	        if (null == ctx) {
	            return;
	        }
	    	final FragmentManager fm = self.fragmentManager;
	    	if (null == fm) {
	    		return;
	    	}
	        try {
		    	final LogLoaderFragment fragment = (LogLoaderFragment) fm.findFragmentByTag("her$grw");
		    	if (null == fragment) {
		        	final LogLoaderFragment newFragment = new LogLoaderFragment();
		        	newFragment.setTargetFragment(self, 0);
		            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
		            fragmentTransaction.add(newFragment, "her$grw");
		            AppHelpers.commitSafely(ctx, fragmentTransaction);
		    	} else {
		    		if (restart) {
			    		if (self.apiLevel >= 7) {
				        	final LogLoaderFragment newFragment = new LogLoaderFragment();
				        	newFragment.setTargetFragment(self, 0);
				            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
				            fragmentTransaction.remove(fragment);
				            fragmentTransaction.add(newFragment, "her$grw");
				            AppHelpers.commitSafely(ctx, fragmentTransaction);
			    		}
		    		} else if (null != fragment.cachedGroups) {
		    			setLogGroups(self, fragment.cachedGroups);
		    		}
		    	}
	        } catch (final IllegalStateException e) {
			}
	    }

		@Override
		public void onTaskResult(final Object result) {
	    	@SuppressWarnings("unchecked")
			final ArrayList<ArrayList<ActionLog.LogEntry>> groups = (ArrayList<ArrayList<ActionLog.LogEntry>>) result; 
	    	// Cached before delivery, so the result is kept even when no owner fragment is
	    	// available now.
	    	cachedGroups = groups;
	        final UserLogFragment fragment = (UserLogFragment) getOwnerFragment(true);
	        if (null != fragment) {
		    	setLogGroups(fragment, groups);
	        }
		}

	    @Override
		public Object runTask(final Object... params) {
	        final CoreApp app = (CoreApp)BaseApp.getInstance();
	        // Collection holds the ActionLog class lock, so it never overlaps other blocks that
	        // lock ActionLog.class, such as the menu's enabled read. ChecklistParser fills the new
	        // groups list as entries are collected.
	        synchronized (ActionLog.class) {
	        	final ArrayList<ArrayList<ActionLog.LogEntry>> groups = new ArrayList<>();
	        	final ActionLog log = ActionLog.Holder.INSTANCE;
	        	log.crashReporter.collect(app, new ChecklistParser(groups));
				return groups;
	        }
		}
	}

	/**
	 * Inner adapter over the fragment's groups list. Group positions map straight to list indices,
	 * and children sit one past the header entry.
	 */
	public final class UserLogAdapter extends BaseExpandableListAdapter {
		public final LayoutInflater inflater;
		public final int errorColor;
		public final ColorStateList textColor;

		@SuppressWarnings("deprecation")
		public UserLogAdapter(final FragmentActivity ctx) {
			this.inflater = LayoutInflater.from(ctx);
			// The error color comes from the theme's ErrorColor attribute and falls back to
			// color_error_light; the array is recycled right after it is read.
			final TypedArray a = ctx.obtainStyledAttributes(new int[] {R.attr.ErrorColor});
			final int color = a.getColor(0, ctx.getResources().getColor(R.color.color_error_light));
			a.recycle();
			this.errorColor = color;
            int textSingleColorResId;
            // Normal text uses the platform's primary text color for a dark or a light theme.
            if (FragmentHelper.isDarkTheme(ctx)) {
                textSingleColorResId = android.R.color.primary_text_dark;
            } else {
                textSingleColorResId = android.R.color.primary_text_light;
            }
            this.textColor = ResourcesCompat.getColorStateList(ctx.getResources(), textSingleColorResId, ctx.getTheme());
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			// Child p maps to entry p+1, because entry 0 is the header. Example: a group of 3
			// entries has 2 children, and child 1 is entry 2. Positions out of range give null.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition >= 0 && childPosition < childCount) {
				return groups.get(groupPosition).get(childPosition + 1);
			}
			return null;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View rowView, final ViewGroup parent) {
			ChildViewHolder holder = null;
			// Rows are recycled: a new row gets a ChildViewHolder in its tag, and a reused row
			// supplies its own.
			if (null == rowView) {
				rowView = inflater.inflate(R.layout.user_log_child, parent, false);
				holder = new ChildViewHolder();
				rowView.setTag(holder);
                holder.nameView = ViewFinder.findView(rowView, R.id.name);
			} else {
				holder = (ChildViewHolder) rowView.getTag();
			}

			final int childCount = getChildrenCount(groupPosition);
			ActionLog.LogEntry entry = null;
			if (childPosition >= 0 && childPosition < childCount) {
				entry = groups.get(groupPosition).get(childPosition + 1);
			}
			holder.nameView.setText(null != entry ? entry.title : null);
            // The color is set on every bind because a recycled row keeps the color of its
            // previous entry; a null entry leaves it unchanged.
            if (null != entry) {
                if (entry.error) {
                    holder.nameView.setTextColor(errorColor);
                } else {
                    holder.nameView.setTextColor(textColor);
                }
            }
			return rowView;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			if (groupPosition >= 0 && groupPosition < groups.size()) {
				final ArrayList<ActionLog.LogEntry> entries = groups.get(groupPosition); 
				// An empty group, or one holding only its header, reports zero children; group
				// positions out of range also give 0.
				return (entries.size() > 1 ? entries.size() - 1 : 0);
			}
			return 0;
		}

		@Override
		public Object getGroup(final int groupPosition) {
			if (groupPosition >= 0 && groupPosition < groups.size()) {
				final ArrayList<ActionLog.LogEntry> entries = groups.get(groupPosition); 
				// Each group must hold at least its header entry.
				return entries.get(0);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View rowView, final ViewGroup parent) {
			GroupViewHolder holder = null;
			if (null == rowView) {
				rowView = inflater.inflate(R.layout.user_log_header, parent, false);
				holder = new GroupViewHolder();
				rowView.setTag(holder);
				holder.indicatorView = ViewFinder.findView(rowView, R.id.indicator);
                holder.nameView = ViewFinder.findView(rowView, R.id.name);
                holder.timeView = ViewFinder.findView(rowView, R.id.time);
                holder.dateView = ViewFinder.findView(rowView, R.id.date);
			} else {
				holder = (GroupViewHolder) rowView.getTag();
			}
			final ActionLog.LogEntry entry;
			if (groupPosition >= 0 && groupPosition < groups.size()) {
				final ArrayList<ActionLog.LogEntry> entries = groups.get(groupPosition);
				entry = entries.get(0);
			} else {
				entry = null;
			}

			// For groups without children the indicator is made invisible but keeps its space, so
			// titles stay aligned; otherwise it shows the expanded or collapsed image.
			if (getChildrenCount(groupPosition) == 0) {
				holder.indicatorView.setVisibility(View.INVISIBLE);
			} else {
				holder.indicatorView.setVisibility(View.VISIBLE);
				holder.indicatorView.setImageResource(isExpanded ? R.drawable.user_log_group_header_indicator_maximized : R.drawable.user_log_group_header_indicator_minimized);
			}
			holder.nameView.setText(null != entry ? entry.title : null);
			holder.timeView.setText(null != entry ? entry.time : null);
			holder.dateView.setText(null != entry ? entry.date : null);
			if (null != entry) {
				if (entry.error) {
					holder.nameView.setTextColor(errorColor);
				} else {
	                holder.nameView.setTextColor(textColor);
				}
			}
			return rowView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			// Child rows are display only and can't be selected.
			return false;
		}
	}

	public static final class ChildViewHolder {
		public TextView nameView;
	}
	
	public static final class GroupViewHolder {
		public TextView nameView;
		public TextView timeView;
		public TextView dateView;
		public ImageView indicatorView;
	}
}
