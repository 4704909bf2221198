/*
 * Zero-argument Supplier that sets the shared holder's value to true each time getValue runs and
 * returns UnitValue.INSTANCE.
 */
package unnamed;

public final class PlaceHolderLambda extends Lambda implements Supplier {
   public final BooleanHolder holder;

   public PlaceHolderLambda(BooleanHolder holder) {
      super(0);
      this.holder = holder;
   }

   @Override
   public final Object getValue() {
      this.holder.value = true;
      return UnitValue.INSTANCE;
   }
}
