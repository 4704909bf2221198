/*
 * Base continuation that always reports priority 2 and, when it has no completion, renders itself
 * through LambdaRenderer instead of the inherited text.
 */
package unnamed;

public abstract class AbstractPrioritized extends ContinuationBase implements Prioritized<Object> {
    public final int priority;

    public AbstractPrioritized(Continuation2 completion) {
        super(completion);
        priority = 2;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    @Override
    public final String toString() {
        if (this.completion == null) {
            return LambdaRenderer.render(this);
        }
        return super.toString();
    }
}
