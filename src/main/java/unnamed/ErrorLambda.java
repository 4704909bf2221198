/*
 * Single-argument callback: it casts its argument to Throwable without using it, calls deliver on
 * the stored ValueOwner with the holder's owner, and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class ErrorLambda extends LambdaBase implements Transform {
    public final ValueOwner owner;
    public final ValueOwner.Holder holder;

    public ErrorLambda(ValueOwner owner, ValueOwner.Holder holder) {
        super(1);
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final Object apply(Object thr) {
        ValueOwner owner = this.owner;
        Throwable thr2 = (Throwable) thr;
        owner.deliver(holder.owner);
        return UnitValue.INSTANCE;
    }
}
