/*
 * Supplies the ViewModelProvider.Factory for a lazily created ViewModel, preferring the owner's
 * default factory and otherwise using the fragment's.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public final class FactorySupplier extends Lambda implements kotlin.jvm.functions.Function0 {
   /**
    * Fallback source of the factory; IntentExtraEditDialog passes itself here.
    */
   public final Fragment fragment;
   public final ValueProvider ownerProvider;

   public FactorySupplier(Fragment fragment, ValueProvider ownerProvider) {
      super(0);
      this.fragment = fragment;
      this.ownerProvider = ownerProvider;
   }

   @Override
   public final Object invoke() {
      // The fragment's default factory is used when the owner does not implement
      // HasDefaultViewModelProviderFactory or returns null from it.
      ViewModelStoreOwner owner = (ViewModelStoreOwner)this.ownerProvider.getValue();
      HasDefaultViewModelProviderFactory factoryOwner;
      if (owner instanceof HasDefaultViewModelProviderFactory) {
         factoryOwner = (HasDefaultViewModelProviderFactory)owner;
      } else {
         factoryOwner = null;
      }

      ViewModelProvider.Factory factory;
      if (factoryOwner != null) {
         factory = factoryOwner.getDefaultViewModelProviderFactory();
         if (factory != null) {
            return factory;
         }
      }

      factory = this.fragment.getDefaultViewModelProviderFactory();
      return factory;
   }
}
