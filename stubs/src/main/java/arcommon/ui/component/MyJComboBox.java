/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJComboBox, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A combo box holding any objects, shown with their toString. Item and action events are the
 * JComboBox ones: they fire for a choice of the user and for setSelectedIndex/setText alike.
 * Filling the list fires nothing: addItem chooses the first item put into an empty box (as
 * JComboBox does) without an event, and removeAll empties the item list (it does not remove
 * child components) and the selection without an event.
 */
public class MyJComboBox extends JComboBox<Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * True while the look and feel is replaced: the old UI then calls removeAll to drop its arrow
	 * button and editor, which must really remove those components.
	 */
	private transient boolean uiSkiftes;

	/** Above 0 while addItem or removeAll runs: item and action events are then not fired. */
	private transient int fyldes;

	/**
	 * The index last chosen by setSelectedIndex. Callers map item positions to their own lists
	 * (e.g. filters by name), and two items may have the same text: JComboBox alone finds an item
	 * by equals and so always gives the first of them.
	 */
	private transient int valgtIndex = -1;

	/**
	 * Key listeners added by callers. An editable box has the keyboard focus in its editor, so
	 * they are also put on the editor component (again after a new look and feel made a new one).
	 */
	private transient List<KeyListener> kaldereKeyListeners;

	public MyJComboBox()
	{
		super();
	}

	/**
	 * @param editable true gives a box whose text can be typed in.
	 */
	public MyJComboBox(boolean editable)
	{
		super();
		setEditable(editable);
	}

	/**
	 * The shown text: for an editable box the text in its editor (also text typed but not yet
	 * chosen), else the chosen item's text; null when nothing is chosen.
	 */
	public String getSelectedString()
	{
		if (isEditable())
		{
			Component editorComponent = getEditor().getEditorComponent();
			if (editorComponent instanceof JTextComponent)
				return ((JTextComponent) editorComponent).getText();
			Object item = getEditor().getItem();
			return item == null ? null : item.toString();
		}
		Object item = getSelectedItem();
		return item == null ? null : item.toString();
	}

	/**
	 * The text of the item at index, or null when index is outside the list (e.g. -1).
	 */
	public String getStringAt(int index)
	{
		Object item = getItemAt(index);
		return item == null ? null : item.toString();
	}

	/**
	 * Chooses text; an editable box shows it even when it is not one of the items, a box that is
	 * not editable keeps its choice when no item equals text.
	 */
	public void setText(String text)
	{
		setSelectedItem(text);
		if (isEditable())
			configureEditor(getEditor(), text);
	}

	/**
	 * Chooses the item at anIndex, also when an item before it has the same text (the item events
	 * then fire as for any other change of choice). Called outside the event thread for a box on
	 * screen, the choice is passed on to it, so the listeners run there; a box not yet shown takes
	 * it at once, as JComboBox does.
	 */
	@Override
	public void setSelectedIndex(final int anIndex)
	{
		if (!SwingUtilities.isEventDispatchThread() && isShowing())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					setSelectedIndex(anIndex);
				}
			});
			return;
		}
		int foerIndex = getSelectedIndex();
		Object item = anIndex < 0 || anIndex >= getItemCount() ? null : getItemAt(anIndex);
		Object valgt = getSelectedItem();
		valgtIndex = anIndex;
		if (anIndex != foerIndex && item != null && item.equals(valgt))
		{
			selectedItemChanged();
			fireActionEvent();
			return;
		}
		super.setSelectedIndex(anIndex);
	}

	/**
	 * The index chosen by setSelectedIndex while its item is still the chosen one, else the first
	 * item equal to the chosen one (-1 for none).
	 */
	@Override
	public int getSelectedIndex()
	{
		Object valgt = getSelectedItem();
		if (valgtIndex >= 0 && valgtIndex < getItemCount() && valgt != null && valgt.equals(getItemAt(valgtIndex)))
			return valgtIndex;
		return super.getSelectedIndex();
	}

	/**
	 * Adds item at the end, without firing item or action events.
	 */
	@Override
	public void addItem(Object item)
	{
		fyldes++;
		try
		{
			super.addItem(item);
		}
		finally
		{
			fyldes--;
		}
	}

	/**
	 * Removes all items, without firing item or action events.
	 */
	@Override
	public void removeAll()
	{
		if (uiSkiftes)
		{
			super.removeAll();
			return;
		}
		fyldes++;
		try
		{
			removeAllItems();
			valgtIndex = -1;
		}
		finally
		{
			fyldes--;
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent e)
	{
		if (fyldes == 0)
			super.fireItemStateChanged(e);
	}

	@Override
	protected void fireActionEvent()
	{
		if (fyldes == 0)
			super.fireActionEvent();
	}

	@Override
	public void addKeyListener(KeyListener keyListener)
	{
		super.addKeyListener(keyListener);
		// Listeners the look and feel adds while it is installed stay on the box itself.
		if (uiSkiftes || keyListener == null)
			return;
		if (kaldereKeyListeners == null)
			kaldereKeyListeners = new ArrayList<KeyListener>();
		kaldereKeyListeners.add(keyListener);
		saetKeyListenerPaaEditor(keyListener);
	}

	@Override
	public void updateUI()
	{
		uiSkiftes = true;
		try
		{
			super.updateUI();
		}
		finally
		{
			uiSkiftes = false;
		}
		if (kaldereKeyListeners != null)
			for (KeyListener keyListener : kaldereKeyListeners)
				saetKeyListenerPaaEditor(keyListener);
	}

	private void saetKeyListenerPaaEditor(KeyListener keyListener)
	{
		if (getEditor() == null || getEditor().getEditorComponent() == null)
			return;
		Component editorComponent = getEditor().getEditorComponent();
		for (KeyListener eksisterende : editorComponent.getKeyListeners())
			if (eksisterende == keyListener)
				return;
		editorComponent.addKeyListener(keyListener);
	}
}
