/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of PathJComponent, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import arcommon.ui.other.GUIUtil;

/**
 * A folder path: a text field to type it in and a "..." button that chooses a folder. The panel
 * has a BorderLayout with the field in the center and the button to the east, so a subclass can
 * add more below (south).
 */
public class PathJComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField stiJTextField;

	public PathJComponent()
	{
		this("");
	}

	public PathJComponent(String path)
	{
		super(new BorderLayout());
		stiJTextField = new JTextField(path == null ? "" : path, 25);
		add(stiJTextField, BorderLayout.CENTER);
		JButton browseJButton = new JButton("...");
		add(browseJButton, BorderLayout.EAST);
		browseJButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				eventBrowseJButtonActionPerformed();
			}
		});
	}

	/**
	 * The path as typed; when addFileSeparator holds, a path that does not end with a separator
	 * gets one (an empty path stays empty).
	 */
	public String getPath()
	{
		String path = stiJTextField.getText();
		if (addFileSeparator() && path.length() > 0 && !path.endsWith("/") && !path.endsWith(File.separator))
			path += File.separator;
		return path;
	}

	public void setPath(String path)
	{
		stiJTextField.setText(path == null ? "" : path);
	}

	public void selectAll()
	{
		stiJTextField.selectAll();
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return stiJTextField.requestFocusInWindow();
	}

	/**
	 * Whether getPath ends the path with a file separator: a plain folder path does.
	 */
	protected boolean addFileSeparator()
	{
		return true;
	}

	/**
	 * The "..." button: chooses a folder, starting at the current path. Cancel leaves the path.
	 */
	protected void eventBrowseJButtonActionPerformed()
	{
		String path = GUIUtil.selectADirectory(getPath(), true, "Select a folder");
		if (path == null)
			return;
		setPath(path);
		changed(path);
	}

	/**
	 * Called after the path was changed with the "..." button; a subclass may react to it.
	 */
	protected void changed(String path)
	{
	}
}
