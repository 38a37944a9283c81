/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJTable, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A JTable that scrolls by itself: when it is put into a container other than a scroll pane's
 * viewport, it puts itself into a JScrollPane and that scroll pane takes its place (same position
 * and layout constraints), so the column header and scroll bars show as usual. The table itself
 * stays the component that gets focus, keys and mouse.
 */
public class MyJTable extends JTable
{
	private static final long serialVersionUID = 1L;

	private transient JScrollPane scrollPane;

	public MyJTable()
	{
		super();
		addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && e.getChanged() == MyJTable.this)
					pakIndIScrollPane();
			}
		});
	}

	/**
	 * Selects only row (a row outside the table clears the selection) and scrolls it into view.
	 */
	public void setSelectedIndex(int row)
	{
		if (row < 0 || row >= getRowCount())
		{
			clearSelection();
			return;
		}
		setRowSelectionInterval(row, row);
		scrollToVisible(row);
	}

	/**
	 * Whether any part of row is inside the shown part of the table.
	 */
	public boolean isRowVisible(int row)
	{
		if (row < 0 || row >= getRowCount())
			return false;
		return getVisibleRect().intersects(getCellRect(row, 0, true));
	}

	/**
	 * Scrolls vertically so row is shown; the horizontal position stays.
	 */
	public void scrollToVisible(int row)
	{
		if (row < 0 || row >= getRowCount())
			return;
		Rectangle celle = getCellRect(row, 0, true);
		Rectangle synlig = getVisibleRect();
		scrollRectToVisible(new Rectangle(synlig.x, celle.y, Math.max(1, synlig.width), celle.height));
	}

	/**
	 * Scrolls to the row that last got selected (the lead), else to the first selected row.
	 */
	public void scrollToSelectedVisible()
	{
		int row = getSelectionModel().getLeadSelectionIndex();
		if (row < 0 || !isRowSelected(row))
			row = getSelectedRow();
		scrollToVisible(row);
	}

	private void pakIndIScrollPane()
	{
		Container parent = getParent();
		if (parent == null || parent instanceof JViewport)
			return;
		int index = -1;
		Component[] components = parent.getComponents();
		for (int i = 0; i < components.length; i++)
			if (components[i] == this)
				index = i;
		Object constraints = null;
		LayoutManager layout = parent.getLayout();
		if (layout instanceof BorderLayout)
			constraints = ((BorderLayout) layout).getConstraints(this);
		else if (layout instanceof GridBagLayout)
			constraints = ((GridBagLayout) layout).getConstraints(this);
		if (scrollPane == null)
			scrollPane = new JScrollPane();
		parent.remove(this);
		scrollPane.setViewportView(this);
		parent.add(scrollPane, constraints, index);
	}
}
