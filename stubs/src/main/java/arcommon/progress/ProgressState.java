/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ProgressState, written from this project's callers; only the members they call. */
package arcommon.progress;

/**
 * One level of progress (a name, a current count and a maximum) on a thread's progress stack.
 * Made by ProgressThreadData.createProgressState(); every change is reported to the thread's
 * progress listeners.
 */
public class ProgressState
{
	private final ProgressThreadData progressThreadData;

	private volatile String name;

	private volatile int maximum;

	private volatile int current;

	ProgressState(ProgressThreadData progressThreadData)
	{
		this.progressThreadData = progressThreadData;
	}

	public void setName(String name)
	{
		this.name = name;
		progressThreadData.fireProgressActionListener();
	}

	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
		progressThreadData.fireProgressActionListener();
	}

	public void setCurrent(int current)
	{
		this.current = current;
		progressThreadData.fireProgressActionListener();
	}

	public int getCurrent()
	{
		return current;
	}

	public void incCurrent()
	{
		synchronized (this)
		{
			current++;
		}
		progressThreadData.fireProgressActionListener();
	}

	ProgressThreadData getOwner()
	{
		return progressThreadData;
	}

	/**
	 * E.g. "Select 3/10", or "3" when no maximum is set.
	 */
	@Override
	public String toString()
	{
		String text = name == null || name.length() == 0 ? "" : name + " ";
		return text + current + (maximum > 0 ? "/" + maximum : "");
	}
}
