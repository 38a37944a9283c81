/*
 * Swing panel that edits the filter collection from Opsaetning.hent().getFiltre(). A list of
 * filter names and buttons to create, copy, delete and move entries sit beside a FilterJComponent
 * that edits the current filter. The fields filter and index hold the current entry, and setIndex
 * clamps the index, fetches the filter, passes it to the editor and rebuilds the list through
 * opdater. Listeners on the collection and on each filter call setIndex(index) again, so changes
 * made elsewhere redraw the panel. Create, copy and both move buttons validate and save the editor
 * first; a changed active filter is applied to the current perspective inside a FileToolOperation,
 * and dispose detaches the listeners.
 */
package filetool.ui;

import arcommon.ui.component.MyJList;
import arcommon.ui.other.GUIUtil;

import filetool.en.Filter;
import filetool.en.Opsaetning;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Kontrolpanelet over filtrene.
 */
public class FilterAdministrationsJComponent extends JScrollPane
{
    /**
     * Created with no filter; setIndex is what hands it the current filter.
     */
    private FilterJComponent filterJComponent;

    private MyJList filterList; // Listen over filtrene.

    // Det aktuelle filter og dets indeks.
    private Filter filter; // Bliver ogsaa sat via setIndex.
    /**
     * -2 lies outside the values setIndex can produce (-1 up to size-1), so the first setIndex
     * always sees a changed index.
     */
    private int index = -2; // Se <code>setIndex</code>.

    private JButton kopierJButton;
    private JButton sletJButton;
    private JButton opJButton;
    private JButton nedJButton;

    private ActionListener filterActionListener;
    private ActionListener filterListActionListener;

    private GUIMainJFrame gUIMainFrame;

    private static final long serialVersionUID = 440235504839981194L;

