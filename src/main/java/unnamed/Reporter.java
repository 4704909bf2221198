/*
 * Declares a releasable object that reports a throwable and exposes its parent TaskOwner.
 */
package unnamed;

public interface Reporter extends Releasable {
    boolean report(Throwable th);

    TaskOwner getParent();
}
