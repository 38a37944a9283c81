/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractOKCancelSettingsJDialog, written from this project's callers; only the members they call. A modal settings dialog showing the subclass's center component above OK and Cancel buttons. */
package arcommon.ui.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractOKCancelSettingsJDialog extends AbstractSettingsJDialog
{
	private static final long serialVersionUID = 1L;

	private boolean okPressed;
	private boolean closed;

	/**
	 * The subclass sets its fields and then calls createComponents() itself.
	 */
	public AbstractOKCancelSettingsJDialog(String title)
	{
		super(title);
	}

	/**
	 * Lays out createCenterComponent() with the OK and Cancel buttons below it. The window is sized
	 * when it is first shown.
	 */
	protected void createComponents()
	{
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		Component center = createCenterComponent();
		if (center != null)
		{
			contentPane.add(center, BorderLayout.CENTER);
		}

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> pressOk());
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected abstract Component createCenterComponent();

	/**
	 * Asked when OK is pressed; false keeps the dialog open (the subclass tells the user why).
	 */
	protected boolean validateDialogData()
	{
		return true;
	}

	/**
	 * Called when OK is pressed and validateDialogData() passed, before the dialog closes.
	 */
	protected abstract void save();

	/**
	 * True when the dialog was closed with OK (set before dispose() runs); false after Cancel or
	 * closing the window.
	 */
	public boolean getOkPressed()
	{
		return okPressed;
	}

	/**
	 * Does what the OK button does: validateDialogData(), then save() and close.
	 */
	protected void pressOk()
	{
		if (closed)
		{
			return;
		}
		if (!validateDialogData())
		{
			return;
		}
		save();
		okPressed = true;
		dispose();
	}

	@Override
	public void dispose()
	{
		closed = true;
		super.dispose();
	}
}
