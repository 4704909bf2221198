package unnamed;

public final class BlockFlow<T> extends ins<T> {
    public final edn<bov<? super T>, Continuation2<? super czf>, Object> block;

    public BlockFlow(edn<? super bov<? super T>, ? super Continuation2<? super czf>, ? extends Object> function2) {
        // The unchecked cast only narrows generic types. The same function object is stored.
        block = (edn<bov<? super T>, Continuation2<? super czf>, Object>) (edn) function2;
    }
}
