/*
 * Wraps a delegate of type hlj, passing the coroutine context and true to the ifx base. Both
 * object callbacks convert their argument through fkx.鷕. One hands the result to hdf.for_ together
 * with the delegate as transformed by eay.鷊, and the other passes it straight to the delegate's 飆.
 */
package unnamed;

public class ResumableContinuation<T> extends ifx<T> implements hb {
    public final hlj<T> delegate;

    @Override
    public final boolean ز() {
        return true;
    }

    public ResumableContinuation(hlj c, ixw coroutineContext) {
        super(coroutineContext, true);
        this.delegate = c;
    }

    @Override
    public final hb 饖() {
        // Exposes the delegate only when it implements hb, and null otherwise.
        hlj<T> continuation2 = this.delegate;
        if (continuation2 instanceof hb) {
            return (hb) continuation2;
        }
        return null;
    }

    @Override
    public void 奲(Object obj) {
        hdf.for_(eay.鷊(this.delegate), fkx.鷕(obj), null);
    }

    @Override
    public void 蘪(Object obj) {
        this.delegate.飆(fkx.鷕(obj));
    }
}
