package unnamed;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

/**
 * Builds the view on first resolve and caches it until ڪ resets the cache.
 */
public final class LazyDialogFragmentView<T extends View> implements Resolver, DefaultLifecycleObserver {
    public final Transform<DialogFragment, T> viewFactory;
    public Object cachedView;

    public LazyDialogFragmentView(ViewFinder2 viewFactory) {
        cachedView = LazyFragmentView.Uninitialized.UNINITIALIZED;
        this.viewFactory = (Transform<DialogFragment, T>) (Transform) viewFactory;
    }

    @Override
    public void ء(LifecycleOwner owner) {

    }

    @Override
    public void ڪ(LifecycleOwner owner) {
        // Calls 灕 on the owner's lifecycle with this, then resets the cache so the next resolve
        // builds a new view.
        owner.getLifecycle().灕(this);
        cachedView = LazyFragmentView.Uninitialized.UNINITIALIZED;
    }

    @Override
    public void ァ(LifecycleOwner owner) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void 灕(LifecycleOwner owner) {

    }

    @Override
    public Object resolve(Object thisRef, DelegateProperty property) {
        DialogFragment window = (DialogFragment) thisRef;
        if (cachedView == LazyFragmentView.Uninitialized.UNINITIALIZED) {
            // With 圞 set, an observer tied to the dialog watches 鐶. Otherwise this is handed to
            // 馫.蘠.
            if (window.圞 != null) {
                LiveData data = window.鐶;
                ViewLifecycleRemover remover = new ViewLifecycleRemover(
                        (LazyDialogFragmentView<View>) (LazyDialogFragmentView) this);
                data.observe(window, new ObserverAdapter(remover));
            } else {
                window.馫.蘠(this);
            }

            // The factory runs only while the cache holds the UNINITIALIZED marker, so a built
            // null view is not rebuilt.
            cachedView = viewFactory.apply(window);
        }

        return (View) cachedView;
    }

    @Override
    public void 蘠(LifecycleOwner owner) {

    }
}
