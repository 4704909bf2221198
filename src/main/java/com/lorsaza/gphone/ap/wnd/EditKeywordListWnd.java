/*
 * Lets the user add, edit, remove and drag-reorder a list of keyword strings. The list arrives in
 * EXTRA_KEYWORDS, is kept in the keywords field, survives recreation through saved state, and is
 * returned with RESULT_OK from finish. KeywordListAdapter reads that field directly.
 * KeywordEditDialog changes it in place and then calls notifyDataSetChanged, so the list view
 * always shows the current state.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.google.android.material.textfield.TextInputLayout;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import unnamed.AppBaseWnd;
import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.BaseDialogFragment3;
import unnamed.DialogHelper;
import unnamed.DisplayUtils;
import unnamed.FloatViewManager;
import unnamed.InterstitialManager;
import unnamed.KeywordListTouchListener;
import unnamed.NativeAdHolder;
import unnamed.SwipeDismissScrollListener;
import unnamed.SwipeDismissTouchListener;
import unnamed.ViewFinder;
import unnamed.ViewHelper;

public class EditKeywordListWnd extends AppBaseWnd implements AdapterView.OnItemClickListener,
		InterstitialManager.Listener {
	/**
	 * The same key is used for the incoming intent extra, the result intent and the saved-state
	 * bundle.
	 */
	public static final String EXTRA_KEYWORDS = EditKeywordListWnd.class.getName() + ".kws";

	/**
	 * This list is never null after onCreate. It is shared by the adapter and the edit dialog.
	 */
	public ArrayList<String> keywords;
	public KeywordListAdapter adapter;
	public FloatViewManager floatViewManager;
	public DragSortListView listView;
	public SwipeDismissTouchListener dragScroller;

	/**
	 * A null list is sent as an empty list. The result comes back to the fragment with request
	 * code 100.
	 */
	public static void launchForResult(@NonNull final Fragment fragment,
			@Nullable final ArrayList<String> keywords) {
		final Intent intent = new Intent(fragment.getActivity(), EditKeywordListWnd.class);
		intent.putStringArrayListExtra(EXTRA_KEYWORDS,
				keywords != null ? keywords : new ArrayList<String>());
		fragment.startActivityForResult(intent, 100, null);
	}

	@NonNull
	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void finish() {
		setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				EXTRA_KEYWORDS, keywords));
		super.finish();
	}

	@Override
	public final void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_keyword_list_wnd);

		SetSupportActionBar(R.id.toolbar_top);

		// Saved state takes priority so that edits made before a recreation are kept. Only a first
		// creation reads the intent.
		if (savedInstanceState == null) {
			keywords = getIntent().getStringArrayListExtra(EXTRA_KEYWORDS);
		} else {
			keywords = savedInstanceState.getStringArrayList(EXTRA_KEYWORDS);
		}

		if (keywords == null) {
			keywords = new ArrayList<>();
		}

		listView = getView(R.id.list);
		// The dragged row is drawn at 80% opacity.
		listView.setFloatAlpha(.8f);
		listView.setDivider(null);
		listView.setEmptyView(getView(R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(this, listView);

		adapter = new KeywordListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The float view manager works with both the list view and the adapter, and it is
		// registered on the list on the next line.
		floatViewManager = new FloatViewManager(this, listView, adapter);

		listView.setFloatViewManager(floatViewManager);
		listView.setDropListener(new KeywordDragListener(this));

		// dragScroller is built on the list view with an EditKeywordSelection, and it is also fed
		// scroll events through the SwipeDismissScrollListener.
		dragScroller = new SwipeDismissTouchListener(listView, new EditKeywordSelection(this));
		listView.setOnScrollListener(new SwipeDismissScrollListener(dragScroller));
		listView.setOnTouchListener(new KeywordListTouchListener(this));

		getView(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(@NonNull final View v) {
				// A position of -1 and a null keyword tell the dialog to add a new entry.
				KeywordEditDialog.show(EditKeywordListWnd.this, -1, null);
			}
		});
	}

	@Override
	public final void onDestroy() {
		// Removes the listener added in onStateChanged, so the dispatcher no longer holds this
		// activity.
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The clicked position is the index into keywords, so the dialog edits that exact entry.
		KeywordEditDialog.show(this, position, keywords.get(position));
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();

		// The ad and the dispatcher post happen only on the first resume.
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/EditKeywordList");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(EXTRA_KEYWORDS, keywords);
	}

	@NonNull
	@Override
	public final String getAdUnitId() {
		return "/EditKeywordList";
	}

	/**
	 * When aShowing is true, this activity is added to the dispatcher's listeners. It is removed
	 * again in onDestroy.
	 */
	@Override
	public final void onStateChanged(final boolean aShowing) {
		if (aShowing) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final void onClosed() {
	}

	/**
	 * This is an inner class, so it reads the outer keywords list directly. Any change to the list
	 * appears after notifyDataSetChanged.
	 */
	public final class KeywordListAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public KeywordListAdapter(@NonNull final Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return keywords == null ? 0 : keywords.size();
		}

		@Override
		public final Object getItem(final int position) {
			// A position outside the list returns null instead of throwing.
			return position >= 0 && position < getCount() ? keywords.get(position)
					: null;
		}

		@Override
		public final long getItemId(final int position) {
			// The ID is the position itself, so IDs change when entries are reordered or removed.
			return position;
		}

		@Override
		public final View getView(final int position, @Nullable final View convertView,
				@Nullable final ViewGroup parent) {
			final View v;
			// A recycled row is reused, and only its title text is replaced.
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
			}
			final TextView tv = ViewFinder.findView(v, R.id.title);
			tv.setText((String) getItem(position));
			return v;
		}
	}

	public static final class KeywordEditDialog extends BaseDialogFragment3 {

		private static final String TAG = "com.lorsaza.gphone.ap.wnd.EditKeywordListWnd$aud";

		public static void show(@NonNull final FragmentActivity ac, final int pos,
				@Nullable final String keyword) {

			final FragmentManager fm = ac.getSupportFragmentManager();
			// If a dialog with this tag already exists, the call does nothing, so repeated taps
			// never stack dialogs.
			final KeywordEditDialog dlg = (KeywordEditDialog) fm.findFragmentByTag(TAG);
			if (dlg != null) {
				return;
			}

			final Bundle args = new Bundle();
			args.putInt("pos", pos);
			// "kw" is left out for a new entry. getString then returns null, and the field starts
			// empty.
			if (keyword != null) {
				args.putString("kw", keyword);
			}
			final KeywordEditDialog frg = new KeywordEditDialog();
			frg.setArguments(args);
			DialogHelper.DialogShower.show(ac, frg, fm, TAG);
		}

		@NonNull
		@Override
		public final Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
			final FragmentActivity ac = requireActivity();
			final String oldKeyword = requireArguments().getString("kw");
			final LayoutInflater inflater = LayoutInflater.from(ac);
			final View view = inflater.inflate(R.layout.field_title_edit_text, null, false);
			// The cast assumes that the root of field_title_edit_text is a TextInputLayout.
			final TextInputLayout inp = (TextInputLayout) view;

			inp.setHint(getString(R.string.keyword));
			inp.setCounterMaxLength(128);

			final int padding = DisplayUtils.dpToPxInt(16);
			view.setPadding(padding, padding, padding, 0);

			final EditText editText = ViewFinder.findView(view, R.id.edit);
			// The counter on the layout only displays the 128-character limit. This filter is what
			// actually stops input past 128 characters.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });
			editText.setText(oldKeyword);
			ViewHelper.showKeyboardWhenAttached(editText, ac);

			final AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			builder.setView(view);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(@NonNull final DialogInterface dialog, final int which) {
					final Fragment ft = KeywordEditDialog.this;
					// If the activity is already gone, the click changes nothing.
					final EditKeywordListWnd wnd = (EditKeywordListWnd) ft.getActivity();
					if (wnd == null) {
						return;
					}

					final int pos = ft.requireArguments().getInt("pos", -1);
					// Trimming means that text made only of spaces counts as empty.
					final String newKeyword = editText.getText().toString().trim();
					// A new keyword is added only if it is non-empty and has no exact,
					// case-sensitive match in the list. For example, with ["a"], entering "a" is
					// ignored, while " b " adds "b".
					if (pos < 0) { // add new one
						if (!TextUtils.isEmpty(newKeyword)
								&& wnd.keywords.indexOf(newKeyword) < 0) {
							wnd.keywords.add(newKeyword);
						}
					} else { // update or remove existing one
						// If the list no longer has this position, the method returns before
						// notifyDataSetChanged.
						if (pos >= wnd.keywords.size()) {
							return;
						}

						// Clearing the text of an existing entry removes it. For example, clearing
						// position 1 of ["a","b","c"] leaves ["a","c"].
						if (TextUtils.isEmpty(newKeyword)) {
							final int size = wnd.keywords.size();
							if (pos >= 0 && pos < size) {
								wnd.keywords.remove(pos);
							}
						} else if (wnd.keywords.indexOf(newKeyword) < 0) {
							wnd.keywords.set(pos, newKeyword);
						}
					}
					wnd.adapter.notifyDataSetChanged();
				}
			});
			// Cancel has no listener, so the dialog closes without touching the list.
			builder.setNegativeButton(android.R.string.cancel, null);
			final Dialog dlg = builder.create();

			final Window window = dlg.getWindow();
			if (window != null) {
				// Keeps the soft keyboard visible while the dialog is shown.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			return dlg;
		}
	}
}
