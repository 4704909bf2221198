/*
 * Iterates an arithmetic progression of ints from a start toward an inclusive end, moving by step.
 * The sign of step sets the direction. The end must be a value the sequence actually reaches,
 * because iteration stops only on exact equality with end.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends kotlin.collections.IntIterator {
    public final int end;
    public boolean hasRemaining;
    public int next;
    public final int step;

    /**
     * Empty when the start lies past the end in the step's direction. For example (5, 1, 1) yields
     * nothing, while (1, 7, 3) yields 1, 4, 7.
     */
    public IntProgressionIterator(int i, int i2, int i3) {
        boolean z;
        this.step = i3;
        this.end = i2;
        if (i3 > 0) {
            z = i > i2;
        } else {
            z = i < i2;
        }
        this.hasRemaining = !z;
        this.next = !z ? i : i2;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public final int nextInt() {
        int i = this.next;
        // Reaching end returns it once and clears hasRemaining. A further call throws
        // NoSuchElementException.
        if (i == this.end) {
            if (this.hasRemaining) {
                this.hasRemaining = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }
}
