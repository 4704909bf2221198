package unnamed;

public abstract class DelegatingContinuation extends AbstractContinuation implements Refreshable {

    @Override
    public final IdProvider getSelf() {
        // Calling getClass throws NullPointerException if reflectionFactory is null.
        ReflectionHelper.reflectionFactory.getClass();
        return this;
    }

    @Override
    public final Object resumeWith(Object param1) {
        ((Invokable) this).invoke();
        throw null;
    }

    @Override
    public final void refresh() {
        ((Refreshable) getTarget()).refresh();
    }

    public DelegatingContinuation(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
