/*
 * Value holding a list of Lottie shape groups, a separator, a weight and two string parts; its
 * hash uses only the separator and the two strings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CompositeKey {
    public final List<com.airbnb.lottie.model.content.ShapeGroup> items;
    public final char separator;
    public final double weight;
    public final String firstPart;
    public final String secondPart;

    public CompositeKey(ArrayList<com.airbnb.lottie.model.content.ShapeGroup> items, char separator, double weight, String firstPart, String secondPart) {
        this.items = items;
        this.separator = separator;
        this.weight = weight;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    @Override
    public final int hashCode() {
        return hash(separator, secondPart, firstPart);
    }

    static public int hash(char separator, String right, String left) {
        final int prime = 31;
        // Combines as (secondPart hash + separator × 31) × 31 + firstPart hash, in int arithmetic
        // that wraps on overflow. Example: hashes 1 and 3 with separator code 2 give (1 + 62) × 31
        // + 3 = 1956. A null part throws NullPointerException.
        int result = (right.hashCode() + separator * prime) * prime;
        result = left.hashCode() + result;

        return result;
    }
}
