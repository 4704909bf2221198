/*
 * Screen that edits one profile: its name, its notification settings (on/off, icon, color) and an
 * ordered, drag-sortable list of its actions. onCreate looks the profile up in the ProfileManager
 * singleton and builds a header of fields above a DragSortListView, whose ActionListAdapter is a
 * live view of profile.actionList. Edits go straight into the shared Profile2 object and set its
 * dirty flag. onPause writes the name, saves and notifies listeners. pendingActionName and
 * selectedIndex survive recreation through the saved state, and needsRefresh defers a list refresh
 * until the next resume when the permission flow ends while the screen is hidden.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.wnd.AboutWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityDispatcher;
import unnamed.AddActionClickListener;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.BaseAction;
import unnamed.ColorUtilsHelper;
import unnamed.DeviceUtils;
import unnamed.DialogCallbacks;
import unnamed.DialogHostFragment;
import unnamed.EditProfileTouchListener;
import unnamed.FieldColorDialog;
import unnamed.FloatViewManager;
import unnamed.GroupViewBase;
import unnamed.GuideHelper;
import unnamed.InterstitialManager;
import unnamed.ListItemHolder;
import unnamed.MessageDialogFragment;
import unnamed.MessageDialogFragment2;
import unnamed.NativeAdHolder;
import unnamed.PermissionCheckFragment;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileAction;
import unnamed.ProfileChangeNotifier;
import unnamed.ProfileListScrollListener;
import unnamed.ProfileManager;
import unnamed.ProfilePickerDialog;
import unnamed.RuleItemHolder;
import unnamed.RuleManager;
import unnamed.ScrollToLastActionCoroutine;
import unnamed.SwipeDismissTouchListener;
import unnamed.SwitchFieldViewHolder;
import unnamed.TapTargetUtils;
import unnamed.ViewFinder;
import unnamed.ViewHelper;

public final class EditProfileWnd extends AppBaseWnd implements
		ListItemHolder.OnItemClickListener, FieldColorDialog.ColorListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogCallbacks.ResultHandler,
		GuideHelper.GuideListener, PermissionCheckFragment.PermissionFlowCallback, InterstitialManager.Listener {
	/**
	 * The keys are prefixed with the class name. The first two are intent extras read in onCreate,
	 * and the last two are saved-instance-state keys.
	 */
	public static final String EXTRA_PROFILE_ID = EditProfileWnd.class.getName() + ".pid";
	public static final String EXTRA_ITEM_NAME = EditProfileWnd.class.getName() + ".itn";
	public static final String STATE_PENDING_NAME = EditProfileWnd.class.getName() + ".laat";
	public static final String STATE_SELECTED_INDEX = EditProfileWnd.class.getName() + ".lacp";

	/**
	 * Shared, in-place object from ProfileManager: the adapter, the header fields and onPause all
	 * read and write it directly.
	 */
	public Profile2 profile;
	/**
	 * Kept so onPause can remove the header's children when the activity is finishing or changing
	 * configuration.
	 */
	public LinearLayout headerLayout;

	/**
	 * The item name goes into the intent only when itemPairs is not null. A call with no pairs
	 * passes an empty array, which is not null, so the name is still sent with an empty
	 * transition.
	 */
	public static void start(final Fragment fragment, final long profileId, final String itemName,
							 final androidx.core.util.Pair<View, String>... itemPairs) {
		final FragmentActivity activity = fragment.requireActivity();
		final Intent intent = new Intent(activity, EditProfileWnd.class);
		intent.putExtra(EXTRA_PROFILE_ID, profileId);
		final Bundle bundle;
		if (itemPairs != null) {
			intent.putExtra(EXTRA_ITEM_NAME, itemName);
			final ActivityOptionsCompat optionsCompat =
					ActivityOptionsCompat.makeSceneTransitionAnimation(activity, itemPairs);
			bundle = optionsCompat.toBundle();
		} else {
			bundle = null;
		}
		// The caller gets request code 100 back, with RESULT_OK and the profile id set in
		// onCreate.
		fragment.startActivityForResult(intent, 100, bundle);
	}

	public DragSortListView actionsList;
	public GroupViewBase nameField;
	public SwitchFieldViewHolder notificationField;
	public ActionListAdapter adapter;
	public SwipeDismissTouchListener dragController;
	public GuideHelper guideHelper;

	public FloatViewManager floatManager;

	/**
	 * Id returned by the add-actions screen. While it is non-null, each refresh schedules
	 * ProfileAction(this, 1) to run after the list is laid out.
	 */
	public String pendingActionName;

	/**
	 * deleting stops onPause from saving a profile that is being deleted. needsRefresh is set when
	 * the permission flow ends while the screen is hidden, and onResumeFragments clears it.
	 */
	public boolean deleting, needsRefresh;

	/**
	 * -1 means no row. It holds an adapter index, not a list position, because the header offset
	 * is removed before it is stored.
	 */
	public int selectedIndex = -1;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// 0 is the "missing" default, so an intent without an id finishes before any view or
		// result is set up.
		final long pid = getIntent().getLongExtra(EXTRA_PROFILE_ID, 0);
		if (0 == pid) {
			finish();
			return;
		}

		// Restored before the profile lookup so these values are in place even if the activity
		// then finishes.
		if (savedInstanceState != null) {
			pendingActionName = savedInstanceState.getString(STATE_PENDING_NAME);
			selectedIndex = savedInstanceState.getInt(
					STATE_SELECTED_INDEX, -1);
		}
		profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(pid);
		if (null == profile) {
			finish();
			return;
		}
		// Set as soon as the profile exists, so the caller receives OK with the id even when the
		// user just backs out.
		setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PROFILE_ID, pid));

		// Holds the shared-element enter transition while the header and list are built below.
		ActivityCompat.postponeEnterTransition(this);

		final String itemName = getIntent().getStringExtra(EXTRA_ITEM_NAME);

		final View addBnt = requireView(R.id.add);
		addBnt.setOnClickListener(new AddActionClickListener(this));

		actionsList = (DragSortListView) requireView(R.id.actions_list);
		actionsList.setFloatAlpha(0.8f);
		actionsList.setDivider(null);

		actionsList.setOnItemClickListener(this);
		actionsList.setOnItemLongClickListener(this);

		// One vertical header holds the name field, a divider, the notification field and the
		// actions section title. It scrolls with the list as a single header row.
		final LinearLayout headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);

		nameField = new GroupViewBase(this, this, headerView);
		nameField.setTitle(getString(R.string.fld_name_title));
		final LayoutInflater inflater = LayoutInflater.from(this);
		headerView.addView(inflater.inflate(R.layout.field_divider, headerView, false));

		notificationField = new SwitchFieldViewHolder(this, this, headerView);
		notificationField.setTitle(getString(R.string.fld_notification_title));
		notificationField.setSummary(getString(R.string.fld_notification_desc));
		notificationField.setClickListener(this);
		// Uses the same name the caller passed with its transition pairs, so the shared element
		// maps onto the notification icon box.
		if (null != itemName) {
			ViewCompat.setTransitionName(notificationField.iconBox, itemName);
		}

		final View view = inflater.inflate(R.layout.field_section_text_view,
				headerView, false);
		final TextView titleView = (TextView) ViewFinder.findView(view, R.id.text);
		final TextView summaryView = (TextView) ViewFinder.findView(view, R.id.summary);
		final View topDivider = ViewFinder.findView(view, R.id.top_divider);
		topDivider.setVisibility(View.VISIBLE);
		headerView.addView(view);
		titleView.setText(getString(R.string.fld_actions_title));

		nameField.setText(profile.name);
		refreshNotificationField();

		headerLayout = headerView;
		// Added as a non-selectable header before setAdapter. Because of it, every list callback
		// position must subtract getHeaderViewsCount to get an adapter index.
		actionsList.addHeaderView(headerView, null, false);
		blBaseGgFrgWnd.AddFooterViewForFab(this, actionsList);
		adapter = new ActionListAdapter(this, profile);
		actionsList.setAdapter(adapter);

		// The float manager shares the list and the adapter that dragged rows come from.
		floatManager = new FloatViewManager(this, actionsList, adapter);
		actionsList.setFloatViewManager(floatManager);

		actionsList.setDropListener(new ItemMoveListener(this));
		dragController = new SwipeDismissTouchListener(actionsList,
				new ActionSelectionListener(this));

		actionsList.setOnScrollListener(new ProfileListScrollListener(this));
		actionsList.setOnTouchListener(new EditProfileTouchListener(this));

		// selectedIndex is only non-negative here when it was restored from saved state, so the
		// scroll-back coroutine runs only after recreation.
		if (selectedIndex >= 0) {
			DeviceUtils.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this), null, null, (scope, cont) -> new ScrollToLastActionCoroutine(this).run(cont), 3);
		}

		// The check is tied to this profile's id, and its outcome arrives in
		// onPermissionFlowFinished.
		PermissionCheckFragment.show(this, 0L, pid);

		ViewHelper.whenPreDraw(getWindow().getDecorView(),
				new ProfileAction(this, 0));

		guideHelper = GuideHelper.create(this);

		// Fragment results posted under ResultFragment's class name are handled by
		// EditResultListener for as long as this activity is alive.
		getSupportFragmentManager().setFragmentResultListener(ResultFragment.class.getName(), this,
				new EditResultListener(this));
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void onPermissionsChanged() {
	}

	@Override
	public final void onPermissionFlowFinished(boolean granted) {
		// A hidden screen only marks needsRefresh, and onResumeFragments repeats this same
		// refresh-and-scroll on the next resume.
		if (IsVisible()) {
			refreshAdapter();
			if (null != pendingActionName && null != actionsList) {
				ViewHelper.whenLaidOut(actionsList,
						new ProfileAction(EditProfileWnd.this, 1));
			}
		} else {
			needsRefresh = true;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.edit_profile_wnd, menu);

		// Delete is hidden whenever findRulesForProfile(profile, true) returns any entry.
		if (!RuleManager.ProfileRegistryHolder.INSTANCE
				.findRulesForProfile(profile, true).isEmpty()) {
			final MenuItem delItem = menu.findItem(R.id.menu_delete);
			delItem.setVisible(false);
		}

		return true;
	}

	@Override
	public final void onDestroy() {
		// Undoes the registration that onStateChanged(true) makes with the dispatcher.
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
							int position, final long id) {
		// A null result means a header or footer row, or an empty DragSortItemView.
		final View actionView = getItemView(view, position);
		if (null == actionView) {
			return;
		}

		position -= actionsList.getHeaderViewsCount();

		final BaseAction action = adapter.getItem(position);
		if (null == action) {
			return;
		}
		// A true sectionFlags entry marks an action that is neither a section nor runnable.
		// Clicking it runs its condition's onAction instead of the row holder.
		if (adapter.sectionFlags[position]) {
			action.getCondition().onAction(adapter.activity);
		} else {
			handleActionClick(adapter.activity, action, actionView, position);
		}
	}

	/**
	 * Records the adapter index first so that it is saved and restored, then forwards the click
	 * only when the row tag is a RuleItemHolder with a listener. Other tags do nothing further.
	 */
	public static void handleActionClick(final EditProfileWnd activity, final BaseAction action, final View view, final int position) {
		activity.selectedIndex = position;
		final ListItemHolder result = (ListItemHolder) view.getTag();
		if (result instanceof RuleItemHolder) {
			final ListItemHolder.OnItemClickListener listener = result.listener;
			if (listener != null) {
				listener.onItemClick2(result);
			}
		}
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent,
								   final View view, final int position, final long id) {
		final View convertView = getItemView(view, position);
		if (null == convertView) {
			return false;
		}

		final int index = position - actionsList.getHeaderViewsCount();

		final BaseAction action = adapter.getItem(index);
		if (null == action) {
			return false;
		}

		// The popup is anchored on the row's title view, not on the whole row.
		final View tv = ViewFinder.findView(convertView, R.id.title);
		final PopupMenu popup = new PopupMenu(this, tv);
		popup.inflate(R.menu.action_list_tem);

		final MenuBuilder mb = (MenuBuilder) popup.getMenu();
		MenuCompat.setGroupDividerEnabled(mb, true);
		final MenuItem copyItem = mb.findItem(R.id.menu_copy);
		// "Copy" is offered only for actions whose isSuppressed() is true.
		copyItem.setVisible(action.isSuppressed());

		final long pid = profile.id;
		final ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
		final int profileCount;
		// The profile count is read under profilesLock because the profiles list is shared with
		// other code.
		synchronized (profileManager.profilesLock) {
			profileCount = profileManager.profiles.size();
		}
		// Copy-to is hidden when at most one profile exists. Otherwise, for an unsuppressed
		// action, it stays visible only if some other profile lacks an action with the same key.
		// For example, with three profiles where both others already contain that key, it is
		// hidden. A suppressed action keeps it visible without this check.
		if (profileCount <= 1) {
			final MenuItem copyItemTo = mb.findItem(R.id.menu_copy_to);
			copyItemTo.setVisible(false);
		} else if (!action.isSuppressed()) {
			final String step = action.getKey();
			boolean enableCopy = false;
			final List<Profile2> profileList = profileManager.getProfiles();
			for (final Profile2 proFille : profileList) {
				if (proFille.id == pid) {
					continue;
				}
				if (null == proFille.findAction(step)) {
					enableCopy = true;
					break;
				}
			}

			if (!enableCopy) {
				final MenuItem copyItemTo = mb.findItem(R.id.menu_copy_to);
				copyItemTo.setVisible(false);
			}
		}

		popup.setOnMenuItemClickListener(
				new ItemMenuClickListener(this, action, convertView, index));

		// A failure to show the popup is swallowed, and the long click is still reported as
		// consumed.
		try {
			popup.show();
		} catch (final Exception e) {
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		// The delete and info items need a profile. Guide and help work without one.
		final Profile2 profile = this.profile;
		if (null != profile) {
			if (R.id.menu_delete == itemId) {
				deleteProfile(true);
				return true;
			} else if (R.id.menu_more_info == itemId) {
				final ArrayList<Profile> profileList = RuleManager.ProfileRegistryHolder.INSTANCE
						.findRulesForProfile(profile, false);
				final StringBuilder sb = new StringBuilder();
				// Rule names are joined with ", ", so rules "Home" and "Work" give "Home, Work".
				// No rules gives the bl_none string.
				if (0 == profileList.size()) {
					final String empty = getString(R.string.bl_none);
					sb.append(empty);
				} else {
					boolean isFirst = true;
					for (final Profile p : profileList) {
						if (!isFirst) {
							sb.append(", ");
						}
						sb.append(p.name);
						isFirst = false;
					}
				}
				final String msg = getString(R.string.used_by_rules,
						sb.toString());
				MessageDialogFragment2.showFor(this,
						profile.name, msg, new UsedByRulesDialog());
				return true;
			}
		}
		if (R.id.menu_func_guide == itemId) {
			guideHelper.show(true);
			return true;
		} else if (R.id.menu_help == itemId) {
			AboutWnd.launchForResult(0, Activity.RESULT_OK, this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPause() {
		// editing stays true only between onResumeFragments and onPause.
		if (null != profile) {
			profile.editing = false;
		}
		if (null != profile) {
			// The name is trimmed, so an empty or all-space name is saved as the no_name string.
			// When deleting, the save and notification are skipped entirely.
			if (!deleting) {
				String name = nameField.getText().toString().trim();
				if (0 == name.length()) {
					name = getString(R.string.no_name);
				}
				profile.setName(name);
				profile.save();
				ProfileChangeNotifier.notifyProfileChanged(profile);
			}
		}

		// The header is emptied only while it is attached and the activity is finishing or being
		// recreated.
		if (null != headerLayout) {
			if (ViewCompat.isAttachedToWindow(headerLayout)) {
				if (isFinishing() || isChangingConfigurations()) {
					headerLayout.removeAllViews();
				}
			}
		}

		super.onPause();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		final Profile2 profile = this.profile;
		if (null != profile) {
			profile.editing = true;
		}
		if (needsRefresh) {
			needsRefresh = false;
			refreshAdapter();
			if (null != pendingActionName && null != actionsList) {
				ViewHelper.whenLaidOut(actionsList,
						new ProfileAction(this, 1));
			}
		}
		// Work that runs only on the first resume: the interstitial request, the dispatcher post,
		// and the feature guide, which shows only once "app_use_count" is at least 2.
		int count = GetResumeFragmentsCalledCount();
		if (1 == count) {
			requestInterstitialAd("/Ad/Profile/Edit");
			ActivityDispatcher.postWithDelay(this);

			final Profile2 profile2 = this.profile;
			if (null != profile2) {
				final int useCount = PreferenceManager.getDefaultSharedPreferences(this)
						.getInt("app_use_count", 0);
				if (useCount >= 2) {
					guideHelper.show(false);
				}
			}
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/Profile/Edit";
	}

	/**
	 * Return codes: 3 means a target was shown, 2 means nothing was shown or no row with a visible
	 * drag handle exists, and 1 means the step is past the last one (2).
	 */
	@Override
	public final int showTutorialStep(final TapTargetUtils.OnDismissedListener onDismissedListener, int step, final boolean isClick) {
		boolean showResult;

		View dragView;
		if (0 == step) {
			final String title = this.getString(R.string.scv_add_action_title);
			final String description = this.getString(R.string.scv_add_action_desc);
			final View v = getView(R.id.add);
			showResult = TapTargetUtils.showTapTarget(this, isClick, "add_action", v,
					title, description, true, Gravity.CENTER, onDismissedListener);
		} else if (1 == step) {
			dragView = findDraggingView();
			if (null == dragView) {
				return 2;
			}
			final String title = this.getString(R.string.scv_reorder_action_title);
			final String description = this.getString(R.string.scv_reorder_action_desc);
			final View v = ViewFinder.findView(dragView, R.id.drag_handler);
			showResult = TapTargetUtils.showTapTarget(this, isClick, "reorder_action", v,
					title, description, true, Gravity.CENTER, onDismissedListener);
		} else if (2 == step) {
			dragView = findDraggingView();
			if (null == dragView) {
				return 2;
			}
			final String title = this.getString(R.string.scv_remove_action_title);
			final String description = this.getString(R.string.scv_remove_action_desc);
			final View v = ViewFinder.findView(dragView, R.id.title_panel);
			showResult = TapTargetUtils.showTapTarget(this, isClick, "remove_action", v,
					title, description, true, Gravity.START | Gravity.CENTER_VERTICAL, onDismissedListener);
		} else {
			return 1;
		}

		if (showResult) {
			return 3;
		}

		return 2;
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PENDING_NAME, pendingActionName);
		outState.putInt(STATE_SELECTED_INDEX, selectedIndex);
	}

	/**
	 * Checks only rows currently on screen, and returns the first one whose drag_handler view is
	 * shown.
	 */
	public final View findDraggingView() {
		final int childCount = actionsList.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = actionsList.getChildAt(i);
			if (null != child) {
				final View dragView = child.findViewById(R.id.drag_handler);
				if (null != dragView && dragView.isShown()) {
					return child;
				}
			}
		}
		return null;
	}

	@Override
	public final void onActivityResultFragments(final int requestCode, final int resultCode,
											 final Intent data) {
		// Request 100 comes from the add-actions screen. New entries are already in
		// profile.actionList, so rebuilding the flags is enough. The list then scrolls to its last
		// position, which counts the header and footer, and the returned action id, or null,
		// becomes pendingActionName. Any other unknown code is offered to each action in turn
		// until one returns true.
		switch (requestCode) {
			case 100:
				if (Activity.RESULT_OK == resultCode) {
					if (null != adapter) {
						adapter.rebuildItems();
						final int count = actionsList.getCount();
						if (count >= 1) {
							actionsList.setSelection(count - 1);
						}

						String stringExtra = null;
						if (data != null) {
							stringExtra = data.getStringExtra(AddActionsWnd.actionIdExtra);
						}
						pendingActionName = stringExtra;
					}
				}
				break;
			case 500:
				refreshAdapter();
				break;
			default:
				final ActionListAdapter localAdapter;
				if (null != (localAdapter = adapter)) {
					for (final BaseAction action : localAdapter.items) {
						if (action.onActivityResult(requestCode, resultCode, data)) {
							break;
						}
					}
				}
				break;
		}

		super.onActivityResultFragments(requestCode, resultCode, data);
	}

	@Override
	public final void onClosed() {
	}

	@Override
	public final void onStateChanged(boolean enabled) {
		// Only true registers a listener. Removal happens in onDestroy, not here.
		if (enabled) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	/**
	 * The switch and the icon box's enabled state follow profile.notify, and the icon and tint
	 * follow profile.icon and profile.color.
	 */
	public final void refreshNotificationField() {
		final SwitchFieldViewHolder nFld = notificationField;
		final boolean isNotifEnabled = profile.notify;
		nFld.onOffSwitch.setChecked(isNotifEnabled);
		nFld.iconBox.setEnabled(isNotifEnabled);

		nFld.icon.setImageResource(profile.icon);
		int color = ColorUtilsHelper.withAlphaFraction(profile.color, 1.0f);
		nFld.tintColor = color;
		nFld.background.setColorFilter(color);
	}

	@Override
	public final void onSelected(final int icon, boolean enabled, final int color) {
		profile.notify = enabled;
		profile.dirty = true;
		profile.icon = icon;
		profile.dirty = true;
		profile.color = color;
		profile.dirty = true;
		refreshNotificationField();
	}

	/**
	 * items is an unmodifiable view over profile.actionList, so list changes show through. The
	 * flag arrays are sized at rebuild time, so rebuildItems must follow any change in the list's
	 * size.
	 */
	public static final class ActionListAdapter extends BaseAdapter {
		public final LayoutInflater inflater;
		public final EditProfileWnd activity;
		public List<BaseAction> items;
		public boolean[] enabledFlags;
		public boolean[] sectionFlags;
		public final Profile2 profile;

		public ActionListAdapter(final EditProfileWnd context, final Profile2 profile) {
			this.activity = context;
			inflater = LayoutInflater.from(context);
			this.profile = profile;
			rebuildItems();
		}

		@Override
		public final int getCount() {
			// Returns 0 while finishing or changing configuration, which also makes getItem return
			// null and removeItem do nothing.
			if (activity.isFinishing() || activity.isChangingConfigurations()) {
				return 0;
			}
			return items.size();
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public final boolean isEnabled(int position) {
			// The bounds check covers positions beyond the flag arrays, such as the footer row.
			if (position >= 0 && position < enabledFlags.length) {
				return enabledFlags[position];
			}
			return false;
		}

		/**
		 * Clears the action's state and removes it from the profile before rebuilding, so the flag
		 * arrays shrink with the list.
		 */
		public final void removeItem(final int position) {
			if (position < 0 || position >= getCount()) {
				return;
			}
			final BaseAction baseAction = position < profile.actionList.size()
					? profile.actionList.get(position) : null;
			if (null != baseAction) {
				baseAction.state = null;
				profile.actionList.remove(position);
				profile.dirty = true;
			}

			rebuildItems();
		}

		@Override
		public final BaseAction getItem(final int position) {
			if (position < 0 || position >= getCount()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Each action lands in one of three cases. A section (for example, priority 0x10005) is
		 * disabled. A runnable action (for example, priority 5) is enabled. Any other action gets
		 * sectionFlags true and is enabled only if its condition reports needsPrivilege.
		 */
		public final void rebuildItems() {
			items = Collections.unmodifiableList(profile.actionList);
			final int size = items.size();
			enabledFlags = new boolean[size];
			sectionFlags = new boolean[size];
			int i = 0;
			for (final BaseAction action : items) {
				// section entries are flagged by bit 0x10000 of the priority
				final boolean isSection = (0x10000 == (0x10000 & action.getPriority()));
				sectionFlags[i] = false;
				if (isSection) {
					enabledFlags[i] = false;
				} else if (action.isRunnable()) {
					enabledFlags[i] = true;
				} else {
					sectionFlags[i] =  true;
					enabledFlags[i] = action.getCondition().needsPrivilege();
				}
				++i;
			}
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			View returnView;
			if (null == convertView) {
				// Only newly inflated rows lose the layout's background, and recycled rows keep
				// whatever they already have.
				returnView = inflater.inflate(R.layout.field_base_view, parent, false);
				returnView.setBackgroundResource(0);
			} else {
				returnView = convertView;
			}

			final BaseAction action = getItem(position);
			if (null != action) {
				// Each action binds its own row, with this activity as both context and click
				// listener.
				action.bindView(activity, position, activity, returnView, profile);
			}

			return returnView;
		}
	}

	/**
	 * Its class name is the fragment result key that onCreate listens on.
	 */
	public static final class ResultFragment extends ProfilePickerDialog {
		public static final int ID = 0;
	}

	public static final class UsedByRulesDialog extends DialogHostFragment {
		public static final int ID = 0;
	}

	@Override
	public final void onItemClick2(ListItemHolder listItemHolder) {
		// Only the notification field opens the color dialog, and its choice returns through
		// onSelected.
		if (listItemHolder == notificationField) {
			FieldColorDialog.show(this, profile.notify, profile.icon, profile.color);
		}
	}

	@Override
	public final void onDialogNeutral(String tag) {
	}

	@Override
	public final void onDialogConfirmed(String tag) {
		// The tag matches the one deleteProfile(true) passes to the confirmation dialog.
		if ("dlg_del_rule".equals(tag)) {
			deleteProfile(false);
		}
	}

	public final void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * true only asks for confirmation. false sets deleting before finish, so the save in onPause
	 * is skipped, and then deletes the profile through ProfileManager.
	 */
	public final void deleteProfile(boolean isConfirm) {
		if (isConfirm) {
			final String title = null;
			final String message = this
					.getString(R.string.dlg_del_this_profile_desc);
			final String deleteText = getString(R.string.bl_menu_delete);
			MessageDialogFragment
					.showSimpleDialog(this, "dlg_del_rule", title,
							message, deleteText, getString(android.R.string.cancel));
		} else {
			deleting = true;
			finish();
			ProfileManager.SingletonHolder.INSTANCE.deleteProfile(profile);
		}
	}

	/**
	 * Returns null for header and footer positions, i.e. anything outside 0..count-1 after the
	 * header offset. A DragSortItemView row is unwrapped to its first child.
	 */
	public final View getItemView(final View view, final int position) {
		// With one header, list position 0 gives -1 and returns null, while position 1 maps to
		// adapter index 0.
		final int listPosition = position - actionsList.getHeaderViewsCount();
		if (listPosition < 0) {
			return null;
		}

		final int count = adapter.getCount();
		if (listPosition >= count) {
			return null;
		}

		View convertView;
		if (view instanceof DragSortItemView) {
			convertView = ((DragSortItemView) view).getChildAt(0);
		} else {
			convertView = view;
		}
		if (null == convertView) {
			return null;
		}

		return convertView;
	}
}
