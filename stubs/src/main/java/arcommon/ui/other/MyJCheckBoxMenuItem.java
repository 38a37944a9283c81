/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJCheckBoxMenuItem, written from this project's callers; only the members they call. A JCheckBoxMenuItem whose ItemListeners hear only the user's changes, not setState/setSelected from code (the menu bar mirrors the perspective with those calls). */
package arcommon.ui.other;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBoxMenuItem;

public class MyJCheckBoxMenuItem extends JCheckBoxMenuItem
{
	private static final long serialVersionUID = 1L;

	private boolean setFromCode;

	public MyJCheckBoxMenuItem(String text)
	{
		super(text);
	}

	/**
	 * Changes the state without notifying the ItemListeners (setState calls this too).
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
