/*
 * Supplies the CreationExtras for a lazily created ViewModel, taken from the owner that
 * ownerProvider yields at each call.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class CreationExtrasSupplier extends Lambda implements kotlin.jvm.functions.Function0 {
   public final ValueProvider ownerProvider;

   public CreationExtrasSupplier(ValueProvider ownerProvider) {
      // Arity 0: the function takes no arguments.
      super(0);
      this.ownerProvider = ownerProvider;
   }

   @Override
   public final Object invoke() {
      // An owner that offers no default factory gets CreationExtras.Empty instead of its own
      // extras.
      ViewModelStoreOwner owner = (ViewModelStoreOwner)this.ownerProvider.getValue();
      HasDefaultViewModelProviderFactory factory;
      if (owner instanceof HasDefaultViewModelProviderFactory) {
         factory = (HasDefaultViewModelProviderFactory)owner;
      } else {
         factory = null;
      }

      return factory != null ? factory.getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
   }
}
