/*
 * Static helpers used by other classes here. Two of them read and write ring-buffer slots by
 * masking the index. waitUntil blocks the caller by polling until a condition holds, which the
 * Bluetooth actions use to wait for coroutine callbacks. Others cache a supplier lazily, turn a
 * wrapped throwable into a Kotlin failure result, and decide whether a Flow needs buffering. As a
 * ValueGetter instance, it reads a float from JSON and scales it.
 */
package unnamed;

import android.os.SystemClock;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import com.airbnb.lottie.parser.moshi.JsonReader;

public class ChannelHelper implements ValueGetter {

    public static boolean enabled;
    public final static ChannelHelper instance = new ChannelHelper();
    public final static ClosedMarker noValue = new ClosedMarker(6, "NO_VALUE");

    /**
     * The index is masked with length - 1, so the array length must be a power of two to wrap like
     * a modulo; with length 8, index 10 maps to slot 2.
     */
    public final static Object getElement(Object[] array, long index) {
        return array[(int) index & array.length - 1];
    }

    public final static void setElement(Object[] array, long index, Object value) {
        array[(int) index & array.length - 1] = value;
    }

    /**
     * Polls the condition until it holds or the timeout elapses; a negative timeout waits forever.
     */
    public static void waitUntil(long checkIntervalMillis, long timeoutMillis, Supplier onTimeout, Supplier condition, int mask) {
        // Mask bit 1 replaces the given interval with 100 ms. Callers pass 0 with mask 1, so they
        // poll every 100 ms.
        if ((mask & 1) != 0) {
            checkIntervalMillis = 100;
        }

        // Mask bit 4 replaces the caller's timeout action with DefaultValueHolder.INSTANCE.
        if ((mask & 4) != 0) {
            onTimeout = (Supplier) DefaultValueHolder.INSTANCE;
        }

        if (!(Boolean) condition.getValue()) {
            final long start = SystemClock.elapsedRealtime();
            long sleepMillis = checkIntervalMillis;
            long timeOutAt = timeoutMillis < 0 ? Long.MAX_VALUE : timeoutMillis + start;

            while (true) {
                if (!(Boolean) condition.getValue()) {
                    try {
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // Time is checked only after a sleep, so the wait can run past the limit by up
                    // to one interval; a 3000 ms timeout at 100 ms polling ends between about 3000
                    // and 3100 ms. An interrupt breaks out of the loop without running onTimeout.
                    if (timeoutMillis >= 0 && SystemClock.elapsedRealtime() >= timeOutAt) {
                        onTimeout.getValue();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    public static ValueProvider async(Supplier block) {
        // The block runs on the first getValue of the returned provider, and later calls return
        // the cached result.
        kotlin.Lazy holder = kotlin.LazyKt.lazy(block::getValue);
        return holder::getValue;
    }

    public static final Object toFailure(Object value) {
        // A HandledThrowable is turned into a Kotlin failure holding its cause. Any other value is
        // returned unchanged.
        if (value instanceof HandledThrowable) {
            Throwable cause = ((HandledThrowable) value).cause;
            value = kotlin.ResultKt.createFailure(cause);
        }

        return value;
    }

    public static final Flow selectBuffer(ValueHolder2 source, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        Flow flow;
        // Capacity 0 or -3 with SUSPEND returns the source unchanged and does not apply the
        // context. Any other mix is buffered, then moved to that context with flowOn.
        if (capacity != 0 && capacity != -3 || onBufferOverflow != BufferOverflow.SUSPEND) {
            flow = FlowKt.flowOn(FlowKt.buffer((Flow) source, capacity, onBufferOverflow), context);
        } else {
            flow = (Flow) source;
        }

        return flow;
    }

    @Override
    public Object getValue(JsonReader reader, float context) throws java.io.IOException {
        // The float parameter is used as a scale factor; a read of 2.5 with 2.0 returns 5.0.
        float x = JsonPointParser.readFloat(reader);
        return x * context;
    }
}
