/*
 * Holds one lazily created shared instance with name, pattern, character and time fields; the
 * three time fields start at Integer.MIN_VALUE.
 */
package unnamed;

public final class LazySingleton {
    public static volatile LazySingleton instanceHolder;
    public long lastUpdated;
    public String longName, shortName, displayName, pattern;
    public char firstChar, secondChar, thirdChar, fourthChar, fifthChar, sixthChar, seventhChar;
    public int cachedHour = Integer.MIN_VALUE;
    public int cachedMinute = Integer.MIN_VALUE;
    public int cachedSecond = Integer.MIN_VALUE;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * check stops two threads from both creating an instance.
     */
    public static LazySingleton getInstance() {
        if (null == instanceHolder) {
            synchronized (LazySingleton.class) {
                if (null == instanceHolder) {
                    instanceHolder = new LazySingleton();
                }
            }
        }
        return instanceHolder;
    }
}
