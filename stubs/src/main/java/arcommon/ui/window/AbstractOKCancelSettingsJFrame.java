/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractOKCancelSettingsJFrame, written from this project's callers; only the members they call. A (non-modal) settings frame showing the subclass's center component above OK and Cancel buttons, optionally Apply. */
package arcommon.ui.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractOKCancelSettingsJFrame extends AbstractSettingsJFrame
{
	private static final long serialVersionUID = 1L;

	private JPanel buttonPanel;
	private boolean closed;

	/**
	 * The subclass sets its fields and then calls createComponents() itself.
	 */
	public AbstractOKCancelSettingsJFrame(String title)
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

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> pressOkButton());
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected abstract Component createCenterComponent();

	/**
	 * Asked when OK or Apply is pressed; false keeps the window open without saving.
	 */
	protected boolean validateDialogData()
	{
		return true;
	}

	/**
	 * Called when OK or Apply is pressed and validateDialogData() passed.
	 */
	protected abstract void save();

	/**
	 * Adds an Apply button (after createComponents()): it validates and saves without closing.
	 */
	protected void addApplyButton()
	{
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(e ->
		{
			if (!closed && validateDialogData())
			{
				save();
			}
		});
		buttonPanel.add(applyButton);
		buttonPanel.revalidate();
	}

	private void pressOkButton()
	{
		if (closed || !validateDialogData())
		{
			return;
		}
		save();
		dispose();
	}

	@Override
	public void dispose()
	{
		closed = true;
		super.dispose();
	}
}
