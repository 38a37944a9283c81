/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of FileNameJComponent, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import arcommon.ui.other.GUIUtil;

/**
 * A file name: a text field to type it in and a "..." button that chooses a file, starting at the
 * current name. The flag of the two-argument constructor is handed to the file chooser
 * (GUIUtil.selectAFile); without it the flag is false.
 */
public class FileNameJComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField filnavnJTextField;
	private final boolean vaelgFlag;

	public FileNameJComponent()
	{
		this("");
	}

	public FileNameJComponent(String fileName)
	{
		this(fileName, false);
	}

	public FileNameJComponent(String fileName, boolean vaelgFlag)
	{
		super(new BorderLayout());
		this.vaelgFlag = vaelgFlag;
		filnavnJTextField = new JTextField(fileName == null ? "" : fileName, 25);
		add(filnavnJTextField, BorderLayout.CENTER);
		JButton browseJButton = new JButton("...");
		add(browseJButton, BorderLayout.EAST);
		browseJButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String fileName = GUIUtil.selectAFile(getFileName(), FileNameJComponent.this.vaelgFlag, "Select a file");
				// null: the chooser was cancelled and the name stays.
				if (fileName != null)
					setFileName(fileName);
			}
		});
	}

	public String getFileName()
	{
		return filnavnJTextField.getText();
	}

	public void setFileName(String fileName)
	{
		filnavnJTextField.setText(fileName == null ? "" : fileName);
	}
}
