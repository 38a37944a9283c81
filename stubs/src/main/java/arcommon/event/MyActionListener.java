/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyActionListener, written from this project's callers; only the members they call. */
package arcommon.event;

import java.awt.event.ActionListener;

/**
 * An ActionListener that knows a name (its action command) and the object that owns it, so the
 * listener lists can be printed (ActionList.actionListenersToString).
 */
public abstract class MyActionListener implements ActionListener
{
	private final String actionCommand;

	private final Object owner;

	public MyActionListener(String actionCommand, Object owner)
	{
		this.actionCommand = actionCommand;
		this.owner = owner;
	}

	/**
	 * Called by ActionList when it lists its listeners; subclasses add their owner's listeners.
	 */
	public String actionListenersToString(int level)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level * 2; i++)
		{
			sb.append(' ');
		}
		return sb.append(this).append('\n').toString();
	}

	@Override
	public String toString()
	{
		return "\"" + actionCommand + "\" owner " + (owner == null ? "null" : owner.getClass().getName());
	}
}
