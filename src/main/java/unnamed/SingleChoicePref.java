/*
 * Preference row that shows one selection from a list of entries. The summary shows the selected
 * entry, optionally formatted through formatResId, or a not-specified string when nothing is
 * selected. A tap opens a ListChoiceDialog with the entries and the current position. A restored
 * "pos" value reselects that entry and notifies itemActionListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class SingleChoicePref extends RiconSwitchHolder implements ListItemHolder.OnItemClickListener {
	public ListItemHolder.ItemActionListener itemActionListener;
	public CharSequence[] entries;
	/**
	 * -1 means nothing is selected; updateSummary treats any out-of-range index the same way.
	 */
	public int selectedIndex = -1;
	public int formatResId = 0;

	public SingleChoicePref(Context context, LifecycleOwner listener, LinearLayout container) {
		super(context, listener, container, true);
		super.setClickListener(this);
	}

	public final void setEntries(CharSequence[] entries) {
		this.entries = entries;
		this.updateSummary();
	}

	public final void setSelectedIndex(int index) {
		// The call is ignored until entries are set. A negative index passes this check, and
		// updateSummary then shows the not-specified text.
		if (this.entries == null || index >= this.entries.length)
			return;
		this.selectedIndex = index;
		this.updateSummary();
	}

	public final void updateSummary() {
		String summary;
		Context ctx = super.context;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.length) {
			summary = this.entries[this.selectedIndex].toString();
			if (this.formatResId != 0)
				summary = ctx.getString(this.formatResId, summary);
		} else {
			summary = ctx.getString(R.string.not_specified);
		}
		super.setSummary(summary);
	}

	@Override
	public final void setTitle(String title) {
		// Equal titles are skipped, so recordOnce runs only when the title text actually changes.
		if (TextFormatter.equalsNullable(title, super.getTitleText().toString()))
			return;
		super.setTitle(title);
		super.recordOnce(this.getTitleText().toString());
	}

	@Override
	public final void setClickListener(ListItemHolder.OnItemClickListener listener) {
		// The constructor installs this instance as its own click listener through super, and any
		// later replacement is refused by throwing.
		throw new NullPointerException();
	}

	@Override
	public final void onRestoreState(Bundle savedInstanceState) {
		if (null == savedInstanceState)
			return;
		int position = savedInstanceState.getInt("pos", -1);

		if (position >= 0) {
			setSelectedIndex(position);
			if (null != this.itemActionListener)
				itemActionListener.onItemAction(this, position);
		}
	}

	@Override
	public final void onItemClick2(ListItemHolder holder) {
		Context ctx = super.context;
		if (!(ctx instanceof AppBaseWnd))
			return;
		AppBaseWnd dlg = (AppBaseWnd)ctx;
		String title = this.getTitleText().toString();
		CharSequence[] entries = this.entries;
		int selectedIndex = this.selectedIndex;

		Bundle args = new Bundle();
		args.putCharSequenceArray("ent", entries);
		args.putInt("pos", selectedIndex);
		ConfirmDialog.ShowHelper.show(dlg, this, title, "cky", new ListChoiceDialog(), args);
	}

	/**
	 * When nothing is selected, the listener is told that the item was dismissed.
	 */
	@Override
	public final void onUpdate() {
		if (null != this.itemActionListener) {
			if (this.selectedIndex < 0)
				this.itemActionListener.onItemDismiss(this);
		}
	}
}
