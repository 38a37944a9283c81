/*
 * Measures wall-clock time from start to stop, or up to the present while still running, and
 * reports it in milliseconds through a shared message printer. A watch is started once, may be
 * stopped, and must be reset before it can be started again; the static factory creates and starts
 * one in a single call.
 */
package filetool.util.mytimer;

import arcommon.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Stopur.
 */
public class StopWatch {

	private Date startTime;

	private Date endTime;

	public static StopWatch startNewStopWatch() {
		return startNewStopWatch(null);
	}

	public static StopWatch startNewStopWatch(String message) {
		if (message != null) {
			Util.printMessageWithSourceLine(message);
		}
		StopWatch sw = new StopWatch();
		sw.start();
		return sw;
	}

	private static int dateToSeconds(Date date) {

		String[] ids = TimeZone.getAvailableIDs(-60 * 60 * 1000 * 8);
		SimpleTimeZone pdt = new SimpleTimeZone(-60 * 60 * 1000 * 8, ids[0]);

		Calendar dateCal = new GregorianCalendar(pdt);
		dateCal.setTime(date);

		// Gives milliseconds since midnight in a fixed UTC-8 offset zone; for example,
		// 01:02:03.004 gives ((1*60+2)*60+3)*1000+4 = 3723004.
		int d = ((dateCal.get(Calendar.HOUR_OF_DAY) * 60 + dateCal.get(Calendar.MINUTE))
				* 60 + dateCal.get(Calendar.SECOND))
				* 1000 + dateCal.get(Calendar.MILLISECOND);

		return d;
	}

	public void start() {
		if (startTime != null) {
			throw new RuntimeException("Stop watch is not reset");
		}
		startTime = new Date();
	}

	public void reset() {
		startTime = null;
		endTime = null;
	}

	public void stop() {
		if (startTime == null) {
			throw new RuntimeException("Stop watch was started");
		}
		endTime = new Date();
	}

	public int timeDiffInMilliseconds() {
		if (startTime == null) {
			throw new RuntimeException("Stop watch was started");
		}
		if (endTime == null) {
			// An unstopped watch measures to now, so repeated calls keep growing; the long
			// difference is narrowed to int, which holds about 24.8 days.
			return (int) (new Date().getTime() - startTime.getTime());
		} else {
			return (int) (endTime.getTime() - startTime.getTime());
		}
	}

	public void printTime() {
		printTime("");
	}

	public void printTime(String message) {
		Util.printMessageWithSourceLine(message + timeDiffInMilliseconds()
				+ "msec");
	}

}
