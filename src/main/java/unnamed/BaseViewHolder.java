/*
 * Abstract FieldView that hides its right icon right after the superclass constructor sets up the
 * view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class BaseViewHolder extends FieldView {
	public BaseViewHolder(Context context, LifecycleOwner listener, View itemView) {
		super(context, listener, itemView);
		hideRightIcon();
	}

}
