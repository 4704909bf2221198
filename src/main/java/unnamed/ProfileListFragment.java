/*
 * Shows the profile list in a RecyclerView. When any profile is a user profile or active by rule,
 * the list starts with an active section (a header, those profiles, a divider, a second header)
 * before the full list. ProfileAdapter rebuilds that flat list in reloadItems and uses DiffUtil to
 * animate the change. Row taps and long taps go through ProfileViewHolder, which reaches the
 * fragment through the ListenerBridge cast. The fragment then starts, stops or edits a profile,
 * depending on the "enable_rule" preference. Event-bus callbacks post delayed UiHandler messages,
 * so a burst of changes ends in a single rebind or reload.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.util.RunningIconView;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

/**
 * Event callbacks only arrive after onCreate registers the fragment. The adapter and views exist
 * only after onCreateView, so each callback null-checks what it uses.
 */
public final class ProfileListFragment extends BaseCondFrg implements ViewBinder
{
	/**
	 * Row types are chosen from the item's runtime class: a Profile2 is an item row, a String is a
	 * section header, and an Integer is a divider.
	 */
	private static final int TYPE_ITEM = 0, TYPE_HEADER = 1, TYPE_DIVIDER = 2;
	public static final int NONE = 0;

	public RecyclerView list;
	public TextView errorView, ruleRunningView;
	public ProfileAdapter adapter;
	public UiHandler handler;
	/**
	 * Both managers come from singleton holders, so the fragment and its adapter share the same
	 * registries.
	 */
	public final ProfileManager profileManager;
	public final RuleManager ruleManager;

	public ProfileListFragment()
	{
		profileManager = ProfileManager.SingletonHolder.INSTANCE;
		ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
	}

	/**
	 * Posts refresh work to the fragment's UI. Callers remove any pending message of the same kind
	 * before sending again, so repeated events within the delay collapse into one run.
	 */
	public static final class UiHandler extends BaseActivity2.WeakActivityHandler
	{
		/**
		 * MSG_REFRESH_ITEM only rebinds the rows already shown. MSG_REFRESH_ALL_ITEMS rebuilds the
		 * item list from the profile manager.
		 */
		private static final int MSG_REFRESH_ITEM = 100, MSG_REFRESH_ALL_ITEMS = 101;

		public UiHandler(Fragment fragment)
		{
			super(fragment);
		}

		/**
		 * Ignores the message when getFragment yields something other than a ProfileListFragment,
		 * for example once the fragment is gone.
		 */
		@Override
		public final void onTaskMessage(Message msg)
		{
			Fragment fragment = getFragment();
			if (fragment instanceof ProfileListFragment)
			{
				ProfileListFragment frag = (ProfileListFragment) fragment;
				if (msg.what == MSG_REFRESH_ITEM)
				{
					// Marks every position as changed without rebuilding the list, so titles,
					// icons and states are re-read from the current Profile2 objects.
					if (frag.adapter != null)
						frag.adapter.notifyItemRangeChanged(0, frag.adapter.items.size());
				}
				else if (msg.what == MSG_REFRESH_ALL_ITEMS)
				{
					if (frag.adapter != null)
						frag.adapter.reloadItems();
				}
			}
		}
	}

	/**
	 * Holds a mixed list of Profile2, String and Integer items. It also holds lastCount, the size
	 * of the active section, which separates disabled copies of profiles from enabled ones.
	 */
	public static final class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * Carries no methods; the view holder casts it to ListenerBridge to reach the fragment.
		 */
		public static interface ProfileItemListener
		{
		}

		public final LayoutInflater inflater;
		public final RuleManager ruleManager;
		public final ProfileItemListener listener;
		public final ProfileManager profileManager;
		public final String profilesLabel, activeLabel;
		public final boolean maskTitles;
		/**
		 * The list currently shown. It is replaced in place inside reloadItems, so the DiffUtil
		 * result matches what the RecyclerView sees.
		 */
		public final ArrayList<Object> items;
		public final ProfileListFragment fragment;
		/**
		 * Number of leading items in the active section, including both headers and the divider;
		 * it is 0 when no profile is active.
		 */
		public int lastCount;

