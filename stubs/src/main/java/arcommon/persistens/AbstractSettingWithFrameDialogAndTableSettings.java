/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractSettingWithFrameDialogAndTableSettings, written from this project's callers; only the members they call. */
package arcommon.persistens;

import arcommon.event.ActionList;

import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Base of an application's settings object (the one SettingsUtil loads and saves): it also keeps
 * the remembered window places (frames and dialogs, by key) and table column widths (by table id),
 * saved in the same XML. A change to them fires the dialog listeners (windows) or the table
 * listeners (tables), with id 0, so the application can mark its settings changed. The listeners
 * are not saved.
 */
public abstract class AbstractSettingWithFrameDialogAndTableSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String EVENT_FRAME_SETTINGS_CHANGED = "Frame settings changed";

	private static final String EVENT_TABLE_SETTINGS_CHANGED = "Table settings changed";

	/**
	 * Table ids whose settings are kept; null = all.
	 */
	private static volatile String[] validTableSettingsIds;

	private HashMap<String, FrameSettings> frameSettings;

	private HashMap<String, int[]> tableSettings;

	private transient ActionList dialogActionList;

	private transient ActionList tableActionList;

	public static void setValidTableSettingsIds(String[] ids)
	{
		validTableSettingsIds = ids == null ? null : ids.clone();
	}

	/**
	 * The window settings stored under the key, or null.
	 */
	public synchronized FrameSettings getFrameSettings(String key)
	{
		return frameSettings == null ? null : frameSettings.get(key);
	}

	/**
	 * Stores (or replaces) the window settings under the key and fires the dialog listeners.
	 */
	public void setFrameSettings(String key, FrameSettings settings)
	{
		synchronized (this)
		{
			if (frameSettings == null)
			{
				frameSettings = new HashMap<String, FrameSettings>();
			}
			frameSettings.put(key, settings);
		}
		getDialogActionList().fireActionListeners(this, 0, EVENT_FRAME_SETTINGS_CHANGED);
	}

	public void removeFrameSettings(String key)
	{
		boolean removed;
		synchronized (this)
		{
			removed = frameSettings != null && frameSettings.remove(key) != null;
		}
		if (removed)
		{
			getDialogActionList().fireActionListeners(this, 0, EVENT_FRAME_SETTINGS_CHANGED);
		}
	}

	/**
	 * A copy of the column widths stored for the table (by model column index), or null.
	 */
	public synchronized int[] getTableColumnWidths(String tableId)
	{
		int[] widths = tableSettings == null ? null : tableSettings.get(tableId);
		return widths == null ? null : widths.clone();
	}

	/**
	 * Stores a copy of the widths when the id is a valid table id, firing the table listeners when
	 * the stored value really changed.
	 */
	public void setTableColumnWidths(String tableId, int[] widths)
	{
		if (!isValidTableSettingsId(tableId))
		{
			return;
		}
		synchronized (this)
		{
			int[] old = tableSettings == null ? null : tableSettings.get(tableId);
			if (Arrays.equals(old, widths))
			{
				return;
			}
			if (tableSettings == null)
			{
				tableSettings = new HashMap<String, int[]>();
			}
			if (widths == null)
			{
				tableSettings.remove(tableId);
			}
			else
			{
				tableSettings.put(tableId, widths.clone());
			}
		}
		getTableActionList().fireActionListeners(this, 0, EVENT_TABLE_SETTINGS_CHANGED);
	}

	public void addDialogActionListener(ActionListener actionListener)
	{
		getDialogActionList().addActionListener(actionListener);
	}

	public void addTableActionListener(ActionListener actionListener)
	{
		getTableActionList().addActionListener(actionListener);
	}

	private static boolean isValidTableSettingsId(String tableId)
	{
		String[] ids = validTableSettingsIds;
		return ids == null || Arrays.asList(ids).contains(tableId);
	}

	private synchronized ActionList getDialogActionList()
	{
		if (dialogActionList == null)
		{
			dialogActionList = new ActionList();
		}
		return dialogActionList;
	}

	private synchronized ActionList getTableActionList()
	{
		if (tableActionList == null)
		{
			tableActionList = new ActionList();
		}
		return tableActionList;
	}
}
