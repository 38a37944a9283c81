package filetool.ui;

import filetool.en.KategoriList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * JPanel hvori KategoriListen kan visualiseres og ændres.
 */
public class KategoriListPanel extends JPanel {

   //------------------------------------------------------------------------------------------ Member variabler -
   private KategoriListComponent kategoriListComponent;
   private static final long serialVersionUID = -4633049495321784937L;

   //--------------------------------------------------------------------------------------------- Constructor -

   /**
    * Opret en ny KategoriListPanel.
    */
   public KategoriListPanel() {
      setLayout(new BorderLayout());

      // Opret komponent der viser kategorierne.
      kategoriListComponent = new KategoriListComponent();
      add(kategoriListComponent, BorderLayout.CENTER);

      // Knappen til at ændre kategorierne med.
      JButton button = new JButton("...");
      add(button, BorderLayout.EAST);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            eventButtonActionPerformed(e);
         }
      });
   }

   //------------------------------------------------------------------------------------------------ Events -

   /**
    * Vis dialog til ændre kategorier.
    */
   private void eventButtonActionPerformed(ActionEvent e) {
      // The dialog works on the result of getKategorierCloned, not on the shown list, so a
      // cancelled dialog leaves the display unchanged.
      GUIVaelgKategorierJDialog vaelgKategorierJDialog = new GUIVaelgKategorierJDialog(null, kategoriListComponent.getKategorierCloned());
      KategoriList returnKategorier = vaelgKategorierJDialog.getReturnKategorier();
      // null means the dialog was not saved. Otherwise the returned list is handed over as owned,
      // and setKategorier disposes the previous list if it was owned.
      if (returnKategorier == null) {
         // Der gemmes ikke.
         return;
      }
      // Opdater.
      kategoriListComponent.setKategorier(returnKategorier, true);
   }

   //------------------------------------------------------------------------------------------------- Public -

   /**
    * @return KategoriListen i panelet, som clone.
    */
   public KategoriList getKategorierCloned() {
      return kategoriListComponent.getKategorierCloned();
   }

   /**
    * Sæt den specificerede KategoriList til at være det der strukturere dette panel.
    * 
    * @param kategoriList Den KategoriList som panelet skal strukturere den senere samling efter.
    * @param disposeKategoriList Skal det her slettes?
    */
   public void setKategorier(KategoriList kategoriList, boolean disposeKategoriList) {
      // With disposeKategoriList true, the component takes ownership and disposes the list in
      // dispose or when it is replaced.
      kategoriListComponent.setKategorier(kategoriList, disposeKategoriList);
   }
   
   /**
    * Kaldes hvis komponenten ikke mere skal bruges.
    *
    */
   public void dispose() {
      kategoriListComponent.dispose();
   }
}
