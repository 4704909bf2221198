/*
 * Provides one shared, eagerly created INSTANCE of this dor subclass and adds nothing else.
 */
package unnamed;

public final class ContextHelper extends dor {
    public static final ContextHelper INSTANCE = new ContextHelper();
}
