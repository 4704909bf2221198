package unnamed;

/**
 * A growable queue in a circular array. The array's length is a power of two, so indices wrap
 * with & (elements.length - 1); head is the first element's slot and tail the next free one,
 * which is always null, so an empty queue has head == tail.
 */
public final class RingBuffer<E> {
    public Object[] elements = new Object[16];
    public int head;
    public int tail;

    public void addLast(E element) {
        if (element == null) {
            throw new NullPointerException();
        }
        elements[tail] = element;
        tail = (tail + 1) & (elements.length - 1);
        if (tail == head) {
            // Full: the array doubles, with the elements from head on moved to its start.
            int length = elements.length;
            int fromHead = length - head;
            Object[] grown = new Object[length << 1];
            System.arraycopy(elements, head, grown, 0, fromHead);
            System.arraycopy(elements, 0, grown, fromHead, head);
            elements = grown;
            head = 0;
            tail = length;
        }
    }

    /**
     * Removes the element in slot index, closing the gap from the nearer end. Returns true when
     * the later elements moved back one slot (tail moved), false when the earlier ones moved
     * forward (head moved).
     */
    public boolean removeAt(int index) {
        int mask = elements.length - 1;
        if (((index - head) & mask) < ((tail - index) & mask)) {
            for (int i = index; i != head; i = (i - 1) & mask) {
                elements[i] = elements[(i - 1) & mask];
            }
            elements[head] = null;
            head = (head + 1) & mask;
            return false;
        }
        for (int i = index; ((i + 1) & mask) != tail; i = (i + 1) & mask) {
            elements[i] = elements[(i + 1) & mask];
        }
        tail = (tail - 1) & mask;
        elements[tail] = null;
        return true;
    }
}
