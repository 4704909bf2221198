package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class ViewLifecycleRemover extends Lambda implements Transform {
    public final LazyDialogFragmentView<View> observer;

    public ViewLifecycleRemover(LazyDialogFragmentView<View> LazyDialogFragmentView) {
        super(1);
        this.observer = LazyDialogFragmentView;
    }

    @Override
    public final Object invoke(Object owner) {
        ((LifecycleOwner)owner).getLifecycle().addObserver(this.observer);
        return UnitValue.INSTANCE;
    }
}
