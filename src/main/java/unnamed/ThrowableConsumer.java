/*
 * Abstract transform from Throwable to UnitValue; subclasses supply onError.
 */
package unnamed;

public abstract class ThrowableConsumer implements Transform<Throwable, UnitValue> {
	public abstract void onError(Throwable throwable);
}
