/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyTimer, written from this project's callers; only the members they call. */
package arcommon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * One shared timer. It ticks every 100 ms; a listener added with addActionListener(n, l) is called
 * every n ticks (10 = once a second). Listeners run one after another on the timer's own daemon
 * thread, not on the Swing event thread, so they must hand Swing work to invokeLater. A listener
 * may remove itself (or others) while it runs. An exception from a listener is reported and the
 * timer goes on.
 */
public class MyTimer extends MyThread
{
	private static final long TICK_MILLIS = 100;

	private static final Object LOCK = new Object();

	private static final ArrayList<Entry> entries = new ArrayList<Entry>();

	private static MyTimer defaultTimer;

	/**
	 * Set by blockUntilStoppedWithTimeoutStatic: adding listeners then starts no new timer thread.
	 */
	private static boolean stopped;

	private static final class Entry
	{
		private final ActionListener actionListener;
		private final int ticks;
		private int count;

		private Entry(ActionListener actionListener, int ticks)
		{
			this.actionListener = actionListener;
			this.ticks = Math.max(1, ticks);
		}
	}

	private MyTimer()
	{
		super("MyTimer", true);
	}

	public static void addActionListener(int ticks, ActionListener actionListener)
	{
		if (actionListener == null)
		{
			return;
		}
		synchronized (LOCK)
		{
			entries.add(new Entry(actionListener, ticks));
			if (!stopped && (defaultTimer == null || !defaultTimer.isAlive()))
			{
				startNewTimer();
			}
		}
	}

	/**
	 * Removes one registration of the listener.
	 */
	public static void removeActionListener(ActionListener actionListener)
	{
		synchronized (LOCK)
		{
			for (int i = 0; i < entries.size(); i++)
			{
				if (entries.get(i).actionListener == actionListener)
				{
					entries.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Replaces the timer thread by a new one (e.g. when a listener hangs the old one); the
	 * registered listeners move to the new thread.
	 */
	public static void newDefaultTimer()
	{
		synchronized (LOCK)
		{
			if (defaultTimer != null)
			{
				defaultTimer.requestToStop();
			}
			stopped = false;
			startNewTimer();
		}
	}

	/**
	 * Stops the timer thread and waits (with a timeout) until it has ended.
	 */
	public static void blockUntilStoppedWithTimeoutStatic()
	{
		MyTimer timer;
		synchronized (LOCK)
		{
			stopped = true;
			timer = defaultTimer;
		}
		if (timer != null)
		{
			timer.blockUntilStoppedWithTimeout();
		}
	}

	public static boolean isActionsListenersEmptyStatic()
	{
		synchronized (LOCK)
		{
			return entries.isEmpty();
		}
	}

	public static void printActionListener()
	{
		for (Entry entry : copyOfEntries())
		{
			System.out.println("    " + entry.ticks + ": " + entry.actionListener);
		}
	}

	private static void startNewTimer()
	{
		defaultTimer = new MyTimer();
		defaultTimer.start();
	}

	private static ArrayList<Entry> copyOfEntries()
	{
		synchronized (LOCK)
		{
			return new ArrayList<Entry>(entries);
		}
	}

	@Override
	protected void doLoop()
	{
		try
		{
			Thread.sleep(TICK_MILLIS);
		}
		catch (InterruptedException e)
		{
			return;
		}
		for (Entry entry : copyOfEntries())
		{
			if (isRequestedToStop())
			{
				return;
			}
			boolean due;
			synchronized (LOCK)
			{
				// Skipped when it was removed meanwhile (e.g. by a listener called before it).
				if (!entries.contains(entry))
				{
					continue;
				}
				due = ++entry.count >= entry.ticks;
				if (due)
				{
					entry.count = 0;
				}
			}
			if (due)
			{
				fire(entry.actionListener);
			}
		}
	}

	private void fire(ActionListener actionListener)
	{
		try
		{
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MyTimer"));
		}
		catch (Throwable t)
		{
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			if (handler != null)
			{
				handler.uncaughtException(this, t);
			}
			else
			{
				t.printStackTrace();
			}
		}
	}
}
