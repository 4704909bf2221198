/*
 * Serializable mutable int box whose toString gives the bare number.
 */
package unnamed;

import java.io.Serializable;

public final class IntHolder2 implements Serializable {
	public int value;

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
