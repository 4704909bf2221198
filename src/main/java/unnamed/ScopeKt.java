/*
 * Helpers over scopes keyed on one context element, fmr.aud.欑: newScope adds hdf.髐() when the
 * context lacks that element and wraps the result in hrm; cancelScope calls ڪ(null) on the element
 * or throws IllegalStateException when it is absent; isScopeActive returns the element's 蘠()
 * result, or true when it is absent.
 */
package unnamed;

public final class ScopeKt {
    public static final hrm newScope(ixw coroutineContext) {
        if (coroutineContext.get(fmr.aud.欑) == null) {
            coroutineContext = coroutineContext.plus(hdf.髐());
        }
        return new hrm(coroutineContext);
    }

    public static void cancelScope(hou scope) {
        fmr job = scope.鷈().get(fmr.aud.欑);
        if (job != null) {
            job.ڪ(null);
            return;
        }
        throw new IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString());
    }

    public static final boolean isScopeActive(hou scope) {
        fmr job = scope.鷈().get(fmr.aud.欑);
        if (job != null) {
            return job.蘠();
        }
        return true;
    }
}
