/*
 * Gives ViewModelLazy the ViewModelStore of the owner read from ownerProvider, so the ViewModel
 * lives in that owner's store.
 */
package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

public final class ViewModelStoreSupplier extends Lambda implements kotlin.jvm.functions.Function0 {
   public final ValueProvider ownerProvider;

   public ViewModelStoreSupplier(ValueProvider ownerProvider) {
      super(0);
      this.ownerProvider = ownerProvider;
   }

   @Override
   public final Object invoke() {
      return ((ViewModelStoreOwner)this.ownerProvider.getValue()).getViewModelStore();
   }
}
