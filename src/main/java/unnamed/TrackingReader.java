/*
 * Claims one replay position of a SharedFlowImpl and later turns it into the slots to resume.
 * isValid refuses while a position is held; otherwise it lowers the flow's minCollectorIndex to
 * replayIndex when needed and records replayIndex in pendingId. createShapes then clears the held
 * state and asks the flow for slots from that recorded index.
 */
package unnamed;

public final class TrackingReader extends ModifierSource<SharedFlowImpl<?>> {
    /**
     * -1 marks this reader as free; any value of 0 or more is a held replay index.
     */
    public long pendingId = -1L;
    public CancellableContinuation2 current;

    @Override
    public final Continuation2[] createShapes(ObjectPool pool) {
        final var flow = (SharedFlowImpl<?>) pool;
        final var id = pendingId;

        // 重置状态
        pendingId = -1L;
        current = null;

        return flow.findSlotsToResume(id);
    }

    @Override
    public final boolean isValid(ObjectPool pool) {
        final var flow = (SharedFlowImpl<?>) pool;

        // 已占用则拒绝
        if (pendingId >= 0) {
            return false;
        }

        final var index = flow.replayIndex;
        if (index < flow.minCollectorIndex) {
            // The smallest collector index is never allowed to stay above replayIndex.
            flow.minCollectorIndex = index;
        }

        // 记住索引
        pendingId = index;

        return true;
    }
}
