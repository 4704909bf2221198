package unnamed;

/**
 * Joins IdProvider and ResultCallback2 for one result type R, adding no members.
 */
public interface ResultFunction<R> extends IdProvider<R>, ResultCallback2<R> {
}
