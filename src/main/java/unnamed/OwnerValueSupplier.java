/*
 * Supplier that on each call returns the data of the owner's data store.
 */
package unnamed;

public final class OwnerValueSupplier extends Lambda implements Supplier {
    public final PreferenceStore owner;

    public OwnerValueSupplier(PreferenceStore owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object getValue() {
        return owner.getDataStore().getData();
    }
}
