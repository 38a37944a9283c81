/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractSettingsJDialog, written from this project's callers; only the members they call. A modal JDialog whose size and place are kept in the settings under its class name. */
package arcommon.ui.window;

import arcommon.persistens.FrameSettings;

import java.awt.Frame;

import javax.swing.JDialog;

public abstract class AbstractSettingsJDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final transient AbstractSettingsJFrame.Placement placement;

	public AbstractSettingsJDialog(String title)
	{
		this(title, null);
	}

	/**
	 * The dialog is modal (callers read its result once setVisible(true) returns); closing it
	 * disposes it.
	 *
	 * @param defaultFrameSettings used while nothing is stored for this dialog; null packs and centres it
	 */
	public AbstractSettingsJDialog(String title, FrameSettings defaultFrameSettings)
	{
		super((Frame) null, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		placement = new AbstractSettingsJFrame.Placement(this, true, true, defaultFrameSettings);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			placement.beforeShow();
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose()
	{
		placement.record();
		super.dispose();
	}
}
