/*
 * Adds no members, so it behaves exactly like DefaultSettings as a distinct type.
 */
package unnamed;

public class DefaultSettings2 extends DefaultSettings {
}
