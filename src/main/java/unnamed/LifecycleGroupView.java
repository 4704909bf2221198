package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LifecycleGroupView extends FieldView {
	/**
	 * The FieldView constructor runs first; the row then hides its drag handle and right icon.
	 */
	public LifecycleGroupView(@NotNull Context ctx, @NotNull LifecycleOwner lifecycleOwner, @Nullable ViewGroup parent) {
		super(ctx, lifecycleOwner, parent, true);
		hideDragHandle();
		hideRightIcon();
	}
}
