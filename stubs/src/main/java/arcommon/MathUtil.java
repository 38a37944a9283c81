/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MathUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.util.concurrent.ThreadLocalRandom;

public class MathUtil
{
	/**
	 * The whole part of log2, e.g. 1000 gives 9; 0 and negative values give 0.
	 */
	public static int log2(int value)
	{
		if (value <= 0)
		{
			return 0;
		}
		return 31 - Integer.numberOfLeadingZeros(value);
	}

	/**
	 * A random number from 0 up to, not including, max (0 when max is 0 or less).
	 */
	public static int randomNumber(int max)
	{
		if (max <= 0)
		{
			return 0;
		}
		return ThreadLocalRandom.current().nextInt(max);
	}
}
