/*
 * Shows a two-column table in which each row has an editable check box and a read-only text,
 * backed by a list of Element objects that the anonymous table model reads directly. Two kinds of
 * change are reported. Ticking a box updates Element.selected and notifies
 * SelectionChangedListeners, while row selection changes are forwarded to ListSelectionListeners.
 * The updateInProgress flag suppresses that forwarding during programmatic selection, during
 * reloads and during the forwarding itself. Optional ^ and v buttons move the selected row up or
 * down.
 */
package filetool.util.ui;

import arcommon.ui.component.MyJTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class CheckListJComponent extends JPanel {
    /**
     * One row. selected backs the check box column and content backs the text column; the table
     * never reads data.
     */
    public static class Element {
        public String content;
        
        public boolean selected;
        
        public Object data;
    }
    
    private MyJTable table;
    /**
     * Row storage read by the table model on every call, so when removeAllElements replaces the
     * field the model sees the new list.
     */
    private ArrayList<Element> content;
    
    private AbstractTableModel abstractTableModel;
    
    private JButton upJButton;
    private JButton downJButton;
    
    /**
     * True while this class sets the row selection, reloads the data or forwards an event; row
     * selection events are then not passed to any ListSelectionListener.
     */
    private boolean updateInProgress;
    /**
     * Created on the first addListSelectionListener call; null means none is registered.
     */
    private ArrayList<ListSelectionListener> listSelectionListeners;
    
    private String header1;
    private String header2;
    
    private static final long serialVersionUID = 4670578673043144466L;
    
    public interface SelectionChangedListener {
        void selectionChanged(Element e);
    }
    
    /**
     * Created on the first addSelectionChangedListener call; null means none is registered.
     */
    private ArrayList<SelectionChangedListener> selectionChangedListeners;
    
    public CheckListJComponent(final boolean showUpDownButtons) {
        this.setLayout(new GridBagLayout());
        table = new MyJTable();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        this.add(table, gbc);
        
        content = new ArrayList<Element>();
        updateInProgress = false;
        
        abstractTableModel = new AbstractTableModel() {
            private static final long serialVersionUID = -5499708881466754662L;
            
            public int getColumnCount() {
                return 2;
            }
            
            public int getRowCount() {
                return content.size();
            }
            
            // Only the check box column can be edited; the text column is display only.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == 0;
            }
            
            // Returning Boolean for column 0 makes JTable render and edit it as a check box, so
            // setValueAt receives a Boolean there.
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0)
                    return Boolean.class;
                return String.class;
            }
            
            public Object getValueAt(int rowIndex, int columnIndex) {
                Element e = get(rowIndex);
                
                if (columnIndex == 0)
                    return e.selected;
                return e.content;
            }
            
            // Edits to column 1 are ignored. An edit to column 0 stores the new state and notifies
            // the SelectionChangedListeners with the changed element.
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                Element e = get(rowIndex);
                
                if (columnIndex == 0) {
                    e.selected = (Boolean)aValue;
                    fireSelectionChanged(e);
                }
            }
            
            public String getColumnName(int column) {
                if (column == 0) {
                    return header1;
                }
                return header2;
            }
        };
        
        // The headers are set here but stay hidden by the null table header below until setHeader
        // installs one.
        header1 = "Check";
        header2 = "Content";
        table.setModel(abstractTableModel);
        table.setShowGrid(false);
        table.setTableHeader(null);
        // Column 0 only holds a check box, so it is capped at 20 pixels. This happens after
        // setModel, because the columns come from the model.
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        
        if (showUpDownButtons) {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(2, 1, 0, 5));
            
            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridy = 0;
            gbc2.gridx = 1;
            this.add(buttonPanel, gbc2);
            
            upJButton = new JButton("^");
            buttonPanel.add(upJButton);
            upJButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eventUpButtonActionPerformed(e);
                }
            });
            
            downJButton = new JButton("v");
            buttonPanel.add(downJButton);
            downJButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eventDownButtonActionPerformed(e);
                }
            });
            // The buttons exist only in this branch, so updateEnabled is called only here; the
            // selection listener below checks the same flag for that reason.
            updateEnabled();
        }
        
        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Button state is refreshed before the updateInProgress check, so it also follows
                // selections made through setSelectedIndex.
                if (showUpDownButtons)
                    updateEnabled();
                if (updateInProgress)
                    return;
                
                if (listSelectionListeners == null)
                    return;
                // Setting the flag while forwarding means selection changes made by a listener are
                // not forwarded again.
                updateInProgress = true;
                for (ListSelectionListener element : listSelectionListeners) {
                    element.valueChanged(lse);
                }
                updateInProgress = false;
            }
        };
        
        table.getSelectionModel().addListSelectionListener(listSelectionListener);
    }
    
    private void eventUpButtonActionPerformed(ActionEvent e) {
        swap(-1);
    }
    
    private void eventDownButtonActionPerformed(ActionEvent e) {
        swap(1);
    }
    
    /**
     * Swaps this with the next/previous element, dependent on count -1 or 1
     * @param count
     */
    private void swap(int count) {
        // Example: with four rows and row 1 selected, count 1 moves the element to index 2 and
        // selects row 2. The buttons only allow counts that keep index1 + count inside 0 to size -
        // 1.
        int index1 = table.getSelectedRow();
        
        Element tmp2 = content.remove(index1);
        content.add(index1 + count, tmp2);
        
        table.setSelectedIndex(index1 + count);
        updateEnabled();
    }
    
    private void updateEnabled() {
        int index = table.getSelectedRow();
        // Example: with four rows, selecting row 3 disables down because 3 + 1 < 4 fails, and
        // selecting row 0 disables up.
        upJButton.setEnabled(index != -1 && index > 0);
        downJButton.setEnabled(index != -1 && index + 1 < content.size());
    }
    
    public void addListSelectionListener(ListSelectionListener listener) {
        if (listSelectionListeners == null)
            listSelectionListeners = new ArrayList<ListSelectionListener>();
        listSelectionListeners.add(listener);
    }
    
    public int getSelectedIndex() {
        // Returns the lowest selected row, or -1 when nothing is selected.
        return table.getSelectionModel().getMinSelectionIndex();
    }
    
    public void setSelectedIndex(int index) {
        // The flag keeps this programmatic change from reaching the ListSelectionListeners, but
        // the button state is still refreshed.
        updateInProgress = true;
        table.getSelectionModel().setSelectionInterval(index, index);
        updateInProgress = false;
    }
    
    public Element get(int index) {
        return content.get(index);
    }
    
    public int getItemCount() {
        return content.size();
    }
    
    /**
     * Exchanges two entries in content without firing a model event.
     */
    public void swap(int index1, int index2) {
        Element tmp1 = get(index1);
        content.set(index1, get(index2));
        content.set(index2, tmp1);
    }
    
    @Override
    public void removeAll() {
        throw new RuntimeException("This may not be called");
    }
    
    public void removeAllElements() {
        // The reload runs with updateInProgress set, so the selection change it causes is not
        // forwarded.
        content = new ArrayList<Element>();
        updateInProgress = true;
        abstractTableModel.fireTableDataChanged();
        updateInProgress = false;
    }
    
    public void addElement(String content) {
        addElement(content, false);
    }
    
    public void addElement(String content, boolean checked) {
        addElement(content, checked, null);
    }
    
    /**
     * Builds an Element from the parts; the shorter overloads pass false for checked and null for
     * data.
     */
    public void addElement(String content, boolean checked, Object data) {
        Element oPCheckListElement = new Element();
        oPCheckListElement.content = content;
        oPCheckListElement.selected = checked;
        oPCheckListElement.data = data;
        addElement(oPCheckListElement);
    }
    
    public void addElement(Element e) {
        // Each added row fires a full data-changed event, not just an insert event.
        content.add(e);
        abstractTableModel.fireTableDataChanged();
    }
    
    /**
     * Installs a visible header with the given titles and caps column 0 at width pixels.
     */
    public void setHeader(String header1, String header2, int width) {
        table.getColumnModel().setColumnSelectionAllowed(false);
        
        this.header1 = header1;
        this.header2 = header2;
        table.setTableHeader(new JTableHeader(table.getColumnModel()));
        // The structure change makes the table read the new titles from getColumnName, so header1
        // and header2 are set before it and setMaxWidth comes after it.
        abstractTableModel.fireTableStructureChanged();
        table.getColumnModel().getColumn(0).setMaxWidth(width);
    }
    
    public void addSelectionChangedListener(SelectionChangedListener e) {
        if (selectionChangedListeners == null)
            selectionChangedListeners = new ArrayList<SelectionChangedListener>();
        
        selectionChangedListeners.add(e);
    }
    
    public void removeSelectChangedListener(SelectionChangedListener e) {
        if (selectionChangedListeners == null)
            return;
        selectionChangedListeners.remove(e);
    }
    
    /**
     * Notifies each registered listener in order, and returns at once when none has been added.
     */
    public void fireSelectionChanged(Element e) {
        if (selectionChangedListeners == null) {
            return;
        }
        
        Iterator<SelectionChangedListener> iterator = selectionChangedListeners.iterator();
        while (iterator.hasNext()) {
            SelectionChangedListener selectionChangedListener = iterator.next();
            selectionChangedListener.selectionChanged(e);
        }
    }
}
