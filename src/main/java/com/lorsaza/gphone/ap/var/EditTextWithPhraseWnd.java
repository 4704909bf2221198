/*
 * Activity for editing text that may contain variable placeholders. Callers pass a title, initial
 * text, length limit and an opaque code. Each edit re-expands the text through VarManager into a
 * live preview, and tapping a listed variable inserts its braced name at the cursor. Every finish
 * returns RESULT_OK with the current text and the caller's code, which getTextExtra and
 * getCodeExtra read back. Navigation state changes are forwarded to StateManager, which is also
 * told about the first fragment resume.
 */
package com.lorsaza.gphone.ap.var;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdManager;
import unnamed.BaseWnd;
import unnamed.RecyclerAdapter;
import unnamed.RecyclerHelper;
import unnamed.StateManager;
import unnamed.StateNotifier;
import unnamed.VarLabels;
import unnamed.VarManager;
import unnamed.ViewFinder;

public final class EditTextWithPhraseWnd extends BaseWnd implements StateNotifier.Listener {

	/**
	 * Fixes the limit at 128 characters with multi-line input; the result comes back under request
	 * code 1002.
	 */
	public static void start(Activity from, String title, String defaultText, String code) {
		final Intent intent = new Intent(from, EditTextWithPhraseWnd.class);
		intent.putExtra("tit", title);
		intent.putExtra("txt", defaultText);
		intent.putExtra("max", 128);
		intent.putExtra("sl", false);
		intent.putExtra("cd", code);
		from.startActivityForResult(intent, 1002);
	}

	/**
	 * Like start, but the result goes to the fragment and the caller chooses the length limit.
	 */
	public static void startFromFragment(Fragment from, String title, String defaultText, int maxLength, String code) {
		final Intent intent = new Intent(from.getActivity(), EditTextWithPhraseWnd.class);
		intent.putExtra("tit", title);
		intent.putExtra("txt", defaultText);
		intent.putExtra("max", maxLength);
		intent.putExtra("sl", false);
		intent.putExtra("cd", code);
		from.startActivityForResult(intent, 1002);
	}

	/**
	 * Never returns null: a missing text extra becomes an empty string, whereas getCodeExtra can
	 * return null.
	 */
	public static String getTextExtra(Intent intent) {
		final String rc = intent.getStringExtra("txt");
		return rc == null ? "" : rc;
	}

	public static String getCodeExtra(Intent intent) {
		return intent.getStringExtra("cd");
	}

