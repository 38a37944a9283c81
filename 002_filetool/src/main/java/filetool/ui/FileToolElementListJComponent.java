/*
 * Shows a list of file elements as a Swing table and keeps two views of selection in step: user
 * selection in the table is written into each element's selected flag, and changes reported by the
 * list or its elements are copied back into the table's row selection. While the component itself
 * changes the table selection, it raises the model's update flag so its own selection listener
 * ignores those changes. It also tracks one focused row, which is stored in the current
 * perspective and remembered by element so it survives a list swap. Column widths and order are
 * read from and written back to the perspective. Element refreshes requested off the event thread
 * are queued and applied on it in batches by a timer.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.net.NetUtil;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.component.MyJTable;

import filetool.en.Fil;
import filetool.en.Perspektiv;
import filetool.en.undo.UndoTrae;
import filetool.fl.FileToolActionListener;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementListe;
import filetool.fl.FileToolPrintbarEjer;
import filetool.fl.OpdaterTilladt;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FileToolElementListJComponent extends MyJTable implements FileToolPrintbarEjer
{
    /**
     * Guard against re-entry: while the column model is rebuilt or settings are written to the
     * perspective, both column-setup methods return at once, so a width or move event raised
     * during that work is not saved back.
     */
    private boolean opdateringAfKolonneBreddeOgPlaceringErIgang;

    /**
     * Created once and reused, because the same instance must be passed to removeActionListener
     * when the list is later replaced.
     */
    private FileToolActionListener fileToolElementListActionListener;
    private FileToolElementListModel fileToolElementListModel;
    /**
     * Handed to the current list; it answers false while a cell editor is open on this table.
     */
    private OpdaterTilladt opdaterTilladt;
    private GUIFunktioner gUIFunktioner;

    /**
     * -1 => Intet element har fokus, ellers indexet af det element der har fokus
     */
    private int hasFocus = -1;
    /**
     * The element at the focused index, kept so the index can be found again after a different
     * list is installed.
     */
    private FileToolElement hasFocusFileToolElement;

    private PropertyChangeListener propertyChangeListener;
    private TableColumnModelListener tableColumnModelListener;
    /**
     * Created on the first addActionListener and set back to null when the last listener is
     * removed.
     */
    private transient ActionList actionList;
    /**
     * Command passed to this component's listeners when the focus index changes through
     * setHasFocus with its event flag set.
     */
    public static final String EVENT_HAS_FOCUS_ER_AENDRET = "Has focus er æ" + "ndret";

    /**
     * gUIFunktioner must be set before createTable, which reads the row height from the current
     * perspective.
     */
    public FileToolElementListJComponent(GUIFunktioner guiFunktioner, GUIMainKeyListener keyListener)
    {
        gUIFunktioner = guiFunktioner;
        createTable(keyListener);
    }

    private Perspektiv getAktueltPerspektiv()
    {
        return gUIFunktioner.getGUIMainFrame().getAktueltPerspektiv();
    }

    /**
     * Handles row selection changes made in the table. Returns when there is no list, when the
     * model's update flag shows the change came from this class itself, or while the selection is
     * still being dragged, so only the final selection is written back. Calls from outside the
     * event thread only print a message.
     */
    private void eventFileToolElementListItemStateChanged(ListSelectionEvent e)
    {
        if (fileToolElementListModel.getFileToolElementListe() == null || fileToolElementListModel.getOpdaterIgang()
                || e.getValueIsAdjusting())
        {
            return;
        }

        if (!SwingUtilities.isEventDispatchThread())
        {
            Util.printMessageWithSourceLine(
                    "!SwingUtilities.isEventDispatchThread() " + Thread.currentThread().getName());
            return;
        }

        // Read here and made final so the anonymous operation below sees the same values even if
        // it runs later.
        final int[] selected = getSelectedIndexes();
        final int leadSelectionIndex = ((DefaultListSelectionModel) e.getSource()).getLeadSelectionIndex();
        // Large lists or large selections are run through a FileToolOperation named "Select";
        // smaller ones are written back at once.
        if (fileToolElementListModel.getFileToolElementListe().size() > 100 || selected.length > 100)
        {
            new FileToolOperation("Select")
            {
                @Override
                public void udfoerOperation()
                {
                    udfoerOpdaterSelect(selected, leadSelectionIndex);
                }
            };
        } else
        {
            udfoerOpdaterSelect(selected, leadSelectionIndex);
        }
    }

    /**
     * Sets each element's selected flag to whether its position appears in the selected row array.
     * Each position needs a linear scan of that array. Example: with 4 elements and selected
     * {1,3}, the flags become false, true, false, true.
     */
    private void udfoerOpdaterSelect(int[] selected, int leadSelectionIndex)
    {
        ProgressState progressState = ProgressThreadData.createProgressState();
        if (progressState != null)
        {
            progressState.setName("Select");
            progressState.setMaximum(fileToolElementListModel.getFileToolElementListe().size());
        }

        // Iterates a cloned iterator, so the walk is not disturbed if the list changes meanwhile.
        Iterator<FileToolElement> iterator = fileToolElementListModel.getFileToolElementListe().clonedIterator();
        int ii = 0;
        boolean startUndo = false;
        while (iterator.hasNext())
        {
            FileToolElement fileToolElement = iterator.next();

            boolean selectItem = false;
            for (int iii = 0; iii < selected.length; iii++)
            {
                if (selected[iii] == ii)
                {
                    selectItem = true;

                    break;
                }
            }
            ii++;
            // An undo level is opened only at the first element whose flag actually changes. A
            // selection that changes nothing leaves no undo entry, and the level is closed once
            // after the loop.
            if (!startUndo && fileToolElement.getSelected() != selectItem)
            {
                startUndo = true;
                UndoTrae.haevUndoNiveau("Select interval");
            }
            // The flag is set under the model's update flag, so any table selection change it
            // causes is ignored by the selection listener.
            synchronized (fileToolElementListModel)
            {
                fileToolElementListModel.setOpdaterIgang(true);
                fileToolElement.setSelected(selectItem);
                fileToolElementListModel.setOpdaterIgang(false);
            }
            if (progressState != null)
            {
                progressState.incCurrent();
            }
        }
        // The lead row of the selection becomes the focused row in the perspective.
        getAktueltPerspektiv().setHasFocus(leadSelectionIndex);
        if (startUndo)
        {
            UndoTrae.saekUndoNiveau();
        }
        ProgressThreadData.disposeProgressState(progressState);
    }

    /**
     * Installs another list. The order matters: clear the table selection under the update flag so
     * clearing is not written into the old list's elements; drop any open editor; detach the
     * listener and permission object from the old list; attach them to the new one; rebuild the
     * selection with opdater; then find the remembered focused element again.
     */
    public void setFileToolElementListe(FileToolElementListe fileToolElementListe)
    {
        if (getRowCount() > 0)
        {
            synchronized (fileToolElementListModel)
            {
                fileToolElementListModel.setOpdaterIgang(true);
                removeRowSelectionInterval(0, getRowCount() - 1);
                fileToolElementListModel.setOpdaterIgang(false);
            }
        }
        if (fileToolElementListe != fileToolElementListModel.getFileToolElementListe())
        {
            // Cancelling discards the editor's value instead of leaving an editor open on a row of
            // a different list.
            TableCellEditor tableCellEditor = getCellEditor();
            if (tableCellEditor != null)
            {
                tableCellEditor.cancelCellEditing();
            }
        }
        if (fileToolElementListModel.getFileToolElementListe() != null)
        {
            fileToolElementListModel.getFileToolElementListe().removeActionListener(fileToolElementListActionListener);
            fileToolElementListModel.getFileToolElementListe().setOpdaterTilladt(null);
        }
        fileToolElementListModel.setFileToolElementListe(fileToolElementListe);
        // Listener and permission object are built lazily on the first call and then kept across
        // list swaps.
        if (fileToolElementListActionListener == null)
        {
            fileToolElementListActionListener = new FileToolActionListener("ui.list", this)
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    eventFileToolElementListeActionPerform(e);
                }
            };
        }
        if (opdaterTilladt == null)
        {
            opdaterTilladt = new OpdaterTilladt()
            {
                @Override
                public boolean opdaterTilladt()
                {
                    if (getCellEditor() != null)
                    {
                        return false;
                    }
                    return true;
                }
            };
        }
        if (fileToolElementListModel.getFileToolElementListe() != null)
        {
            fileToolElementListModel.getFileToolElementListe().addActionListener(fileToolElementListActionListener);
            fileToolElementListModel.getFileToolElementListe().setOpdaterTilladt(opdaterTilladt);
        }
        opdater();
        if (fileToolElementListe != null && hasFocusFileToolElement != null)
        {
            // Focus follows the remembered element, so if it sits at another position in the new
            // list, the focus index moves with it.
            int newHasFocus = fileToolElementListe.indexOf(hasFocusFileToolElement);
            if (newHasFocus != hasFocus)
            {
                setHasFocus(newHasFocus);
            }
        }
    }

    /**
     * Fires a full data change, then walks the list in runs of elements with equal selected flags
     * and applies each run with one interval call. Example with flags T,T,F,T: add 0..1 when index
     * 2 differs, remove 2..2 when index 3 differs, and after the loop add the last run 3..3.
     */
    private void opdater()
    {
        // The selected column is read before the data-changed event, which clears the table's
        // selection, and is restored at the end.
        int columnSelectionInterval = getSelectedColumn();

        fileToolElementListModel.fireTableDataChangedWithOpdaterIgang();

        if (fileToolElementListModel.getFileToolElementListe() == null)
        {
            return;
        }
        Iterator<FileToolElement> iterator = fileToolElementListModel.getFileToolElementListe().clonedIterator();
        int ii = 0;
        int top = -1;
        boolean selected = false;
        synchronized (fileToolElementListModel)
        {
            fileToolElementListModel.setOpdaterIgang(true);
            while (iterator.hasNext())
            {
                FileToolElement fileToolElement = iterator.next();
                if (top == -1)
                {
                    top = 0;
                    selected = fileToolElement.getSelected();
                }
                if (selected != fileToolElement.getSelected())
                {
                    if (selected)
                    {
                        addRowSelectionInterval(top, ii - 1);
                    } else
                    {
                        this.removeRowSelectionInterval(top, ii - 1);
                    }
                    selected = fileToolElement.getSelected();
                    top = ii;
                }
                // Stops once the index reaches the table's row count, so no interval reaches past
                // the table even if the list holds more elements than rows.
                if (ii >= this.getRowCount())
                {
                    break;
                }
                ii++;
            }
            // Applies the last open run; ii is 0 only for an empty list, which has nothing to
            // apply.
            if (ii > 0 && ii <= this.getRowCount())
            {
                if (selected)
                {
                    addRowSelectionInterval(top, ii - 1);
                } else
                {
                    this.removeRowSelectionInterval(top, ii - 1);
                }
            }
            fileToolElementListModel.setOpdaterIgang(false);
        }
        // The focused row's selection is reapplied without forcing a scroll.
        opdaterHasFocusInTable(false);
        if (columnSelectionInterval != -1)
        {
            this.getColumnModel().getSelectionModel().addSelectionInterval(columnSelectionInterval,
                    columnSelectionInterval);
        }
    }

    /**
     * "Update all" resynchronises everything. For "Remove" and "Add" the event id is the row and
     * the source is the element. Any other command throws.
     */
    private void eventFileToolElementListeActionPerform(ActionEvent e)
    {
        if (e.getActionCommand().equals("Update all"))
        {
            opdater();
        } else
        {
            FileToolElement fileToolElement = (FileToolElement) e.getSource();
            if (e.getActionCommand().equals("Remove"))
            {
                removeRow(e.getID());
            } else if (e.getActionCommand().equals("Add"))
            {
                add(fileToolElement, e.getID());
            } else
            {
                throw new RuntimeException("FEJL: Ukendt commando " + e.getActionCommand());
            }
        }
    }

    /**
     * -1 => Intet element har fokus, ellers indexet af det element der har fokus
     */
    public int getHasFocus()
    {
        return hasFocus;
    }

    public void setHasFocus(int focus)
    {
        setHasFocus(focus, false);
    }

    /**
     * The focus index always takes the new value, and the selection and scroll are always
     * refreshed. The remembered element is updated only when the index changes to a value other
     * than -1, so clearing focus keeps the last element. Listeners are told only when the index
     * changed and fyrEvent is true.
     */
    private void setHasFocus(int focus, boolean fyrEvent)
    {
        boolean ikkeOverFragetAt = false;
        if ((focus != hasFocus))
        {
            ikkeOverFragetAt = true;
        }
        hasFocus = focus;
        if (ikkeOverFragetAt && hasFocus != -1)
        {
            if (fileToolElementListModel != null && fileToolElementListModel.getFileToolElementListe() != null)
            {
                hasFocusFileToolElement = fileToolElementListModel.getFileToolElementListe().get(hasFocus);
            } else
            {
                hasFocusFileToolElement = null;
            }
        }
        opdaterHasFocusInTable(true);
        if (ikkeOverFragetAt && fyrEvent)
        {
            fireActionListeners(this, hasFocus, EVENT_HAS_FOCUS_ER_AENDRET);
        }
    }

    /**
     * Copies the focused element's selected flag onto its row under the update flag. Scrolling is
     * deferred with invokeLater and reads hasFocus only when it runs. It happens when forced, or
     * when the row is already visible.
     */
    private void opdaterHasFocusInTable(boolean scroll)
    {
        synchronized (fileToolElementListModel)
        {
            fileToolElementListModel.setOpdaterIgang(true);
            if (hasFocus != -1 && (fileToolElementListModel.getFileToolElementListe() != null))
            {
                FileToolElement fileToolElement = fileToolElementListModel.getFileToolElementListe().get(hasFocus);

                if (fileToolElement != null)
                {
                    if (fileToolElement.getSelected())
                    {
                        addRowSelectionInterval(hasFocus, hasFocus);
                    } else
                    {
                        removeRowSelectionInterval(hasFocus, hasFocus);
                    }
                }
            }
            fileToolElementListModel.setOpdaterIgang(false);
        }
        if (scroll || isRowVisible(hasFocus))
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollToVisible(hasFocus);
                }
            });
        }
    }

    /**
     * Copies one element's flag onto one table row. Rows at or past the row count are ignored,
     * because the table may not yet have that row.
     */
    private void opdaterSeleted(FileToolElement fileToolElement, int row)
    {
        if (row >= getRowCount())
        {
            return;
        }
        synchronized (fileToolElementListModel)
        {
            fileToolElementListModel.setOpdaterIgang(true);
            if (fileToolElement.getSelected())
            {
                addRowSelectionInterval(row, row);
            } else
            {
                removeRowSelectionInterval(row, row);
            }
            fileToolElementListModel.setOpdaterIgang(false);
        }
    }

    /**
     * On the event thread the row is refreshed at once; elements not found in the list are
     * skipped. From other threads the element is queued, where a repeated element is kept only
     * once. The timer listener that drains the queue is registered only once, with an interval of
     * 10 passed to MyTimer.
     */
    public synchronized void replaceItem(FileToolElement fileToolElement)
    {
        if (EventQueue.isDispatchThread())
        {
            int row = fileToolElementListModel.getFileToolElementListe().indexOf(fileToolElement);

            if (row == -1)
            {
                return;
            }
            opdaterSeleted(fileToolElement, row);

            opdaterHasFocusInTable(false);
            fileToolElementListModel.fireTableRowsUpdated(row, row);
        } else
        {
            synchronized (skalOpdateres)
            {
                skalOpdateres.add(fileToolElement);
            }
            if (skalOpdateresActionListener == null)
            {
                skalOpdateresActionListener = new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        eventOpdateresActionPerformed();
                    }
                };
                MyTimer.addActionListener(10, skalOpdateresActionListener);
            }
        }
    }
    /**
     * Pending elements for the timer. udfoerOpdateres replaces the whole set rather than clearing
     * it.
     */
    private HashSet<FileToolElement> skalOpdateres = new HashSet<FileToolElement>();
    private ActionListener skalOpdateresActionListener;

    /**
     * Runs on each timer tick. An empty queue does nothing; otherwise the draining is handed over
     * to the event thread.
     */
    private void eventOpdateresActionPerformed()
    {
        if (skalOpdateres.size() == 0)
        {
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                udfoerOpdateres();
            }
        });
    }

    /**
     * The queue is swapped for a new set under its lock, so elements added while this batch is
     * applied go into the next batch. If the list has gone, the rest of the batch is dropped.
     * Elements no longer in the list are skipped.
     */
    private void udfoerOpdateres()
    {
        HashSet<FileToolElement> cloned;
        synchronized (skalOpdateres)
        {
            cloned = skalOpdateres;
            skalOpdateres = new HashSet<FileToolElement>();
        }
        for (FileToolElement fileToolElement : cloned)
        {
            if (fileToolElementListModel.getFileToolElementListe() == null)
            {
                Util.printMessageWithSourceLine("fileToolElementListModel.getFileToolElementListe() == null");
                return;
            }
            int row = fileToolElementListModel.getFileToolElementListe().indexOf(fileToolElement);

            if (row == -1)
            {
                continue;
            }
            opdaterSeleted(fileToolElement, row);
            fileToolElementListModel.fireTableRowsUpdated(row, row);
        }
        opdaterHasFocusInTable(false);
    }

    /**
     * The model is told of the insert first, so the row exists before its selection is set from
     * the element. The focused row is then reapplied. Does nothing when no list is installed.
     */
    public synchronized void add(FileToolElement fileToolElement, int row)
    {
        if (fileToolElementListModel.getFileToolElementListe() == null)
        {
            return;
        }
        fileToolElementListModel.fireTableRowsInsertedWithOpdaterIgang(row, row);
        opdaterSeleted(fileToolElement, row);
        opdaterHasFocusInTable(false);
    }

    public void removeRow(int row)
    {
        fileToolElementListModel.fireTableRowsDeletedWithOpdaterIgang(row, row);
    }

    /**
     * Throws on every call, so the inherited container removeAll cannot be used on this table.
     */
    public void removeAll()
    {
        throw new RuntimeException("Må ikke kaldes");
    }

    /**
     * Writes the current layout to the perspective. Widths are stored by model index and visible
     * columns in view order. Example: if view column 0 shows model column 5 at width 120, then
     * width[5] = 120 and visible[0] = 5. A stored width array of the wrong length is replaced by
     * one sized to the model's column names, keeping the old values that fit.
     */
    private void gemTabelOpsaetning()
    {
        if (opdateringAfKolonneBreddeOgPlaceringErIgang)
        {
            return;
        }

        int tabelKolonneBredde[] = getAktueltPerspektiv().getTabelKolonneBredde();

        if (tabelKolonneBredde == null
                || tabelKolonneBredde.length != FileToolElementListModel.NAMES.length)
        {
            int[] kolonneBredde2 = new int[FileToolElementListModel.NAMES.length];
            if (tabelKolonneBredde != null)
            {
                for (int ii = 0; ii < kolonneBredde2.length && ii < tabelKolonneBredde.length; ii++)
                {
                    kolonneBredde2[ii] = tabelKolonneBredde[ii];
                }
            }
            tabelKolonneBredde = kolonneBredde2;
        }

        int tabelSynligeKolonner[] = getAktueltPerspektiv().getTabelSynligeKolonner();
        // A visible-column array of the wrong length is recreated; every entry is then overwritten
        // by the loop below.
        if (tabelSynligeKolonner == null || tabelSynligeKolonner.length != getColumnCount())
        {
            tabelSynligeKolonner = new int[getColumnCount()];
        }

        for (int ii = 0; ii < getColumnCount(); ii++)
        {
            TableColumn tableColumn = getColumnModel().getColumn(ii);
            tabelKolonneBredde[tableColumn.getModelIndex()] = tableColumn.getPreferredWidth();
            tabelSynligeKolonner[ii] = tableColumn.getModelIndex();
        }
        // Guard raised around the setters, so column events that they trigger are not saved again.
        opdateringAfKolonneBreddeOgPlaceringErIgang = true;
        getAktueltPerspektiv().setTabelKolonneBredde(tabelKolonneBredde);
        getAktueltPerspektiv().setTabelSynligeKolonner(tabelSynligeKolonner);
        opdateringAfKolonneBreddeOgPlaceringErIgang = false;
    }

    /**
     * Rebuilds the column model from the perspective. Without stored widths, model columns 0, 17,
     * 18 and 19 get 700 and all others 75. Without a stored column list, model columns 0 up to the
     * second-to-last are shown in order, leaving out the last one. A column whose model index is
     * past the width array keeps TableColumn's default width.
     */
    public void opdaterKolonneBreddeOgPlacering()
    {
        if (opdateringAfKolonneBreddeOgPlaceringErIgang)
        {
            return;
        }
        opdateringAfKolonneBreddeOgPlaceringErIgang = true;

        int tabelKolonneBredde[] = getAktueltPerspektiv().getTabelKolonneBredde();
        if (tabelKolonneBredde == null)
        {
            Util.printMessageWithSourceLine("tabelKolonneBredde == null");
            tabelKolonneBredde = new int[FileToolElementListModel.NAMES.length];
            for (int ii = 0; ii < tabelKolonneBredde.length; ii++)
            {
                if (ii == 0
                        || ii == 17
                        || ii == 18
                        || ii == 19)
                {
                    tabelKolonneBredde[ii] = 700;
                } else
                {
                    tabelKolonneBredde[ii] = 75;
                }
            }
        }

        int tabelSynligeKolonner[] = getAktueltPerspektiv().getTabelSynligeKolonner();
        if (tabelSynligeKolonner == null)
        {
            Util.printMessageWithSourceLine("tabelSynligeKolonner == null => Create new default");
            tabelSynligeKolonner = new int[FileToolElementListModel.NAMES.length - 1];
            for (int ii = 0; ii < tabelSynligeKolonner.length; ii++)
            {
                tabelSynligeKolonner[ii] = ii;
            }
        }
        DefaultTableColumnModel defaultTableColumnModel = new DefaultTableColumnModel();
        for (int ii = 0; ii < tabelSynligeKolonner.length; ii++)
        {
            int modelIndex = tabelSynligeKolonner[ii];
            TableColumn tableColumn = new TableColumn();
            tableColumn.setModelIndex(modelIndex);
            tableColumn.setHeaderValue(getModel().getColumnName(modelIndex));
            if (modelIndex < tabelKolonneBredde.length)
            {
                tableColumn.setPreferredWidth(tabelKolonneBredde[modelIndex]);
            }
            defaultTableColumnModel.addColumn(tableColumn);
        }
        // A new column model has none of the listeners, so they are attached again right after it
        // is installed.
        this.setColumnModel(defaultTableColumnModel);

        opdaterTabelModelListeners();

        opdateringAfKolonneBreddeOgPlaceringErIgang = false;
    }

    /**
     * Must run after each column model rebuild. The column listener goes on the model and the
     * width listener goes on every column.
     */
    private void opdaterTabelModelListeners()
    {
        getColumnModel().addColumnModelListener(tableColumnModelListener);
        for (int ii = 0; ii < getColumnModel().getColumnCount(); ii++)
        {
            getColumnModel().getColumn(ii).addPropertyChangeListener(propertyChangeListener);
        }
    }

    public void setRaekkeHoejde(int raekkeHoejde)
    {
        this.setRowHeight(raekkeHoejde);
    }

    // Danner tabel med standardegenskaber
    public void createTable(GUIMainKeyListener keyListener)
    {
        fileToolElementListModel = new FileToolElementListModel();
        this.setModel(fileToolElementListModel);
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.addKeyListener(keyListener);
        this.setRowHeight(getAktueltPerspektiv().getTabelRaekkeHoejde());

        final DefaultListSelectionModel defaultListSelectionModel = new DefaultListSelectionModel();
        this.setSelectionModel(defaultListSelectionModel);
        defaultListSelectionModel.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                eventFileToolElementListItemStateChanged(listSelectionEvent);
            }
        });

        // Formats cell values. Null or "Nan" shows "Nan" centred. Integer and Long get digit
        // grouping and are right-aligned, e.g. 1234567 becomes "1,234,567" with the default
        // locale's separator. Float gets two decimals. Url strings are decoded for display.
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer()
        {
            private static final long serialVersionUID = 1562833953127748371L;

            @Override
            protected void setValue(Object value)
            {
                if (value == null || value.equals("Nan"))
                {
                    setText("Nan");
                    setHorizontalAlignment(JLabel.CENTER);
                } else if (value instanceof Integer)
                {
                    Integer f = (Integer) value;
                    setText((new DecimalFormat("####,###,###,##0")).format(f));
                    setHorizontalAlignment(JLabel.RIGHT);
                } else if (value instanceof Long)
                {
                    Long l = (Long) value;
                    setText((new DecimalFormat("####,###,###,##0")).format(l));
                    setHorizontalAlignment(JLabel.RIGHT);
                } else if (value instanceof Float)
                {
                    Float f = (Float) value;
                    setText((new DecimalFormat("####,###,###,##0.00")).format(f));
                    setHorizontalAlignment(JLabel.RIGHT);
                } else if (value instanceof String)
                {
                    setText((String) value);
                    setHorizontalAlignment(JLabel.LEFT);
                } else if (value instanceof Fil.RightString)
                {
                    setText(value.toString());
                    setHorizontalAlignment(JLabel.RIGHT);
                } else if (value instanceof Fil.UrlString)
                {
                    setText(NetUtil.decodeUrlToDisplayString(value.toString()));
                    setHorizontalAlignment(JLabel.LEFT);
                }
            }
        };
        // For columns of FileToolElementJComponent type, returns the component stored in model
        // column 33 of the same row, whatever column is asked for.
        TableCellRenderer tableCellRenderer = new TableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column)
            {
                return (Component) fileToolElementListModel
                        .getValueAt(row, 33);
            }
        };

        setDefaultRenderer(Long.class, defaultTableCellRenderer);
        setDefaultRenderer(Float.class, defaultTableCellRenderer);
        setDefaultRenderer(String.class, defaultTableCellRenderer);
        setDefaultRenderer(Integer.class, defaultTableCellRenderer);
        setDefaultRenderer(Fil.RightString.class, defaultTableCellRenderer);
        setDefaultRenderer(Fil.UrlString.class, defaultTableCellRenderer);
        setDefaultRenderer(FileToolElementJComponent.class, tableCellRenderer);
        // Fires only when an editor starts (old value null, new value set), and then resets the
        // category tree key listener.
        this.addPropertyChangeListener("tableCellEditor", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getNewValue() != null && evt.getOldValue() == null)
                {
                    keyListener.getKategoriTraeKeyListener().nulstilSuperKategorier();
                }
            }
        });
        // The proxy limits the listener to "preferredWidth" changes, so only width changes on a
        // column save the layout.
        propertyChangeListener = new PropertyChangeListenerProxy("preferredWidth", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                gemTabelOpsaetning();
            }
        });
        // Column moves and margin changes save the layout; added, removed and selection events are
        // ignored.
        tableColumnModelListener = new TableColumnModelListener()
        {
            @Override
            public void columnAdded(TableColumnModelEvent e)
            {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e)
            {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e)
            {
                gemTabelOpsaetning();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e)
            {
                gemTabelOpsaetning();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e)
            {
            }
        };
        opdaterKolonneBreddeOgPlacering();

        // The new maps chain to the inherited ones, so standard table keys keep working.
        // Ctrl+Shift+A clears the selection and Alt+A toggles it.
        InputMap inputMap = new InputMap();
        inputMap.setParent(getInputMap());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "deSelectAll");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK), "toggleSelectAll");
        setInputMap(WHEN_FOCUSED, inputMap);
        ActionMap actionMap = new ActionMap();
        actionMap.setParent(getActionMap());
        // Replaces the table's own "selectAll" action, so its existing key binding selects through
        // gUIFunktioner instead.
        actionMap.put("selectAll", new AbstractAction()
        {
            private static final long serialVersionUID = -6792612873511458852L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                gUIFunktioner.selectAll(true);
            }
        });
        actionMap.put("deSelectAll", new AbstractAction()
        {
            private static final long serialVersionUID = -7259480592949440746L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                gUIFunktioner.selectAll(false);
            }
        });
        actionMap.put("toggleSelectAll", new AbstractAction()
        {
            private static final long serialVersionUID = 8401465725344126100L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                gUIFunktioner.toggleSelectAll();
            }
        });
        setActionMap(actionMap);
    }

    /**
     * Returns view row indexes; udfoerOpdaterSelect uses them directly as list positions.
     */
    public int[] getSelectedIndexes()
    {
        return getSelectedRows();
    }

    public void selectListTable()
    {
        requestFocusInWindow();
    }

    public void toemCache()
    {
        fileToolElementListModel.toemCache();
    }

    public boolean isTableFocusOwner()
    {
        return isFocusOwner();
    }

    @Override
    public String actionListenersToString(int level)
    {
        return "";
    }

    /**
     * Unregisters the timer listener so the timer stops calling this table after disposal.
     */
    public void dispose()
    {
        if (skalOpdateresActionListener != null)
        {
            MyTimer.removeActionListener(skalOpdateresActionListener);
        }
    }

    public void addActionListener(ActionListener actionListener)
    {
        if (actionList == null)
        {
            actionList = new ActionList();
        }
        actionList.addActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener)
    {
        if (actionList == null)
        {
            return;
        }
        actionList.removeActionListener(actionListener);
        if (actionList.isActionListenersEmpty())
        {
            actionList = null;
        }
    }

    /**
     * Does nothing when no listener has been added.
     */
    public void fireActionListeners(Object source, int id, String command)
    {
        if (actionList == null)
        {
            return;
        }
        actionList.fireActionListeners(source, id, command);
    }
    private static final long serialVersionUID = 7614968898840343364L;
}
