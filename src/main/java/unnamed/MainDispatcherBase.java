/*
 * Gives main dispatchers a readable toString. The shared main dispatcher prints as
 * Dispatchers.Main and its immediate variant as Dispatchers.Main.immediate. Any other instance
 * prints its simple class name plus a hex address.
 */
package unnamed;

public abstract class MainDispatcherBase extends CoroutineDispatcherBase {

    @Override
    public String toString() {
        final MainDispatcherBase main = MainDispatchers.mainDispatcher;
        String name;
        if (this == main) {
            name = "Dispatchers.Main";
        } else {
            MainDispatcherBase immediate = null;
            try {
                // When the main dispatcher has no immediate variant, immediate stays null and the
                // name falls back to class name and address.
                immediate = main.getImmediate();
            } catch (UnsupportedOperationException ex) {
            }
            if (this == immediate) {
                name = "Dispatchers.Main.immediate";
            } else {
                name = null;
            }
        }
        return name == null ? getClass().getSimpleName() + '@' + CoroutineUtils.hexAddress(this) : name;
    }

    /**
     * Returns the immediate variant of this dispatcher; may throw
     * {@link UnsupportedOperationException}.
     */
    public abstract MainDispatcherBase getImmediate();
}
