/*
 * Field row that hides its drag handle and shows a color button on its right side. The button
 * starts at the activity's primary color, and the color field holds that same starting value.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

public final class ColorPreferenceRow extends FieldView {
	public final blColorBtn colorButton = ((blColorBtn) inflateRightIcon(R.layout.field_ricon_color_btn));
	public int color;

	public ColorPreferenceRow(FragmentActivity fragmentActivity, LifecycleOwner lifecycleOwner, RootLayout rootLayout) {
		super(fragmentActivity, lifecycleOwner, rootLayout, true);
		hideDragHandle();
		blColorBtn colorBtn = this.colorButton;
		colorBtn.setup();
		int primaryColor = ColorUtilsHelper.primaryColor(fragmentActivity);
		this.color = primaryColor;
		colorBtn.setColor(primaryColor);
	}
}
