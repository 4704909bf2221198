/*
 * Adds or removes a menu provider in a MenuHostHelper's provider list as lifecycle events arrive.
 * Each event is compared with two events that Lifecycle.Event's companion derives from minState.
 * On the first match the provider is added and the helper's runnable runs. On the second it is
 * removed and the runnable runs again. On ON_DESTROY the provider is passed to a helper method
 * instead.
 */
package unnamed;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuProviderObserver implements LifecycleEventObserver {
    public final MenuHostHelper helper;
    public final Lifecycle.State minState;
    public final MenuProvider provider;

    public MenuProviderObserver(MenuHostHelper helper, Lifecycle.State minState, MenuProvider provider) {
        this.helper = helper;
        this.minState = minState;
        this.provider = provider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.Event event2 = Lifecycle.Event.Companion.ڪ(this.minState);
        Runnable runnable = this.helper.蘠;
        CopyOnWriteArrayList<MenuProvider> list = this.helper.ڪ;
        if (event == event2) {
            list.add(this.provider);
            runnable.run();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            this.helper.灕(this.provider);
        } else if (event == Lifecycle.Event.Companion.蘠(this.minState)) {
            list.remove(this.provider);
            runnable.run();
        }
    }
}
