/*
 * Key-prefixed store over an MmkvHandle; it only forwards its constructor arguments.
 */
package unnamed;

public final class NamedRequest extends PrefixedStore {
	public NamedRequest(MmkvHandle mv, String keyPrefix) {
		super(mv, keyPrefix);
	}
}
