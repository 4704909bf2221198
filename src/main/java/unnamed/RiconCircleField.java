/*
 * A field row with a circular icon on its right. The constructor inflates the icon layout, finds
 * the background and icon images, hides the drag handle, tints the background with color and sets
 * a default drawable. setItemEnabled passes the row's enabled state on to both images.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class RiconCircleField extends FieldView {
	public int color;
	public final ImageView bgView;
	public final ImageView iconView;

	public RiconCircleField(FragmentActivity activity, LifecycleOwner lifecycleOwner, LinearLayout fieldListView) {
		super(activity, lifecycleOwner, fieldListView, true);

		ViewGroup layout = (ViewGroup) inflateRightIcon(R.layout.field_ricon_circle_icon);
		bgView = ViewFinder.findView(layout, R.id.bg);
		iconView = ViewFinder.findView(layout, R.id.icon);

		hideDragHandle();
		// This applies color as it stands after hideDragHandle.
		bgView.setColorFilter(color);

		iconView.setImageResource(R.drawable.ic_action_normal);
	}

	@Override
	public final void setItemEnabled(boolean enabled) {
		super.setItemEnabled(enabled);
		// Both images take the row's enabled state, so any state-dependent drawables follow the
		// row.
		iconView.setEnabled(enabled);
		bgView.setEnabled(enabled);
	}
}
