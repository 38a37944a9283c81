/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ProgressThreadData, written from this project's callers; only the members they call. */
package arcommon.progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Progress of one thread: a stack of ProgressStates (made and disposed by the code running on the
 * thread), the listeners told about every change, and one free data object. The data of a thread
 * is made on first use (getProgressThreadData / getCurrentProgressThreadData) and looked up by the
 * thread, so another thread (e.g. a progress window) can read it.
 * <p>
 * Listeners are called on the thread that changed the progress; exceptions they throw are not
 * caught, so a listener can unwind the running work.
 */
public class ProgressThreadData
{
	/**
	 * Timer ticks (MyTimer, 100 ms each) between refreshes of progress displays: once a second.
	 */
	public static int updateInterval = 10;

	private static final Map<Thread, ProgressThreadData> progressThreadDatas = new HashMap<Thread, ProgressThreadData>();

	private final Thread thread;

	private final ArrayList<ProgressState> progressStates = new ArrayList<ProgressState>();

	private final ArrayList<ProgressActionListener> progressActionListeners = new ArrayList<ProgressActionListener>();

	private volatile Object data;

	private ProgressThreadData(Thread thread)
	{
		this.thread = thread;
	}

	/**
	 * The data of the given thread, made when it has none yet.
	 */
	public static ProgressThreadData getProgressThreadData(Thread thread)
	{
		synchronized (progressThreadDatas)
		{
			ProgressThreadData progressThreadData = progressThreadDatas.get(thread);
			if (progressThreadData == null)
			{
				removeEnded();
				progressThreadData = new ProgressThreadData(thread);
				progressThreadDatas.put(thread, progressThreadData);
			}
			return progressThreadData;
		}
	}

	public static ProgressThreadData getCurrentProgressThreadData()
	{
		return getProgressThreadData(Thread.currentThread());
	}

	public static void addProgressActionListenerForCurrentThread(ProgressActionListener progressActionListener)
	{
		getCurrentProgressThreadData().addProgressActionListener(progressActionListener);
	}

	/**
	 * Pushes a new progress level on the current thread's stack.
	 */
	public static ProgressState createProgressState()
	{
		ProgressThreadData progressThreadData = getCurrentProgressThreadData();
		ProgressState progressState = new ProgressState(progressThreadData);
		synchronized (progressThreadData.progressStates)
		{
			progressThreadData.progressStates.add(progressState);
		}
		progressThreadData.fireProgressActionListener();
		return progressState;
	}

	/**
	 * Removes the level from its thread's stack; null is ignored.
	 */
	public static void disposeProgressState(ProgressState progressState)
	{
		if (progressState == null)
		{
			return;
		}
		ProgressThreadData progressThreadData = progressState.getOwner();
		boolean removed;
		synchronized (progressThreadData.progressStates)
		{
			removed = progressThreadData.progressStates.remove(progressState);
		}
		if (removed)
		{
			progressThreadData.fireProgressActionListener();
		}
	}

	/**
	 * Empties the current thread's stack (after work was abandoned half way).
	 */
	public static void removeAllProgressStates()
	{
		ProgressThreadData progressThreadData = getCurrentProgressThreadData();
		synchronized (progressThreadData.progressStates)
		{
			progressThreadData.progressStates.clear();
		}
	}

	/**
	 * Forgets the progress data of every thread (at shutdown).
	 */
	public static void dispose()
	{
		synchronized (progressThreadDatas)
		{
			progressThreadDatas.clear();
		}
	}

	public void addProgressActionListener(ProgressActionListener progressActionListener)
	{
		synchronized (progressActionListeners)
		{
			progressActionListeners.add(progressActionListener);
		}
	}

	/**
	 * Calls every listener with this data, on the calling thread.
	 */
	public void fireProgressActionListener()
	{
		ArrayList<ProgressActionListener> copy;
		synchronized (progressActionListeners)
		{
			if (progressActionListeners.isEmpty())
			{
				return;
			}
			copy = new ArrayList<ProgressActionListener>(progressActionListeners);
		}
		ProgressAction progressAction = new ProgressAction(this);
		for (ProgressActionListener progressActionListener : copy)
		{
			progressActionListener.progressChanged(progressAction);
		}
	}

	/**
	 * The stack as text, outermost level first, e.g. "Load 2/5, Select 3/10"; "" when empty.
	 */
	public String getProgressStateString()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (progressStates)
		{
			for (ProgressState progressState : progressStates)
			{
				if (sb.length() > 0)
				{
					sb.append(", ");
				}
				sb.append(progressState);
			}
		}
		return sb.toString();
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public Thread getThread()
	{
		return thread;
	}

	/**
	 * Drops the data of threads that have ended (not of threads not yet started).
	 */
	private static void removeEnded()
	{
		Iterator<Thread> iterator = progressThreadDatas.keySet().iterator();
		while (iterator.hasNext())
		{
			if (iterator.next().getState() == Thread.State.TERMINATED)
			{
				iterator.remove();
			}
		}
	}
}
