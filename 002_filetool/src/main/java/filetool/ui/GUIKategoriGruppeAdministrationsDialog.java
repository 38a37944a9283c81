package filetool.ui;

import arcommon.ui.component.MyJList;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJDialog;

import filetool.en.KategoriGruppe;
import filetool.en.KategoriTrae;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Dialog der redigerer kategori grupper. */
public class GUIKategoriGruppeAdministrationsDialog extends AbstractSettingsJDialog
{
   /** Viser kategori grupper */
   private MyJList kategoriGrupperMyJList;

   /** Åbner redigerings dialogen */
   private JButton redigerButton;

   /** Flytter den valgte kategori gruppe op i rækken. */
   private JButton opJButton;

   /** Flytter den valgte kategori gruppe ned i rækken. */
   private JButton nedJButton;

   /** Knap der viser alle kategorier der er tilknyttet til den valgte kategori gruppe. */
   private JButton visAlleButton;

   /** Sletter den valgte kategori gruppe. */
   private JButton sletButton;

   private static final long serialVersionUID = 7719674457600190062L;

   /**
    * Dialog that edits the category group list of KategoriTrae. Positions in the shown list match
    * indexes in that list one to one.
    */
   public GUIKategoriGruppeAdministrationsDialog()
   {
      super("Kategori gruppe administration");
      getContentPane().setLayout(new BorderLayout());

      kategoriGrupperMyJList = new MyJList();
      getContentPane().add(kategoriGrupperMyJList, BorderLayout.CENTER);
      kategoriGrupperMyJList.setPreferredSize(new Dimension(540, 160));

      kategoriGrupperMyJList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            opdater();
         }
      });

      JPanel menuJPanel = new JPanel();
      getContentPane().add(menuJPanel, BorderLayout.SOUTH);
      GUIUtil.makePanelChangeSizeOnTooManyComponents(menuJPanel);

      // Tilføje ny kategori gruppe
      JButton opretButton = new JButton("Opret...");
      menuJPanel.add(opretButton);
      opretButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventOpretActionPerformed(e);
         }
      });

      // Rediger valgte kategori gruppe
      redigerButton = new JButton("Rediger...");
      menuJPanel.add(redigerButton);
      redigerButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventRedigerActionPerformed(e);
         }
      });

      // Flyt gruppe op
      opJButton = new JButton("^");
      menuJPanel.add(opJButton);
      opJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventOpActionPerformed();
         }
      });

      // Flyt gruppe ned
      nedJButton = new JButton("v");
      menuJPanel.add(nedJButton);
      nedJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventNedActionPerformed();
         }
      });

      // Slet gruppe
      sletButton = new JButton("Slet");
      menuJPanel.add(sletButton);
      sletButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventSletActionPerformed(e);
         }
      });

      // Vis alle kategorier som har denne kategori gruppe
      visAlleButton = new JButton("Vis kategorier...");
      menuJPanel.add(visAlleButton);
      visAlleButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventVisAlleMedKategoriGruppeActionPerformed(e);
         }
      });

      // Luk
      JButton lukButton = new JButton("Luk");
      menuJPanel.add(lukButton);
      lukButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            dispose();
         }
      });

      opdater();

      setVisible(true);
   }

   /** Vis liste af kategori grupper i listen. */
   private void opdater()
   {
      // Husk valgt indeks
      int index = kategoriGrupperMyJList.getSelectedIndex();

      // The list is rebuilt from KategoriTrae every time, so its indexes stay equal to the group
      // list's indexes.
      kategoriGrupperMyJList.removeAll();
      for (KategoriGruppe kg : KategoriTrae.getAlleKategoriGrupper())
      {
         kategoriGrupperMyJList.add(kg.toString());
      }

      // Tilbage til valgt indeks
      kategoriGrupperMyJList.setSelectedIndex(index);

      // The selection is read back from the list, because the remembered index may no longer
      // exist. For example, it may be past the end after the last group is deleted.
      index = kategoriGrupperMyJList.getSelectedIndex();

      redigerButton.setEnabled(index != -1);
      // index > 0 already excludes -1 (no selection).
      opJButton.setEnabled(index > 0);
      // For example, with 3 groups, down is enabled only for indexes 0 and 1.
      nedJButton.setEnabled(index != -1 && index < KategoriTrae.getAlleKategoriGrupper().size() - 1);
      sletButton.setEnabled(index != -1);
      visAlleButton.setEnabled(index != -1);
   }

   /** Åbner dialogen til oprettelse af en ny kategori gruppe. */
   private void eventOpretActionPerformed(ActionEvent evt)
   {
      // A null group opens the dialog for creating a new one.
      if (new GUIRedigerKategoriGruppeJDialog(null).getOkPressed())
      {
         // Markér træet som ændret
         KategoriTrae.setAendret(true);

         opdater();
      }
   }

   /** Åbner redigerings dialogen med den valgte gruppe. */
   private void eventRedigerActionPerformed(ActionEvent evt)
   {
      int index = kategoriGrupperMyJList.getSelectedIndex();
      if (index == -1) return;
      KategoriGruppe kg = KategoriTrae.getAlleKategoriGrupper().get(index);
      if (new GUIRedigerKategoriGruppeJDialog(kg).getOkPressed())
      {
         // Markér træet som ændret
         KategoriTrae.setAendret(true);

         opdater();
      }
   }

   /** Flyt valgte kategori gruppe op i rækken. */
   private void eventOpActionPerformed()
   {
      int index = kategoriGrupperMyJList.getSelectedIndex();
      if (index == -1) return;
      // opdater keeps this button disabled at index 0, where the swap would use index -1 and throw
      // IndexOutOfBoundsException.
      Collections.swap(KategoriTrae.getAlleKategoriGrupper(), index, index - 1);
      // The moved group is selected before opdater, which remembers the selection and restores it.
      kategoriGrupperMyJList.setSelectedIndex(index - 1);
      // Markér træet som ændret
      KategoriTrae.setAendret(true);
      opdater();
   }

   /** Flyt valgte kategori gruppe ned i rækken. */
   private void eventNedActionPerformed()
   {
      int index = kategoriGrupperMyJList.getSelectedIndex();
      if (index == -1) return;
      // opdater keeps this button disabled on the last group, so index + 1 stays inside the list.
      Collections.swap(KategoriTrae.getAlleKategoriGrupper(), index, index + 1);
      kategoriGrupperMyJList.setSelectedIndex(index + 1);
      // Markér træet som ændret
      KategoriTrae.setAendret(true);
      opdater();
   }

   /** Slet valgte kategori gruppe (fjerner den fra listen). */
   private void eventSletActionPerformed(ActionEvent evt)
   {
      int index = kategoriGrupperMyJList.getSelectedIndex();
      if (index == -1) return;
      // The index of the removed group stays selected. opdater then either selects the next group
      // or clears the selection if the removed group was last.
      KategoriTrae.getAlleKategoriGrupper().remove(index);
      // Markér træet som ændret
      KategoriTrae.setAendret(true);
      opdater();
   }

   /** Viser dialog med alle kategorier der har denne gruppe tilknyttet. */
   private void eventVisAlleMedKategoriGruppeActionPerformed(ActionEvent evt)
   {
      int index = kategoriGrupperMyJList.getSelectedIndex();
      if (index == -1) return;
      KategoriGruppe kg = KategoriTrae.getAlleKategoriGrupper().get(index);
      new GUIVisKategoriGruppeKategorierJDialog(kg);
   }

}
