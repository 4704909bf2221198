package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

public final class StoreOwnerSupplier extends FunctionBase implements Supplier {
   public final Supplier fragmentSupplier;

   public StoreOwnerSupplier(FragmentSupplier fragmentSupplier) {
      super(0);
      this.fragmentSupplier = fragmentSupplier;
   }

   @Override
   public final Object invoke() {
      // The cast holds because every Fragment is a ViewModelStoreOwner.
      return (ViewModelStoreOwner)this.fragmentSupplier.invoke();
   }
}
