/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJRadioButtonMenuItem, written from this project's callers; only the members they call. A JRadioButtonMenuItem whose ItemListeners hear only the user's changes, not setSelected from code (the menu bar marks the perspective's value with setSelected on every item, whose listeners set that value). */
package arcommon.ui.other;

import java.awt.event.ItemEvent;

import javax.swing.JRadioButtonMenuItem;

public class MyJRadioButtonMenuItem extends JRadioButtonMenuItem
{
	private static final long serialVersionUID = 1L;

	private boolean setFromCode;

	public MyJRadioButtonMenuItem(String text)
	{
		super(text);
	}

	/**
	 * Changes the state without notifying the ItemListeners.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		setFromCode = true;
		try
		{
			super.setSelected(selected);
		}
		finally
		{
			setFromCode = false;
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent event)
	{
		if (!setFromCode)
		{
			super.fireItemStateChanged(event);
		}
	}
}
