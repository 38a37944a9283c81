/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJTableWithSettings, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;

/**
 * A MyJTable whose column widths are kept in the program's settings object (SettingsUtil.load())
 * under the table's id: the stored widths are applied when the table is made (and to columns
 * made again later), and every change of a column's width by the user is stored, which marks the
 * settings changed through their table listeners.
 */
public class MyJTableWithSettings extends MyJTable
{
	private static final long serialVersionUID = 1L;

	private final String tableId;

	/** True while stored widths are applied, so applying them does not store them again. */
	private boolean anvenderBredder;

	public MyJTableWithSettings(String tableId, TableModel tableModel)
	{
		super();
		this.tableId = tableId;
		setModel(tableModel);
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
			anvendBredde(getColumnModel().getColumn(i));
		getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			@Override
			public void columnAdded(TableColumnModelEvent e)
			{
				anvendBredde(getColumnModel().getColumn(e.getToIndex()));
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e)
			{
			}

			@Override
			public void columnMoved(TableColumnModelEvent e)
			{
			}

			@Override
			public void columnMarginChanged(ChangeEvent e)
			{
				gemBredder();
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e)
			{
			}
		});
	}

	private static AbstractSettingWithFrameDialogAndTableSettings getSettings()
	{
		return (AbstractSettingWithFrameDialogAndTableSettings) SettingsUtil.load();
	}

	private void anvendBredde(TableColumn tableColumn)
	{
		int[] bredder = getSettings().getTableColumnWidths(tableId);
		int modelIndex = tableColumn.getModelIndex();
		if (bredder == null || modelIndex >= bredder.length || bredder[modelIndex] <= 0)
			return;
		anvenderBredder = true;
		try
		{
			tableColumn.setPreferredWidth(bredder[modelIndex]);
		}
		finally
		{
			anvenderBredder = false;
		}
	}

	/**
	 * Stores the preferred width of every shown column by model index; widths stored earlier for
	 * columns not shown now are kept.
	 */
	private void gemBredder()
	{
		if (anvenderBredder)
			return;
		AbstractSettingWithFrameDialogAndTableSettings settings = getSettings();
		int[] gamle = settings.getTableColumnWidths(tableId);
		int[] bredder = new int[Math.max(getModel().getColumnCount(), gamle == null ? 0 : gamle.length)];
		if (gamle != null)
			System.arraycopy(gamle, 0, bredder, 0, gamle.length);
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			TableColumn tableColumn = getColumnModel().getColumn(i);
			if (tableColumn.getModelIndex() < bredder.length)
				bredder[tableColumn.getModelIndex()] = tableColumn.getPreferredWidth();
		}
		settings.setTableColumnWidths(tableId, bredder);
	}
}