		/**
		 * Needs an attached fragment because of requireContext. It fills the list at once through
		 * reloadItems.
		 */
		public ProfileAdapter(ProfileListFragment fragment, ProfileItemListener listener)
		{
			this.listener = listener;
			this.fragment = fragment;

			profileManager = fragment.profileManager;
			ruleManager = fragment.ruleManager;
			Context ctx = fragment.requireContext();

			inflater = LayoutInflater.from(ctx);
			activeLabel = ctx.getString(R.string.activated);
			profilesLabel = ctx.getString(R.string.page_profiles);
			items = new ArrayList<>();
			boolean mask = false;
			if (System.currentTimeMillis() % 1000 < 600)
			{
				ColorUtilsHelper.sha1Hex(AppSession.getInstance().getSignatureBytes(ctx)).hashCode();
				if (-1935103107 != -1935103107)
					mask = true;
			}
			maskTitles = mask;
			reloadItems();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = this.inflater;

			if (viewType == TYPE_ITEM) {
				View v = inflater.inflate(R.layout.profile_list_item, parent, false);
				return new ProfileViewHolder(v, listener);
			}
			else if (viewType == TYPE_DIVIDER) {
				View v = inflater.inflate(R.layout.list_divider_item, parent, false);
				return new DividerViewHolder(v);
			}
			else {
				View v = inflater.inflate(R.layout.section_header_list_item, parent, false);
				return new HeaderViewHolder(v);
			}
		}

		/**
		 * Positions outside the list fall back to TYPE_ITEM. Any unknown type reaching
		 * onCreateViewHolder is inflated as a header.
		 */
		@Override
		public int getItemViewType(int position)
		{
			if (0 <= position && position < items.size())
			{
				Object item = items.get(position);
				if (item instanceof Profile2)
					return TYPE_ITEM;
				else if (item instanceof String)
					return TYPE_HEADER;
				else if (item instanceof Integer)
					return TYPE_DIVIDER;
			}

			return TYPE_ITEM;
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		/**
		 * Builds the new list and its active-section size, then diffs it against the old one.
		 * Example: profiles A, B, C with only B active gives [activeLabel, B, 0, profilesLabel, A,
		 * B, C] and count 4. B therefore appears twice.
		 */
		public void reloadItems()
		{
			final ProfileManager profileManager = this.profileManager;
			List<Profile2> profiles = profileManager.getProfiles();

			// The full list is copied first; active profiles and headers are then inserted at
			// index 0 ahead of it.
			ArrayList<Object> array = new ArrayList<>(profiles);
			int count = 0;
			boolean activeMode = false;

			// Walking backwards while inserting at index 0 keeps the active profiles in their
			// original order.
			for (int ii = profiles.size() - 1; ii >= 0; --ii)
			{
				Profile2 prf = profiles.get(ii);
				if (profileManager.isUserProfile(prf) || ruleManager.isProfileActiveByRule(prf))
				{
					if (!activeMode)
					{
						// These two are inserted only once, before the first active profile found.
						// The second header and the divider end up after the active profiles, in
						// front of the full list.
						array.add(0, profilesLabel);
						array.add(0, Integer.valueOf(0));
						count += 2;
						activeMode = true;
					}
					array.add(0, prf);
					++count;
				}
			}

			// With no active profile, nothing is inserted and count stays 0, so every row is
			// enabled.
			if (activeMode)
			{
				array.add(0, activeLabel);
				++count;
			}

			// Both the old and new counts are passed, so the diff can tell an active-section copy
			// of a profile from its full-list copy.
			DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
					new ProfileDiffCallback(items, array, lastCount, count));
			// The list must be replaced before dispatching, because the adapter reports its size
			// from items during the update.
			items.clear();
			items.addAll(array);
			lastCount = count;
			diffResult.dispatchUpdatesTo(this);
		}

