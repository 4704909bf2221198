/*
 * A continuation that re-enters FlowKt__EmittersKt.invokeSafely$FlowKt__EmittersKt with itself.
 * invokeSuspend stores the resumed result, sets the sign bit of label, and passes null for the
 * call's other three arguments.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(
   c = "kotlinx.coroutines.flow.FlowKt__EmittersKt",
   f = "Emitters.kt",
   l = 212,
   m = "invokeSafely$FlowKt__EmittersKt"
)
public final class SafeInvokeContinuation<T> extends ReleasableSubscription {
   public int label;
   public Object result;
   public Throwable throwable;

   // not meant to be constructed without a completion
   public SafeInvokeContinuation() {
      super(null);
      throw null;
   }

   public SafeInvokeContinuation(Continuation2 completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return FlowKt__EmittersKt.invokeSafely$FlowKt__EmittersKt(null, null, null, this);
   }
}
