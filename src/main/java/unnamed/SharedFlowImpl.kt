package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.disposeOnCancellation
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Positions are absolute Long indices from getHead(): first bufferSize values, then queueSize
 * EmitWaiters of suspended emitters; NO_VALUE marks a cancelled waiter's place.
 */
@OptIn(InternalCoroutinesApi::class)
internal open class SharedFlowImpl<T>(
    val replay: Int,
    val extraBufferCapacity: Int,
    val onBufferOverflow: BufferOverflow
) :
    AbstractSharedFlow<SharedFlowSlot>(), MutableSharedFlow<T>, Flow<T>, FusibleFlow<T> {

    class EmitWaiter(
        @JvmField val flow: SharedFlowImpl<*>,
        @JvmField val index: Long,
        @JvmField val value: Any?,
        @JvmField val continuation: Continuation<Unit>
    ) : DisposableHandle {
        /**
         * Runs on cancellation of a suspended emit. The place is marked NO_VALUE, not removed, so
         * later waiters keep their indices.
         */
        override fun dispose() {
            synchronized(flow) {
                // Below the head the waiter was already consumed; if its place holds something
                // else, its value was moved into the buffer and it was resumed.
                if (index < flow.getHead()) return
                val buffer = flow.buffer!!
                if (buffer.getBufferAt(index) !== this) return
                buffer.setBufferAt(index, NO_VALUE)
                flow.cleanupBufferTail()
            }
        }
    }

    var replayIndex = 0L

    var minCollectorIndex = 0L

    var bufferSize = 0

    var queueSize = 0

    var buffer: Array<Any?>? = null

    /**
     * Values are kept from whichever is older: the replay start or the slowest collector.
     */
    fun getHead(): Long = minOf(minCollectorIndex, replayIndex)

    fun enqueueLast(value: Any?) {
        val size = bufferSize + queueSize
        var curBuffer = buffer
        if (curBuffer == null) {
            // Capacity starts at 2 and only doubles.
            curBuffer = resizeBuffer(0, 2, null)
        } else if (size >= curBuffer.size) {
            curBuffer = resizeBuffer(size, curBuffer.size * 2, curBuffer)
        }
        curBuffer.setBufferAt(getHead() + size, value)
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<T> =
        fuseSharedFlow(context, capacity, onBufferOverflow)

    /**
     * Returns false only when collectors exist, the buffer is full and the policy is SUSPEND.
     */
    override fun tryEmit(value: T): Boolean {
        var resumes: Array<Continuation<Unit>?> = EMPTY_RESUMES
        val emitted = synchronized(this) {
            if (tryEmitLocked(value)) {
                resumes = takeCollectorsToResume(resumes)
                true
            } else {
                false
            }
        }
        // resume outside of lock
        for (r in resumes) r?.resume(Unit)
        return emitted
    }

    /**
     * oldIndex is the slot's index before it advanced; only the slowest collector moving can free
     * space, so anything else returns early.
     */
    fun findSlotsToResume(oldIndex: Long): Array<Continuation<Unit>?> {
        var resumes: Array<Continuation<Unit>?> = EMPTY_RESUMES
        if (oldIndex > minCollectorIndex) return resumes
        val head = getHead()
        var minObservedIndex = head + bufferSize
        // With no extra buffer the first queued waiter counts as observable, so a collector at
        // that index does not hold the head back.
        if (extraBufferCapacity == 0 && queueSize > 0) minObservedIndex++
        if (nCollectors != 0) {
            slots?.forEach { slot ->
                if (slot != null) {
                    val index = slot.index
                    if (index >= 0L && index < minObservedIndex) minObservedIndex = index
                }
            }
        }
        if (minObservedIndex <= minCollectorIndex) return resumes // no collector has moved on
        var newBufferEndIndex = getHead() + bufferSize
        // Free space is extraBufferCapacity minus values the slowest collector has yet to read:
        // capacity 4, buffer end 10, slowest at 8 lets 4 - 2 = 2 waiters in.
        val maxResumeCount = if (nCollectors > 0) {
            minOf(queueSize, extraBufferCapacity - (newBufferEndIndex - minObservedIndex).toInt())
        } else {
            queueSize
        }
        val queueEndIndex = queueSize + newBufferEndIndex
        if (maxResumeCount > 0) {
            // move waiting emitters' values into the freed buffer space
            resumes = arrayOfNulls(maxResumeCount)
            val curBuffer = buffer!!
            var enqueueIndex = newBufferEndIndex
            var resumeCount = 0
            var index = newBufferEndIndex
            while (index < queueEndIndex) {
                val emitter = curBuffer.getBufferAt(index)
                if (emitter !== NO_VALUE) {
                    emitter as EmitWaiter
                    resumes[resumeCount++] = emitter.continuation
                    curBuffer.setBufferAt(index, NO_VALUE)
                    curBuffer.setBufferAt(enqueueIndex, emitter.value)
                    enqueueIndex++
                    if (resumeCount >= maxResumeCount) break
                }
                index++
            }
            newBufferEndIndex = enqueueIndex
        }
        val newBufferSize = (newBufferEndIndex - head).toInt()
        val newMinCollectorIndex = if (nCollectors == 0) newBufferEndIndex else minObservedIndex
        var newReplayIndex = maxOf(replayIndex, newBufferEndIndex - minOf(replay, newBufferSize))

        // Replay must not start on a cancelled waiter's place, so that place is skipped.
        if (extraBufferCapacity == 0 && newReplayIndex < queueEndIndex &&
            buffer!!.getBufferAt(newReplayIndex) == NO_VALUE) {
            newBufferEndIndex++
            newReplayIndex++
        }

        updateBufferState(newReplayIndex, newMinCollectorIndex, newBufferEndIndex, queueEndIndex)
        cleanupBufferTail()

        return if (resumes.isNotEmpty()) takeCollectorsToResume(resumes) else resumes
    }

    /**
     * The array only grows, doubling with a minimum of 2; unused entries stay null, so callers
     * resume with ?.
     */
    fun takeCollectorsToResume(resumes: Array<Continuation<Unit>?>): Array<Continuation<Unit>?> {
        var result = resumes
        var len = resumes.size
        if (nCollectors != 0) {
            slots?.forEach { slot ->
                if (slot != null) {
                    val cont = slot.cont
                    // a waiting collector can go on once a value is available for it
                    if (cont != null && getCollectorIndex(slot) >= 0L) {
                        // A continuation is taken once: clearing slot.cont stops a second resume.
                        if (len >= result.size) result = result.copyOf(maxOf(2, result.size * 2))
                        result[len] = cont
                        slot.cont = null
                        len++
                    }
                }
            }
        }
        return result
    }

    fun updateBufferState(newReplayIndex: Long, newMinCollectorIndex: Long, newBufferEndIndex: Long, newQueueEndIndex: Long) {
        val newHead = minOf(newMinCollectorIndex, newReplayIndex)
        // Places below the new head are nulled so dropped values are not kept alive.
        for (index in getHead() until newHead) buffer!!.setBufferAt(index, null)
        replayIndex = newReplayIndex
        minCollectorIndex = newMinCollectorIndex
        bufferSize = (newBufferEndIndex - newHead).toInt()
        queueSize = (newQueueEndIndex - newBufferEndIndex).toInt()
    }

    fun resizeBuffer(curSize: Int, newSize: Int, oldBuffer: Array<Any?>?): Array<Any?> {
        // Doubling past Int.MAX_VALUE goes negative and is caught here.
        if (newSize <= 0) error("Buffer size overflow")
        val newBuffer = arrayOfNulls<Any>(newSize)
        // Set before copying; getHead() does not depend on buffer, so old values land at the same
        // absolute indices.
        buffer = newBuffer
        if (oldBuffer == null) return newBuffer
        val head = getHead()
        for (i in 0 until curSize) {
            val j = i + head
            newBuffer.setBufferAt(j, oldBuffer.getBufferAt(j))
        }
        return newBuffer
    }

    override suspend fun emit(value: T) {
        if (tryEmit(value)) return // fast-path
        emitSuspend(value)
    }

    private suspend fun emitSuspend(value: T) = suspendCancellableCoroutine<Unit> { cont ->
        var resumes: Array<Continuation<Unit>?> = EMPTY_RESUMES
        var emitWaiter: EmitWaiter? = null
        synchronized(this) {
            // Retried under the lock, since collectors may have freed space after the unlocked
            // fast path failed.
            if (tryEmitLocked(value)) {
                cont.resume(Unit)
                resumes = takeCollectorsToResume(resumes)
            } else {
                // The waiter's place is fixed at the queue end; dispose and findSlotsToResume find
                // it by this index.
                val newIndex = getHead() + bufferSize + queueSize
                emitWaiter = EmitWaiter(this, newIndex, value, cont).also {
                    enqueueLast(it)
                    queueSize++
                    // without a buffer a waiting collector can take the value directly
                    if (extraBufferCapacity == 0) resumes = takeCollectorsToResume(resumes)
                }
            }
        }
        // outside of the lock: register dispose on cancellation
        emitWaiter?.let { cont.disposeOnCancellation(it) }
        // outside of the lock: resume slots if needed
        for (res in resumes) res?.resume(Unit)
    }

    fun tryEmitLocked(value: T): Boolean {
        // without collectors only the replay cache is kept
        if (nCollectors == 0) {
            // With replay 0 the value is dropped, yet emit still succeeds.
            if (replay != 0) {
                enqueueLast(value)
                if (++bufferSize > replay) {
                    removeFirst()
                }
                // Puts minCollectorIndex at the buffer end, so the head follows replayIndex.
                minCollectorIndex = getHead() + bufferSize
            }
            return true
        }
        // Full means extraBufferCapacity values are buffered and the slowest collector is not past
        // the replay start.
        if (bufferSize >= extraBufferCapacity && minCollectorIndex <= replayIndex) { // buffer is full?
            when (onBufferOverflow) {
                BufferOverflow.SUSPEND -> return false // will suspend
                BufferOverflow.DROP_LATEST -> return true // just drop incoming
                BufferOverflow.DROP_OLDEST -> {} // force enqueue & drop oldest instead (logic below)
            }
        }
        enqueueLast(value)
        if (++bufferSize > extraBufferCapacity) {
            removeFirst()
        }
        // Counts the values from replayIndex to the buffer end; one too many moves replayIndex up
        // by one.
        val replaySize = (getHead() + bufferSize - replayIndex).toInt()
        if (replaySize > replay) { // the oldest value leaves the replay cache
            updateBufferState(replayIndex + 1, minCollectorIndex, getHead() + bufferSize, getHead() + bufferSize + queueSize)
        }
        return true
    }

    fun removeFirst() {
        buffer!!.setBufferAt(getHead(), null)
        bufferSize--
        val newHead = getHead() + 1
        if (replayIndex < newHead) replayIndex = newHead
        if (minCollectorIndex < newHead) {
            // collectors behind the new head skip the dropped value
            if (nCollectors != 0) {
                slots?.forEach { slot ->
                    if (slot != null) {
                        val index = slot.index
                        // A collector pointing at a dropped value skips to the new head.
                        if (index >= 0L && index < newHead) slot.index = newHead
                    }
                }
            }
            minCollectorIndex = newHead
        }
    }

    fun cleanupBufferTail() {
        if (extraBufferCapacity == 0 && queueSize <= 1) return
        val curBuffer = buffer
        // drop cancelled emitters from the end of the queue
        while (queueSize > 0 && curBuffer!!.getBufferAt(getHead() + (bufferSize + queueSize) - 1) === NO_VALUE) {
            queueSize--
            curBuffer.setBufferAt(getHead() + (bufferSize + queueSize), null)
        }
    }

    /**
     * Returns NO_VALUE when nothing is ready; the slot's index is left unchanged then.
     */
    fun tryTakeValue(slot: SharedFlowSlot): Any? {
        var resumes: Array<Continuation<Unit>?> = EMPTY_RESUMES
        val result = synchronized(this) {
            val index = getCollectorIndex(slot)
            if (index < 0L) {
                NO_VALUE
            } else {
                val oldIndex = slot.index
                val item = buffer!!.getBufferAt(index)
                // With no extra buffer a collector may read straight from a queued waiter.
                val newValue = if (item is EmitWaiter) item.value else item
                slot.index = index + 1
                resumes = findSlotsToResume(oldIndex)
                newValue
            }
        }
        // resume outside of lock
        for (cont in resumes) cont?.resume(Unit)
        return result
    }

    // index of the next value for the slot, or -1 when there is none yet
    fun getCollectorIndex(slot: SharedFlowSlot): Long {
        val index = slot.index
        if (index < getHead() + bufferSize) return index
        if (extraBufferCapacity > 0) return -1L
        // With no extra buffer the collector at the head may take the first queued waiter's value.
        if (index > getHead()) return -1L
        if (queueSize == 0) return -1L
        return index
    }

    suspend fun awaitValue(slot: SharedFlowSlot): Unit = suspendCancellableCoroutine { cont ->
        synchronized(this) {
            // Checked under the lock so an emit after tryTakeValue is not missed; emitters clear
            // slot.cont when they resume it.
            if (getCollectorIndex(slot) < 0L) {
                slot.cont = cont
            } else {
                cont.resume(Unit)
            }
        }
    }

    override fun createSlot() = SharedFlowSlot()

    override fun createSlotArray(): Array<SharedFlowSlot?> = arrayOfNulls(2)

    override fun resetReplayCache() {
        synchronized(this) {
            // Only replayIndex moves to the buffer end; values the collectors still need stay.
            updateBufferState(getHead() + bufferSize, minCollectorIndex, getHead() + bufferSize, getHead() + bufferSize + queueSize)
        }
    }

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        val slot = allocateSlot()
        try {
            // Called after the slot is allocated, so values emitted inside onSubscription are
            // received.
            if (collector is SubscribedFlowCollector) collector.onSubscription()
            val job = currentCoroutineContext()[Job]
            while (true) {
                val newValue = tryTakeValue(slot) // attempt no-suspend fast path first
                if (newValue === NO_VALUE) {
                    awaitValue(slot)
                    continue
                }
                // The fast path does not suspend, so cancellation is checked before each value.
                job?.ensureActive()
                collector.emit(newValue as T)
            }
        } finally {
            // Freeing the slot lets the slowest-collector index move past it.
            freeSlot(slot)
        }
    }
}
