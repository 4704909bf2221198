/*
 * Static wrappers over System.arraycopy that copy a half-open range [startIndex, endIndex), plus a
 * whole-array fill with one fixed long constant.
 */
package unnamed;

import java.util.Arrays;

public class ArrayCopy {
    public static void fillDefault(long[] array) {
        Arrays.fill(array, 0, array.length, -9187201950435737472L);
    }

    // bit 4 of the mask selects start 0, bit 8 selects the source length as end
    public static void copyRange(Object[] source, Object[] destination, int startIndex, int endIndex, int mask) {
        if ((mask & 4) != 0) {
            startIndex = 0;
        }
        // Copying always starts at destination index 0; for example, mask 8 with start 3 and
        // source length 10 copies 7 elements, and mask 12 copies all 10.
        System.arraycopy(source, startIndex, destination, 0, ((mask & 8) != 0 ? source.length : endIndex) - startIndex);
    }

    public static void copyInts(int destinationOffset, int startIndex, int endIndex, int[] source, int[] destination) {
        // If endIndex is below startIndex the length is negative, and System.arraycopy rejects
        // that with IndexOutOfBoundsException.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyBytes(byte[] source, byte[] destination, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, 0, endIndex - startIndex);
    }
}
