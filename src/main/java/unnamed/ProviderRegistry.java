package unnamed;

import java.util.Collection;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class ProviderRegistry {
    public static final Collection<ExceptionHandler> providers;

    static {
        final var iterator = StringUtils.serviceIterator();
        final Sequence seq = SequencesKt.asSequence(iterator);
        // The sequence is built once at class load, and is wrapped only if it is not already
        // constrained to one pass.
        providers = (Collection) SequencesKt.toList(SequencesKt.constrainOnce(seq));
    }
}
