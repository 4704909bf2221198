package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CoroutineContextsKt {

    /**
     * Merges the context of {@code sourceProvider} with {@code context} and adds
     * {@code DefaultSettings.defaultCodec} when the result has no {@code Interceptors.Key} element.
     */
    public static final CoroutineContext newCoroutineContext(SourceProvider sourceProvider, CoroutineContext context) {
        CoroutineContext merged = mergeContexts(sourceProvider.getSource(), context, true);
        // Skipped when the merge already is defaultCodec or carries an Interceptors.Key element,
        // so an existing interceptor is never replaced.
        if (merged != DefaultSettings.defaultCodec && merged.get(Interceptors.Key.INSTANCE) == null) {
            merged = merged.plus(DefaultSettings.defaultCodec);
        }
        return merged;
    }

    /**
     * Walks up the frames from {@code continuation}, stopping at a {@link ResumeOnceContinuation},
     * and calls {@code restoreContext} on the first {@link ThreadContextRestorer} found.
     * Returns null when {@code ctx} has no {@code EmptyContext.INSTANCE} element or none is found.
     */
    public static final ThreadContextRestorer<?> findThreadContextElement(Continuation2<?> continuation, CoroutineContext ctx, Object result) {
        ThreadContextRestorer threadContextRestorer = null;
        // Only Copyable frames can be walked; any other continuation yields null without calling
        // restoreContext.
        if (!(continuation instanceof Copyable)) {
            return null;
        }
        if (ctx.get(EmptyContext.INSTANCE) == null) {
            return null;
        }
        Copyable currentFrame = (Copyable) continuation;
        // The starting frame itself is never tested; only frames reached through copy() are. The
        // walk ends at a ResumeOnceContinuation, a null link or the first ThreadContextRestorer.
        while (!(currentFrame instanceof ResumeOnceContinuation)) {
            currentFrame = currentFrame.copy();
            if (currentFrame == null) {
                break;
            }
            if (currentFrame instanceof ThreadContextRestorer) {
                threadContextRestorer = (ThreadContextRestorer) currentFrame;
                break;
            }
        }
        if (threadContextRestorer != null) {
            // restoreContext runs only on the restorer that is found, before it is returned.
            threadContextRestorer.restoreContext(ctx, result);
        }
        return threadContextRestorer;
    }

    /**
     * Merges {@code context2} into {@code context}.
     * If either holds {@link Pipeline} elements, those of {@code context} are replaced by
     * their {@code getFlow()} result when {@code context2} has the same key, otherwise by their
     * {@code withRetry()} result if {@code remap} is set; the remaining {@link Pipeline}
     * elements of {@code context2} are replaced by their {@code withRetry()} result.
     */
    public static final CoroutineContext mergeContexts(CoroutineContext context, CoroutineContext context2, boolean remap) {
        Boolean bool = Boolean.FALSE;
        PipelineDetector pipelineDetector = PipelineDetector.INSTANCE;
        // Each fold starts from FALSE and tells whether that context holds any Pipeline element.
        boolean containsInContext = (Boolean) context.fold(bool, pipelineDetector);
        boolean containsInContext2 = (Boolean) context2.fold(bool, pipelineDetector);
        if (!containsInContext && !containsInContext2) {
            // Neither side holds a Pipeline, so a plain merge is enough.
            return context.plus(context2);
        }
        // The holder lets the fold lambda drop keys from context2 as they are matched.
        ValueHolder<CoroutineContext> valueHolder = new ValueHolder<>();
        valueHolder.value = context2;
        final class PipelineReplacer extends Lambda implements Function2 {
            public PipelineReplacer() {
                super(2);
            }

            @Override
            public final Object invoke(Object left, Object right) {
                CoroutineContext c = (CoroutineContext) left;
                CoroutineContext.Element element = (CoroutineContext.Element) right;
                if (!(element instanceof Pipeline)) {
                    return c.plus(element);
                } else if (valueHolder.value.get(element.getKey()) == null) {
                    Pipeline contract = (Pipeline) element;
                    return c.plus(remap ? contract.withRetry() : contract);
                } else {
                    // Removing the matched key keeps the final plus() from adding context2's
                    // element a second time.
                    valueHolder.value = valueHolder.value.minusKey(element.getKey());
                    return c.plus(((Pipeline) element).getFlow());
                }
            }
        }
        CoroutineContext fold = (CoroutineContext) context.fold(EmptyCoroutineContext.INSTANCE, new PipelineReplacer());
        if (containsInContext2) {
            // Only the Pipeline elements of context2 that were not matched are still in the holder
            // here.
            valueHolder.value = (CoroutineContext) valueHolder.value.fold(EmptyCoroutineContext.INSTANCE, ContextElementFolder.INSTANCE);
        }
        // The rest of context2 is added last, so it wins over fold on equal keys.
        return fold.plus(valueHolder.value);
    }
}
