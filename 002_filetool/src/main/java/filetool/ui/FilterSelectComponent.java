/*
 * Shows the shared filter list from Opsaetning as a combo box of filter names and makes the chosen
 * filter the current filter of the active perspective in the main frame. The constructor fills the
 * box and selects the filter that the root group already holds. A listener on the list and a
 * listener on each filter rebuild the box through opdater, which also writes the kept selection
 * back into the root group. dispose must be called when the component is dropped so the shared
 * list and its filters stop holding its listeners.
 */
package filetool.ui;

import arcommon.Util;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.other.GUIUtil;

import filetool.en.Filter;
import filetool.en.Opsaetning;
import filetool.fl.FileToolElementRootGruppe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

public class FilterSelectComponent extends MyJComboBox
  {
    /**
     * Registered on the shared filter list so that adding or removing filters rebuilds the box.
     */
    private ActionListener filterListActionListener;
    /**
     * One instance shared by every filter; opdaterLocal attaches it to each filter so a change to
     * a filter also rebuilds the box.
     */
    private ActionListener filterActionListener;
    private FileToolElementRootGruppe fileToolElementRootGruppe;
    private GUIMainJFrame gUIMainFrame;
    private static final long serialVersionUID = -1384410657934245052L;


    /**
     * Create a new FilterSelectComponent.
     */
    public FilterSelectComponent(FileToolElementRootGruppe fileToolElementRootGruppe, GUIMainJFrame gUIMainFrame)
      {
        this.gUIMainFrame = gUIMainFrame;
        this.fileToolElementRootGruppe = fileToolElementRootGruppe;
        filterListActionListener = new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                eventFilterListActionPerformed();
              }
          };
        Opsaetning.hent().getFiltre().addActionListener(filterListActionListener);

        filterActionListener = new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                eventFilterActionPerformed();
              }
          };

        addItemListener(new ItemListener()
          {
            public void itemStateChanged(ItemEvent e)
              {
                eventItemStateChanged();
              }
          });

        // false builds the items without changing the root group's filter, because the selection
        // below comes from that filter.
        opdater(false);
        Filter filter = fileToolElementRootGruppe.getFilter();
        int index = Opsaetning.hent().getFiltre().indexOf(filter);
        // If the root group's filter is not in the list, a message is printed and the box keeps
        // its default selection.
        if (index == -1)
          {
            Util.printMessageWithSourceLine("Index == -1");
            return;
          }
        setSelectedIndex(index);
      } // FilterSelectComponent(...


    private void eventItemStateChanged()
      {
        int index = getSelectedIndex();
        // The filter is looked up now and captured as final, so the operation switches to the
        // filter chosen at event time.
        final Filter filter = Opsaetning.hent().getFiltre().get(index);
        new FileToolOperation("Skift filter")
          {
            public void udfoerOperation()
              {
                eventSkiftFilter(filter);
              }
          };
      } // eventItemStateChanged()


    public void eventSkiftFilter(Filter filter)
      {
        gUIMainFrame.getAktueltPerspektiv().setAktuelFilter(filter);
      } // eventSkiftFilter(...


    private void eventFilterListActionPerformed()
      {
        opdater();
      } // eventFilterListActionPerformed()


    private void eventFilterActionPerformed()
      {
        opdater();
      } // eventFilterActionPerformed()


    private void opdater()
      {
        opdater(true);
      } // opdater()


    public void dispose()
      {
        Opsaetning.hent().getFiltre().removeActionListener(filterListActionListener);

        // Only filters still in the list lose the listener.
        for (Iterator it = Opsaetning.hent().getFiltre().iterator(); it.hasNext();)
          {
            Filter filter = (Filter)it.next();
            filter.removeActionListener(filterActionListener);
          }
      } // dispose()


    private void opdater(final boolean opdaterIndex)
      {
        Runnable runnable = new Runnable()
          {
            public void run()
              {
                opdaterLocal(opdaterIndex);
              }
          };
        GUIUtil.runInEventThread(runnable);

      } // opdater(...


    private void opdaterLocal(boolean opdaterIndex)
      {
        // Read before removeAll, because clearing the items drops the selection.
        int index = getSelectedIndex();

        removeAll();
        for (Iterator it = Opsaetning.hent().getFiltre().iterator(); it.hasNext();)
          {
            Filter fitler = (Filter)it.next();
            // Removing before adding keeps each filter at one registration across repeated
            // rebuilds.
            fitler.removeActionListener(filterActionListener);
            fitler.addActionListener(filterActionListener);
            String navn = fitler.getNavn();
            if (navn == null)
              navn = "";
            addItem(navn);
          }

        if (opdaterIndex)
          {
            // Clamps to the last filter when the list shrank, e.g. selection 2 with three filters,
            // one removed, gives size 2 and index 1. An empty list gives -1 and stops below.
            if (index >= Opsaetning.hent().getFiltre().size())
              index = Opsaetning.hent().getFiltre().size() - 1;
            if (index < 0)
              return;

            Filter filter = Opsaetning.hent().getFiltre().get(index);
            // The root group is updated first, so its filter matches the restored selection.
            fileToolElementRootGruppe.setFilter(filter);
            setSelectedIndex(index);
          }
      } // opdaterLocal(...

  } // class FilterSelectComponent
