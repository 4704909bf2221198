package unnamed;

import androidx.fragment.app.Fragment;
import kotlin.jvm.internal.FunctionBase;

/**
 * Returns the same fragment on every call.
 */
public final class FragmentSupplier extends FunctionBase implements Supplier {
   public final Fragment fragment;

   public FragmentSupplier(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public final Object invoke() {
      return this.fragment;
   }
}
