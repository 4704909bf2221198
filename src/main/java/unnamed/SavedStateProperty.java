package unnamed;

import androidx.lifecycle.SavedStateHandle;

/**
 * A view model property kept in a SavedStateHandle under one key, so its value survives the
 * recreation of the view model.
 */
public final class SavedStateProperty<V> implements StepHandler<Object, V> {
    public final SavedStateHandle handle;
    public final String key;

    public SavedStateProperty(SavedStateHandle handle, String key) {
        this.handle = handle;
        this.key = key;
    }

    @Override
    public V resolve(Object thisRef, DelegateProperty<?> property) {
        return handle.get(key);
    }

    @Override
    public void handleStep(IntentExtraEditDialog.ExtraViewModel thisRef, DelegateProperty prop, Object value) {
        handle.set(key, value);
    }
}
