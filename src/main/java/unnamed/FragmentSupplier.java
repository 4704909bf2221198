/*
 * Returns the fragment given at construction on every call, as the first link of the ViewModel
 * owner chain built in IntentExtraEditDialog.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentSupplier extends Lambda implements Supplier {
   public final Fragment fragment;

   public FragmentSupplier(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public final Object getValue() {
      return this.fragment;
   }
}
