/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of DateUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
	public static final long DAY_IN_MILLISECONDS = 24L * 60 * 60 * 1000;

	private static final long HOUR_IN_MILLISECONDS = 60L * 60 * 1000;
	private static final long MINUTE_IN_MILLISECONDS = 60L * 1000;

	/**
	 * Names the interval (in milliseconds) the date lies in, in local time. With roundDown the
	 * date is moved back to the start of its interval, e.g. 13:22:10 with 900000 ms (15 min)
	 * gives "2024-05-01 13:15". The text shows as much as the interval needs: "yyyy-MM-dd" for
	 * whole days, "yyyy-MM-dd HH" for whole hours, "yyyy-MM-dd HH:mm" for whole minutes, else
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String dateIntervalToDateString(Date date, boolean roundDown, long interval)
	{
		long time = date.getTime();
		if (roundDown && interval > 0)
		{
			TimeZone timeZone = TimeZone.getDefault();
			long local = time + timeZone.getOffset(time);
			long localStart = local - Math.floorMod(local, interval);
			time = localStart - timeZone.getOffset(localStart);
			// Near a daylight saving change the offset can differ between the two instants
			if (time > date.getTime())
			{
				time = localStart - timeZone.getOffset(time);
			}
		}
		String format;
		if (interval > 0 && interval % DAY_IN_MILLISECONDS == 0)
		{
			format = "yyyy-MM-dd";
		}
		else if (interval > 0 && interval % HOUR_IN_MILLISECONDS == 0)
		{
			format = "yyyy-MM-dd HH";
		}
		else if (interval > 0 && interval % MINUTE_IN_MILLISECONDS == 0)
		{
			format = "yyyy-MM-dd HH:mm";
		}
		else
		{
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" in local time.
	 */
	public static String dateToDateAndTimeString(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * A duration as "m:ss", "h:mm:ss" or "d days h:mm:ss"; with showMilliseconds the
	 * milliseconds follow as ".mmm", e.g. 100 gives "0:00.100" and 3723000 gives "1:02:03.000".
	 */
	public static String millisecondsDiffToString(long milliseconds, boolean showMilliseconds)
	{
		StringBuilder sb = new StringBuilder();
		if (milliseconds < 0)
		{
			sb.append('-');
			milliseconds = -milliseconds;
		}
		long days = milliseconds / DAY_IN_MILLISECONDS;
		long hours = (milliseconds / HOUR_IN_MILLISECONDS) % 24;
		long minutes = (milliseconds / MINUTE_IN_MILLISECONDS) % 60;
		long seconds = (milliseconds / 1000) % 60;
		long millis = milliseconds % 1000;
		if (days > 0)
		{
			sb.append(days).append(days == 1 ? " day " : " days ");
		}
		if (days > 0 || hours > 0)
		{
			sb.append(hours).append(':');
			sb.append(StringUtil.longToStringWithFixLengthWith0(minutes, 2));
		}
		else
		{
			sb.append(minutes);
		}
		sb.append(':').append(StringUtil.longToStringWithFixLengthWith0(seconds, 2));
		if (showMilliseconds)
		{
			sb.append('.').append(StringUtil.longToStringWithFixLengthWith0(millis, 3));
		}
		return sb.toString();
	}

	/**
	 * As millisecondsDiffToString for a number of seconds.
	 */
	public static String secondsDiffToString(int seconds, boolean showMilliseconds)
	{
		return millisecondsDiffToString(seconds * 1000L, showMilliseconds);
	}
}
