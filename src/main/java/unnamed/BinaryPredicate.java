/*
 * Two-argument boolean test over untyped objects; R is never used.
 */
package unnamed;

public interface BinaryPredicate<R> {
    boolean test(Object first, Object second);
}
