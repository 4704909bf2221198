package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LifecycleGroupView extends FieldView {
	/**
	 * The FieldView constructor runs first. The content layout is then built before any listeners
	 * are attached.
	 */
	public LifecycleGroupView(@NotNull Context ctx, @NotNull LifecycleOwner lifecycleOwner, @Nullable ViewGroup parent) {
		super(ctx, lifecycleOwner, parent, true);
		setupContentLayout();
		setupListeners();
	}
}
