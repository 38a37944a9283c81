/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyThread, written from this project's callers; only the members they call. */
package arcommon;

/**
 * A thread that runs beforeLoop(), then doLoop() again and again until requestToStop() has been
 * called, then afterLoop() (also when doLoop throws). doLoop does its own waiting (the callers
 * sleep in it when idle). Subclasses may instead override run() and poll isRequestedToStop().
 * <p>
 * A thread made with the no-argument constructor is named after its class (e.g. "OpdaterTraad"),
 * which callers test with getName().
 */
public class MyThread extends Thread
{
	/**
	 * How long blockUntilStoppedWithTimeout waits for the thread to end.
	 */
	private static final long STOP_TIMEOUT_MILLIS = 10000;

	private volatile boolean requestedToStop;

	public MyThread()
	{
		super();
		String name = getClass().getSimpleName();
		setName(name.length() > 0 ? name : getClass().getName());
	}

	public MyThread(String name)
	{
		super(name);
	}

	public MyThread(String name, boolean daemon)
	{
		super(name);
		setDaemon(daemon);
	}

	@Override
	public void run()
	{
		try
		{
			beforeLoop();
			while (!isRequestedToStop())
			{
				doLoop();
			}
		}
		finally
		{
			afterLoop();
		}
	}

	protected void beforeLoop()
	{
	}

	/**
	 * One turn of the loop. A subclass that neither overrides this nor run() just ends.
	 */
	protected void doLoop()
	{
		requestToStop();
	}

	protected void afterLoop()
	{
	}

	/**
	 * Asks the thread to stop: the loop ends after the current doLoop turn.
	 */
	public void requestToStop()
	{
		requestedToStop = true;
	}

	public boolean isRequestedToStop()
	{
		return requestedToStop;
	}

	public void setRequestedToStop(boolean requestedToStop)
	{
		this.requestedToStop = requestedToStop;
	}

	/**
	 * Asks the thread to stop (through requestToStop, so subclasses' overrides run) and waits up to
	 * 10 s for it to end. Returns at once when called on the thread itself or when it never started.
	 */
	public void blockUntilStoppedWithTimeout()
	{
		requestToStop();
		if (Thread.currentThread() == this)
		{
			return;
		}
		try
		{
			join(STOP_TIMEOUT_MILLIS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (isAlive())
		{
			System.err.println("MyThread.blockUntilStoppedWithTimeout: \"" + getName() + "\" did not stop within " + STOP_TIMEOUT_MILLIS + " ms");
		}
	}
}
