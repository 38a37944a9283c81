/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of SimpleProgressJDialog, written from this project's callers; only the members they call. A non-modal window with a progress text and a Cancel button, shown when the work takes longer than a delay; a worker thread updates it and polls hasBeenCanceled(). */
package arcommon.ui.window;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SimpleProgressJDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JLabel progressJLabel;
	private final JButton cancelJButton;
	private final transient Timer showTimer;
	private volatile boolean canceled;
	private volatile boolean disposed;

	/**
	 * Create it on the event thread. The window appears only if it is still not disposed after
	 * showDelayMillis, so short work shows nothing.
	 *
	 * @param text            the first progress text
	 * @param showDelayMillis milliseconds before the window is shown
	 */
	public SimpleProgressJDialog(String title, String text, int showDelayMillis)
	{
		super((Frame) null, title, false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		JPanel mainJPanel = new JPanel(new BorderLayout());
		mainJPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		progressJLabel = new JLabel(text);
		progressJLabel.setPreferredSize(new Dimension(500, progressJLabel.getPreferredSize().height));
		mainJPanel.add(progressJLabel, BorderLayout.CENTER);
		JPanel buttonJPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cancelJButton = new JButton("Cancel");
		cancelJButton.addActionListener(e -> cancel());
		buttonJPanel.add(cancelJButton);
		mainJPanel.add(buttonJPanel, BorderLayout.SOUTH);
		getContentPane().add(mainJPanel);
		pack();
		setLocationRelativeTo(null);

		showTimer = new Timer(showDelayMillis, e ->
		{
			if (!disposed)
			{
				setVisible(true);
			}
		});
		showTimer.setRepeats(false);
		showTimer.start();
	}

	private void cancel()
	{
		canceled = true;
		cancelJButton.setEnabled(false);
		progressJLabel.setText("Canceling...");
	}

	/**
	 * Shows the text; may be called from any thread.
	 */
	public void setProgress(String text)
	{
		if (canceled)
		{
			return;
		}
		SwingUtilities.invokeLater(() ->
		{
			if (!canceled)
			{
				progressJLabel.setText(text);
			}
		});
	}

	/**
	 * True once the user pressed Cancel or closed the window; may be called from any thread.
	 */
	public boolean hasBeenCanceled()
	{
		return canceled;
	}

	/**
	 * Closes the window (or keeps it from appearing); may be called from any thread.
	 */
	@Override
	public void dispose()
	{
		disposed = true;
		if (SwingUtilities.isEventDispatchThread())
		{
			showTimer.stop();
			super.dispose();
		}
		else
		{
			SwingUtilities.invokeLater(() ->
			{
				showTimer.stop();
				SimpleProgressJDialog.super.dispose();
			});
		}
	}
}
