/*
 * Presents a stored two-argument block as an ElementSource. Each iterator() call hands that block
 * to QueuedDelayResume.iterator.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function2;

public final class SuspendIterable implements ElementSource<Object> {
    public final Function2 block;

    public SuspendIterable(Function2 block) {
        this.block = block;
    }

    @Override
    public final Iterator<Object> iterator() {
        return QueuedDelayResume.iterator(this.block);
    }
}
