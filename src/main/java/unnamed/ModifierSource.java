/*
 * Abstract source that validates against an ObjectPool and builds Continuation2 arrays from it.
 */
package unnamed;

public abstract class ModifierSource<F> {

	public abstract boolean isValid(ObjectPool factory);

	public abstract Continuation2[] createShapes(ObjectPool factory);
}
