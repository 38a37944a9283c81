/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ProgressActionListener, written from this project's callers; only the members they call. */
package arcommon.progress;

/**
 * Told about every progress change of a thread (see ProgressThreadData). It is called on the
 * thread that made the change; an exception thrown here reaches that thread's code.
 */
public interface ProgressActionListener
{
	void progressChanged(ProgressAction progressAction);
}
