/*
 * Lets the user pick an existing file and one of the filters from Opsaetning and then imports the
 * file through that filter. The constructor builds the components and shows the dialog. On OK,
 * validateDialogData checks the file, and save stores the file name and filter index in Opsaetning
 * for the next use before running Model.importFiler inside a FileToolOperation. Items in the
 * filter box are in the same order as the settings list, so a box index picks the filter straight
 * from that list.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.ui.component.FileNameJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Filter;
import filetool.en.Model;
import filetool.en.Opsaetning;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**A dialog where the user imports files from a chosen file through a chosen filter.*/
public class GUIFiltreretImportJDialog extends AbstractOKCancelSettingsJDialog
  {
    private FileNameJComponent fileNameJComponent;
    private MyJComboBox filterMyJComboBox;
    private static final long serialVersionUID = -5412238302607086713l;


    /**Creates a new GUIFiltreretImportJDialog.*/
    public GUIFiltreretImportJDialog()
      {
        super("Filtreret import");
        createComponents();
        setVisible(true);
      } // GUIFiltreretImportJDialog()


    /**Create all the subcomponents of this component.
    @return The panel holding the subcomponents.*/
    protected Component createCenterComponent()
      {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
          {
            fileNameJComponent = new FileNameJComponent(Opsaetning.hent().getSidsteImportExportFilnavn(), true);
            panel.add(fileNameJComponent, BorderLayout.NORTH);
          }

        filterMyJComboBox = new MyJComboBox();
        panel.add(filterMyJComboBox, BorderLayout.WEST);
        // A null name is added as an empty item so that positions stay aligned with the filter
        // list.
        for (Iterator it = Opsaetning.hent().getFiltre().iterator(); it.hasNext();)
          {
            Filter filter = (Filter)it.next();
            String navn = filter.getNavn();
            if (navn == null)
              navn = "";
            filterMyJComboBox.addItem(navn);
          }
        // Restores the filter used at the last import; the stored index is applied as it stands,
        // without a range check.
        filterMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteImportFilterIndex());

        JButton button = new JButton("Rediger filter");
        panel.add(button, BorderLayout.EAST);
        button.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                eventRedigerFilterActionPerformed(e);
              }
          });

        return panel;
      } // createCenterComponent()


    private Filter getValgtFilter()
      {
        // Relies on item index equal to list index, as built in createCenterComponent.
        return (Opsaetning.hent().getFiltre().get(filterMyJComboBox.getSelectedIndex()));
      } // getValgtFilter()


    private void eventRedigerFilterActionPerformed(ActionEvent e)
      {
        // Opens the edit dialog for whichever filter is selected when the button is pressed.
        new GUIRedigerFilterJDialog(getValgtFilter());
      } // eventRedigerFilterActionPerformed(...


    /**Validates the dialog.
    @return true if validation is successfuld, false otherwise.*/
    protected boolean validateDialogData()
      {
        String fileName = fileNameJComponent.getFileName();
        // The file must exist before the checks of the superclass run.
        if (!FileUtil.exists(fileName))
          {
            GUIUtil.showErrorMessage("Filen \"" + fileName + "\" findes ikke");
            return (false);
          }
        return (super.validateDialogData());
      } // validateDialogData()


    /**Saves the chosen file and filter and starts the import. */
    protected void save()
      {
        // Final so the anonymous operation below can use it.
        final String fil = fileNameJComponent.getFileName();
        Opsaetning.hent().setSidsteImportExportFilnavn(fil);

        Opsaetning.hent().setSidsteImportFilterIndex(filterMyJComboBox.getSelectedIndex());

        new FileToolOperation("Import filer")
          {
            public void udfoerOperation()
              {
                try
                  {
                    // The filter is read from the box when the operation runs, not when save
                    // starts.
                    Model.importFiler(fil, getValgtFilter(), false, false);
                  }
                catch (Exception e)
                  {
                    // Any failure is shown as an error saying the file is not a File Tool file,
                    // with the exception message appended. SwingUtilities.invokeLater shows it on
                    // the Swing event dispatch thread.
                    Runnable runnable =  new Runnable()
                      {
                        public void run()
                          {
                            GUIUtil.showErrorMessage("Filen er ikke en File Tool fil \n(" + e.getMessage() + ")");
                          }
                      }; // Runnable runnable
                    SwingUtilities.invokeLater(runnable);
                  } // try - catch
              } // udfoerOperation()
          }; // new FileToolOperation()
      } // save()

  } // class GUIFiltreretImportJDialog
