/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJList, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A scrolling list of strings: a scroll pane around a JList, so it can be put straight into a
 * layout. Single selection unless setSelectMulti(true).
 * <p>
 * The list selection listeners hear only the user's selection changes (mouse and keys); changes
 * made through this class (add, removeItem, removeAll, setSelectedIndex) fire nothing, so a
 * listener may rebuild the list. removeAll empties the list and its selection.
 * <p>
 * add and removeAll called outside the event thread are passed on to it.
 */
public class MyJList extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final DefaultListModel<String> model;
	private final JList<String> jList;
	private final List<ListSelectionListener> listSelectionListeners;

	/** Above 0 while this class itself changes the list or its selection. */
	private int egenAendring;

	public MyJList()
	{
		super();
		model = new DefaultListModel<String>();
		jList = new JList<String>(model);
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSelectionListeners = new CopyOnWriteArrayList<ListSelectionListener>();
		setViewportView(jList);
		jList.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (egenAendring > 0)
					return;
				for (ListSelectionListener listSelectionListener : listSelectionListeners)
					listSelectionListener.valueChanged(e);
			}
		});
	}

	public void add(final String item)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				egenAendring++;
				try
				{
					model.addElement(item);
				}
				finally
				{
					egenAendring--;
				}
			}
		});
	}

	public void add(final int index, final String item)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				egenAendring++;
				try
				{
					model.add(index, item);
				}
				finally
				{
					egenAendring--;
				}
			}
		});
	}

	/**
	 * Removes all items (not child components).
	 */
	@Override
	public void removeAll()
	{
		// The scroll pane's constructor may call this before the list exists.
		if (model == null)
		{
			super.removeAll();
			return;
		}
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				egenAendring++;
				try
				{
					jList.clearSelection();
					model.clear();
				}
				finally
				{
					egenAendring--;
				}
			}
		});
	}

	/**
	 * Removes the item at index and returns it.
	 */
	public String removeItem(int index)
	{
		egenAendring++;
		try
		{
			return model.remove(index);
		}
		finally
		{
			egenAendring--;
		}
	}

	public String getItem(int index)
	{
		return model.get(index);
	}

	public int getItemCount()
	{
		return model.size();
	}

	/**
	 * true lets the user select several items, false only one.
	 */
	public void setSelectMulti(boolean multi)
	{
		jList.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * The first selected index, -1 when none.
	 */
	public int getSelectedIndex()
	{
		return jList.getSelectedIndex();
	}

	/**
	 * Selects only index; -1 clears the selection, an index past the end changes nothing.
	 */
	public void setSelectedIndex(int index)
	{
		egenAendring++;
		try
		{
			if (index < 0)
				jList.clearSelection();
			else
				jList.setSelectedIndex(index);
		}
		finally
		{
			egenAendring--;
		}
	}

	public List<String> getSelectedValuesList()
	{
		return jList.getSelectedValuesList();
	}

	public void addListSelectionListener(ListSelectionListener listSelectionListener)
	{
		listSelectionListeners.add(listSelectionListener);
	}

	public void ensureSelectedIsVisible()
	{
		int index = jList.getSelectedIndex();
		if (index != -1)
			jList.ensureIndexIsVisible(index);
	}

	/**
	 * Scrolls to the last item, once the items added so far are laid out.
	 */
	public void scrollToTheBottom()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (model.size() == 0)
					return;
				getViewport().validate();
				jList.ensureIndexIsVisible(model.size() - 1);
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (jList != null)
			jList.setEnabled(enabled);
	}

	private static void iEventTraad(Runnable runnable)
	{
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}
}
