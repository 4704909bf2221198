/*
 * A two-step coroutine body. It first invokes the stored block with the receiver and itself as
 * continuation, then on resumption returns the resumed result.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class SuspendingBlock extends ReleasableSubscription {
    public final Function2 block;
    public int label;
    public final Object receiver;

    @Override
    public final Object invokeSuspend(Object result) {
        switch(this.label) {
            case 0:
                // The label is advanced before the block is invoked, so a resume after suspension
                // takes case 1. A failed incoming result is rethrown before anything else runs.
                this.label = 1;
                ResultUtils.throwIfError(result);
                CoroutineDebug.trackCoroutine(2, this.block);
                return this.block.invoke(this.receiver, this);
            case 1:
                this.label = 2;
                ResultUtils.throwIfError(result);
                return result;
            // Any resume after the second one throws.
            default:
                throw new IllegalStateException("This coroutine had already completed".toString());
        }
    }

    public SuspendingBlock(Continuation2 completion, CoroutineContext context, Function2 block, Object receiver) {
        super(completion, context);
        this.block = block;
        this.receiver = receiver;
    }
}
