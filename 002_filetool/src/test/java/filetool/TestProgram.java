package filetool;

import filetool.en.FileToolElement;
import filetool.en.Model;
import filetool.fl.OpdaterTraad;
import filetool.ui.FileToolOperation;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIMainJFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program in this JVM as a user does (FileToolMain.main with -ol and a data file) and
 * drives it through its own menus, dialogs and choosers. Surefire gives every test class its own
 * JVM, so each class starts the program once.
 */
public class TestProgram
{
	public static final long TIMEOUT = 30000;

	/**
	 * The trash list header that a user's earlier session leaves (the defaults of a new header, in
	 * the layout SkrallespandsElementListeHeader.toLoadString writes). Without the file the start
	 * waits about 11 s for it.
	 */
	public static final String SKRALLESPANDS_HEADER = "14,30,30,30,30,10,30,true,10000,250000000000,30,10,30,30,10,30,30,10,30,30,0,0,1,0";

	public static File dir;

	/** Makes the folder the OffsetLib and starts the program with the data file d.txt in it. */
	public static void start(File folder, String... extraArgs) throws Exception
	{
		dir = folder;
		folder.mkdirs();
		File skrallespand = new File(folder, "Skrallespand.txt");
		if (!skrallespand.exists())
			Files.write(skrallespand.toPath(), (SKRALLESPANDS_HEADER + "\r\n").getBytes(StandardCharsets.UTF_8));
		List<String> args = new ArrayList<String>(Arrays.asList("-ol", folder.getPath() + File.separator));
		args.addAll(Arrays.asList(extraArgs));
		if (extraArgs.length == 0)
			args.add(file("d.txt").getPath());
		FileToolMain.main(args.toArray(new String[0]));
		waitFor("the main window", () -> onEdt(() -> frameOrNull() != null && frameOrNull().isShowing()));
		// The start opens the windows of the open perspectives one by one, then starts the update thread.
		waitFor("the end of the start", () -> OpdaterTraad.opdaterTraad != null);
		idle();
	}

	public static File file(String name)
	{
		return new File(dir, name);
	}

