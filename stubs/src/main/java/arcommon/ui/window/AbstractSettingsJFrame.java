/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractSettingsJFrame, written from this project's callers; only the members they call. A JFrame whose size, place and state are kept in the settings (FrameSettings) and whose close asks canClose() first. */
package arcommon.ui.window;

import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.FrameSettings;
import arcommon.persistens.SettingsUtil;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public abstract class AbstractSettingsJFrame extends JFrame implements WindowListener
{
	private static final long serialVersionUID = 1L;

	private final transient Placement placement;

	public AbstractSettingsJFrame(String title)
	{
		this(title, true, true, null);
	}

	/**
	 * @param saveSize     the size (and maximized state) is kept in the settings under the class name
	 * @param savePosition the place is kept in the settings under the class name
	 */
	public AbstractSettingsJFrame(String title, boolean saveSize, boolean savePosition)
	{
		this(title, saveSize, savePosition, null);
	}

	/**
	 * @param defaultFrameSettings used while nothing is stored for this window; null packs and centres the window
	 */
	public AbstractSettingsJFrame(String title, boolean saveSize, boolean savePosition, FrameSettings defaultFrameSettings)
	{
		super(title);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		placement = new Placement(this, saveSize, savePosition, defaultFrameSettings);
	}

	/**
	 * The user closes the window: it is disposed when canClose() agrees. The frame listens to
	 * itself; a subclass registering it once more does no harm.
	 */
	@Override
	public void windowClosing(WindowEvent e)
	{
		if (isDisplayable() && canClose())
		{
			dispose();
		}
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * Hook asked when the user closes the window; false keeps it open.
	 */
	protected boolean canClose()
	{
		return true;
	}

	/**
	 * Places the window by the given settings and from now on keeps them up to date with the
	 * window's size, place and state (instead of the settings stored under the class name).
	 */
	public void setFrameSettings(FrameSettings frameSettings)
	{
		placement.setFrameSettings(frameSettings);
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

	/**
	 * Keeps a window's size, place and (for frames) extended state in a FrameSettings: applied
	 * before the first show, recorded when the user moves, resizes or maximizes the window. With a
	 * key the FrameSettings is stored in the settings object (SettingsUtil.load()) under that key.
	 */
	static final class Placement
	{
		private final Window window;
		private String key;
		private boolean saveSize;
		private boolean savePosition;
		private FrameSettings frameSettings;
		private boolean placed;

		Placement(Window window, boolean saveSize, boolean savePosition, FrameSettings defaultFrameSettings)
		{
			this.window = window;
			this.saveSize = saveSize;
			this.savePosition = savePosition;
			this.frameSettings = defaultFrameSettings;
			if (saveSize || savePosition)
			{
				key = window.getClass().getName();
				AbstractSettingWithFrameDialogAndTableSettings settings = settings();
				if (settings != null)
				{
					FrameSettings stored = settings.getFrameSettings(key);
					if (stored != null)
					{
						frameSettings = stored;
					}
				}
			}
			window.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentMoved(ComponentEvent e)
				{
					record();
				}

				@Override
				public void componentResized(ComponentEvent e)
				{
					record();
				}
			});
			if (window instanceof Frame)
			{
				window.addWindowStateListener(e -> recordState());
			}
		}

		private static AbstractSettingWithFrameDialogAndTableSettings settings()
		{
			Object settings = SettingsUtil.load();
			if (settings instanceof AbstractSettingWithFrameDialogAndTableSettings)
			{
				return (AbstractSettingWithFrameDialogAndTableSettings) settings;
			}
			return null;
		}

		void setFrameSettings(FrameSettings frameSettings)
		{
			key = null;
			saveSize = true;
			savePosition = true;
			this.frameSettings = frameSettings;
			if (placed)
			{
				apply();
			}
		}

		/** Called before each show; only the first show sizes and places the window. */
		void beforeShow()
		{
			if (placed)
			{
				return;
			}
			if (!(saveSize && hasSize()))
			{
				window.pack();
			}
			apply();
			placed = true;
		}

		private boolean hasSize()
		{
			return frameSettings != null && frameSettings.getWidth() > 0 && frameSettings.getHeight() > 0;
		}

		private void apply()
		{
			Rectangle bounds = window.getBounds();
			if (saveSize && hasSize())
			{
				bounds.setSize(frameSettings.getWidth(), frameSettings.getHeight());
			}
			boolean place = savePosition && frameSettings != null;
			if (place)
			{
				bounds.setLocation(frameSettings.getX(), frameSettings.getY());
				place = isOnScreen(bounds);
			}
			window.setSize(bounds.width, bounds.height);
			if (place)
			{
				window.setLocation(bounds.x, bounds.y);
			}
			else
			{
				window.setLocationRelativeTo(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow());
			}
			if (window instanceof Frame && saveSize && frameSettings != null)
			{
				((Frame) window).setExtendedState(frameSettings.getExtendedState() & ~Frame.ICONIFIED);
			}
		}

		private static boolean isOnScreen(Rectangle bounds)
		{
			for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
			{
				GraphicsConfiguration configuration = device.getDefaultConfiguration();
				if (configuration.getBounds().intersects(bounds))
				{
					return true;
				}
			}
			return false;
		}

		/** Stores the window's normal size and place (not while it is maximized or iconified). */
		void record()
		{
			if (!placed || !window.isShowing() || (!saveSize && !savePosition))
			{
				return;
			}
			int state = window instanceof Frame ? ((Frame) window).getExtendedState() : Frame.NORMAL;
			if (state != Frame.NORMAL)
			{
				return;
			}
			Rectangle bounds = window.getBounds();
			boolean changed = false;
			if (frameSettings == null)
			{
				if (key == null)
				{
					return;
				}
				frameSettings = new FrameSettings(bounds.width, bounds.height, bounds.x, bounds.y, state);
				changed = true;
			}
			if (savePosition && frameSettings.getX() != bounds.x)
			{
				frameSettings.setX(bounds.x);
				changed = true;
			}
			if (savePosition && frameSettings.getY() != bounds.y)
			{
				frameSettings.setY(bounds.y);
				changed = true;
			}
			if (saveSize && frameSettings.getWidth() != bounds.width)
			{
				frameSettings.setWidth(bounds.width);
				changed = true;
			}
			if (saveSize && frameSettings.getHeight() != bounds.height)
			{
				frameSettings.setHeight(bounds.height);
				changed = true;
			}
			store(changed);
		}

		/** Stores the frame's maximized state when the user or the window manager changes it. */
		private void recordState()
		{
			if (!placed || !saveSize || !window.isShowing())
			{
				return;
			}
			int state = ((Frame) window).getExtendedState();
			if ((state & Frame.ICONIFIED) != 0)
			{
				return;
			}
			if (frameSettings == null)
			{
				if (key == null)
				{
					return;
				}
				Rectangle bounds = window.getBounds();
				frameSettings = new FrameSettings(bounds.width, bounds.height, bounds.x, bounds.y, state);
				store(true);
			}
			else if (frameSettings.getExtendedState() != state)
			{
				frameSettings.setExtendedState(state);
				store(true);
			}
		}

		private void store(boolean changed)
		{
			if (changed && key != null)
			{
				AbstractSettingWithFrameDialogAndTableSettings settings = settings();
				if (settings != null)
				{
					settings.setFrameSettings(key, frameSettings);
				}
			}
		}
	}
}
