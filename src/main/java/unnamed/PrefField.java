/*
 * Abstract base that passes its five constructor arguments unchanged to the superclass.
 */
package unnamed;

public abstract class PrefField extends AbstractContinuation {
	public PrefField(Object object, Class<?> annoCls, String key, String defaultValue, int options) {
		super(object, annoCls, key, defaultValue, options);
	}
}
