/*
 * Immutable value that holds a resumed result together with an optional cancel handler, a
 * cancellation callback, an idempotent-resume token and a cancel cause. Equality and hashing cover
 * all five fields. The mask constructor and copy both pick fields by bit flags, but the meaning of
 * a set bit is reversed between them.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CompletedContinuation {
    public final Object result;
    public final AbstractNfcCondition cancelHandler;
    public final Transform<Throwable, UnitValue> onCancellation;
    public  final Object idempotentResume;
    public  final Throwable cancelCause;

    public CompletedContinuation(Object result, AbstractNfcCondition cancelHandler, Transform<? super Throwable, UnitValue> onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        // Unchecked cast that narrows the wildcard callback type to the stored field type.
        this.onCancellation = (Transform<Throwable, UnitValue>) onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Mask constructor: bit 2 nulls cancelHandler, bit 4 nulls onCancellation and bit 16 nulls
     * cancelCause, and idempotentResume is always null. For example, i = 6 drops both the handler
     * and the callback but keeps the cause.
     */
    public CompletedContinuation(Object result, AbstractNfcCondition cancelHandler, Transform onCancellation, CancellationException cancelCause, int i) {
        this(result, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : onCancellation, null, (i & 16) != 0 ? null : cancelCause);
    }

    /**
     * Here a set bit keeps the old value: bit 2 keeps the existing handler, otherwise the argument
     * replaces it, and bit 16 does the same for the cause. result, onCancellation and
     * idempotentResume are always carried over. For example, i = 16 gives the new handler and the
     * old cause.
     */
    public static CompletedContinuation copy(CompletedContinuation completedContinuation, AbstractNfcCondition abstractNfcCondition, CancellationException cancellationException, int i) {
        Object obj = completedContinuation.result;
        AbstractNfcCondition abstractNfcCondition2 = (i & 2) != 0 ? completedContinuation.cancelHandler : abstractNfcCondition;
        Transform<Throwable, UnitValue> function1 = completedContinuation.onCancellation;
        Object obj2 = completedContinuation.idempotentResume;
        Throwable th = (i & 16) != 0 ? completedContinuation.cancelCause : cancellationException;
        return new CompletedContinuation(obj, abstractNfcCondition2, function1, obj2, th);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) obj;
        // Field-by-field comparison through ObjectUtils.areEqual, so two distinct instances
        // holding equal fields are equal.
        if (!ObjectUtils.areEqual(result, completedContinuation.result) || !ObjectUtils.areEqual(cancelHandler, completedContinuation.cancelHandler) || !ObjectUtils.areEqual(onCancellation, completedContinuation.onCancellation) || !ObjectUtils.areEqual(idempotentResume, completedContinuation.idempotentResume) || !ObjectUtils.areEqual(cancelCause, completedContinuation.cancelCause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = result;
        // Standard 31-multiplier chain with null counted as 0, consistent with equals; an instance
        // with all fields null hashes to 0.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        AbstractNfcCondition abstractNfcCondition = cancelHandler;
        int hashCode2 = (hashCode + (abstractNfcCondition == null ? 0 : abstractNfcCondition.hashCode())) * 31;
        Transform<Throwable, UnitValue> function1 = onCancellation;
        int hashCode3 = (hashCode2 + (function1 == null ? 0 : function1.hashCode())) * 31;
        Object obj2 = idempotentResume;
        int hashCode4 = (hashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = cancelCause;
        return hashCode4 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + result + ", cancelHandler=" + cancelHandler + ", onCancellation=" + onCancellation + ", idempotentResume=" + idempotentResume + ", cancelCause=" + cancelCause + ')';
    }
}
