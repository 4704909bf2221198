package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ListAdapter;

import com.lorsaza.gphone.aprofile.R;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller of the sortable lists: a row is dragged from the moment its drag_handler view
 * is touched, rows are not removed by flinging, and the floating copy is drawn on the theme's
 * background. The list's touch listener hands each event here first and leaves it to its other
 * helpers while no drag runs (dragStarted).
 */
public class FloatViewManager extends DragSortTouchHandler {
	public FloatViewManager(Context context, DragSortListView list, ListAdapter adapter) {
		super(list, R.id.drag_handler, 0, 1, 0, 0);
		final TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
		setBackgroundColor(a.getColor(0, 0xffffffff));
		a.recycle();
	}
}
