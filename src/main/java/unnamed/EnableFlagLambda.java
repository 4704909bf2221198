/*
 * Supplier that sets the shared BooleanHolder's value to true on every call and returns the Unit
 * singleton.
 */
package unnamed;

public final class EnableFlagLambda extends Lambda implements Supplier {
   public final BooleanHolder source;

   public EnableFlagLambda(BooleanHolder source) {
      super(0);
      this.source = source;
   }

   @Override
   public final Object getValue() {
      this.source.value = true;
      return UnitValue.INSTANCE;
   }
}
