/*
 * Finds the rule in RuleManager's registry by id, and finishes at once when the id is 0 or no rule
 * has it. The editable header (name, profile pickers, trigger, expression and advanced summaries)
 * sits as a list header above a drag-sortable list of conditions. That list is fed by
 * ConditionListAdapter straight from the rule's conds. Pickers and dialogs write into the rule and
 * mark it dirty. Sub-editors come back through onActivityResultFragments, after which the views
 * are refreshed. pendingConditionTag and selectedPosition are kept in the saved state so they
 * survive recreation.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AutoRuleDialog;
import unnamed.BaseTrigger;
import unnamed.ConditionBase;
import unnamed.EditRuleTouchListener;
import unnamed.FloatViewManager;
import unnamed.ListItemHolder;
import unnamed.NativeAdHolder;
import unnamed.OpenConditionsClickListener;
import unnamed.PermissionCheckFragment;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RuleManager;
import unnamed.RuleWndAction;
import unnamed.SwipeDismissScrollListener;
import unnamed.ScrollToLastConditionItem;
import unnamed.SwipeDismissTouchListener;
import unnamed.ViewFinder;
import unnamed.ViewHelper;
import com.mobeta.android.dslv.DragSortItemView;

/**
 * Edits one rule, the id of which arrives under TAG: its name, start and end profile, triggers,
 * expression, priority and its ordered list of conditions. Changes are saved when the window
 * pauses. A rule opened with the enable flag is enabled when the window closes with its setup
 * complete.
 */
