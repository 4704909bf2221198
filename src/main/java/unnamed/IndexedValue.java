/*
 * Pairs an int index with a value in final fields; equality and hashing both use the index and the
 * value, so instances can serve as keys in hash-based collections.
 */
package unnamed;

public final class IndexedValue<T> {
    public final int index;
    public final T value;

    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IndexedValue)) {
            return false;
        } else {
            IndexedValue that = (IndexedValue)other;
            if (this.index != that.index) {
                return false;
            } else {
                return ObjectUtils.areEqual(this.value, that.value);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Example: index 2 with a value whose hash is 5 gives 2*31+5 = 67; a null value adds 0.
        int result = this.index * 31;
        Object v = this.value;
        int valueHash = v != null ? v.hashCode() : 0;

        return result + valueHash;
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + this.index + ", value=" + this.value + ')';
    }
}
