/*
 * Mutable holder whose only state is a public Profile2 field.
 */
package unnamed;

public final class DataHolder {
    public Profile2 value;
}
