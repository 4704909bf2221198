/*
 * Exposes a string identifier through getId; its type parameter R appears in no member.
 */
package unnamed;

public interface IdProvider<R> {
    String getId();
}
