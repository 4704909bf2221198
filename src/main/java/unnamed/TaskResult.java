/*
 * Holds either a value, taken from a Composition and cast to V, or an error, with the other field
 * left null.
 */
package unnamed;

import java.util.Arrays;

public final class TaskResult<V> {
	final public V value;
	final public Throwable error;
	
	public TaskResult(Composition composition) {
		value = (V) composition;
		error = null;
	}
	
	public TaskResult(Throwable error) {
		this.error = error;
		value = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!((obj instanceof TaskResult))) {
			return false;
		}

		TaskResult other = (TaskResult) obj;
		// Equal when this value equals the other's, or when both errors give the same toString.
		// Two distinct results with null values and null errors are not equal.
		if (value != null && value.equals(other.value)) {
			return true;
		}
		
		if (error != null && other.error != null) {
			return error.toString().equals(other.error.toString());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{value, error});
	}
}