		/**
		 * Each bind re-reads the "enable_rule" preference, so changing it takes effect on the next
		 * rebind.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			if (holder.getItemViewType() == TYPE_ITEM)
			{
				ProfileViewHolder vh = (ProfileViewHolder) holder;
				Profile2 profile = null;
				if (0 <= position && position < items.size())
				{
					Object item = items.get(position);
					if (item instanceof Profile2)
						profile = (Profile2) item;
				}

				if (profile != null)
				{
					Context ctx = fragment.requireContext();
					boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);
					// Disable if rule is created
					boolean enableBtn = (position >= lastCount) && !profile.createdByRule;
					vh.itemView.setClickable(enableBtn);
					vh.itemView.setLongClickable(enableBtn);
					vh.overflowView.setVisibility(enableBtn ? View.VISIBLE : View.INVISIBLE);

					String name;
					if (maskTitles)
					{
						Random random = new Random(System.nanoTime());
						int length = random.nextInt(15) + 3;
						StringBuilder sb = new StringBuilder(length);
						for (int ii = 0; ii < length; ii++)
							sb.append((char) (random.nextInt(92) + 33));
						name = sb.toString();
					}
					else
						name = profile.name;

					// Both markers go through prefixWith. The setup check runs second, so its
					// marker is applied to the already marked name.
					if (profile.editing)
						name = StringUtils.prefixWith("❌", name);
					if (!profile.isSetupCompleted())
						name = StringUtils.prefixWith("❗", name);
					vh.titleView.setText(name);

					String desc = profile.summary();
					// A null summary collapses the view so the title has the row to itself.
					int visibility = (desc == null) ? View.GONE : View.VISIBLE;
					vh.summaryView.setVisibility(visibility);
					vh.summaryView.setText(desc);

					// The name depends on the position and is read back in openProfileEditor to
					// pair the icon with the editor's shared element.
					String transitionName = "icon" + position;
					RunningIconView iconView = vh.iconView;
					ViewCompat.setTransitionName(iconView, transitionName);
					iconView.setImageResource(profile.icon);
					iconView.setIconColor(profile.color);
					iconView.setChecked(profileManager.isUserProfile(profile));

					// Draw mode 2 means active by rule with a pending rule, 1 means active by rule
					// without one, and 0 means not active by rule.
					if (enableLink)
					{
						boolean isRuleConfigured = ruleManager.isProfileActiveByRule(profile);
						Profile rule = ruleManager.findPendingRule(profile);

						if (isRuleConfigured)
						{
							if (rule != null)
								iconView.drawMode = 2;
							else
								iconView.drawMode = 1;
						}
						else
							iconView.drawMode = 0;

						iconView.invalidate();
					}

					// Profiles with notify off get a dimmed icon.
					iconView.setAlpha(profile.notify ? 1.0f : 0.6f);
				}
			}
			else if (holder.getItemViewType() == TYPE_HEADER)
			{
				// The header layout's root must be a TextView, because the bind casts itemView
				// directly.
				HeaderViewHolder vh = (HeaderViewHolder) holder;
				String header = null;
				if (0 <= position && position < items.size())
				{
					Object item = items.get(position);
					if (item instanceof String)
						header = (String) item;
				}
				((TextView) vh.itemView).setText(header);
			}
		}
	}

	public final static class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public HeaderViewHolder(View v)
		{
			super(v);
		}
	}

	public final static class DividerViewHolder extends RecyclerView.ViewHolder
	{
		public DividerViewHolder(View v)
		{
			super(v);
		}
	}

	/**
	 * Handles taps on the row, the icon and the overflow button, plus long taps on the row. Each
	 * handler resolves the current item from the fragment's adapter by binding position.
	 */
	public final static class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener
	{
		public final TextView titleView, summaryView;
		public final RunningIconView iconView;
		public final View overflowView;
		public final ProfileAdapter.ProfileItemListener itemListener;

		public ProfileViewHolder(View v, ProfileAdapter.ProfileItemListener listener)
		{
			super(v);

			titleView = (TextView) ViewFinder.requireView(v, R.id.title);
			summaryView = (TextView) ViewFinder.requireView(v, R.id.summary);
			iconView = (RunningIconView) ViewFinder.requireView(v, R.id.btn);
			overflowView = ViewFinder.requireView(v, R.id.overflow);
			UiUtils.scheduleHighlight(iconView, false, false, true);
			UiUtils.scheduleHighlight(overflowView, true, true, true);

			itemListener = listener;
			// The same listener serves several views; onClick tells them apart by view id.
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
			iconView.setOnClickListener(this);
			overflowView.setOnClickListener(this);
		}

