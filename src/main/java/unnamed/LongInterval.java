/*
 * Inclusive long range in which all empty ranges (first > last) are equal and hash to -1, so 5..3
 * equals 9..1. Non-empty ranges are equal only when both bounds match.
 */
package unnamed;

final public class LongInterval extends LongBounds {

	@Override
	public boolean equals(Object other) {
		return other instanceof LongInterval && ((first > last && ((LongBounds) other).first > ((LongBounds) other).last) || (first == ((LongBounds) other).first && last == ((LongBounds) other).last));
	}

	@Override
	public int hashCode() {
		// Folds each bound's 64 bits into 32 by XOR with its upper half, then combines them as
		// 31*first + last.
		return first > last ? -1 : (int) (31 * (first ^ (first >>> 32)) + (last ^ (last >>> 32)));
	}

	@Override
	public String toString() {
		return first + ".." + last;
	}

	public LongInterval(long start, long endInclusive) {
		super(start, endInclusive);
	}
}
