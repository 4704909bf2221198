/*
 * Implements Resolver so that resolve, given the owning Fragment as thisRef, returns a view built
 * by viewFactory. When the cache holds the sentinel, resolve observes the fragment's
 * view-lifecycle-owner LiveData through a LazyObserverAdapter wrapping a ViewLifecycleRemover for
 * this object, then builds and caches the view. onDestroy unregisters this object from the
 * lifecycle that calls it and puts the sentinel back.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

/**
 * Builds the fragment's view on first resolve and caches it until onDestroy resets the cache.
 */
public final class LazyFragmentView<T extends View> implements Resolver, DefaultLifecycleObserver {
    public final Transform<Fragment, T> viewFactory;
    public Object cachedView;

    /**
     * The sentinel marks "not built yet" apart from any real value; LazyDialogFragmentView uses it
     * as well.
     */
    public static final class Uninitialized {
        public static final Uninitialized UNINITIALIZED = new Uninitialized();
    }

    public LazyFragmentView(Transform viewFactory) {
        this.viewFactory = viewFactory;
        cachedView = Uninitialized.UNINITIALIZED;
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // This object unregisters itself before it clears the cache, so it gets no more lifecycle
        // calls until it is registered again.
        owner.getLifecycle().removeObserver(this);
        cachedView = Uninitialized.UNINITIALIZED;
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
        Fragment window = (Fragment) thisRef;
        // The observer is registered again each time the cache is empty, which it is after onDestroy.
        if (cachedView == Uninitialized.UNINITIALIZED) {
            LiveData data = window.getViewLifecycleOwnerLiveData();
            ViewLifecycleRemover owner = new ViewLifecycleRemover(this);
            // The fragment is the LiveData owner, so the observation ends when the fragment is
            // destroyed.
            data.observe(window, new LazyObserverAdapter(owner));
            cachedView = viewFactory.apply(window);
        }

        return (View) cachedView;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }
}
