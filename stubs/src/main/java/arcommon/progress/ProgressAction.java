/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ProgressAction, written from this project's callers; only the members they call. */
package arcommon.progress;

/**
 * The event handed to a ProgressActionListener: it names the thread data whose progress changed.
 */
public class ProgressAction
{
	private final ProgressThreadData progressThreadData;

	ProgressAction(ProgressThreadData progressThreadData)
	{
		this.progressThreadData = progressThreadData;
	}

	public ProgressThreadData getProgressThreadData()
	{
		return progressThreadData;
	}
}
