/*
 * Shows the host action's shortcuts in a drag-and-swipe list and lets the user add more through
 * PickShortcutWnd. onActivityCreated fills the working list and wires the DragSortListView to the
 * adapter and to reorder, swipe and touch helpers that receive this fragment. onActivityResult
 * turns a picked launcher shortcut into an AppShortcut with a name and an icon and appends it to
 * the list. saveConfig hands the list back to the action.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.wnd.PickShortcutWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Edits the shortcut list of the host's OpenShortcutsAction. The list is a working copy that is
 * written back only in saveConfig.
 */
public final class ShortcutListFragment extends BaseCondFrg {
	public static final int DEFAULT_FLAG = 0;

	/**
	 * Null until onActivityCreated; saveConfig and the add button check it before use.
	 */
	public OpenShortcutsAction actionData;

	public final ArrayList<AppShortcut> shortcuts = new ArrayList<>();

	public ShortcutAdapter adapter;
	public FloatViewManager floatViewManager;
	public SwipeDismissTouchListener scrollTouchHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle icicle) {
		return inflater.inflate(R.layout.config_comm_list_action_frg, container, false);
	}

	@Override
	public void onActivityCreated(Bundle icicle) {
		// The host must be a ConfigActionWnd whose action is an OpenShortcutsAction, or these casts
		// throw ClassCastException.
		ConfigActionWnd configWnd = (ConfigActionWnd) getActivity();
		actionData = (OpenShortcutsAction) configWnd.action;

		if (null != actionData.shortcuts) {
			// A null list on the action is treated as empty.
			shortcuts.addAll(actionData.shortcuts);
		}

		FragmentActivity activity = getActivity();
		DragSortListView listView = ViewFinder.findView(getView(), R.id.list);
		// Dragged rows float at 80% opacity.
		listView.setFloatAlpha(0.8F);
        listView.setDivider(null);
        listView.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
        blBaseGgFrgWnd.AddFooterViewForFab(activity, listView);
		adapter = new ShortcutAdapter(activity);
		listView.setAdapter(adapter);
		floatViewManager = new FloatViewManager(activity, listView, adapter);
		listView.setFloatViewManager(floatViewManager);
		listView.setDropListener(new ShortcutReorderListener(this));
		scrollTouchHelper = new SwipeDismissTouchListener(listView, new AdapterDismissListener(this));
        listView.setOnScrollListener(new SwipeDismissScrollListener(scrollTouchHelper));
        listView.setOnTouchListener(new DualTouchListener(this));

		ViewFinder.findView(getView(), R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == actionData) {
					return;
				}

				Intent intent = new Intent(getActivity(), PickShortcutWnd.class);
				startActivityForResult(intent, REQ_PICK_SHORTCUT, null);
			}
		});
		// super runs last, after the list and its listeners exist.
		super.onActivityCreated(icicle);
	}

	/**
	 * Ties the PickShortcutWnd launch to onActivityResult.
	 */
	private static final int REQ_PICK_SHORTCUT = 100;

	@Override
	public void saveConfig() {
		if (null != actionData) {
			// An empty list is stored as null; otherwise the working list instance itself is
			// assigned.
			actionData.shortcuts = (null == shortcuts || 0 == shortcuts.size()) ? null : shortcuts;
		}
	}

	public static final class ShortcutViewHolder {
		public final ImageView icon;
		public final TextView title;
		public final TextView desc;

		public ShortcutViewHolder(ImageView iv1, TextView tv1, TextView tv2) {
			icon = iv1;
			title = tv1;
			desc = tv2;
		}
	}

	public final class ShortcutAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public ShortcutAdapter(FragmentActivity activity) {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Rows report themselves disabled, so taps do nothing; interaction goes through the
			// drag, swipe and touch listeners.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return shortcuts.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, which getView skips without binding.
			if (position < 0 || position >= getCount()) {
				return null;
			}
			return shortcuts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when rows are reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutViewHolder holder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.simple_drag_list_item_2_with_icon, parent, false);
				holder = new ShortcutViewHolder(
						(ImageView) ViewFinder.findView(convertView, R.id.icon),
						(TextView) ViewFinder.findView(convertView, R.id.title),
						(TextView) ViewFinder.findView(convertView, R.id.desc));
				convertView.setTag(holder);
			} else {
				holder = (ShortcutViewHolder) convertView.getTag();
				// A recycled view with no holder tag is returned as it is, without binding.
				if (null == holder) {
					return convertView;
				}
			}

			AppShortcut shortcut = (AppShortcut) getItem(position);
			if (null != shortcut) {
				Bitmap icon = shortcut.icon;
				holder.icon.setImageBitmap(icon);
				holder.title.setText(shortcut.name);
				holder.desc.setText(shortcut.className);
			}

			return convertView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results are ignored; only an OK result can add a
		// shortcut or show the error dialog.
		if (REQ_PICK_SHORTCUT == requestCode && Activity.RESULT_OK == resultCode) {
			AppShortcut shortcut = null;
			if (null != data) {
				// The EXTRA_LABEL value serves as the package name for the error report, the icon
				// fallback and the app label.
				String pkg = data.getStringExtra(PickShortcutWnd.EXTRA_LABEL);
				if (null != pkg) {
					Intent shortcutIntent = IntentCompat.getParcelableExtra(data, PickShortcutWnd.EXTRA_INTENT, Intent.class);
					if (null != shortcutIntent) {
						Intent intent = IntentCompat.getParcelableExtra(shortcutIntent, Intent.EXTRA_SHORTCUT_INTENT, Intent.class);
						if (null == intent) {
							// The missing inner intent is reported; shortcut stays null, so the
							// error dialog follows.
							BaseApp.reportException("EXTRA_SHORTCUT_INTENT is null for " + pkg + " app", null);
						} else {
							String action = intent.getAction();
							if (null != action) {
								// Privileged-call and quick-contact actions are rewritten to
								// ACTION_CALL and ACTION_VIEW before the intent is stored.
								if ("android.intent.action.CALL_PRIVILEGED".equals(action)) {
									intent.setAction(Intent.ACTION_CALL);
								} else if ("com.android.contacts.action.QUICK_CONTACT".equals(action)) {
									intent.setAction(Intent.ACTION_VIEW);
								}
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						if (null != intent) {
							String name = shortcutIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
							// The name falls back to the last segment of the shortcut's data URI;
							// if the result is still empty, no shortcut is made.
							if (TextUtils.isEmpty(name)) {
								Uri uri = shortcutIntent.getData();
								if (null != uri) {
									name = uri.getLastPathSegment();
								}
							}
							if (TextUtils.isEmpty(name)) {
								name = null;
							}
							if (null != name) {
								// The outer do-while(false) runs once; the inner one lets each
								// icon source break out as soon as it yields a bitmap.
								do {
									CoreApp app = (CoreApp) BaseApp.getInstance();
									PackageManager pm = app.getPackageManager();
									Bitmap icon = null;
									do {
										// Icon sources are tried in order: the resolved activity's
										// icon, a bitmap extra, an icon resource, then the app
										// icon. If all of them fail, icon stays null and the
										// shortcut is still created.
										ResolveInfo ri = IntentCompat.getParcelableExtra(shortcutIntent, AppShortcut.EXTRA_KEY, ResolveInfo.class);
										if (null != ri) {
											Drawable drawable = ri.loadIcon(pm);
											if (null != drawable) {
												icon = UiUtils.createIconBitmap(app, drawable);
												if (null != icon) {
													break;
												}
											}
										}
										Parcelable iconExtra = shortcutIntent.getParcelableExtra(
												Intent.EXTRA_SHORTCUT_ICON);
										if (iconExtra instanceof Bitmap) {
											Bitmap btmp = (Bitmap) iconExtra;
											final int miLargeIconSize = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
											// A bitmap that is not at the launcher large-icon size
											// is redrawn through createIconBitmap and the original
											// is recycled; if redrawing fails, the original is
											// kept.
											if (btmp.getWidth() != miLargeIconSize
													|| btmp.getHeight() != miLargeIconSize) {
												Bitmap bmpTmp = UiUtils.createIconBitmap(app,
														new BitmapDrawable(btmp));
												if (null != bmpTmp) {
													btmp.recycle();
													btmp = bmpTmp;
												}
											}
											icon = btmp;
											break;
										}
										Drawable drawable = null;
										Parcelable extra = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
										if (extra instanceof Intent.ShortcutIconResource) {
											// Failures here are swallowed so the app icon can be
											// tried next.
											try {
												Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
												Resources resources = pm.getResourcesForApplication(iconResource.packageName);
												int id = resources.getIdentifier(iconResource.resourceName, null, null);
												drawable = resources.getDrawable(id);
											} catch (Exception e) {}
										}
										if (null == drawable) {
											try {
												drawable = pm.getApplicationIcon(pkg);
											} catch (Exception e) {}
										}
										if (null == drawable) {
											break;
										}

										icon = UiUtils.createIconBitmap(app, drawable);
									} while (false);

									shortcut = new AppShortcut(intent, name,
											icon, pkg, PackageUtils.getAppLabel((CoreApp) BaseApp.getInstance(), pkg).toString());
								} while (false);
							}
						}
					}
				}
			}
			if (null != shortcut) {
				shortcuts.add(shortcut);
				// The new shortcut goes to the end of the list, and the adapter is told to redraw.
				adapter.notifyDataSetChanged();
			} else {
				DialogHostFragment.show(this, null, getString(R.string.launch_shortcut_not_allowed));
			}
		}
	}
}
