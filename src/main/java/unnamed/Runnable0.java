/*
 * Callback with no arguments and no result, run only for its effects.
 */
package unnamed;

public interface Runnable0 {

    void run();

}
