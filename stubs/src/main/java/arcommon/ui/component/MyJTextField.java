/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJTextField, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import javax.swing.JTextField;

/**
 * A plain one-line text field; everything the callers use is JTextField's own.
 */
public class MyJTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public MyJTextField()
	{
		super();
	}

	public MyJTextField(int columns)
	{
		super(columns);
	}

	public MyJTextField(String text)
	{
		super(text);
	}
}
