/*
 * Clamps a long into an inclusive range, so 15 in [0, 10] gives 10; a range whose minimum exceeds
 * its maximum throws IllegalArgumentException.
 */
package unnamed;

public class RangeUtils extends DeviceUtils
{
	public static long coerceInLong(long value, long minimum, long maximum)
	{
		if (minimum > maximum)
		{
			final StringBuilder msg = new StringBuilder();
			
			msg.append("Cannot coerce value to an empty range: ");
			msg.append("maximum ");
			msg.append(maximum);
			msg.append(" is less than minimum ");
			msg.append(minimum);
			msg.append(".");
			
			throw new IllegalArgumentException(msg.toString());
		}
		
		if (value < minimum)
		{
			return minimum;
		}
		if (value > maximum)
		{
			return maximum;
		}
		
		return value;
	}
}
