package filetool.ui;

import filetool.en.KategoriList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * GUI komponent der visualisere og ændre KategoriList.
 */
public class KategoriListComponent extends JLabel {
   
   //------------------------------------------------------------------------------------------ Member variabler -
   private KategoriList kategorier;
   private ActionListener actionListener;
   /**
    * True when this component owns kategorier and must dispose it. It is cleared after disposal,
    * so a list is disposed at most once from here.
    */
   private boolean  disposeKategorier;
   private static final long serialVersionUID = -7231719791725856948L;
   
   //--------------------------------------------------------------------------------------------- Constructor -
   /**
    * Opretter en ny KategoriComponent med en tom KategoriList.
    */
   public KategoriListComponent() {
      // The default list is created and owned here.
      kategorier  = new KategoriList(this, "KategoriListComponent");
      disposeKategorier = true;
      opdater();
   }
   
   /**
    * Opretter en ny KategoriListComponent med den angivne KategoriList.
    */
   public KategoriListComponent(KategoriList kategoriList, boolean disposeKategoriList) {
      setKategorier(kategoriList, disposeKategoriList);
   }
   
   //------------------------------------------------------------------------------------------------- Public -
   /**
    * Returnere en clone af KategoriList.
    */
   public KategoriList getKategorierCloned() {
      return kategorier.clone("KategoriListComponent");
   }
   
   /**
    * Sæt KategoriList der skal visualiseres.
    * 
    * @param kategoriList som skal visualiseres.
    * @param disposeKategoriList Er det her man skal dispose KategoriList.
    */
   public void setKategorier(KategoriList kategoriList, boolean disposeKategoriList) {
      // null empties the current list in place instead of replacing it; the ownership flag and
      // listener are left as they are.
      if (kategoriList == null) {
         kategorier.removeAll();
         return;
      }
      // Detach from the old list first so it no longer updates this label once it is replaced or
      // disposed.
      if (actionListener != null) {
         kategorier.removeActionListener(actionListener);
      }
      // Disposes the old list only if it is owned. This must run before disposeKategorier is
      // overwritten with the new list's flag.
      dispose();
      disposeKategorier = disposeKategoriList;
      kategorier = kategoriList;
      // A single listener is created once and moved from list to list.
      if (actionListener == null) {
         // Opret ActionListener til informere os om ændringer.
         actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               eventKategoriListActionPerformed(e);
            }
         };
      }
      // Lyt til KategoriListen.
      kategorier.addActionListener(actionListener);
      opdater();
   }
   
   //------------------------------------------------------------------------------------------------ Events -
   /**
    * KategoriListen er ændret.
    */
   private void eventKategoriListActionPerformed(ActionEvent e) {
      opdater();
   }
   
   //------------------------------------------------------------------------------------------------ Private -
   /**
    * Visualiser det aktuelle indhold i KategoriListen.
    */
   private void opdater() {
      // Sorts the shown list in place, even a list this component does not own.
      kategorier.sorter();
      setText(kategorier.toString());
   }
   
   //--------------------------------------------------------------------------------------------- Applicerbar -
   
   /**
    * Slet alle data denne komponent indeholder.
    * 
    * Skal kaldes hvis komponenten ikke skal bruges mere.
    */
   public void dispose() {
      // Ryd op.  
      if (disposeKategorier) {
         kategorier.dispose();
         disposeKategorier = false;
      }
   }
}
