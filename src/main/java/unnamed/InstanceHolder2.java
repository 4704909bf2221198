/*
 * Holds one mutable static reference to an InstanceHolder2, null until assigned.
 */
package unnamed;

public final class InstanceHolder2 {
	public static InstanceHolder2 instance;
}
