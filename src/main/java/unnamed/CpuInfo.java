/*
 * Holds the number of processors the JVM reports, read once when the class loads.
 */
package unnamed;

public final class CpuInfo {
    public static final int coreCount = Runtime.getRuntime().availableProcessors();
}
