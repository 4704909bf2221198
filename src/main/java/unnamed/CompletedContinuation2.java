/*
 * Shared marker for a finished coroutine continuation. Asking for its context or resuming it
 * throws IllegalStateException, and toString() returns the same message. INSTANCE is the single
 * object that is created.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CompletedContinuation2 implements Continuation2<Object> {

   public static final CompletedContinuation2 INSTANCE;

   @Override
   public CoroutineContext getContext() {
      throw new IllegalStateException("This continuation is already complete");
   }

   @Override
   public void resumeWith(Object result) {
      throw new IllegalStateException("This continuation is already complete");
   }

   @Override
   public String toString() {
      return "This continuation is already complete";
   }

   static {
      INSTANCE = new CompletedContinuation2();
   }
}
