package filetool.ui;

import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.en.Kategori;
import filetool.en.KategoriTrae;
import filetool.plugin.kernel.PluginList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Kategori adminisstrations frame hvormed man kan redigere i navne og organisering.
 */
public class GUIKategoriAdministrationsJFrame extends AbstractSettingsJFrame
{
   /** Trae der viser kategorierne. */
   private KategoriTraeComponent kategoriTraeComponent;

   /** Viser detailler om den aktuelle kategori. */
   private KategoriJComponent kategoriJComponent;

   /** Knap der åbner redigerings dialogen. */
   private JButton redigerJButton;

   /** Knap der flytter den aktuelle kategori til pladsen herover (forlader dog ikke gruppen). */
   private JButton opJButton;

   /** Knap der flytter den aktuelle kategori til pladsen herunder (forlader dog ikke gruppen). */
   private JButton nedJButton;

   /** Knap der flytter den aktuelle kategori til clipboard. */
   private JButton cutJButton;

   /** Knap der flytter kategori fra clipboard til den aktuelle kategori (som den ene undergren). */
   private JButton pasteJButton;

   /** Knap der sletter den aktuelle kategori. */
   private JButton sletJButton;

   /** Memory clipboard stedet hvor den flyttede kategori (med undergrene) opbevares. */
   private Kategori clipboardKategori;

   /** Hvis sandt skal clipboardKategori slettes ved slutning. */
   private boolean fjernClipboardFraListe;

   private static final long serialVersionUID = -7554333300409478719L;

