/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ArrayUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.util.Arrays;

public class ArrayUtil
{
	/**
	 * A sorted copy; the array given is not changed.
	 */
	public static int[] sortedArray(int[] array)
	{
		int[] copy = array.clone();
		Arrays.sort(copy);
		return copy;
	}

	public static int sumArray(int[] array)
	{
		int sum = 0;
		for (int value : array)
		{
			sum += value;
		}
		return sum;
	}

	public static long sumArray(long[] array)
	{
		long sum = 0;
		for (long value : array)
		{
			sum += value;
		}
		return sum;
	}
}
