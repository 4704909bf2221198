/*
 * Static view helpers for enabling or disabling a view tree, typed lookups by id, and measuring a
 * child's rectangle relative to an ancestor.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {
	public static void setEnabledRecursive(ViewGroup r, boolean enabled) {
		int count = r.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = r.getChildAt(i);
			if (child != null) {
				if (child instanceof ViewGroup) {
					// Descendants are changed, but the root group passed in keeps its own state.
					setEnabledRecursive((ViewGroup) child, enabled);
				}
				child.setEnabled(enabled);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <E extends View> E findView(final View parent, int id) {
		// A null parent yields null; the cast is unchecked, so a wrong type fails where the result
		// is used.
		return (E) (parent == null ? null : parent.findViewById(id));
	}

	public static <E extends View> E requireView(final View parent, int id) {
		E result = findView(parent, id);
		if (result == null) {
			throw new NullPointerException();
		}
		return result;
	}

	public static void getRelativeRect(ViewGroup parent, View child, 
			Rect rect) {
		child.getDrawingRect(rect);
		int[] pos = new int[2];
		child.getLocationInWindow(pos);
		int[] pos1 = new int[2];
		parent.getLocationInWindow(pos1);
		// Window positions are subtracted, e.g. a child at x 150 inside a parent at x 100 gets
		// left 50.
		rect.left = pos[0] - pos1[0];
		rect.top = pos[1] - pos1[1];
		rect.right = rect.left + child.getWidth();
		rect.bottom = rect.top + child.getHeight();
	}
}
