/*
 * Supplier returning Boolean true when the current ringer mode equals expectedValue, read anew on
 * each call.
 */
package unnamed;

public final class IntEqualsPredicate implements Supplier {
    public final int expectedValue;

    public IntEqualsPredicate(int expectedValue) {
        this.expectedValue = expectedValue;
    }

    @Override
    public final Object getValue() {
        return expectedValue == RingerModeAction.getCurrentRingerMode();
    }
}
