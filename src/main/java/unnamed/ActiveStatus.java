/*
 * Provides a shared singleton Removable whose text form is the word Active.
 */
package unnamed;

public final class ActiveStatus implements Removable {
    public static final ActiveStatus active = new ActiveStatus();

    @Override public String toString() {
        return "Active";
    }
}
