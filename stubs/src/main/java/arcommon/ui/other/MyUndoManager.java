/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyUndoManager, written from this project's callers; only the members they call. An UndoManager wired to a text area with Ctrl+Z (undo) and Ctrl+Y (redo). */
package arcommon.ui.other;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

public class MyUndoManager extends UndoManager
{
	private static final long serialVersionUID = 1L;

	/**
	 * From now on the area's edits can be undone with Ctrl+Z and redone with Ctrl+Y.
	 */
	public static void addUndoToTextComponent(JTextArea textArea)
	{
		MyUndoManager undoManager = new MyUndoManager();
		textArea.getDocument().addUndoableEditListener(undoManager);

		int shortcutMask = InputEvent.CTRL_DOWN_MASK;
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask), "MyUndoManager.undo");
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutMask), "MyUndoManager.redo");
		textArea.getActionMap().put("MyUndoManager.undo", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (undoManager.canUndo())
				{
					undoManager.undo();
				}
			}
		});
		textArea.getActionMap().put("MyUndoManager.redo", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (undoManager.canRedo())
				{
					undoManager.redo();
				}
			}
		});
	}
}
