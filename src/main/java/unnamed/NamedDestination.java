/*
 * Destination built from a key and description for the ExtraViewModel class.
 */
package unnamed;

public final class NamedDestination extends AbstractContinuation2 {
    public NamedDestination(String key, String description) {
        super(NamedTypedKey.EmptyValue.instance, IntentExtraEditDialog.ExtraViewModel.class, key, description, 0);
    }
}
