/*
 * A form field that shows chips in a ChipGroup with an add button under it. The field's own drag
 * handle and right icon are hidden. Each chip added through addChip is kept in chips and sends its
 * taps to this view. onClick turns a tapped chip into its index in that list for
 * chipClickListener. Taps on anything else go to FieldView's normal handling.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChipFieldView extends FieldView {
	public OnChipClickListener chipClickListener;
	public final ChipGroup chipGroup;
	public final Button addButton;
	/**
	 * The order matches the order of addChip calls; a chip's index here is the index passed to
	 * chipClickListener.
	 */
	public final ArrayList<Chip> chips = new ArrayList<>();

	public interface OnChipClickListener {
		void onChipClick(int id);
	}

	@Override
	public void setClickListener(ListItemHolder.OnItemClickListener l) {
		super.setClickListener(l);
		// The add button gets its handler only when a click listener is set, so it does nothing
		// before this call.
		addButton.setOnClickListener(new ClickHandler(0, this));
	}

	public ChipFieldView(FragmentActivity a, LifecycleOwner lifecycleOwner, RootLayout rootLayout) {
		super(a, lifecycleOwner, rootLayout, true);
		// The drag handle and right icon are hidden before the content is inflated, and the child
		// views come from that content.
		hideDragHandle();
		hideRightIcon();
		ViewGroup v = (ViewGroup) inflateSummary2(R.layout.field_chips);
		chipGroup = (ChipGroup) ViewFinder.requireView(v, R.id.chip_group);
		addButton = (Button) ViewFinder.requireView(v, R.id.add);
	}

	@Override
	public void onClick(View v) {
		// Chips are matched by identity, not equality, and the loop counts the index of the match.
		if (v instanceof Chip) {
			final Chip cv = (Chip) v;
			boolean found = false;
			int i = 0;
			final Iterator<Chip> itr = chips.iterator();
			while (itr.hasNext()) {
				final Chip c = itr.next();
				if (c == cv) {
					found = true;
					break;
				}
				i++;
			}
			// A known chip's tap is consumed even when no listener is set. Unknown chips fall
			// through to super.onClick.
			if (found) {
				if (null != chipClickListener) {
					chipClickListener.onChipClick(i);
				}
				return;
			}
		}
		super.onClick(v);
	}

	public void addChip(Chip chip) {
		if (chips.add(chip)) {
			chipGroup.addView(chip);
			// Makes chip taps arrive at onClick above, where they are turned into an index.
			chip.setOnClickListener(this);
			chips.size();
		}
	}
}
