/*
 * Returns the wrapped supplier's value as a ViewModelStoreOwner, so in IntentExtraEditDialog the
 * dialog fragment owns its ViewModel; a non-owner value fails the cast.
 */
package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

public final class StoreOwnerSupplier extends Lambda implements Supplier {
   public final Supplier fragmentSupplier;

   public StoreOwnerSupplier(FragmentSupplier fragmentSupplier) {
      super(0);
      this.fragmentSupplier = fragmentSupplier;
   }

   @Override
   public final Object getValue() {
      return (ViewModelStoreOwner)this.fragmentSupplier.getValue();
   }
}
