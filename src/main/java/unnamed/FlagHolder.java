/*
 * Holds one private boolean, override, which starts as false.
 */
package unnamed;

public class FlagHolder {
    private boolean override;
}
