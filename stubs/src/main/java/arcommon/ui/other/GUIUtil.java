/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of GUIUtil, written from this project's callers; only the members they call. Message and question dialogs (JOptionPane, usable from any thread), file and folder choosers (JFileChooser), event-thread helpers and small layout helpers. */
package arcommon.ui.other;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GUIUtil
{
	public enum YesNoDialogAnswer
	{
		YES, NO, CANCEL
	}

	public static void showErrorMessage(String message)
	{
		showErrorMessage(message, "Error");
	}

	public static void showErrorMessage(String message, String title)
	{
		showMessage(message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformation(String message)
	{
		showMessage(message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(String message)
	{
		showMessage(message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	private static void showMessage(String message, String title, int messageType)
	{
		callInEventThread(() ->
		{
			JOptionPane.showMessageDialog(dialogOwner(), message, title, messageType);
			return null;
		});
	}

	/**
	 * @return true when the user chose OK
	 */
	public static boolean showOkCancelDialog(String message)
	{
		return callInEventThread(() -> JOptionPane.showConfirmDialog(dialogOwner(), message, "Question",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION);
	}

	public static YesNoDialogAnswer showYesNoCancelDialog(String message)
	{
		return showYesNoCancelDialog(message, "Question");
	}

	/**
	 * Closing the dialog counts as CANCEL.
	 */
	public static YesNoDialogAnswer showYesNoCancelDialog(String message, String title)
	{
		int answer = callInEventThread(() -> JOptionPane.showConfirmDialog(dialogOwner(), message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
		switch (answer)
		{
			case JOptionPane.YES_OPTION:
				return YesNoDialogAnswer.YES;
			case JOptionPane.NO_OPTION:
				return YesNoDialogAnswer.NO;
			default:
				return YesNoDialogAnswer.CANCEL;
		}
	}

	/**
	 * Lets the user pick a file, starting at path (a file name, a folder, or a pattern such as
	 * "/home/x/*.*" whose folder is used).
	 *
	 * @param open true: an open dialog (an existing file); false: a save dialog (any name)
	 * @return the chosen file's absolute path, or null when cancelled
	 */
	public static String selectAFile(String path, boolean open, String title)
	{
		return callInEventThread(() ->
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(title);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			presetChooser(fileChooser, path, false);
			int result = open ? fileChooser.showOpenDialog(dialogOwner()) : fileChooser.showSaveDialog(dialogOwner());
			if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null)
			{
				return null;
			}
			return fileChooser.getSelectedFile().getAbsolutePath();
		});
	}

	/**
	 * Lets the user pick a folder, starting at path (a folder or a file in it).
	 *
	 * @param open true: an open dialog (an existing folder); false: a save dialog (a new name may be typed)
	 * @return the chosen folder's absolute path ending with the separator, or null when cancelled
	 */
	public static String selectADirectory(String path, boolean open, String title)
	{
		return callInEventThread(() ->
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(title);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			presetChooser(fileChooser, path, true);
			int result = open ? fileChooser.showOpenDialog(dialogOwner()) : fileChooser.showSaveDialog(dialogOwner());
			if (result != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			File directory = fileChooser.getSelectedFile();
			if (directory == null)
			{
				directory = fileChooser.getCurrentDirectory();
			}
			if (directory == null)
			{
				return null;
			}
			String directoryPath = directory.getAbsolutePath();
			if (!directoryPath.endsWith(File.separator))
			{
				directoryPath += File.separator;
			}
			return directoryPath;
		});
	}

	private static void presetChooser(JFileChooser fileChooser, String path, boolean directories)
	{
		if (path == null || path.isEmpty())
		{
			return;
		}
		File file = new File(path).getAbsoluteFile();
		String name = file.getName();
		boolean pattern = name.contains("*") || name.contains("?");
		if (directories ? file.isDirectory() : file.isFile())
		{
			fileChooser.setSelectedFile(file);
			return;
		}
		if (!directories && !pattern && file.isDirectory())
		{
			fileChooser.setCurrentDirectory(file);
			return;
		}
		File folder = file.getParentFile();
		while (folder != null && !folder.isDirectory())
		{
			folder = folder.getParentFile();
		}
		if (folder == null)
		{
			return;
		}
		fileChooser.setCurrentDirectory(folder);
		if (!pattern && !name.isEmpty() && !file.exists() && folder.equals(file.getParentFile()))
		{
			// A name not yet existing (e.g. the last "Save as" name) is offered in the name field.
			fileChooser.setSelectedFile(file);
		}
	}

	/**
	 * Runs the runnable on the event thread: at once when called on it, else later (invokeLater).
	 */
	public static void runInEventThread(Runnable runnable)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Runs the runnable on the event thread and returns when it has run (at once when called on
	 * the event thread). An exception thrown by the runnable is thrown here.
	 */
	public static void runInEventThreadAndWait(Runnable runnable)
	{
		callInEventThread(() ->
		{
			runnable.run();
			return null;
		});
	}

	private static <T> T callInEventThread(Callable<T> callable)
	{
		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				return callable.call();
			}
			Object[] result = new Object[1];
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					result[0] = callable.call();
				}
				catch (RuntimeException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			@SuppressWarnings("unchecked")
			T value = (T) result[0];
			return value;
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error)
			{
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The window that has the keyboard focus, else the active window; null when the program has none.
	 */
	public static Window getFocusedWindow()
	{
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window window = focusManager.getFocusedWindow();
		if (window == null)
		{
			window = focusManager.getActiveWindow();
		}
		return window;
	}

	/**
	 * The owner of the dialogs and choosers shown here: the frame of the focused window. A
	 * dialog's own dialogs close with it, and a progress dialog closes by itself.
	 */
	private static Window dialogOwner()
	{
		Window window = getFocusedWindow();
		while (window != null && !(window instanceof Frame))
		{
			window = window.getOwner();
		}
		return window;
	}

	public static Dimension getScreenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * The bounds of the text drawn with the Graphics' current font.
	 */
	public static Rectangle2D calculateTextBounds(Graphics g, String text)
	{
		return g.getFontMetrics().getStringBounds(text, g);
	}

	/**
	 * Lets the (flow laid out) panel wrap its components onto more rows, growing in height, when
	 * they do not fit its width.
	 */
	public static void makePanelChangeSizeOnTooManyComponents(JPanel panel)
	{
		int align = FlowLayout.CENTER;
		int hgap = 5;
		int vgap = 5;
		if (panel.getLayout() instanceof FlowLayout)
		{
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			align = flowLayout.getAlignment();
			hgap = flowLayout.getHgap();
			vgap = flowLayout.getVgap();
		}
		panel.setLayout(new WrappingFlowLayout(align, hgap, vgap));
	}

	/** A FlowLayout whose preferred size has as many rows as the components need at the current width. */
	private static final class WrappingFlowLayout extends FlowLayout
	{
		private static final long serialVersionUID = 1L;

		private int lastPreferredHeight = -1;

		WrappingFlowLayout(int align, int hgap, int vgap)
		{
			super(align, hgap, vgap);
		}

		@Override
		public Dimension preferredLayoutSize(Container target)
		{
			return layoutSize(target, true);
		}

		@Override
		public Dimension minimumLayoutSize(Container target)
		{
			Dimension minimum = layoutSize(target, false);
			minimum.width -= getHgap() + 1;
			return minimum;
		}

		@Override
		public void layoutContainer(Container target)
		{
			super.layoutContainer(target);
			int preferredHeight = preferredLayoutSize(target).height;
			if (preferredHeight != lastPreferredHeight)
			{
				lastPreferredHeight = preferredHeight;
				if (preferredHeight != target.getHeight())
				{
					// The width is known only now; ask the parents to give the new height.
					SwingUtilities.invokeLater(target::revalidate);
				}
			}
		}

		private Dimension layoutSize(Container target, boolean preferred)
		{
			synchronized (target.getTreeLock())
			{
				Container sized = target;
				while (sized.getWidth() == 0 && sized.getParent() != null)
				{
					sized = sized.getParent();
				}
				int targetWidth = sized.getWidth() == 0 ? Integer.MAX_VALUE : sized.getWidth();
				Insets insets = target.getInsets();
				int hgap = getHgap();
				int vgap = getVgap();
				int maxRowWidth = targetWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE
						: targetWidth - (insets.left + insets.right + hgap * 2);

				int width = 0;
				int height = 0;
				int rowWidth = 0;
				int rowHeight = 0;
				for (Component component : target.getComponents())
				{
					if (!component.isVisible())
					{
						continue;
					}
					Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
					if (rowWidth > 0 && rowWidth + hgap + size.width > maxRowWidth)
					{
						width = Math.max(width, rowWidth);
						height += rowHeight + vgap;
						rowWidth = 0;
						rowHeight = 0;
					}
					rowWidth += (rowWidth > 0 ? hgap : 0) + size.width;
					rowHeight = Math.max(rowHeight, size.height);
				}
				width = Math.max(width, rowWidth);
				height += rowHeight;
				return new Dimension(width + insets.left + insets.right + hgap * 2,
						height + insets.top + insets.bottom + vgap * 2);
			}
		}
	}
}
