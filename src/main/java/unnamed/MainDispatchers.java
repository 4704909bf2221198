/*
 * Static initialization loads every MainDispatcherFactory service, picks the one with the highest
 * load priority, and creates the dispatcher, passing it the full factory list. If creation throws,
 * the factory's error hint runs and an IllegalStateException wraps the cause; if no factory is
 * found, an IllegalStateException is thrown too. Either way class initialization fails, so
 * mainDispatcher is non-null whenever the class is usable.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class MainDispatchers {

    public static final MainDispatcherBase mainDispatcher;

    static {
        int coreCount = CpuInfo.coreCount;
        MainDispatcherBase dispatcher = null;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        Iterator serviceIterator = StringUtils.loadServices();
        Sequence sequence = new IteratorSequence(serviceIterator);
        List factories = SequencesKt.toList(!(sequence instanceof OnceSequence) ? new OnceSequence<>(sequence) : sequence);
        // Pick the factory with the highest load priority
        Iterator factoryIterator = ((Iterable) factories).iterator();
        Object best;
        if (!factoryIterator.hasNext()) {
            best = null;
        } else {
            best = factoryIterator.next();
            if (factoryIterator.hasNext()) {
                int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    Object candidate = factoryIterator.next();
                    int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
                    // Strict comparison keeps the earlier factory on ties: priorities 0, 100, 100
                    // select the second factory.
                    if (bestPriority < priority) {
                        best = candidate;
                        bestPriority = priority;
                    }
                } while (factoryIterator.hasNext());
            }
        }
        MainDispatcherFactory factory = (MainDispatcherFactory) best;
        if (factory != null) {
            try {
                dispatcher = factory.createDispatcher(factories);
            } catch (Throwable th) {
                // The hint runs before the exception is thrown, so it still applies when creation
                // fails.
                factory.hintOnError();
                throw new IllegalStateException("Failed to create the Main dispatcher", th);
            }
        }
        if (dispatcher == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}
