/*
 * Event carrying an ItemChangeListener waiter; toString renders it as WaiterEB(waiter), using the
 * waiter's own toString.
 */
package unnamed;

public final class WaiterEvent {
   public final ItemChangeListener waiter;

   public WaiterEvent(ItemChangeListener waiter) {
      this.waiter = waiter;
   }

   @Override
   public final String toString() {
      String text = new StringBuilder("WaiterEB(").append(this.waiter).append(")").toString();
      return text;
   }
}