    public FilterAdministrationsJComponent(final GUIMainJFrame gUIMainFrame, GUIMainKeyListener keyListener)
    {
        this.gUIMainFrame = gUIMainFrame;

        filterListActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventFilterListActionPerformed();
                }
            };
        // Attached to the collection itself, and removed again in dispose.
        Opsaetning.hent().getFiltre().addActionListener(filterListActionListener);

        // Attached to each filter in tilfoejFilter and opdaterLocal, and removed in
        // eventSletActionPerformed and dispose.
        filterActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventFilterActionPerformed();
                }
            };

        // Det hele.
        JPanel allePanel = new JPanel();
        allePanel.setLayout(new BorderLayout());

        // Filter under valg.
        filterJComponent = new FilterJComponent(null, true);
        allePanel.add(filterJComponent, BorderLayout.CENTER);
        filterJComponent.setPreferredSize(new Dimension(25, 25));

        // Skal indeholde listen med filtrene og knapperne til vedligeholdelsen af listen.
        JPanel listeByggeJPanel = new JPanel();
        allePanel.add(listeByggeJPanel, BorderLayout.WEST);
        listeByggeJPanel.setLayout(new BorderLayout());

        // Listen med filtrene.
        filterList = new MyJList();
        listeByggeJPanel.add(filterList, BorderLayout.CENTER);
        // Selection changes go through eventFilterListValueChanged, which can undo a selection
        // when the editor holds invalid input.
        filterList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent listSelectionEvent)
                {
                    eventFilterListValueChanged(listSelectionEvent);
                }
            });

        // Knapper til vedligeholdelsen af listen.
        JPanel administrationsJPanel = new JPanel();
        listeByggeJPanel.add(administrationsJPanel, BorderLayout.SOUTH);

        // Knap for opret et filter.
        JButton opretJButton = new JButton("Ny");
        administrationsJPanel.add(opretJButton);
        opretJButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventOpretActionPerformed();
                }
            });

        // Knap for kopiere valgte filter.
        kopierJButton = new JButton("Kopier");
        administrationsJPanel.add(kopierJButton);
        kopierJButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventKopierActionPerformed();
                }
            });

        // Knap for slette valgte filter.
        sletJButton = new JButton("Slet");
        administrationsJPanel.add(sletJButton);
        sletJButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventSletActionPerformed();
                }
            });

        // Knap for opjustere listen.
        opJButton = new JButton("^");
        administrationsJPanel.add(opJButton);
        opJButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventOpActionPerformed();
                }
            });

        // Knap for nedjustere listen.
        nedJButton = new JButton("v");
        administrationsJPanel.add(nedJButton);
        nedJButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    eventNedActionPerformed();
                }
            });

        getViewport().setView(allePanel);
    }

    /**
     * Stops before creating anything if the current editor input fails validation, so unsaved
     * edits are never dropped.
     */
    private void eventOpretActionPerformed()
    {
        if (!gemAktueltFilter())
        {
            return;
        }
        filter = new Filter();
        filter.setNavn("Nyt");
        tilfoejFilter(filter);
    }

    /**
     * The operation reads the field filter when it runs, not when it is built, so it uses whatever
     * filter is current at that moment.
     */
    private void tilfoejFilter(Filter tilfoejesFilter)
    {
        filter = tilfoejesFilter;
        Opsaetning.hent().getFiltre().add(filter);
        filter.addActionListener(filterActionListener);
        // The new entry is always last; for example, two filters before the add give size 3 and
        // setIndex(2).
        setIndex(Opsaetning.hent().getFiltre().size() - 1);
        new FileToolOperation("Skift filter")
        {
            public void udfoerOperation()
            {
                gUIMainFrame.getAktueltPerspektiv().setAktuelFilter(filter);
            }
        };
    }

    /**
     * Needs a current filter. The clone is added as a new last entry and becomes the current one,
     * while the original keeps its place.
     */
    private void eventKopierActionPerformed()
    {
        if (filter == null)
        {
            return;
        }
        if (!gemAktueltFilter())
        {
            return;
        }
        Filter nytFilter = (Filter)filter.clone();
        tilfoejFilter(nytFilter);
    }

    /**
     * Skips the editor save, since the edited filter is being removed. Removing its listener first
     * stops the deleted filter from calling back into this panel.
     */
    private void eventSletActionPerformed()
    {
        if (Opsaetning.hent().getFiltre().size() == 0)
        {
            return; // Der skal vaere mindst een.
        }
        Opsaetning.hent().getFiltre().get(index).removeActionListener(filterActionListener);
        Opsaetning.hent().getFiltre().remove(index);
        // Retter indekset til efter sletningen.
        setIndex(index);
        filterJComponent.validateFields();
    }

    /**
     * Swaps the current filter with the one above it; the button is enabled only for index 1 or
     * higher. Example: A,B,C at index 1 takes A, leaves B,C, inserts A at 1 to give B,A,C, and
     * selects index 0.
     */
    private void eventOpActionPerformed()
    {
        if (Opsaetning.hent().getFiltre().size() == 0)
        {
            return; // Der skal vaere mindst een.
        }
        if (!gemAktueltFilter())
        {
            return;
        }
        boolean sidste = false;
        if (index + 1 == Opsaetning.hent().getFiltre().size())
        {
            sidste = true;
        }
        Filter filter2 = Opsaetning.hent().getFiltre().get(index - 1);
        // Taken before the removal: its event makes setIndex clamp index when the current filter is last.
        int nytIndex = index - 1;
        Opsaetning.hent().getFiltre().remove(index - 1);
        // For the last entry, appending avoids depending on index after the removal. Example:
        // A,B,C at index 2 removes B, appends it to give A,C,B, and selects index 1.
        if (sidste)
        {
            Opsaetning.hent().getFiltre().add(filter2);
        } else
        {
            Opsaetning.hent().getFiltre().add(index, filter2);
        }
        setIndex(nytIndex);
    }

    /**
     * Swaps the current filter with the one below it; the button is enabled only when a next entry
     * exists. Example: A,B,C at index 0 removes A, inserts it at 1 to give B,A,C, and selects
     * index 1.
     */
    private void eventNedActionPerformed()
    {
        if (Opsaetning.hent().getFiltre().size() == 0)
        {
            return; // Der skal vaere mindst een.
        }
        if (!gemAktueltFilter())
        {
            return;
        }
        Filter filter2 = Opsaetning.hent().getFiltre().get(index);
        Opsaetning.hent().getFiltre().remove(index);
        Opsaetning.hent().getFiltre().add(index + 1, filter2);
        setIndex(index + 1);
    }

    /**
     * Returns false without saving when validation fails, and callers then abort their action.
     */
    private boolean gemAktueltFilter()
    {
        if (!filterJComponent.validateFields())
        {
            return false;
        }
        filterJComponent.gemAendringer();
        return true;
    }

    public int getIndex()
    {
        return index;
    }

    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Indstiller filteret og indekset indenfor listen.
     */
    public void setIndex(int index)
    {
        // A negative index becomes 0 and an index past the end becomes size-1, so an empty
        // collection ends at -1 with filter null. Example: size 3 with setIndex(5) gives index 2.
        int gammeltIndex = this.index;
        this.index = index;
        if (this.index < 0)
        {
            this.index = 0;
        }
        if (this.index >= Opsaetning.hent().getFiltre().size())
        {
            this.index = Opsaetning.hent().getFiltre().size() - 1;
        }
        Filter gammeltFilter = filter;

        filter = null;
        if (this.index >= 0 && this.index < Opsaetning.hent().getFiltre().size())
        {
            filter = Opsaetning.hent().getFiltre().get(this.index);
        }
        // If the same filter object now sits at a different index, only index is updated; the
        // editor and the list are left as they are.
        if (gammeltFilter == filter && this.index != gammeltIndex)
        {
            return;
        }

        filterJComponent.setFilter(filter);

        opdater();
    }

    private void eventFilterListValueChanged(ListSelectionEvent e)
    {
        {
            // Intermediate selection events are ignored, so the switch happens once per finished
            // selection.
            if (e.getValueIsAdjusting())
            {
                return;
            }
            if (!filterJComponent.validateFields() || filterList.getSelectedIndex() == -1)
            {
                // Vaelger det forrige filter igen.
                int indexI = Opsaetning.hent().getFiltre().indexOf(filter);
                filterList.setSelectedIndex(indexI);
                return;
            }
        }

        // All three values are captured before the operation is queued, so the operation works on
        // the state at the moment of selection. It activates the new filter first, then passes the
        // old filter and its updated copy to eventGemAendringer.
        final Filter gammelFilterIkkeOpdateretFilter = filter;
        final Filter opdateretKopiAfGammelFilter = filterJComponent.gemAendringer(false);
        final Filter nytValgtFilter = Opsaetning.hent().getFiltre().get(filterList.getSelectedIndex());

        new FileToolOperation("Skift filter")
        {
            public void udfoerOperation()
            {
                gUIMainFrame.getAktueltPerspektiv().setAktuelFilter(nytValgtFilter);
                filterJComponent.eventGemAendringer(gammelFilterIkkeOpdateretFilter, opdateretKopiAfGammelFilter);
            }
        };
    }

    /**
     * The list rebuild is passed to GUIUtil.runInEventThread instead of running directly in the
     * caller.
     */
    private void opdater()
    {
        GUIUtil.runInEventThread(new Runnable()
            {
                public void run()
                {
                    opdaterLocal();
                }
            });
    }

    /**
     * Each filter gets its listener removed and added again during the rebuild. Button states
     * follow index: with 3 filters at index 2, copy, delete and up are enabled and down is not,
     * and at -1 all four are disabled.
     */
    private void opdaterLocal()
    {
        // Bygger listen op paa ny.
        filterList.removeAll();
        for (Iterator filterIterator = Opsaetning.hent().getFiltre().iterator(); filterIterator.hasNext();)
        {
            Filter filter2 = (Filter)filterIterator.next();
            // Sikrer at lytteren kun er tilfoejet een gang.
            filter2.removeActionListener(filterActionListener);
            filter2.addActionListener(filterActionListener);
            filterList.add(filter2.getNavn());
        }
        kopierJButton.setEnabled(index != -1);
        sletJButton.setEnabled(index != -1);
        opJButton.setEnabled(index >= 1);
        nedJButton.setEnabled(index != -1 && index < Opsaetning.hent().getFiltre().size() - 1);
        if (index == -1)
        {
            return;
        }

        filterList.setSelectedIndex(index);
    }

    /**
     * Collection changes re-run setIndex with the same index, so it is clamped to the new size and
     * the list is rebuilt.
     */
    private void eventFilterListActionPerformed()
    {
        setIndex(index);
    }

    private void eventFilterActionPerformed()
    {
        setIndex(index);
    }

    /**
     * Detaches this panel's listeners from each filter, from the collection and from the editor,
     * after which the panel no longer reacts to filter changes.
     */
    public void dispose()
    {
        for (Iterator filterIterator = Opsaetning.hent().getFiltre().iterator(); filterIterator.hasNext();)
        {
            Filter filter = (Filter)filterIterator.next();
            filter.removeActionListener(filterActionListener);
        }
        Opsaetning.hent().getFiltre().removeActionListener(filterListActionListener);
        filterJComponent.fjernActionListeners();
    }
}
