package unnamed;

import java.io.Serializable;

/**
 * Equality compares both parts but not type parameters. Serializing works only when both parts are
 * serializable.
 */
public final class Pair2<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Pair2)) {
            return false;
        } else {
            Pair2 pair = (Pair2)obj;
            if (!ObjectUtils.equal(first, pair.first)) {
                return false;
            } else if (!ObjectUtils.equal(second, pair.second)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        A firstValue = first;
        int firstHash;
        if (firstValue == null) {
            firstHash = 0;
        } else {
            firstHash = firstValue.hashCode();
        }

        // Null parts hash as 0. The result is 31 * hash(first) + hash(second) with int overflow,
        // e.g. ("a", null) gives 97 * 31 = 3007.
        int result = firstHash * 31;
        B secondValue = second;
        int secondHash;
        if (secondValue == null) {
            secondHash = 0;
        } else {
            secondHash = secondValue.hashCode();
        }

        return result + secondHash;
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }
}