	private TextInputLayout inputLayout;
	private EditText editText;
	private TextView previewText;
	private RecyclerView phraseList;
	private PhraseAdapter phraseAdapter;
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_text_with_phrase_wnd);
		SetSupportActionBar(R.id.toolbar_top);
		final String title = getIntent().getStringExtra("tit");
		setTitle(title);
		// Cancelled is only the default until finish replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		inputLayout = (TextInputLayout) getView(R.id.edit_parent);
		editText = (EditText) getView(R.id.edit);
		previewText = (TextView) getView(R.id.preview);
		phraseList = (RecyclerView) getView(R.id.list);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Expands the whole current text on each edit, not only the changed range.
				final CharSequence preview = VarManager.getInstance().expand(editText.getText());
				previewText.setText(preview);
			}
		});
		inputLayout.setHint(title);
		// A missing limit defaults to 1024, and anything below 1, such as 0 or -5, is raised to 1,
		// so the counter and LengthFilter always get a positive limit.
		int maxLength = getIntent().getIntExtra("max", 1024);
		maxLength = Math.max(1, maxLength);
		inputLayout.setCounterMaxLength(maxLength);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// Defaults to single line only when the extra is absent; both start methods pass false.
		final boolean singleLine = getIntent().getBooleanExtra("sl", true);
		editText.setSingleLine(singleLine);
		code = getIntent().getStringExtra("cd");
		{
			// Only a fresh creation loads the initial text, so a recreated window does not
			// overwrite the text restored from saved state.
			if (null == savedInstanceState) {
				editText.setText(getIntent().getStringExtra("txt"));
			}
		}
		{
			phraseList.setHasFixedSize(true);
			final blLinearLayoutManager llm = new blLinearLayoutManager();
			phraseList.setLayoutManager(llm);
			final RecyclerHelper.Divider divider = new RecyclerHelper.Divider(this, llm.getOrientation());
			divider.enabled = true;
			phraseList.addItemDecoration(divider);
			phraseAdapter = new PhraseAdapter(this, new RecyclerAdapter.OnItemClickListener<PhraseHolder>() {
				@Override
				public void onItemClick(RecyclerAdapter adapter, int pos) {
					final PhraseAdapter lh = (PhraseAdapter) adapter;
					final String phrase = lh.getPhrase(pos);
					// getPhrase returns null for positions outside the list, so such taps do
					// nothing.
					if (TextUtils.isEmpty(phrase)) {
						return;
					}
					// insert the phrase at the cursor, replacing any selection
					final int start = Math.max(editText.getSelectionStart(), 0);
					final int end = Math.max(editText.getSelectionEnd(), 0);
					editText.getText().replace(Math.min(start, end), Math.max(start, end), phrase, 0, phrase.length());
				}
			});
			phraseList.setAdapter(phraseAdapter);
		}
	}

	@Override
	public void onStateChanged(boolean navigation) {
		// Only navigation changes trigger a refresh; other state changes are ignored.
		if (navigation) {
			StateManager.getInstance().refresh(this, true);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown so StateManager keeps no listener pointing at a
		// destroyed window.
		StateManager.getInstance().removeListener((StateNotifier.Listener) this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Runs StateManager's first-resume hook once per instance, when the base class's counter
		// reaches 1.
		if (GetResumeFragmentsCalledCount() == 1) {
			StateManager.onFirstResume((Activity) this);
		}
	}

	@Override
	public void finish() {
		// Every call to finish, back navigation included, returns RESULT_OK with the current text
		// and the code, overriding the cancelled default.
		final Intent intent = new Intent();
		intent.putExtra("txt", editText.getText().toString());
		intent.putExtra("cd", code);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public String getTrackingName() {
		return "/EditTextWithPhrase";
	}

	@Override
	public AdManager CreateAdManager() {
		return null;
	}

	@Override
	public void onAdDismissed() {
	}

	/**
	 * Row holder with a title view for the inserted text and a description view for its label.
	 */
	static final class PhraseHolder extends RecyclerHelper.Holder {

		TextView titleView;
		TextView descView;

		PhraseHolder(View v) {
			super(v);
			titleView = (TextView) ViewFinder.findView(v, androidx.core.R.id.title);
			descView = (TextView) ViewFinder.findView(v, R.id.desc);
		}
	}

	final static class PhraseAdapter extends RecyclerAdapter {

		/**
		 * phrases and labels are parallel lists, so index i of each describes the same row.
		 */
		private ArrayList<String> phrases;
		private ArrayList<CharSequence> labels;
		private LayoutInflater inflater;

		PhraseAdapter(Context ctx, RecyclerAdapter.OnItemClickListener<PhraseHolder> lis) {
			this.inflater = LayoutInflater.from(ctx);
			final VarManager ed = VarManager.getInstance();
			// Each variable name from VarManager's table becomes one row, followed by a trailing
			// "{" row.
			final String[] keys = ed.varTable.getNames();
			phrases = new ArrayList<String>();
			Collections.addAll(phrases, keys);
			phrases.add("{");
			labels = new ArrayList<CharSequence>(phrases.size());
			super.setOnItemClickListener(lis);
			{
				// Labels are built in the same order as keys so each position lines up with
				// phrases; the "{" added after the loop keeps both sizes equal.
				for (final String key : keys) {
					final VarManager dm = VarManager.getInstance();
					labels.add(VarLabels.getLabel(dm.host.context, key, dm));
				}
				labels.add("{");
			}
		}

		@Override
		public int getItemCount() {
			return phrases.size();
		}

		@Override
		public RecyclerHelper.Holder onCreateViewHolder(ViewGroup parent) {
			final View v = inflater.inflate(R.layout.simple_list_item_2, parent, false);
			return new PhraseHolder(v);
		}

		@Override
		public void bindHolder(RecyclerHelper.Holder holder, int pos) {
			final PhraseHolder h = (PhraseHolder) holder;
			// Positions outside the list leave the holder unchanged instead of throwing.
			if (pos >= 0 && pos < phrases.size()) {
				final String phrase = getPhrase(pos);
				final CharSequence label = labels.get(pos);
				h.titleView.setText(phrase);
				h.descView.setText(label);
			}
		}

		/**
		 * Turns a row into the text to insert: a name such as x becomes {x}, and positions outside
		 * the list return null.
		 */
		final String getPhrase(int pos) {
			if (pos >= 0 && pos < phrases.size()) {
				final String stub = phrases.get(pos);
				// the extra "{" entry yields "{{" instead of a variable reference
				if ("{".equals(stub)) {
					return "{" + stub;
				}
				return "{" + stub + "}";
			}
			return null;
		}

	}
}