		/**
		 * Nothing happens while the holder has no binding position, for example during removal
		 * animations.
		 */
		@Override
		public void onClick(View v)
		{
			if (itemListener != null)
			{
				int position = getBindingAdapterPosition();
				if (position != RecyclerView.NO_POSITION)
				{
					Profile2 prf = null;
					int id = v.getId();
					// Icon tap with "enable_rule" on: if a pending rule exists, it stops the
					// profile after asking. Otherwise, if the profile is not running, it starts it
					// through the rule dialog. With the preference off, it toggles execution
					// directly. Rule-created profiles are skipped.
					if (id == R.id.btn)
					{  // Icon part
						// The listener must be the ListenerBridge passed in onCreateView; any
						// other type throws ClassCastException here.
						final ProfileListFragment fragment = ((ListenerBridge) itemListener).fragment;
						ProfileAdapter adapter = fragment.adapter;
						if (0 <= position && position < adapter.items.size())
						{
							Object obj = adapter.items.get(position);
							if (obj instanceof Profile2)
								prf = (Profile2) obj;
						}

						if (prf != null && !prf.createdByRule)
						{
							Context ctx = fragment.requireContext();
							boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);
							if (enableLink)
							{
								Profile rule = fragment.ruleManager.findPendingRule(prf);
								if (rule != null)
									fragment.stopProfile(prf, true);
								else if (!fragment.isProfileRunning(prf))
									fragment.startRule(prf);
							}
							else
								RunProfileQuestionDlgFrg.toggleExecution(ctx, prf.id, false);
						}
					}
					else if (id == R.id.overflow)
					{
						// The overflow button reuses the long-tap path, with the row as anchor, so
						// both open the same menu.
						onLongClick(itemView);
					}
					else
					{
						final ProfileListFragment fragment = ((ListenerBridge) itemListener).fragment;
						ProfileAdapter adapter = fragment.adapter;

						if (0 <= position && position < adapter.items.size())
						{
							Object obj = adapter.items.get(position);
							if (obj instanceof Profile2)
								prf = (Profile2) obj;
						}

						// A row tap opens the editor with the icon and the floating button as
						// shared elements.
						if (prf != null)
						{
							if (!prf.createdByRule)
								fragment.openProfileEditor(prf, v, true);
							else
							{
								if (!prf.createdByRule)
								{
									showProfileMenu(v, prf, fragment);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Returns true only when a menu was shown, so rule-created profiles and non-profile rows
		 * let the long tap pass through.
		 */
		@Override
		public boolean onLongClick(View v)
		{
			boolean handled = false;
			if (itemListener != null)
			{
				int position = getBindingAdapterPosition();
				if (position != RecyclerView.NO_POSITION)
				{
					Profile2 prf = null;
					final ProfileListFragment fragment = ((ListenerBridge) itemListener).fragment;
					ProfileAdapter adapter = fragment.adapter;
					if (0 <= position && position < adapter.items.size())
					{
						Object obj = adapter.items.get(position);
						if (obj instanceof Profile2)
							prf = (Profile2) obj;
					}

					// The onBindViewHolder flags disable long taps on active-section copies, but
					// this check itself only excludes rule-created profiles.
					if (prf != null && !prf.createdByRule)
					{
						showProfileMenu(v, prf, fragment);
						handled = true;
					}
				}
			}

			return handled;
		}
	}

	/**
	 * Shows nothing when the fragment is detached from its activity. The popup is anchored to the
	 * title inside the row, not to the row itself.
	 */
	public static void showProfileMenu(final View anchorView, final Profile2 prf,
										final ProfileListFragment fragment)
	{
		if (fragment.getActivity() != null)
		{
			Context ctx = fragment.requireContext();
			View focusView = ViewFinder.requireView(anchorView, R.id.title);
			PopupMenu pm = new PopupMenu(ctx, focusView);
			pm.inflate(R.menu.profile_list_tem);
			Menu menu = pm.getMenu();

			boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);

			boolean hideActivate = false;
			boolean hideStop = false;
			boolean isUserProfile = fragment.profileManager.isUserProfile(prf);
			RuleManager ruleManager = fragment.ruleManager;

			// A profile counts as rule-controlled only when "enable_rule" is on and a pending rule
			// exists for it.
			boolean isRuleControlled = enableLink && (ruleManager.findPendingRule(prf) != null);
			if (fragment.isProfileRunning(prf))
				hideActivate = true;

			if (!isUserProfile && !isRuleControlled)
				hideStop = true;

			if (hideActivate)
				menu.findItem(R.id.menu_activate).setVisible(false);
			if (hideStop)
				menu.findItem(R.id.menu_stop).setVisible(false);
			if (prf.createdByRule)
				menu.findItem(R.id.menu_edit).setEnabled(false);
			// Deleting is disabled for rule-created profiles and for profiles that any rule
			// returned by findRulesForProfile refers to.
			if (prf.createdByRule || ruleManager.findRulesForProfile(prf, true).size() != 0)
				menu.findItem(R.id.menu_delete).setEnabled(false);
			pm.setOnMenuItemClickListener(new ProfileMenuListener(anchorView, prf, fragment));
			// Any exception from show is swallowed, so a failure leaves the screen without a menu
			// rather than crashing.
			try
			{
				pm.show();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * With "enable_rule" on, it asks through a dialog, and only when no rule is pending. The fixed
	 * tag keeps a second dialog from opening while one is showing. With the preference off, it
	 * runs the profile directly.
	 */
	public final void startRule(Profile2 prf)
	{
		Context ctx = requireContext();
		boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);

		if (enableLink)
		{
			if (ruleManager.findPendingRule(prf) == null)
			{
				final String tag = "dlg_run_prf";
				final FragmentManager childMgr = getParentFragmentManager();

				if ((childMgr.findFragmentByTag(tag) == null) && !WindowUtils.IsWndInvalid(getActivity()))
					RunProfileQuestionDlgFrg.show(null, getActivity(), childMgr, prf.id, tag);
			}
		}
		else
			RunProfileQuestionDlgFrg.executeAndNotify(ctx, prf.id, false);
	}

	/**
	 * A user profile always counts as running. A profile active by rule counts only while
	 * "enable_rule" is on.
	 */
	public final boolean isProfileRunning(Profile2 prf)
	{
		if (profileManager.isUserProfile(prf))
			return true;

		Context ctx = requireContext();
		boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);
		return enableLink && ruleManager.isProfileActiveByRule(prf);
	}

	/**
	 * Reads the profile id from its arguments under PID_KEY. An id of 0 means no lookup is made.
	 * The positive button deletes whatever profile prf holds when it is tapped.
	 */
	public static final class DeleteProfileDialog extends BaseDialogFragment3
	{
		public static final String PID_KEY = DeleteProfileDialog.class.getName() + ".pid";
		public Profile2 prf;

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Context ctx = getActivity();
			Bundle args = getArguments();
			long profileId = args.getLong(PID_KEY, 0);
			if (profileId != 0)
				prf = ProfileManager.SingletonHolder.INSTANCE.getProfileById(profileId);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
			dlgBuilder.setTitle(R.string.dlg_del_profile_title);
			String msg = ctx.getString(R.string.dlg_del_profile_desc, prf.name);
			dlgBuilder.setMessage(msg);

			dlgBuilder.setPositiveButton(R.string.bl_menu_delete, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ProfileManager.SingletonHolder.INSTANCE.deleteProfile(prf);
				}
			});
			dlgBuilder.setNegativeButton(android.R.string.cancel, null);
			return dlgBuilder.create();
		}
	}

	/**
	 * Compares the old and new flat lists. Profiles match by id and by which side of the
	 * active-section boundary they sit on. Headers match by text, and dividers always match.
	 */
	public final static class ProfileDiffCallback extends DiffUtil.Callback
	{
		public final List<Object> oldItems, newItems;
		public final int oldCount, newCount;

		public ProfileDiffCallback(ArrayList<Object> oldItems, ArrayList<Object> newItems, int oldCount, int newCount)
		{
			this.oldItems = oldItems;
			this.newItems = newItems;
			this.oldCount = oldCount;
			this.newCount = newCount;
		}

		/**
		 * A null old list counts as empty, so every new item is reported as inserted.
		 */
		@Override
		public int getOldListSize()
		{
			return (oldItems == null) ? 0 : oldItems.size();
		}

		@Override
		public int getNewListSize()
		{
			return newItems.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
		{
			if (oldItems == null) return false;

			Object oldItem = oldItems.get(oldItemPosition);
			Object newItem = newItems.get(newItemPosition);
			if (!oldItem.getClass().equals(newItem.getClass()))
				return false;

			if (oldItem instanceof Profile2)
			{
				Profile2 oldProfile = (Profile2) oldItem;
				Profile2 newProfile = (Profile2) newItem;
				// Example: with an old count of 4 and a new count of 0, B at old position 1 is
				// inside the active section and new position 1 is not, so they are different items
				// even with equal ids.
				return (oldProfile.id == newProfile.id) && ((oldItemPosition >= oldCount) == (newItemPosition >= newCount)); // Check enable status
			}
			else if (oldItem instanceof String)
				return oldItem.equals(newItem);
			else if (oldItem instanceof Integer)
				return true;
			else
				return false;
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
		{
			if (oldItems == null) return false;

			Object oldItem = oldItems.get(oldItemPosition);
			Object newItem = newItems.get(newItemPosition);
			if (!oldItem.getClass().equals(newItem.getClass()))
				return false;

			// Profiles never report equal contents, so every surviving profile row is rebound
			// after a reload.
			if (oldItem instanceof Profile2)
				return false;
			else if (oldItem instanceof String)
				return oldItem.equals(newItem);
			else if (oldItem instanceof Integer)
				return true;
			else
				return false;
		}
	}

	/**
	 * Builds up to two shared-element pairs for the editor. With elem true, they are the row's
	 * icon and the activity's floating button. With elem false, the anchor view itself takes the
	 * floating button's transition name. Without an anchor, no transition is used.
	 */
	public final void openProfileEditor(Profile2 prf, View anchorView, boolean elem)
	{
		long profileId = prf.id;

		if (anchorView == null)
			EditProfileWnd.start(this, profileId, null, null);
		else
		{
			Pair<View, String> p1 = null;
			Pair<View, String> p2 = null;
			String transitionName = null;
			// The icon pair needs a transition name, which onBindViewHolder sets as "icon" plus
			// the position. A floating button is used only when the activity is a blBaseGgFrgWnd
			// whose root has an add view of that type.
			if (elem)
			{
				View transView = ViewFinder.findView(anchorView, R.id.btn);
				if (transView != null)
				{
					transitionName = ViewCompat.getTransitionName(transView);
					if (transitionName != null)
						p1 = new Pair<>(transView, transitionName);
				}

				FragmentActivity wnd = getActivity();
				View fab = null;
				if (wnd instanceof blBaseGgFrgWnd)
				{
					View view = ViewFinder.findView(((blBaseGgFrgWnd) wnd).GetRootView(), R.id.add);
					if (view instanceof FloatingActionButton)
						fab = view;
				}

				if (fab != null)
				{
					String fabName = getString(R.string.trans_fab);
					p2 = new Pair<>(fab, fabName);
				}
			}
			else
			{
				// This is the path used by attach. transitionName stays null here, so only the
				// pair carries the name.
				String fabName = getString(R.string.trans_fab);
				p1 = new Pair<>(anchorView, fabName);
			}

			// When only the floating button was found, it is moved into the first slot, so the
			// single-pair call is used.
			if (p1 == null && p2 != null)
			{
				p1 = p2;
				p2 = null;
			}

			if (p1 == null)
				EditProfileWnd.start(this, profileId, null, null);
			else if (p2 == null)
				EditProfileWnd.start(this, profileId, transitionName, p1);
			else
				EditProfileWnd.start(this, profileId, transitionName, p1, p2);
		}
	}

	/**
	 * Refreshes the two banners above the list and can run any time after onCreateView, since it
	 * uses both views.
	 */
	@SuppressLint("NewApi")
	public final void refreshViews()
	{
		// The error banner shows only when the device is supported and notification access is
		// granted, but the listener is not connected.
		if (NotificationAccess.isSupportedDevice() && NotyListenerSrvc.isNotificationAccessGranted(getContext()) && !NotyListenerSrvc.isListenerConnected())
		{
			String trMsg = getString(R.string.action_ringer_mode);
			trMsg = getString(R.string.reboot_to_restore_ringer_action, trMsg);
			errorView.setText(trMsg);
			errorView.setVisibility(View.VISIBLE);
		}
		else
			errorView.setVisibility(View.GONE);

		// The rule banner is visible while ruleManager.runningIds holds at least one id.
		if (ruleRunningView != null)
		{
			int count = ruleManager.runningIds.size();
			int visibility = (count > 0) ? View.VISIBLE : View.GONE;
			ruleRunningView.setVisibility(visibility);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu1, MenuInflater menu2)
	{
		// Nothing
	}

	/**
	 * Creates a new profile and opens its editor, using the given view as the floating-button
	 * transition source.
	 */
	@Override
	public final void attach(View v)
	{
		openProfileEditor(profileManager.addNewProfile(), v, false);
	}

	/**
	 * Sets up the views and the click handler for the error banner. Tapping the banner opens
	 * notification access settings with request code 102, which onActivityResult answers by
	 * refreshing the banners.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflater.getContext();

		View rootView = inflater.inflate(R.layout.profile_list_frg, container, false);

		list = (RecyclerView) ViewFinder.requireView(rootView, R.id.list);

		errorView = (TextView) ViewFinder.requireView(rootView, R.id.msg_error);
		errorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NotyListenerSrvc.openNotificationAccessSettings(102, ProfileListFragment.this);
			}
		});
		ruleRunningView = (TextView) ViewFinder.requireView(rootView, R.id.msg_rule_running);

		list.setHasFixedSize(true);
		blLinearLayoutManager layoutManager = new blLinearLayoutManager(RecyclerView.VERTICAL);
		list.setLayoutManager(layoutManager);

		// The adapter needs the fragment's context and reloads at once, so the list is filled
		// before the first layout.
		adapter = new ProfileAdapter(this, new ListenerBridge(this));
		list.setAdapter(adapter);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final boolean isReady()
	{
		return true;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		refreshViews();
	}

	/**
	 * The handler is created before registering on the event bus, so callbacks arriving after
	 * registration find it set.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new UiHandler(this);
		EventBusHolder.register(this);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	/**
	 * Request code 100 tidies the returned profile's action list; 102 only refreshes the banners.
	 */
	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		if (reqCode == 100)
		{
			// A missing result intent or a missing extra gives id 0, and then nothing is done.
			long profileId = (data == null) ? 0 : data.getLongExtra(EditProfileWnd.EXTRA_PROFILE_ID, 0);

			if (profileId != 0)
			{
				Profile2 prf = profileManager.getProfileById(profileId);
				if (prf != null)
				{
					List<BaseAction> actions = prf.actionList;
					boolean dirty = false;

					// The list is locked while both passes run, so no other code synchronized on
					// it sees it half-edited.
					synchronized (actions)
					{
						// An empty action list leaves the whole method, skipping the save.
						if (prf.actionList.size() == 0)
							return;

						// Collapse consecutive pauses into a single one
						boolean hasLastPauseRule = false;
						// Example: [Pause, Pause, A, Pause, Pause] becomes [Pause, A, Pause] here,
						// then the backward pass gives [Pause, A]. A leading pause is kept.
						for (ListIterator<BaseAction> iter = prf.actionList.listIterator(); iter.hasNext(); )
						{
							BaseAction act = iter.next();
							if (act instanceof PauseRule)
							{
								if (hasLastPauseRule)
								{
									iter.remove();
									dirty = true;
								}
								else
									hasLastPauseRule = true;
							}
							else
								hasLastPauseRule = false;
						}

						// Drop trailing pauses
						for (ListIterator<BaseAction> iter = prf.actionList.listIterator(prf.actionList.size()); iter.hasPrevious(); )
						{
							BaseAction act = iter.previous();
							if (act instanceof PauseRule)
							{
								iter.remove();
								dirty = true;
							}
							else
								break;
						}
					}

					// The profile is saved and change listeners are notified only when a pause was
					// removed.
					if (dirty)
					{
						prf.dirty = true;
						prf.save();
						ProfileChangeNotifier.notifyProfileChanged(prf);
					}
				}
			}
		}
		else if (reqCode == 102)
			refreshViews();
	}

	/**
	 * A null profile, or a list that is not yet built, schedules a full reload after 500 ms.
	 * Otherwise it reloads now and scrolls to the profile.
	 */
	public void onEventMainThread(DataHolder dh)
	{
		final ProfileAdapter adapter = this.adapter;
		if (adapter == null)
			return;

		Profile2 prf = dh.value;
		if (prf == null || list == null)
		{
			if (handler != null)
			{
				handler.removeMessages(UiHandler.MSG_REFRESH_ALL_ITEMS);
				handler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_ALL_ITEMS, 500);
			}
			return;
		}

		adapter.reloadItems();
		// Job done, scroll to new item
		int position = RecyclerView.NO_POSITION;
		// Searching from the end finds the profile's copy in the full list rather than its
		// active-section copy.
		for (int ii = adapter.items.size() - 1; ii >= 0; --ii)
		{
			Object obj = adapter.items.get(ii);
			if (obj instanceof Profile2)
			{
				Profile2 profile = (Profile2) obj;
				if (prf.id == profile.id)
				{
					position = ii;
					break;
				}
			}
		}

		if (0 <= position)
		{
			list.smoothScrollToPosition(position);
		}
	}

	/**
	 * Banners refresh at once; rows are rebound 100 ms later, and any rebind already pending is
	 * replaced.
	 */
	public void onEventMainThread(BluetoothSyncRegistrar event)
	{
		refreshViews();
		if (handler != null)
		{
			handler.removeMessages(UiHandler.MSG_REFRESH_ITEM);
			handler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_ITEM, 100);
		}
	}

	/**
	 * Rebinding is debounced by 100 ms, so several refresh events within that window trigger a
	 * single rebind.
	 */
	public void onEventMainThread(RefreshEvent event)
	{
		if (handler != null)
		{
			handler.removeMessages(UiHandler.MSG_REFRESH_ITEM);
			handler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_ITEM, 100);
		}
	}

	/**
	 * The changed profile is not used; every row is rebound after the same 100 ms debounce.
	 */
	public void onEventMainThread(ProfileChangeNotifier change)
	{
		Profile2 prf = change.profile;
		if (handler != null)
		{
			handler.removeMessages(UiHandler.MSG_REFRESH_ITEM);
			handler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_ITEM, 100);
		}
	}

