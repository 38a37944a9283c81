/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of FrameSettings, written from this project's callers; only the members they call. */
package arcommon.persistens;

import arcommon.event.ActionList;

import java.io.Serializable;

/**
 * The remembered size, place and extended state (java.awt.Frame.getExtendedState, e.g. 6 =
 * MAXIMIZED_BOTH) of a window. Saved in the settings XML. Each setter that really changes a value
 * fires the action listeners (command "FrameSettings changed", id 0); the listeners are not saved
 * and a clone starts without them.
 */
public class FrameSettings extends ActionList implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private static final String EVENT_CHANGED = "FrameSettings changed";

	private int width;

	private int height;

	private int x;

	private int y;

	private int extendedState;

	public FrameSettings(int width, int height, int x, int y, int extendedState)
	{
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.extendedState = extendedState;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		if (this.width != width)
		{
			this.width = width;
			fireActionListeners(EVENT_CHANGED);
		}
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		if (this.height != height)
		{
			this.height = height;
			fireActionListeners(EVENT_CHANGED);
		}
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		if (this.x != x)
		{
			this.x = x;
			fireActionListeners(EVENT_CHANGED);
		}
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		if (this.y != y)
		{
			this.y = y;
			fireActionListeners(EVENT_CHANGED);
		}
	}

	public int getExtendedState()
	{
		return extendedState;
	}

	public void setExtendedState(int extendedState)
	{
		if (this.extendedState != extendedState)
		{
			this.extendedState = extendedState;
			fireActionListeners(EVENT_CHANGED);
		}
	}

	/**
	 * An independent copy of the values, without the listeners.
	 */
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString()
	{
		return "FrameSettings[width=" + width + ", height=" + height + ", x=" + x + ", y=" + y + ", extendedState=" + extendedState + "]";
	}
}
