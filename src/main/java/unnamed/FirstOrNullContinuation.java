/*
 * Holds the suspended state of a firstOrNull call, with its fields keeping the result and locals
 * between resumptions. On resume it stores the result and sets the sign bit of label to mark the
 * call as resuming. It then re-enters AppHelpers.firstOrNull with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(m = "firstOrNull", c = "kotlinx.coroutines.flow.FlowKt__ReduceKt", f = "Reduce.kt", l = 179)
public final class FirstOrNullContinuation<T> extends ReleasableSubscription {
   public Object result;
   public ValueHolder collector;
   public FlowCollectorAdapter flow;
   public int label;

   // Not meant to be called; always throws.
   public FirstOrNullContinuation() {
      super(null);
      if (true) {
         throw null;
      }
   }

   public FirstOrNullContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return AppHelpers.firstOrNull(null, this);
   }
}