	/**
	 * Changes to the set of profiles need a full rebuild, debounced by 500 ms.
	 */
	public void onEventMainThread(ProfilesChangedEvent event)
	{
		if (handler != null)
		{
			handler.removeMessages(UiHandler.MSG_REFRESH_ALL_ITEMS);
			handler.sendEmptyMessageDelayed(UiHandler.MSG_REFRESH_ALL_ITEMS, 500);
		}
	}

	/**
	 * Only the banners are refreshed; the rows are left as they are.
	 */
	public void onEventMainThread(Bootstrap bootstrap)
	{
		refreshViews();
	}

	/**
	 * With "enable_rule" on, it acts only when a pending rule exists. It either asks the user
	 * through a dialog or sends a false command for that rule, and it does nothing when no rule is
	 * pending.
	 */
	public final void stopProfile(Profile2 prf, boolean askUser)
	{
		Context ctx = requireContext();
		boolean enableLink = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false);
		if (enableLink)
		{
			Profile rule = ruleManager.findPendingRule(prf);
			if (rule != null)
			{
				if (askUser)
				{
					final FragmentManager childMgr = getParentFragmentManager();
					StopProfileDialog.showStopDialog(null, getActivity(), childMgr, prf.id);
				}
				else
				{
					RuleManager mgr = RuleManager.ProfileRegistryHolder.INSTANCE;
					if (mgr.findPendingRule(prf) != null)
					{
						rule = mgr.findPendingRule(prf);
						if (rule != null)
							RuleManager.dispatchRuleCommand(rule, false);
					}
				}
			}
		}
		else
		{
			// With the preference off, the profile is looked up again by id, and nothing happens
			// if it no longer exists.
			ProfileManager profMgr = ProfileManager.SingletonHolder.INSTANCE;
			Profile2 profile2 = RunProfileQuestionDlgFrg.findProfile(profMgr, prf.id);
			if (profile2 != null)
				profMgr.activateProfile(profile2, null);
		}
	}
}
