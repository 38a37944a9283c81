/*
 * A settings dialog for the list of update operations, the order and on/off state of the update
 * queues, and automatic updating. The constructor takes a clone of the model's operation list, or
 * an empty list, and every button works on that working list. After each change,
 * opdaterOpdaterOperationer rebuilds the visible rows from the list and sets which buttons are
 * enabled. save writes the working list, the queue order and the auto-update settings back to
 * Model. dispose discards the working list only when OK was not pressed.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Model;
import filetool.en.opdater.AbstractOpdaterOperation;
import filetool.en.opdater.CheckAlleDelvistOperation;
import filetool.en.opdater.OpdaterAlleDelvistOperation;
import filetool.en.opdater.OpdaterOperationListe;
import filetool.en.opdater.ResetAlleDelvistOperation;
import filetool.en.opdater.TilfoejFilOgMappeOperation;
import filetool.en.opdater.TilfoejFilOperation;
import filetool.en.opdater.TilfoejMappeOperation;
import filetool.fl.OpdaterTraad;
import filetool.util.ui.CheckListJComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUIOpdateringsJDialog extends AbstractOKCancelSettingsJDialog
{
  /**
   * Holds one row per operation, in the same order as opdaterOperationer, so a selected row index
   * can be used directly as a list index.
   */
  private CheckListJComponent opdaterOperationerMyJList;
  private JButton redigerButton;
  private JButton sletButton;
  private JButton opdaterOperationOpButton;
  private JButton opdaterOperationNedButton;
  /**
   * The working copy that all edits change; the model only receives it in save.
   */
  private OpdaterOperationListe opdaterOperationer;
  /**
   * One row per update queue, labelled with its queue name; save turns the labels back into queue
   * indices.
   */
  private CheckListJComponent opdateringsPrioriteterMyJList;
  private JCheckBox autoOpdateringAktivJCheckBox;
  private NumberFieldJComponent autoOpdateringTidNumberJField;

  private static final long serialVersionUID = 150664202872073258L;

  /**
   * Pairs a list row with its operation so that the checkbox listener can reach the operation. The
   * row text comes from toString and the checkbox starts from getEnabled.
   */
  private class OpdaterOperationElement extends CheckListJComponent.Element
  {
    public AbstractOpdaterOperation opdaterOperation;

    public OpdaterOperationElement(AbstractOpdaterOperation opdaterOperation)
    {
      super();

      this.opdaterOperation = opdaterOperation;

      content = this.opdaterOperation.toString();
      selected = this.opdaterOperation.getEnabled();
    }
  }

  /**
   * opdaterOpdaterOperationer reads the list and the buttons, so the components must exist before
   * it runs. The working list must also be set by then.
   */
  public GUIOpdateringsJDialog()
  {
    super("Opdatering");

    createComponents();

    if (Model.getModel().getOpdaterOperationer() != null)
    {
      // Editing a clone means the model's own list is not touched until save hands the working
      // list over.
      opdaterOperationer = (OpdaterOperationListe) Model.getModel().getOpdaterOperationer().clone();
    }
    else
    {
      opdaterOperationer = new OpdaterOperationListe();
    }

    // Fills the list for the first time and disables the buttons that need a selection, since
    // nothing is selected yet.
    opdaterOpdaterOperationer();

    setPreferredSize(new Dimension(500, 650));
    
    setVisible(true);
  }

  protected Component createCenterComponent()
  {
    JPanel hovedJPanel = new JPanel();
    hovedJPanel.setLayout(new BorderLayout());

    JPanel buttonsJPanel = new JPanel();
    hovedJPanel.add(buttonsJPanel, BorderLayout.CENTER);
    buttonsJPanel.setLayout(new GridLayout(2, 1));

    // Opdaterings operationer
    {
      JPanel opdaterOperationerJPanel = new JPanel();
      buttonsJPanel.add(opdaterOperationerJPanel);
      opdaterOperationerJPanel.setLayout(new BorderLayout());
      
      JLabel label = new JLabel("Opdaterings operationer");
      opdaterOperationerJPanel.add(label, BorderLayout.NORTH);
        
      opdaterOperationerMyJList = new CheckListJComponent(false);
      opdaterOperationerJPanel.add(opdaterOperationerMyJList, BorderLayout.CENTER);
      opdaterOperationerMyJList.setHeader("Enabled", "Operation", 75);
      
      // Every selection change ends in a rebuild, which re-enables the buttons to fit the new row.
      opdaterOperationerMyJList.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          eventOpdaterOperationerListValueChanged(e);
        }
      });
      
      // Ticking or clearing a row's checkbox writes straight to the operation's enabled flag,
      // without a rebuild.
      opdaterOperationerMyJList.addSelectionChangedListener(new CheckListJComponent.SelectionChangedListener()
      {
        public void selectionChanged(CheckListJComponent.Element element)
        {
          OpdaterOperationElement e = (OpdaterOperationElement) element;
          
          e.opdaterOperation.setEnabled(e.selected);
        }
      });
      
      JPanel btnJPanel = new JPanel();
      opdaterOperationerJPanel.add(btnJPanel, BorderLayout.SOUTH);
      
      JButton btn = new JButton("Opret");
      btnJPanel.add(btn);
      btn.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          eventOpretJButtonActionPerformed();
        }
      });
      
      redigerButton = new JButton("Rediger");
      btnJPanel.add(redigerButton);
      redigerButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          eventRedigerJButtonActionPerformed();
        }
      });

      sletButton = new JButton("Slet");
      btnJPanel.add(sletButton);
      sletButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          eventSletJButtonActionPerformed();
        }
      });

      opdaterOperationOpButton = new JButton("^");
      btnJPanel.add(opdaterOperationOpButton);
      opdaterOperationOpButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          eventOpdaterOperationOpJButtonActionPerformed();
        }
      });

      opdaterOperationNedButton = new JButton("v");
      btnJPanel.add(opdaterOperationNedButton);
      opdaterOperationNedButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          eventOpdaterOperationNedJButtonActionPerformed();
        }
      });
    }
    
    // Opdaterings prioritet
    {
      JPanel optionPanel = new JPanel();
      buttonsJPanel.add(optionPanel);
      optionPanel.setLayout(new BorderLayout());
      
      JLabel label = new JLabel("Prioritering og opdatering");
      optionPanel.add(label, BorderLayout.NORTH);

      opdateringsPrioriteterMyJList = new CheckListJComponent(true);
      optionPanel.add(opdateringsPrioriteterMyJList, BorderLayout.CENTER);
      opdateringsPrioriteterMyJList.setHeader("Opdateres", "Prioritet", 120);

      opdateringsPrioriteterMyJList.removeAllElements();
      
      // prioriteter[i] is the queue index shown at position i, and prioriteterAktiv[i] is its
      // flag. The loop is bounded by prioriteter, so the flags array must be at least as long.
      int[] prioriteter = Model.getModel().getOpdateringsPrioriteter();
      boolean[] prioriteterAktiv = Model.getModel().getOpdateringsPrioriteterAktiv();
      
      for (int i = 0;i < prioriteter.length;i++)
      {
        opdateringsPrioriteterMyJList.addElement(OpdaterTraad.koeIndexTilNavn(prioriteter[i]), prioriteterAktiv[i]);
      }
    }
    
    // Auto opdatering
    LabelFieldJComponent labelField = new LabelFieldJComponent();
    hovedJPanel.add(labelField, BorderLayout.SOUTH);

    autoOpdateringAktivJCheckBox = new JCheckBox("Auto opdatering");
    // The checkbox and the number field start from the model's values and are read back only in
    // save.
    autoOpdateringAktivJCheckBox.setSelected(Model.getModel().getAutoOpdaterAktiv());
    
    JComponent[] components = new JComponent[2];
    autoOpdateringTidNumberJField = new NumberFieldJComponent();
    components[0] = autoOpdateringTidNumberJField;
    autoOpdateringTidNumberJField.setNumber(Model.getModel().getAutoOpdaterTid());
    // Caps the interval at 100, which also keeps the int cast in save in range.
    autoOpdateringTidNumberJField.setMaximum(100L);
    autoOpdateringTidNumberJField.setWidthFactor(2);
    components[1] = new JLabel("");
    labelField.addCheckBox(autoOpdateringAktivJCheckBox, components, 1);

    return hovedJPanel;
  }

  /**
   * A null result from the chooser means it was cancelled, and nothing is added. The three partial
   * operations first ask for a field type, where -1 means cancelled. The three add operations open
   * the edit dialog instead.
   */
  private void eventOpretJButtonActionPerformed()
  {
    AbstractOpdaterOperation opdaterOperation = new GUIVaelgOpdaterOperationJDialog().getReturnOpdaterOperation();

    if (opdaterOperation == null)
    {
      return;
    }

    // Vaelg feltType
    if (opdaterOperation instanceof CheckAlleDelvistOperation || opdaterOperation instanceof OpdaterAlleDelvistOperation || opdaterOperation instanceof ResetAlleDelvistOperation)
    {
      GUIVaelgFeltTypeJDialog gUIVaelgFeltTypeJDialog = new GUIVaelgFeltTypeJDialog();

      if (gUIVaelgFeltTypeJDialog.getReturnFeltType() == -1)
      {
        return;
      }

      if (opdaterOperation instanceof CheckAlleDelvistOperation)
      {
        ((CheckAlleDelvistOperation) opdaterOperation).setCheckDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
      if (opdaterOperation instanceof OpdaterAlleDelvistOperation)
      {
        ((OpdaterAlleDelvistOperation) opdaterOperation).setOpdaterDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
      if (opdaterOperation instanceof ResetAlleDelvistOperation)
      {
        ((ResetAlleDelvistOperation) opdaterOperation).setResetDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
    }

    if (opdaterOperation instanceof TilfoejFilOperation || opdaterOperation instanceof TilfoejMappeOperation || opdaterOperation instanceof TilfoejFilOgMappeOperation)
    {
      GUIRedigerOpdaterOperationJDialog gUIRedigerOpdaterOperationJDialog = null;

      // 0 = fil, 1 = mappe, 2 = fil og mappe
      if (opdaterOperation instanceof TilfoejFilOperation)
      {
        gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(0);
      }
      if (opdaterOperation instanceof TilfoejMappeOperation)
      {
        gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(1);
      }
      if (opdaterOperation instanceof TilfoejFilOgMappeOperation)
      {
        gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(2);
      }

      if (!gUIRedigerOpdaterOperationJDialog.getOkPressed())
      {
        return;
      }

      // The edit dialog builds its own operation, which replaces the one picked in the chooser.
      // That picked instance is not added.
      opdaterOperation = gUIRedigerOpdaterOperationJDialog.getOpdaterOperation();
    }

    // New operations always go at the end of the list; the rebuild then shows them.
    opdaterOperationer.add(opdaterOperation);

    opdaterOpdaterOperationer();
  }

  /**
   * With no selection, nothing happens. Add operations are edited in place by the edit dialog.
   * Partial operations get the field-type dialog, preset to their current type. Cancelling either
   * dialog returns without a rebuild.
   */
  private void eventRedigerJButtonActionPerformed()
  {
    int nr = opdaterOperationerMyJList.getSelectedIndex();

    if (nr == -1)
    {
      return;
    }

    AbstractOpdaterOperation opdaterOperation = opdaterOperationer.get(nr);

    if (opdaterOperation instanceof TilfoejFilOperation)
    {
      TilfoejFilOperation tilfoejFilOperation = (TilfoejFilOperation) opdaterOperation;

      GUIRedigerOpdaterOperationJDialog gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(tilfoejFilOperation);

      if (!gUIRedigerOpdaterOperationJDialog.getOkPressed())
      {
        return;
      }
    }

    if (opdaterOperation instanceof TilfoejMappeOperation)
    {
      TilfoejMappeOperation tilfoejMappeOperation = (TilfoejMappeOperation) opdaterOperation;

      GUIRedigerOpdaterOperationJDialog gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(tilfoejMappeOperation);

      if (!gUIRedigerOpdaterOperationJDialog.getOkPressed())
      {
        return;
      }
    }

    if (opdaterOperation instanceof TilfoejFilOgMappeOperation)
    {
      TilfoejFilOgMappeOperation tilfoejFilOgMappeOperation = (TilfoejFilOgMappeOperation) opdaterOperation;

      GUIRedigerOpdaterOperationJDialog gUIRedigerOpdaterOperationJDialog = new GUIRedigerOpdaterOperationJDialog(tilfoejFilOgMappeOperation);

      if (!gUIRedigerOpdaterOperationJDialog.getOkPressed())
      {
        return;
      }
    }

    if (opdaterOperation instanceof CheckAlleDelvistOperation || opdaterOperation instanceof OpdaterAlleDelvistOperation || opdaterOperation instanceof ResetAlleDelvistOperation)
    {
      CheckAlleDelvistOperation checkAlleDelvistOperation = null;
      OpdaterAlleDelvistOperation opdaterAlleDelvistOperation = null;
      ResetAlleDelvistOperation resetAlleDelvistOperation = null;

      // Exactly one of the three references below is set, and it decides which setter gets the new
      // type.
      int feltType = 0;

      if (opdaterOperation instanceof CheckAlleDelvistOperation)
      {
        checkAlleDelvistOperation = (CheckAlleDelvistOperation) opdaterOperation;
        feltType = checkAlleDelvistOperation.getCheckDelvisFeltType();
      }
      if (opdaterOperation instanceof OpdaterAlleDelvistOperation)
      {
        opdaterAlleDelvistOperation = (OpdaterAlleDelvistOperation) opdaterOperation;
        feltType = opdaterAlleDelvistOperation.getOpdaterDelvisFeltType();
      }
      if (opdaterOperation instanceof ResetAlleDelvistOperation)
      {
        resetAlleDelvistOperation = (ResetAlleDelvistOperation) opdaterOperation;
        feltType = resetAlleDelvistOperation.getResetDelvisFeltType();
      }

      GUIVaelgFeltTypeJDialog gUIVaelgFeltTypeJDialog = new GUIVaelgFeltTypeJDialog(feltType);

      if (gUIVaelgFeltTypeJDialog.getReturnFeltType() == -1)
      {
        return;
      }

      if (checkAlleDelvistOperation != null)
      {
        checkAlleDelvistOperation.setCheckDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
      if (opdaterAlleDelvistOperation != null)
      {
        opdaterAlleDelvistOperation.setOpdaterDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
      if (resetAlleDelvistOperation != null)
      {
        resetAlleDelvistOperation.setResetDelvisFeltType(gUIVaelgFeltTypeJDialog.getReturnFeltType());
      }
    }

    opdaterOpdaterOperationer();
  }

  /**
   * Removes the operation at the selected row and disposes it. The rebuild then clears the
   * selection if the removed row was the last one.
   */
  private void eventSletJButtonActionPerformed()
  {
    int nr = opdaterOperationerMyJList.getSelectedIndex();

    if (nr == -1)
    {
      return;
    }

    AbstractOpdaterOperation opdaterOperation = opdaterOperationer.remove(nr);
    opdaterOperation.dispose();

    opdaterOpdaterOperationer();
  }

  /**
   * There is no check for -1 or for row 0 here. The method relies on opdaterOpdaterOperationer
   * disabling this button unless nr > 0.
   */
  private void eventOpdaterOperationOpJButtonActionPerformed()
  {
    int nr = opdaterOperationerMyJList.getSelectedIndex();

    opdaterOperationer.swap(nr, nr - 1);

    // The selection is moved before the rebuild, because the rebuild reads it back and keeps the
    // moved operation selected.
    opdaterOperationerMyJList.setSelectedIndex(nr - 1);

    opdaterOpdaterOperationer();
  }

  /**
   * Relies on this button being enabled only when nr < size - 1. For example, with 3 rows it is
   * enabled for rows 0 and 1 only.
   */
  private void eventOpdaterOperationNedJButtonActionPerformed()
  {
    int nr = opdaterOperationerMyJList.getSelectedIndex();

    opdaterOperationer.swap(nr, nr + 1);

    opdaterOperationerMyJList.setSelectedIndex(nr + 1);

    opdaterOpdaterOperationer();
  }

  private void eventOpdaterOperationerListValueChanged(javax.swing.event.ListSelectionEvent e)
  {
    // Skips the intermediate events of a drag or click, so only the final selection triggers a
    // rebuild.
    if (e.getValueIsAdjusting())
    {
      return;
    }

    opdaterOpdaterOperationer();
  }

  /**
   * Rebuilds every row from the working list, then sets the selection and the enabled state of
   * Slet, ^, v and Rediger.
   */
  private void opdaterOpdaterOperationer()
  {
    // Read before removeAllElements, because clearing the rows drops the selection.
    int nr = opdaterOperationerMyJList.getSelectedIndex();

    opdaterOperationerMyJList.removeAllElements();

    for (Iterator iterator = opdaterOperationer.clonedIterator();iterator.hasNext();)
    {
      AbstractOpdaterOperation opdaterOperationCopy = (AbstractOpdaterOperation) iterator.next();

      OpdaterOperationElement opdaterOperationElement = new OpdaterOperationElement(opdaterOperationCopy);

      opdaterOperationerMyJList.addElement(opdaterOperationElement);
    }

    // An empty list, or a deleted last row, leaves nothing selected.
    if (nr >= opdaterOperationer.size())
    {
      // For example, with 3 operations, deleting row 2 leaves size 2, so nr 2 becomes -1.
      nr = -1;
    }

    opdaterOperationerMyJList.setSelectedIndex(nr);

    sletButton.setEnabled(nr != -1);
    opdaterOperationOpButton.setEnabled(nr != -1 && nr > 0);
    opdaterOperationNedButton.setEnabled(nr != -1 && nr < opdaterOperationer.size() - 1);

    boolean tempEnable = false;
    if (nr != -1)
    {
      AbstractOpdaterOperation opdaterOperation = (AbstractOpdaterOperation) opdaterOperationer.get(nr);

      // Rediger is enabled only for the six types that eventRedigerJButtonActionPerformed has an
      // edit path for; other operations cannot be edited.
      if (opdaterOperation instanceof CheckAlleDelvistOperation || opdaterOperation instanceof OpdaterAlleDelvistOperation || opdaterOperation instanceof ResetAlleDelvistOperation || opdaterOperation instanceof TilfoejFilOperation || opdaterOperation instanceof TilfoejMappeOperation
          || opdaterOperation instanceof TilfoejFilOgMappeOperation)
      {
        tempEnable = true;
      }
    }
    redigerButton.setEnabled(tempEnable);
  }

  /**
   * Hands the working list to the model, then rebuilds the two queue arrays from the rows in their
   * shown order and stores the auto-update state.
   */
  protected void save()
  {
    Model.getModel().setOpdaterOperationer(opdaterOperationer);

    int size = opdateringsPrioriteterMyJList.getItemCount();
    
    int[] prioriteter = new int[size];
    boolean[] prioriteterAktiv = new boolean[size];
    
    for (int i = 0;i < size;i++)
    {
      CheckListJComponent.Element element = opdateringsPrioriteterMyJList.get(i);
      
      boolean fundet = false;
      
      // Looks for the queue index whose name matches the row's label. Only indices 0 to size-1 are
      // searched. For example, if row 0 reads koeIndexTilNavn(2), prioriteter[0] becomes 2.
      for (int koeIndex = 0;koeIndex < size && !fundet;koeIndex++)
      {
        if (element.content.equals(OpdaterTraad.koeIndexTilNavn(koeIndex)))
        {
          prioriteter[i] = koeIndex;
          prioriteterAktiv[i] = element.selected;
          fundet = true;
        }
      }
      
      // If a label matches no queue name, the arrays would be incomplete, so save stops with an
      // exception instead of storing them.
      if (!fundet)
      {
        throw new RuntimeException("Internal error");
      }
    }
    
    Model.getModel().setOpdateringsPrioriteter(prioriteter);
    Model.getModel().setOpdateringsPrioriteterAktiv(prioriteterAktiv);
    
    Model.getModel().setAutoOpdaterAktiv(autoOpdateringAktivJCheckBox.isSelected());
    Model.getModel().setAutoOpdaterTid((int) autoOpdateringTidNumberJField.getNumber());
  }

  /**
   * After a cancel, the working list is disposed and dropped. After OK it is kept, because save
   * passed it to the model.
   */
  public void dispose()
  {
    super.dispose();
    
    if (!getOkPressed())
    {
      if (opdaterOperationer != null)
      {
        opdaterOperationer.dispose();
        opdaterOperationer = null;
      }
    }
  }
}
