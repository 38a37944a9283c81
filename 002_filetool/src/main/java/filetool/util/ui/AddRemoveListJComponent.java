/*
 * Shows two side-by-side lists, available and current, and lets the user move elements between
 * them with the > and < buttons and reorder the current list with ^ and v. Each side keeps a
 * display list of labels and a backing list of AddRemoveListElement objects, and the two must stay
 * index-aligned: move and swap always edit both at the same index. Every selection change and
 * every edit ends in updateEnabled, which enables a button only when its action has a valid index
 * to work on. Callers fill the sides with setAvailable and setCurrent and read the result with
 * getCurrentElements.
 */
package filetool.util.ui;

import arcommon.ui.component.MyJList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddRemoveListJComponent extends JPanel {
    /**
     * Pairs the text shown in a list row with a payload that travels with it between the two
     * sides.
     */
    public static class AddRemoveListElement {
        /** What to show in the list */
        public String label;
        
        public Object data;
    }
    
    private MyJList availableMyJList;
    /**
     * Backing elements for availableMyJList; entry i belongs to row i of that list.
     */
    private List<AddRemoveListElement> availableElements = new ArrayList<AddRemoveListElement>();
    
    private JButton rightJButton;
    
    private JButton leftJButton;
    
    private MyJList currentMyJList;
    /**
     * Backing elements for currentMyJList, kept in the same order as its rows, including after
     * reordering.
     */
    private List<AddRemoveListElement> currentElements = new ArrayList<AddRemoveListElement>();
    
    private JButton upJButton;
    private JButton downJButton;
    
    private static final long serialVersionUID = 4386166696734880825L;

    public AddRemoveListJComponent(String availableTitle, String currentTitle) {
        this.setLayout(new GridBagLayout());
        // This constraint object is reused for the two labels and the two button panels, which
        // keep their preferred size. The lists get their own constraints with weight 1.0 and BOTH
        // fill, so they take all extra space. Columns are 0 for available, 1 for the move buttons,
        // 2 for current and 3 for the order buttons.
        GridBagConstraints gbc = new GridBagConstraints();
        
        JLabel availableJLabel = new JLabel(availableTitle);
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.add(availableJLabel, gbc);
        
        {
            availableMyJList = new MyJList();
            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 0;
            gbc2.gridy = 1;
            gbc2.weightx = 1.0;
            gbc2.weighty = 1.0;
            gbc2.fill = GridBagConstraints.BOTH;
            
            this.add(availableMyJList, gbc2);
            
            // The buttons keep their default enabled state until the first selection change or
            // setList call refreshes them.
            availableMyJList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateEnabled();
                }
            });
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(2, 1, 0, 5));
            
            gbc.gridy = 1;
            gbc.gridx = 1;
            this.add(buttonPanel, gbc);
            
            rightJButton = new JButton(">");
            buttonPanel.add(rightJButton);
            rightJButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eventRightButtonActionPerformed(e);
                }
            });
            
            leftJButton = new JButton("<");
            buttonPanel.add(leftJButton);
            leftJButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eventLeftButtonActionPerformed(e);
                }
            });
        }
        {
            JLabel currentJLabel = new JLabel(currentTitle);
            gbc.gridx = 2;
            gbc.gridy = 0;
            this.add(currentJLabel, gbc);
            
            currentMyJList = new MyJList();
            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 2;
            gbc2.gridy = 1;
            gbc2.weightx = 1.0;
            gbc2.weighty = 1.0;
            gbc2.fill = GridBagConstraints.BOTH;
            
            this.add(currentMyJList, gbc2);
            
            currentMyJList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateEnabled();
                }
            });
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(2, 1, 0, 5));
            
            gbc.gridy = 1;
            gbc.gridx = 3;
            this.add(buttonPanel, gbc);
            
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
        }
        this.setPreferredSize(new Dimension(900, 450));
    }
    
    /**
     * Recomputes all four buttons from the current selections. Example: with three current rows
     * and row 2 selected, up is enabled because 2 > 0, and down is disabled because 2 < 2 fails.
     * With no current selection (-1), left, up and down are all off.
     */
    private void updateEnabled() {
        leftJButton.setEnabled(currentMyJList.getSelectedIndex() != -1);
        rightJButton.setEnabled(availableMyJList.getSelectedIndex() != -1);
        upJButton.setEnabled(currentMyJList.getSelectedIndex() > 0);
        downJButton.setEnabled(currentMyJList.getSelectedIndex() != -1 && currentMyJList.getSelectedIndex() < (currentMyJList
                .getItemCount() - 1));
    }
    
    private void eventRightButtonActionPerformed(ActionEvent e) {
        move(availableMyJList, availableElements, currentMyJList, currentElements);
    }
    
    private void eventLeftButtonActionPerformed(ActionEvent e) {
        move(currentMyJList, currentElements, availableMyJList, availableElements);
    }
    
    /**
     * Moves the selected row from one side to the end of the other, in both the display list and
     * the backing list, and selects the moved row so the user sees where it went. It needs a
     * selection. The button enabling keeps it from being called with index -1.
     */
    private void move(MyJList from, List<AddRemoveListElement> fromData, MyJList to, List<AddRemoveListElement> toData) {
        int selectedIndex = from.getSelectedIndex();
        
        to.add(from.removeItem(selectedIndex));
        to.setSelectedIndex(to.getItemCount() - 1);
        to.ensureSelectedIsVisible();
        
        // Removing from fromData at the same index as the display row keeps both sides aligned.
        toData.add(fromData.remove(selectedIndex));
        
        updateEnabled();
    }
    
    private void eventUpButtonActionPerformed(ActionEvent e) {
        swap(-1);
    }
    
    private void eventDownButtonActionPerformed(ActionEvent e) {
        swap(1);
    }
    
    /**
     * Shifts the selected current row by count places, -1 for up and 1 for down, by removing it
     * and reinserting it at index1 + count. Example: with rows A, B, C and B selected, count 1
     * removes B at 1 and inserts it at 2, giving A, C, B, and the selection follows to 2.
     */
    private void swap(int count) {
        int index1 = currentMyJList.getSelectedIndex();
        
        String tmp1 = currentMyJList.removeItem(index1);
        currentMyJList.add(index1 + count, tmp1);
        
        AddRemoveListElement tmp2 = currentElements.remove(index1);
        currentElements.add(index1 + count, tmp2);
        
        currentMyJList.setSelectedIndex(index1 + count);
        currentMyJList.ensureSelectedIsVisible();
        
        updateEnabled();
    }
    
    public void setAvailable(List<AddRemoveListElement> e) {
        setList(e, availableElements, availableMyJList);
    }
    
    public void setCurrent(List<AddRemoveListElement> e) {
        setList(e, currentElements, currentMyJList);
    }
    
    /**
     * Returns the backing list itself, not a copy, so changes made through it bypass the display
     * list and its row alignment.
     */
    public List<AddRemoveListElement> getCurrentElements() {
        return currentElements;
    }
    
    private void setList(List<AddRemoveListElement> s, List<AddRemoveListElement> l, MyJList myJList) {
        // The input is copied before l is cleared, so passing the component's own list, such as
        // the one from getCurrentElements, does not empty it before it is read.
        List<AddRemoveListElement> copy = new ArrayList<AddRemoveListElement>(s);
        l.clear();
        l.addAll(copy);
        Iterator<AddRemoveListElement> iterator = l.iterator();
        // Rows are rebuilt from the labels in the same order as l, which restores the index
        // alignment.
        myJList.removeAll();
        while (iterator.hasNext()) {
            myJList.add(iterator.next().label);
        }
        updateEnabled();
    }
}