   /**
    * The frame keeps one cut category in memory. While that category is not yet pasted, it lives
    * outside the tree and is deleted on re-cut or dispose.
    */
   public GUIKategoriAdministrationsJFrame()
   {
      super("Kategori administration");

      getContentPane().setLayout(new BorderLayout());
      
      kategoriTraeComponent = new KategoriTraeComponent(false, "GUIKategoriAdministrationsJFrame");
      getContentPane().add(kategoriTraeComponent, BorderLayout.CENTER);

      kategoriTraeComponent.setMultiSelectionSpecial(false);

      // Træet
      kategoriTraeComponent.addTreeSelectionListener(new  TreeSelectionListener ()
      {
         public void valueChanged (TreeSelectionEvent e)
         {
            eventTreeSelectionListenerValueChanged(e);
         }
      });

      // Viser detailler om den aktuelle kategori
      kategoriJComponent = new KategoriJComponent();
      getContentPane().add(kategoriJComponent, BorderLayout.EAST);
      kategoriJComponent.setEnabled(false);
      
      getContentPane().add(kategoriTraeComponent, BorderLayout.CENTER);

      // Menuen

      JPanel menuJPanel = new JPanel();
      getContentPane().add(menuJPanel, BorderLayout.SOUTH);
      GUIUtil.makePanelChangeSizeOnTooManyComponents(menuJPanel);

      // Opret ny kategori
      JButton opretJButton = new JButton("Opret");
      menuJPanel.add(opretJButton);
      opretJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventOpretActionPerformed();
         }
      });

      // Rediger navn
      redigerJButton = new JButton("Rediger");
      menuJPanel.add(redigerJButton);
      redigerJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventRedigerActionPerformed();
         }
      });

      // Flyt kategorien op
      opJButton = new JButton("^");
      menuJPanel.add(opJButton);
      opJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventOpActionPerformed();
         }
      });

      // Flyt kategorien ned
      nedJButton = new JButton("v");
      menuJPanel.add(nedJButton);
      nedJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventNedActionPerformed();
         }
      });

      // Flyt kategorien til clipboard
      cutJButton = new JButton("Cut");
      menuJPanel.add(cutJButton);
      cutJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventCutActionPerformed();
         }
      });

      // Flyt clippboard ind i den aktuelle kategori
      pasteJButton = new JButton("Paste");
      menuJPanel.add(pasteJButton);
      pasteJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventPasteActionPerformed();
         }
      });

      // Slet den aktuelle kategori
      sletJButton = new JButton("Slet");
      menuJPanel.add(sletJButton);
      sletJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventSletActionPerformed();
         }
      });

      // Viser kategori grupper administrations dialogen
      JButton kategoriGruppAdministrationJButton = new JButton("Kategori grupper...");
      menuJPanel.add(kategoriGruppAdministrationJButton);
      kategoriGruppAdministrationJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new GUIKategoriGruppeAdministrationsDialog();
            
            // Kategori grupperne kan have ændret sig
            kategoriJComponent.opdaterKategoriGrupperJComboBox();
         }
      });
      
      // Plugin buttons are added before Luk, so Luk stays the last button.
      PluginList.hent().tilfoejKategoriAdministrationsKnapper(menuJPanel, this);

      // Luk frame ned
      JButton lukJButton = new JButton("Luk");
      menuJPanel.add(lukJButton);
      lukJButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            eventLukActionPerformed();
         }
      });

      // Sets the initial enabled state of the buttons before the frame is shown.
      opdater();

      setVisible(true);
   }

   /** Når valg ændrer sig skal den aktuelle mine detailler (kategori jcomponent) opdateres. */
   private void eventTreeSelectionListenerValueChanged(TreeSelectionEvent e)
   {
      opdater();
   }

   /** Opretter ny kategori under den aktuelle. */
   private void eventOpretActionPerformed()
   {
      // A null category opens the dialog for creating a new one.
      GUIRedigerKategoriJDialog rkm1 = new GUIRedigerKategoriJDialog(null);

      // Brugeren fortrød nok
      if (rkm1.getReturnKategori() == null) return;

      Kategori valgtKategori = kategoriTraeComponent.getSelectedKategori();
      Kategori nytNodeUserObject = rkm1.getReturnKategori();

      // Root
      if (valgtKategori == null)
      {
         // With no selection, the new category becomes a top-level entry.
         KategoriTrae.getAlleKategorier().add(nytNodeUserObject);
      }
      else
      {
         valgtKategori.add(nytNodeUserObject);
      }

      kategoriTraeComponent.setSelectedKategori(nytNodeUserObject);

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            opdater();
         }
      });
   }

   /** Åbner redigerings dialogen for den aktuelle kategori. */
   private void eventRedigerActionPerformed()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();
      GUIRedigerKategoriJDialog rkm1 = new GUIRedigerKategoriJDialog(k);

      // Brugeren har ændret i kategorien
      if (rkm1.getOkPressed()) opdater();
   }

   /** Flytter den aktuelle kategori op. */
   private void eventOpActionPerformed()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();
      // These steps rely on opdater. It enables the up button only when k has a parent and index >
      // 0, so index - 1 is never negative.
      KategoriTrae ktvn = KategoriTrae.getAlleKategorier().soegParentKategori(k);
      int index = ktvn.indexOf(k);
      ktvn.swap(index, index - 1);
      kategoriTraeComponent.setSelectedKategori(k);
      opdater();
   }

   /** Flytter den aktuelle kategori ned. */
   private void eventNedActionPerformed()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();
      // The down button is enabled only when index < size - 1, so index + 1 stays inside the
      // parent.
      KategoriTrae ktvn = KategoriTrae.getAlleKategorier().soegParentKategori(k);
      int index = ktvn.indexOf(k);
      ktvn.swap(index, index + 1);
      kategoriTraeComponent.setSelectedKategori(k);
      opdater();
   }

   /** Flytter den aktuelle kategori til clipboard. */
   private void eventCutActionPerformed()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();

      if (k != null)
      {
         // A category that was cut earlier and never pasted is deleted for good when another one
         // is cut.
         if (fjernClipboardFraListe) clipboardKategori.delete();
         // The category is only taken out of the tree here, not deleted. That waits until a re-cut
         // or dispose.
         KategoriTrae.getAlleKategorier().remove(k);
         clipboardKategori = k;
         // true means clipboardKategori is held only by the clipboard and is not in the tree.
         fjernClipboardFraListe = true;
         opdater();
      }
   }

   /** Flytter clipboard kategorien ind under den aktuelle kategori (som den nederste undergren). Hvis ingen aktuel kategori, i roden. */
   private void eventPasteActionPerformed()
   {
      Kategori valgtKategori = kategoriTraeComponent.getSelectedKategori();

      // Første paste efter cut indsætter selve den klippede kategori, senere paste indsætter en kopi.
      if (fjernClipboardFraListe)
      {
         // The first paste after a cut inserts the cut object itself. Clearing the flag stops
         // dispose from deleting it now that it is in the tree.
         fjernClipboardFraListe = false;
      }
      else
      {
         // Later pastes insert a new Kategori built from the clipboard one. Without this, the same
         // instance would be added to the tree more than once.
         clipboardKategori = new Kategori(clipboardKategori);
      }

      if (valgtKategori != null) // Undergren
      {
         valgtKategori.add(clipboardKategori);
      }
      else
      // Eller i roden
      {
         KategoriTrae.getAlleKategorier().add(clipboardKategori);
      }
   }

   /** Sletter den aktuelle kategori (og dennes undergrene) og opdaterer mine detailler. */
   private void eventSletActionPerformed()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();

      if (k == null) return;

      // Fjern den valgte
      kategoriTraeComponent.setSelectedKategori(null);

      // Slet den fra listen
      KategoriTrae.getAlleKategorier().remove(k);
      // The category is removed from the tree first, then deleted along with its subcategories.
      k.delete();

      opdater();
   }

   /** Opdaterer mine detailler samt opsætning og tilgængelighed af valgene. */
   private void opdater()
   {
      Kategori k = kategoriTraeComponent.getSelectedKategori();
      KategoriTrae ktvn = null;
      int index = 0;

      if (k != null)
      {
         ktvn = KategoriTrae.getAlleKategorier().soegParentKategori(k);

         // Ingen forælder fundet, så behandles det som intet valg
         if (ktvn == null)
         {
            k = null;
         }
         else
         {
            // index is the category's position among its siblings, and it drives the up and down
            // buttons.
            index = ktvn.indexOf(k);
         }
      }

      redigerJButton.setEnabled(k != null);

      opJButton.setEnabled(k != null && index > 0);
      // ktvn is null only when k is null. The short-circuit on k != null keeps ktvn.size() from
      // being called on null.
      nedJButton.setEnabled(k != null && index < ktvn.size() - 1);
      cutJButton.setEnabled(k != null);
      // Paste needs no selection, because with nothing selected it pastes at the top level.
      pasteJButton.setEnabled(clipboardKategori != null);
      sletJButton.setEnabled(k != null);

      kategoriJComponent.setKategori(k);
   }

   @Override
   public void dispose()
   {
      kategoriTraeComponent.dispose();

      // A cut category that was never pasted is deleted when the frame closes.
      if (fjernClipboardFraListe) clipboardKategori.delete();

      super.dispose();
   }

   /** Lukker mit vindue. */
   private void eventLukActionPerformed()
   {
      dispose();
   }

   /** Bruges til at finde den aktuelle kategori uden for frame klassen. */
   public Kategori getSelectedKategori()
   {
      return kategoriTraeComponent.getSelectedKategori();
   }

}
