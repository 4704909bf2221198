package unnamed;

import androidx.collection.LongSparseArray;

/**
 * Index of the calendar ids found on the device, keyed by id.
 */
public final class CalendarIndex {
    public final LongSparseArray<Object> ids = new LongSparseArray<>();
}
