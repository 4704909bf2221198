package unnamed;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

/**
 * Builds the view on first resolve and caches it until onDestroy resets the cache.
 */
public final class LazyDialogFragmentView<T extends View> implements Resolver, DefaultLifecycleObserver {
    public final Transform<DialogFragment, T> viewFactory;
    public Object cachedView;

    public LazyDialogFragmentView(DialogViewFinder viewFactory) {
        cachedView = LazyFragmentView.Uninitialized.UNINITIALIZED;
        this.viewFactory = fragment -> (T) viewFactory.invoke(fragment);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Calls removeObserver on the owner's lifecycle with this, then resets the cache so the next resolve
        // builds a new view.
        owner.getLifecycle().removeObserver(this);
        cachedView = LazyFragmentView.Uninitialized.UNINITIALIZED;
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public Object resolve(Object thisRef, DelegateProperty property) {
        DialogFragment window = (DialogFragment) thisRef;
        if (cachedView == LazyFragmentView.Uninitialized.UNINITIALIZED) {
            // With a view, an observer tied to the dialog watches the view lifecycle owner. Otherwise
            // this is added to the fragment's own lifecycle.
            if (window.getView() != null) {
                LiveData data = window.getViewLifecycleOwnerLiveData();
                ViewLifecycleRemover remover = new ViewLifecycleRemover(
                        (LazyDialogFragmentView<View>) (LazyDialogFragmentView) this);
                data.observe(window, new ObserverAdapter(remover));
            } else {
                window.getLifecycle().addObserver(this);
            }

            // The factory runs only while the cache holds the UNINITIALIZED marker, so a built
            // null view is not rebuilt.
            cachedView = viewFactory.apply(window);
        }

        return (View) cachedView;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }
}
