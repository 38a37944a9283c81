/* Stand-in for the maker's update service client abtupdatechecker (outside code no registry serves; no update server exists here): a plain replacement of GUIApplicationUpdateHandler, written from this project's caller (FileToolMain); only the members it uses. */
package abtupdatechecker;

public abstract class GUIApplicationUpdateHandler
{
	/** How hard a newer build asks the running program to give way. */
	public enum FORCE_LEVEL
	{
		/** A newer build exists; the program need not close. */
		NONE,
		/** The program must close its windows (and so end). */
		CLOSE_WINDOWS
	}

	/** Called by AbtUpdateChecker from its background thread (not the event thread) when a newer build is named. */
	protected abstract void shutdownApplication(FORCE_LEVEL level);
}
