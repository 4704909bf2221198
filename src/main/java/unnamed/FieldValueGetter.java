/*
 * Supplier that reads the shared BooleanHolder's current value on every call and returns it boxed.
 */
package unnamed;

public final class FieldValueGetter extends Lambda implements Supplier {
   public final BooleanHolder source;

   public FieldValueGetter(BooleanHolder source) {
      super(0);
      this.source = source;
   }

   @Override
   public final Object getValue() {
      return this.source.value;
   }
}