public final class EditRuleWnd extends AppBaseWnd implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IgnoreRulePriorityFragment.Callbacks,
		PermissionCheckFragment.PermissionFlowCallback {
	/**
	 * The keys are prefixed with the class name. TAG carries the rule id as a long in the launch
	 * extras and in the result.
	 */
	public static final String TAG = EditRuleWnd.class.getName() + ".rid";
	public static final String EXTRA_ENABLE = EditRuleWnd.class.getName() + ".ena";
	public static final String EXTRA_ITEM_NAME = EditRuleWnd.class.getName() + ".itn";
	public static final String STATE_PENDING_TAG = EditRuleWnd.class.getName() + ".lct";
	public static final String STATE_SELECTED_POSITION = EditRuleWnd.class.getName() + ".lcp";

	public Profile rule;
	public boolean enableOnExit;
	public EditText nameEdit;
	public TextView startProfileSummary, endProfileSummary, triggersSummary, expressionSummary, advancedSummary;
	public DragSortListView conditionsList;
	public ConditionListAdapter conditionsAdapter;
	public SwipeDismissTouchListener dragController;
	public FloatViewManager floatViewManager;

	/** Type tag of the condition just added, whose editor opens once its row is laid out. */
	public String pendingConditionTag;
	/**
	 * Adapter index of the last clicked condition, or -1 for none. When a value of 0 or more comes
	 * back from the saved state, onCreate starts a coroutine that scrolls back to it.
	 */
	public int selectedPosition = -1;
	/**
	 * Set when the permission flow ends while the window is not visible. onResumeFragments clears
	 * it and does the refresh then.
	 */
	public boolean needsRefresh;

	/**
	 * Opens the editor. enable asks for the rule to be enabled when the editor closes; the shared
	 * elements, when given, animate the opening and itemName is the transition name they carry.
	 */
	@SafeVarargs
	public static void launch(final FragmentActivity act, final long ruleId, final boolean enable,
							  final String itemName, final Pair<View, String>... pairs) {
		final Intent intent = new Intent(act, EditRuleWnd.class);
		intent.putExtra(TAG, ruleId);
		intent.putExtra(EXTRA_ENABLE, enable);
		Bundle bundle = null;
		// A null array comes only from an explicit null argument. With no pairs given, Java passes
		// an empty array, which still takes this branch.
		if (pairs != null) {
			intent.putExtra(EXTRA_ITEM_NAME, itemName);
			bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(act, pairs).toBundle();
		}
		ActivityCompat.startActivity(act, intent, bundle);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_rule_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// 0 is the default for a missing extra and is treated as "no rule".
		final long rid = getIntent().getLongExtra(TAG, 0);
		if (0 == rid) {
			finish();
			return;
		}
		if (savedInstanceState != null) {
			pendingConditionTag = savedInstanceState.getString(STATE_PENDING_TAG);
			selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, -1);
		}
		rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(rid);
		if (null == rule) {
			finish();
			return;
		}
		enableOnExit = getIntent().getBooleanExtra(EXTRA_ENABLE, false);
		// The OK result carrying the rule id is set up front, so every way of leaving, back
		// included, reports the rule to the caller.
		setResult(Activity.RESULT_OK, new Intent().putExtra(TAG, rid));

		// The enter transition stays postponed until the activity starts it again, so the header
		// and list below are built before any shared element animates.
		ActivityCompat.postponeEnterTransition(this);

		requireView(R.id.add).setOnClickListener(new OpenConditionsClickListener(this));

		conditionsList = requireView(R.id.conditions_list);
		conditionsList.setFloatAlpha(0.8f);
		conditionsList.setDivider(null);
		conditionsList.setOnItemClickListener(this);
		conditionsList.setOnItemLongClickListener(this);

		// The header is inflated against the list so it gets list layout params, but it is not
		// attached here; addHeaderView attaches it below.
		final View header = LayoutInflater.from(this).inflate(R.layout.edit_rule_header, conditionsList, false);
		nameEdit = ViewFinder.findView(header, R.id.name);
		nameEdit.setText(rule.name);
		startProfileSummary = ViewFinder.findView(header, R.id.start_profile_summary);
		endProfileSummary = ViewFinder.findView(header, R.id.end_profile_summary);
		triggersSummary = ViewFinder.findView(header, R.id.triggers_summary);
		expressionSummary = ViewFinder.findView(header, R.id.expression_summary);
		advancedSummary = ViewFinder.findView(header, R.id.advanced_summary);
		ViewFinder.findView(header, R.id.start_profile).setOnClickListener(v -> pickProfile(true));
		ViewFinder.findView(header, R.id.end_profile).setOnClickListener(v -> pickProfile(false));
		// Request codes 200 and 300 come back to onActivityResultFragments, which refreshes
		// everything for any code other than 100.
		ViewFinder.findView(header, R.id.triggers).setOnClickListener(v -> startActivityForResult(
				new Intent(this, EditTriggersWnd.class).putExtra(EditTriggersWnd.EXTRA_RID, rule.id), 200));
		ViewFinder.findView(header, R.id.expression).setOnClickListener(v -> startActivityForResult(
				new Intent(this, EditExprForRulesWnd.class).putExtra(EditExprForRulesWnd.ruleIdExtra, rule.id), 300));
		ViewFinder.findView(header, R.id.advanced).setOnClickListener(v -> showAdvanced());
		final String itemName = getIntent().getStringExtra(EXTRA_ITEM_NAME);
		if (null != itemName) {
			// Uses the same transition name launch passed with the shared elements, so the header
			// is the view the opening animation lands on.
			ViewCompat.setTransitionName(header, itemName);
		}

		// As in the profile editor, list positions run ahead of adapter indices by the header.
		conditionsList.addHeaderView(header, null, false);
		// Like the header, the footer lies outside the adapter's range, so getItemView returns
		// null for its position.
		blBaseGgFrgWnd.AddFooterViewForFab(this, conditionsList);
		conditionsAdapter = new ConditionListAdapter(this, rule);
		// The header is added before setAdapter; older ListView versions reject addHeaderView once
		// an adapter is set.
		conditionsList.setAdapter(conditionsAdapter);

		floatViewManager = new FloatViewManager(this, conditionsList, conditionsAdapter);
		conditionsList.setFloatViewManager(floatViewManager);
		conditionsList.setDropListener(new EditRuleDragListener(this));
		dragController = new SwipeDismissTouchListener(conditionsList, new EditRuleListActions(this));
		conditionsList.setOnScrollListener(new SwipeDismissScrollListener(dragController));
		conditionsList.setOnTouchListener(new EditRuleTouchListener(this));
		// Fills the summaries now that the header views exist; onResumeFragments does it again
		// each time the window resumes.
		refreshHeader();

		if (selectedPosition >= 0) {
			BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
					CoroutineStart.DEFAULT, (scope, cont) -> new ScrollToLastConditionItem(this).scroll(cont));
		}

		// Its result arrives in onPermissionFlowFinished, which refreshes the list and opens any
		// pending condition.
		PermissionCheckFragment.show(this, rid, 0L);

		ViewHelper.whenPreDraw(getWindow().getDecorView(), v -> new RuleWndAction(this, 1).invoke(v));

		// The result key is CopyToRuleDialog's class name, so only that dialog's result reaches
		// EditRuleResultListener.
		getSupportFragmentManager().setFragmentResultListener(CopyToRuleDialog.class.getName(), this,
				new EditRuleResultListener(this));
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final String getAdUnitId() {
		return "/Rule/Edit";
	}

	@Override
	public final void onPermissionsChanged() {
	}

	@Override
	public final void onPermissionFlowFinished(boolean granted) {
		// When the window is hidden, the work waits for onResumeFragments through needsRefresh.
		if (IsVisible()) {
			refreshAll();
			openPendingCondition();
		} else {
			needsRefresh = true;
		}
	}

	/** Opens the editor of the condition just added, once its row is laid out. */
	public final void openPendingCondition() {
		// conditionsList is null when onCreate finished early.
		if (null != pendingConditionTag && null != conditionsList) {
			ViewHelper.whenLaidOut(conditionsList, v -> new RuleWndAction(this, 0).invoke(v));
		}
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		// rule is null when onCreate finished early because the id or the rule was missing.
		if (null == rule) {
			return;
		}
		// An edited rule is left out of the rule checks until the window pauses.
		rule.editing = true;
		refreshHeader();
		if (needsRefresh) {
			needsRefresh = false;
			refreshAll();
			openPendingCondition();
		}
	}

	/**
	 * Saves the rule. When the window closes, a rule opened with the enable flag is enabled if its
	 * setup is complete; an enabled rule gets a new check either way.
	 */
	@Override
	public final void onPause() {
		final Profile rule = this.rule;
		if (null != rule) {
			rule.editing = false;
			// A name that is empty after trimming, such as "   ", is saved as the no_name string.
			String name = nameEdit.getText().toString().trim();
			if (0 == name.length()) {
				name = getString(R.string.no_name);
			}
			// Only a real change marks the rule dirty, so an unchanged name does not by itself
			// cause a save.
			if (!name.equals(rule.name)) {
				rule.name = name;
				rule.dirty = true;
			}
			// The save happens before the enable step or the check is scheduled, and before
			// persistAndNotify.
			rule.saveIfDirty();
			final RuleManager manager = RuleManager.ProfileRegistryHolder.INSTANCE;
			// isFinishing is false when the pause comes from opening a sub-editor, so enabling
			// waits for the final close. A rule whose setup is incomplete stays disabled.
			if (isFinishing() && enableOnExit && !rule.enabled && rule.isSetupComplete()) {
				manager.setRuleEnabled(rule, true);
			} else if (rule.enabled) {
				RuleManager.scheduleRuleCheck();
			}
			manager.persistAndNotify(rule);
		}
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PENDING_TAG, pendingConditionTag);
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	/**
	 * 100 returns from AddConditionsWnd with the name of a single added condition, 200 from the
	 * triggers, 300 from the expression and 500 from a condition's editor.
	 */
	@Override
	public final void onActivityResultFragments(final int requestCode, final int resultCode,
												final Intent data) {
		// The add screen can append several conditions to rule.conds, so the adapter reloads
		// before a row is selected.
		if (100 == requestCode) {
			if (Activity.RESULT_OK == resultCode && null != conditionsAdapter) {
				conditionsAdapter.reload();
				// The list's count includes the header and footer rows, so count - 1 is the list's
				// last position, not an adapter index.
				final int count = conditionsList.getCount();
				if (count >= 1) {
					conditionsList.setSelection(count - 1);
				}
				// This is kept until onPermissionFlowFinished or the needsRefresh path calls
				// openPendingCondition.
				pendingConditionTag = data == null ? null
						: data.getStringExtra(AddConditionsWnd.EXTRA_RESULT_NAME);
			}
		} else if (null != conditionsAdapter) {
			// This branch runs for request codes 200, 300 and 500 whatever the result code, as
			// long as the adapter exists.
			refreshAll();
		}
		super.onActivityResultFragments(requestCode, resultCode, data);
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
		final View itemView = getItemView(view, position);
		if (null == itemView) {
			return;
		}
		// This turns the list position into an adapter index. With one header, position 3 becomes
		// condition 2.
		position -= conditionsList.getHeaderViewsCount();
		final ConditionBase cond = conditionsAdapter.getItem(position);
		if (null != cond) {
			selectConditionItem(this, cond, itemView, position);
		}
	}

	/**
	 * Remembers the position, then hands the click to the row's holder, which opens the
	 * condition's editor.
	 */
	public static void selectConditionItem(final EditRuleWnd wnd, final ConditionBase cond,
										   final View view, final int position) {
		// The position is saved in the instance state, and after recreation onCreate scrolls back
		// to it.
		wnd.selectedPosition = position;
		final Object tag = view.getTag();
		// If the row's tag is not a ListItemHolder, the click does nothing beyond recording the
		// position.
		if (tag instanceof ListItemHolder) {
			final ListItemHolder holder = (ListItemHolder) tag;
			if (null != holder.listener) {
				holder.listener.onItemClick2(holder);
			}
		}
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent, final View view,
										 final int position, final long id) {
		final View itemView = getItemView(view, position);
		if (null == itemView) {
			return false;
		}
		// The menu listener gets this adapter index, not the list position.
		final int index = position - conditionsList.getHeaderViewsCount();
		final ConditionBase cond = conditionsAdapter.getItem(index);
		if (null == cond) {
			return false;
		}
		final PopupMenu popup = new PopupMenu(this, itemView);
		popup.inflate(R.menu.edit_rule_cond_item);
		// There is no other rule to copy to.
		if (RuleManager.ProfileRegistryHolder.INSTANCE.getRules().size() <= 1) {
			final MenuItem copyTo = popup.getMenu().findItem(R.id.menu_copy_to);
			copyTo.setVisible(false);
		}
		popup.setOnMenuItemClickListener(new EditRuleMenuItemListener(this, cond, itemView, index));
		popup.show();
		return true;
	}

	@Override
	public final void setIgnoreRulePriority(final boolean checked) {
		// The change is written by onPause's saveIfDirty, not here.
		rule.ignorePriority = checked;
		rule.dirty = true;
		refreshHeader();
	}

	/** Runs the start profile of the running rule again. */
	@Override
	public final void onRerunBeginProfile() {
		// A rule that is not running is left alone.
		if (RuleManager.ProfileRegistryHolder.INSTANCE.isRunning(rule)) {
			RuleManager.runRule(rule, false, true);
		}
	}

	public final void showAdvanced() {
		final IgnoreRulePriorityFragment dialog = new IgnoreRulePriorityFragment();
		final Bundle args = new Bundle();
		// The dialog starts from the current value and reports back through setIgnoreRulePriority.
		args.putBoolean(IgnoreRulePriorityFragment.IGNORE_RULE_PRIORITY_KEY, rule.ignorePriority);
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), IgnoreRulePriorityFragment.class.getName());
	}

	/**
	 * The start profile is one of the profiles. The end profile may also be none (0) or the
	 * settings from before the rule ran (1).
	 */
	public final void pickProfile(final boolean start) {
		// ids and names are parallel lists, and the dialog's which indexes both. For the end
		// profile, which 0 gives 0 (none), 1 gives 1 (previous settings) and 2 gives the first
		// profile. For the start profile, which 0 is already the first profile.
		final ArrayList<Long> ids = new ArrayList<>();
		final ArrayList<String> names = new ArrayList<>();
		if (!start) {
			ids.add(0L);
			names.add(getString(R.string.bl_none));
			ids.add(1L);
			names.add(getString(R.string.fld_end_profile_prev));
		}
		for (final Profile2 p : ProfileManager.SingletonHolder.INSTANCE.getProfiles()) {
			ids.add(p.id);
			names.add(p.name);
		}
		new AlertDialog.Builder(this)
				.setTitle(start ? R.string.fld_start_profile_title : R.string.fld_end_profile_title)
				.setItems(names.toArray(new String[0]), (d, which) -> {
					if (start) {
						rule.profileStart = ids.get(which);
					} else {
						rule.profileEnd = ids.get(which);
					}
					rule.dirty = true;
					refreshHeader();
				})
				.show();
	}

	public final void refreshHeader() {
		final Profile rule = this.rule;
		// startProfileSummary is null before the header is inflated, which covers calls made
		// before onCreate reaches it.
		if (null == rule || null == startProfileSummary) {
			return;
		}
		final Profile2 start = rule.getStartProfile();
		startProfileSummary.setText(null == start ? getString(R.string.not_specified) : start.name);
		final String end;
		// These are the same two special ids that pickProfile offers for the end profile.
		if (0 == rule.profileEnd) {
			end = getString(R.string.bl_none);
		} else if (1 == rule.profileEnd) {
			end = getString(R.string.fld_end_profile_prev);
		} else {
			final Profile2 p = rule.getEndProfile();
			end = null == p ? getString(R.string.not_specified) : p.name;
		}
		endProfileSummary.setText(end);

		final StringBuilder sb = new StringBuilder();
		// The walk runs under the triggers list's own lock, so code that locks it the same way
		// cannot change it mid-walk.
		synchronized (rule.triggers) {
			for (final BaseTrigger t : rule.triggers) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(t.getDescription());
			}
		}
		triggersSummary.setText(sb.length() == 0 ? getString(R.string.bl_none) : sb.toString());

		// The expression text shows only when the rule uses it and it is non-empty. Otherwise the
		// all-conditions text shows.
		expressionSummary.setText(rule.useExpression && !TextUtils.isEmpty(rule.expression)
				? rule.expression : getString(R.string.expr_all_conditions));
		advancedSummary.setVisibility(rule.ignorePriority ? View.VISIBLE : View.GONE);
	}

	/** Redraws the condition rows and the header after the conditions changed. */
	public final void refreshAll() {
		conditionsAdapter.notifyDataSetChanged();
		refreshHeader();
	}

	/**
	 * Null for header and footer positions. A DragSortItemView row is unwrapped to its first child.
	 */
	public final View getItemView(final View view, final int position) {
		// This is the same header shift as in onItemClick. Header positions give a negative index,
		// and footer positions give an index at or past the count.
		final int index = position - conditionsList.getHeaderViewsCount();
		if (index < 0 || index >= conditionsAdapter.getCount()) {
			return null;
		}
		// DragSortListView wraps each adapter row. Its first child is the view from getView, whose
		// tag holds the condition's ListItemHolder.
		return view instanceof DragSortItemView ? ((DragSortItemView) view).getChildAt(0) : view;
	}

	/** The rule picker of "copy to": its result comes back to EditRuleResultListener. */
	public static final class CopyToRuleDialog extends AutoRuleDialog {
	}

	public static final class ConditionListAdapter extends BaseAdapter {
		public final EditRuleWnd window;
		public final Profile rule;
		public final LayoutInflater inflater;
		public List<ConditionBase> items;

		public ConditionListAdapter(final EditRuleWnd window, final Profile rule) {
			this.window = window;
			this.rule = rule;
			inflater = LayoutInflater.from(window);
			reload();
		}

		/** No rows while the window is going away. */
		@Override
		public final int getCount() {
			// While finishing or changing configuration the count is 0, so getItem returns null
			// and removeItem does nothing too.
			if (window.isFinishing() || window.isChangingConfigurations()) {
				return 0;
			}
			return items.size();
		}

		@Override
		public final ConditionBase getItem(final int position) {
			if (position < 0 || position >= getCount()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			// The id is the position, so ids shift whenever conditions are removed or reordered.
			return position;
		}

		public final void removeItem(final int position) {
			if (position < 0 || position >= getCount()) {
				return;
			}
			// The change goes straight into the rule's list. reload then rewraps it and notifies
			// the list.
			rule.conds.remove(position);
			rule.dirty = true;
			reload();
		}

		/** items is a read-only view over the rule's live condition list. */
		public final void reload() {
			// Later changes to rule.conds show through this view without a new copy.
			items = Collections.unmodifiableList(rule.conds);
			notifyDataSetChanged();
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final View view;
			if (null == convertView) {
				view = inflater.inflate(R.layout.field_base_view, parent, false);
				// Only new rows get their background cleared; recycled rows are reused as they
				// are.
				view.setBackgroundResource(0);
			} else {
				view = convertView;
			}
			final ConditionBase cond = getItem(position);
			if (null != cond) {
				cond.bindView(window, window, view, rule);
			}
			return view;
		}
	}
}
