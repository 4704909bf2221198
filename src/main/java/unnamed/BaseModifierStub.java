/*
 * Abstract subclass of MultiProcessPreferencesProvider that adds no members of its own.
 */
package unnamed;

public abstract class BaseModifierStub extends MultiProcessPreferencesProvider {
}
