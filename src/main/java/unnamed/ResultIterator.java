/*
 * Iterator-style interface: next yields elements, and visit takes an EmitAllContinuation and
 * returns an Object.
 */
package unnamed;

public interface ResultIterator<E> {
	Object visit(EmitAllContinuation continuation);

	E next();
}
