/*
 * Gives ValueHolder2 a shorter name and adds no members of its own.
 */
package unnamed;

public interface Holder<T> extends ValueHolder2<T> {

}
