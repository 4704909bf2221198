/*
 * Wraps the default thread factory so that every thread it creates is named with a fixed prefix
 * and a sequence number.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicInteger = this.threadCounter;
        Thread newThread = this.defaultFactory.newThread(runnable);
        // getAndIncrement keeps numbering atomic across concurrent callers, so the first thread
        // ends in 1 and the second in 2.
        newThread.setName("PlayBillingLibrary-" + atomicInteger.getAndIncrement());
        return newThread;
    }
}
