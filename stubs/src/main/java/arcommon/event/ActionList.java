/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ActionList, written from this project's callers; only the members they call. */
package arcommon.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps action listeners and fires ActionEvents to them, on the calling thread.
 * <p>
 * The listener store and the doNotNotify flag are transient: subclasses are saved to the settings
 * XML and read back with them null/false, so every method copes with a null store. A clone gets
 * no listeners of its own original. Firing iterates over a copy, so listeners may add or remove
 * listeners (also on other threads) while an event is delivered.
 */
public class ActionList
{
	/**
	 * Above 0 no ActionList fires anything.
	 */
	public static volatile int generalDoNotNotifyLevel = 0;

	/**
	 * When true, every fired event is printed on System.out.
	 */
	public static volatile boolean print = false;

	private static final Object LOCK = new Object();

	private transient ArrayList<ActionListener> actionListeners;

	private transient volatile boolean doNotNotify;

	public void addActionListener(ActionListener actionListener)
	{
		if (actionListener == null)
		{
			return;
		}
		synchronized (lock())
		{
			if (actionListeners == null)
			{
				actionListeners = new ArrayList<ActionListener>();
			}
			actionListeners.add(actionListener);
		}
	}

	/**
	 * Removes one registration of the listener; returns whether it was registered.
	 */
	public boolean removeActionListener(ActionListener actionListener)
	{
		synchronized (lock())
		{
			if (actionListeners == null)
			{
				return false;
			}
			boolean removed = actionListeners.remove(actionListener);
			if (actionListeners.isEmpty())
			{
				actionListeners = null;
			}
			return removed;
		}
	}

	public void removeAllActionListeners()
	{
		synchronized (lock())
		{
			actionListeners = null;
		}
	}

	public boolean isActionListenersEmpty()
	{
		synchronized (lock())
		{
			return actionListeners == null || actionListeners.isEmpty();
		}
	}

	/**
	 * Iterates over a copy of the listeners (empty when there are none).
	 */
	public Iterator<ActionListener> actionListenersIterator()
	{
		return copyOfListeners().iterator();
	}

	/**
	 * A new ActionList holding a copy of this one's listeners, or null when there are none. Used to
	 * move the listeners from an old object to its replacement (see setActionList).
	 */
	public ActionList getActionList()
	{
		ArrayList<ActionListener> copy = copyOfListeners();
		if (copy.isEmpty())
		{
			return null;
		}
		ActionList actionList = new ActionList();
		actionList.actionListeners = copy;
		return actionList;
	}

	/**
	 * Replaces this object's listeners by those held by the given ActionList.
	 */
	public void setActionList(ActionList actionList)
	{
		ArrayList<ActionListener> copy = actionList == null ? new ArrayList<ActionListener>() : actionList.copyOfListeners();
		synchronized (lock())
		{
			actionListeners = copy.isEmpty() ? null : copy;
		}
	}

	public void setDoNotNotify(boolean doNotNotify)
	{
		this.doNotNotify = doNotNotify;
	}

	public boolean getDoNotNotify()
	{
		return doNotNotify;
	}

	/**
	 * Fires an event with this object as source and id 0.
	 */
	public void fireActionListeners(String command)
	{
		fireActionListeners(this, 0, command);
	}

	/**
	 * Fires an event with id 1 when the flag is true, else id 0 (listeners treat id 0 as a real
	 * change).
	 */
	public void fireActionListeners(Object source, boolean flag, String command)
	{
		fireActionListeners(source, flag ? 1 : 0, command);
	}

	public void fireActionListeners(Object source, int id, String command)
	{
		if (isNotifyOff())
		{
			return;
		}
		fireActionListeners(new ActionEvent(source == null ? this : source, id, command));
	}

	/**
	 * Delivers the event unchanged to every listener.
	 */
	public void fireActionListeners(ActionEvent event)
	{
		if (isNotifyOff())
		{
			return;
		}
		ArrayList<ActionListener> copy = copyOfListeners();
		if (print)
		{
			System.out.println("ActionList.fire " + getClass().getName() + " \"" + event.getActionCommand() + "\" id " + event.getID()
				+ " source " + event.getSource().getClass().getName() + " -> " + copy.size() + " listener(s)");
		}
		for (ActionListener actionListener : copy)
		{
			actionListener.actionPerformed(event);
		}
	}

	/**
	 * One line per listener, indented two spaces per level; "" when there are none. Listeners that
	 * are MyActionListeners describe themselves (and their owner).
	 */
	public String actionListenersToString(int level)
	{
		StringBuilder sb = new StringBuilder();
		for (ActionListener actionListener : copyOfListeners())
		{
			if (actionListener instanceof MyActionListener && level < 50)
			{
				sb.append(((MyActionListener) actionListener).actionListenersToString(level));
			}
			else
			{
				sb.append(indent(level)).append(actionListener).append('\n');
			}
		}
		return sb.toString();
	}

	public void printActionListeners()
	{
		printActionListeners(0);
	}

	public void printActionListeners(int level)
	{
		System.out.println(indent(level) + this);
		System.out.print(actionListenersToString(level + 1));
	}

	/**
	 * The clone starts without listeners: events of the copy do not reach the original's listeners.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		ActionList clone = (ActionList) super.clone();
		clone.actionListeners = null;
		return clone;
	}

	private boolean isNotifyOff()
	{
		return generalDoNotNotifyLevel > 0 || doNotNotify;
	}

	private ArrayList<ActionListener> copyOfListeners()
	{
		synchronized (lock())
		{
			return actionListeners == null ? new ArrayList<ActionListener>() : new ArrayList<ActionListener>(actionListeners);
		}
	}

	/**
	 * One lock shared by all lists (a per-object lock would be null after XML loading, and the
	 * object itself is locked by subclasses' own synchronized methods). It is held only for
	 * short copies, never while a listener runs.
	 */
	private static Object lock()
	{
		return LOCK;
	}

	private static String indent(int level)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level * 2; i++)
		{
			sb.append(' ');
		}
		return sb.toString();
	}
}
