/*
 * Abstract base for one boolean test that subclasses supply through check.
 */
package unnamed;

public abstract class Checker {

    public abstract boolean check();

}
