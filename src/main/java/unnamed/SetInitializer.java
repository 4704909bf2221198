/*
 * Loading the class sets DEFAULT_VALUE to 0 and calls mutableScatterSetOf, discarding its result.
 */
package unnamed;

import androidx.collection.ScatterSetKt;

public final class SetInitializer
{
	public static final int DEFAULT_VALUE;
	
	static
	{
		DEFAULT_VALUE = 0;
		ScatterSetKt.mutableScatterSetOf();
	}
}