	private static GUIMainJFrame frameOrNull()
	{
		try
		{
			return GUIFunktioner.getGUIMainFrame(0);
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public static GUIMainJFrame frame()
	{
		return onEdt(() -> frameOrNull());
	}

	/** Waits for the showing frame with the title. */
	public static JFrame frame(String title)
	{
		AtomicReference<JFrame> found = new AtomicReference<JFrame>();
		waitFor("the frame " + title, () -> {
			found.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
						return (JFrame) w;
				return null;
			}));
			return found.get() != null;
		});
		return found.get();
	}

	/** Starts the main method of the class in a JVM of its own, its errors in its output. */
	public static Process child(Class<?> main, String... args) throws IOException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.language=en", "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Reads (and prints) the child's output until the line starting with the text, and returns the line. */
	public static String lineStartingWith(BufferedReader out, String text) throws IOException
	{
		for (String line = out.readLine(); line != null; line = out.readLine())
		{
			System.out.println(line);
			if (line.startsWith(text))
				return line;
		}
		throw new AssertionError("No line " + text);
	}

	/** Waits for the showing window of the type whose title starts with the text. */
	public static <T extends Window> T window(Class<T> type, String title)
	{
		List<T> found = new ArrayList<T>();
		waitFor("the window " + title, () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
				{
					String t = w instanceof JFrame ? ((JFrame) w).getTitle() : ((JDialog) w).getTitle();
					if (t != null && t.startsWith(title))
						found.add(type.cast(w));
				}
			return !found.isEmpty();
		}));
		return found.get(0);
	}

	/** Clicks the menu item at the path (menu texts, then the item's text) in the main window. */
	public static void menu(String... path)
	{
		menu(frame(), path);
	}

	public static void menu(GUIMainJFrame frame, String... path)
	{
		JMenuItem item = onEdt(() -> findMenuItem(frame.getJMenuBar(), path));
		SwingUtilities.invokeLater(() -> item.doClick(0));
		idle();
	}

	public static JMenuItem findMenuItem(JMenuBar bar, String... path)
	{
		Component[] components = bar.getComponents();
		JMenuItem found = null;
		for (String text : path)
		{
			found = null;
			for (Component c : components)
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
			if (found == null)
				throw new AssertionError("No menu item " + text + " in " + Arrays.toString(path));
			if (found instanceof JMenu)
				components = ((JMenu) found).getMenuComponents();
		}
		return found;
	}

	/** Waits until the event thread has run what is queued, and no background operation runs. */
	public static void idle()
	{
		onEdt(() -> null);
		waitFor("the background operations", () -> FileToolOperation.getNumberOfOperationsInProgress() == 0);
		onEdt(() -> null);
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			sleep(50);
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static <T> T onEdt(Callable<T> callable)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			try
			{
				return callable.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<T>();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(callable.call());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e.getCause());
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		return result.get();
	}

	public static void runOnEdt(Runnable runnable)
	{
		onEdt(() -> {
			runnable.run();
			return null;
		});
	}

	/** Waits for a showing modal dialog whose title contains the text ("" for any). */
	public static JDialog dialog(String title)
	{
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor("a dialog \"" + title + "\"", () -> {
			found.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((Dialog) w).getTitle() != null && ((Dialog) w).getTitle().contains(title))
						return (JDialog) w;
				return null;
			}));
			return found.get() != null;
		});
		return found.get();
	}

	/** Answers the question or message shown by JOptionPane with the button and returns its text. */
	public static String answer(String button)
	{
		AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
		waitFor("a message dialog", () -> {
			pane.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
					{
						JOptionPane p = find(w, JOptionPane.class);
						if (p != null)
							return p;
					}
				return null;
			}));
			return pane.get() != null;
		});
		String message = onEdt(() -> String.valueOf(pane.get().getMessage()));
		click(pane.get(), button);
		return message;
	}

	/** Chooses the file in the open JFileChooser and approves it. */
	public static void chooseFile(File file)
	{
		AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
		waitFor("a file chooser", () -> {
			chooser.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing())
					{
						JFileChooser c = find(w, JFileChooser.class);
						if (c != null)
							return c;
					}
				return null;
			}));
			return chooser.get() != null;
		});
		SwingUtilities.invokeLater(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
		});
		idle();
	}

	/** Clicks the first button with the text inside the container. */
	public static void click(Container container, String text)
	{
		AbstractButton button = onEdt(() -> findButton(container, text));
		if (button == null)
			throw new AssertionError("No button " + text);
		SwingUtilities.invokeLater(() -> button.doClick(0));
		idle();
	}

	public static AbstractButton findButton(Container container, String text)
	{
		for (AbstractButton b : findAll(container, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Types the text into the n-th text field (in layout order) of the container. */
	public static void type(Container container, int n, String text)
	{
		runOnEdt(() -> findAll(container, JTextField.class).get(n).setText(text));
	}

	public static <T> T find(Container container, Class<T> type)
	{
		List<T> all = findAll(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Container container, Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		collect(container, type, result);
		return result;
	}

	private static <T> void collect(Component component, Class<T> type, List<T> result)
	{
		if (type.isInstance(component))
			result.add(type.cast(component));
		if (component instanceof JMenu)
			for (Component c : ((JMenu) component).getMenuComponents())
				collect(c, type, result);
		if (component instanceof Container)
			for (Component c : ((Container) component).getComponents())
				collect(c, type, result);
	}

	/**
	 * Waits until the operations are done and their progress dialog has closed, as the user does:
	 * that dialog closes a timer tick after the operation, and a file chooser opened before then
	 * would belong to it and close with it.
	 */
	public static void settle()
	{
		idle();
		waitFor("the progress dialog to close", () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Operation in progress - Please wait".equals(((JDialog) w).getTitle()))
					return false;
			return true;
		}));
	}

	/** The save question is shown on the event thread by the menu item's click, or not at all. */
	public static void answerNoIfAsked()
	{
		if (onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class) != null)
					return true;
			return false;
		}))
			answer("No");
	}

	/** Fil > New; a question about unsaved changes is answered No. */
	public static void newModel()
	{
		menu("Fil", "New");
		answerNoIfAsked();
		waitFor("the new model", () -> onEdt(() -> "".equals(Model.getModel().getFilnavn())));
	}

	/** Fil > Load... of the file, and waits until the model read from it is in use. */
	public static void load(File f)
	{
		settle();
		menu("Fil", "Load...");
		answerNoIfAsked();
		chooseFile(f);
		waitFor("the load of " + f, () -> onEdt(() -> f.getPath().equals(Model.getModel().getFilnavn())));
		settle();
	}

	/** The elements of the model. */
	public static List<FileToolElement> elements()
	{
		return onEdt(() -> {
			List<FileToolElement> list = new ArrayList<FileToolElement>();
			Iterator<FileToolElement> it = Model.getModel().getEntitetsElementer().clonedIterator();
			while (it.hasNext())
				list.add(it.next());
			return list;
		});
	}

	/** The file's lines, none while it cannot be read (not written yet). */
	public static List<String> linesOrNone(File file)
	{
		try
		{
			return lines(file);
		}
		catch (IOException e)
		{
			return new ArrayList<String>();
		}
	}

	public static List<String> lines(File file) throws IOException
	{
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	public static File write(String name, String content) throws IOException
	{
		File f = file(name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The number of elements in the model. */
	public static int antalElementer()
	{
		return onEdt(() -> Model.getModel().getEntitetsElementer().size());
	}
}
