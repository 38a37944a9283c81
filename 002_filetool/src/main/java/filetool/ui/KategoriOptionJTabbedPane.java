/*
 * Builds the "Kategorier" options tab as nine labelled KategoriListPanel rows, one for each
 * category list held in the Opsaetning settings. opretComponenter must run first: it creates every
 * panel and hands each one a clone of the matching setting, so edits made through a panel's dialog
 * stay off Opsaetning until gem runs. gem then stores a fresh clone of every panel's list back
 * into Opsaetning, and dispose releases the panels' lists before calling the superclass. The panel
 * fields are shared by these three methods and stay null until opretComponenter has run.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;

import filetool.en.KategoriList;
import filetool.en.Opsaetning;

/**
  * Viser alle kategori lister.
  */
public class KategoriOptionJTabbedPane extends AbstractOptionJTabbedPane {
  
  //------------------------------------------------------------------------------------------- Member Variable -
  private KategoriListPanel tilfoejKategorierVedTilfoejKategoriListPanel;
  /**
   * Like the field above, every panel field here is assigned only in opretComponenter, so calling
   * gem or dispose before it would throw a NullPointerException.
   */
  private KategoriListPanel tilfoejKategorierVedOmdoebKategoriListPanel;
  private KategoriListPanel tilfoejKategorierVedImageFejlKategoriListPanel;
  private KategoriListPanel klumpRodKategoriKategoriListPanel;
  private KategoriListPanel erIKlumpKategorierKategoriListPanel;
  private KategoriListPanel flereBibliotekerKlumpKategorierKategoriListPanel;
  private KategoriListPanel skalIkkeKlumpesKategorierKategoriListPanel;
  private KategoriListPanel kunEnFilIKlumpKategorierKategoriListPanel;
  private KategoriListPanel erAlleredeImporteretKategorierKategoriListPanel;
  private static final long serialVersionUID = -7118538397697801181L;

  //----------------------------------------------------------------------------------- Metoder fra superklassen -
  /**
    * Returnere titlen på tabben.
    * 
    * @return titlen på tabben.
    */
  public String getTitle() {
    return "Kategorier";
  }

  /**
    * Opret komponenterne på tabben.
    * 
    * @param tabLabelFieldJComponent tabben komponenterne skal ligges ned på.
    */
  public void opretComponenter(LabelFieldJComponent tabLabelFieldJComponent) {
    // Tilføj Kategorier Vid Tilfoej.
    tilfoejKategorierVedTilfoejKategoriListPanel = new KategoriListPanel();
    // The row is added before the list is loaded, so the panel is shown even when the setting is
    // null.
    tabLabelFieldJComponent.addLabelField("Tilføj kategorier", tilfoejKategorierVedTilfoejKategoriListPanel);
    // A null setting skips setKategorier and leaves the panel with the empty list its own
    // constructor made; gem later saves a clone of that empty list rather than null.
    if (Opsaetning.hent().getTilfoejVedTilfoejKategorier() != null) {
      // Cloning gives the panel its own copy, so the Opsaetning list changes only through gem.
      KategoriList kategoriList = Opsaetning.hent().getTilfoejVedTilfoejKategorier().clone("GuioptionsFrame");
      // Passing true makes the panel own the clone, so it is disposed when the dialog result
      // replaces it or when dispose runs; the empty list the panel started with is disposed here
      // as it is swapped out.
      tilfoejKategorierVedTilfoejKategoriListPanel.setKategorier(kategoriList, true);
    }
    
    // Tilføj Kategorier Vid Omdoeb.
    tilfoejKategorierVedOmdoebKategoriListPanel = new KategoriListPanel();
    // Each remaining row repeats the add, null check, clone and hand-over steps of the first row
    // and differs only in its label and its Opsaetning getter and setter, so a new row needs a
    // field, a block here, a line in gem and a line in dispose.
    tabLabelFieldJComponent.addLabelField("Omdøbs kategorier", tilfoejKategorierVedOmdoebKategoriListPanel);
    if (Opsaetning.hent().getTilfoejVedOmdoebKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getTilfoejVedOmdoebKategorier().clone("GuioptionsFrame");
      tilfoejKategorierVedOmdoebKategoriListPanel.setKategorier(kategoriList, true);
    }
    
    // Tilføj Kategorier Vid Image Fejl.
    tilfoejKategorierVedImageFejlKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Image fejl kategorier", tilfoejKategorierVedImageFejlKategoriListPanel);
    // Opsaetning.hent() is called twice per row, once for the null check and once for the clone.
    if (Opsaetning.hent().getTilfoejVedImageFejlKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getTilfoejVedImageFejlKategorier().clone("GuioptionsFrame");
      tilfoejKategorierVedImageFejlKategoriListPanel.setKategorier(kategoriList, true);
    }
    
    // Klump Rod Kategori.
    klumpRodKategoriKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Klump rod kategori", klumpRodKategoriKategoriListPanel);
    if (Opsaetning.hent().getKlumpRodKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getKlumpRodKategorier().clone("GuioptionsFrame");
      klumpRodKategoriKategoriListPanel.setKategorier(kategoriList, true);
    }

    // ErIKlump Kategorier.
    erIKlumpKategorierKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Er i klump kategorier", erIKlumpKategorierKategoriListPanel);
    if (Opsaetning.hent().getErIKlumpKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getErIKlumpKategorier().clone("GuioptionsFrame");
      erIKlumpKategorierKategoriListPanel.setKategorier(kategoriList, true);
    }

    // Flere Biblioteker Klump Kategorier.
    flereBibliotekerKlumpKategorierKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Flere biblioteker klump kategorier", flereBibliotekerKlumpKategorierKategoriListPanel);
    if (Opsaetning.hent().getFlereBibliotekerKlumpKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getFlereBibliotekerKlumpKategorier().clone("GuioptionsFrame");
      flereBibliotekerKlumpKategorierKategoriListPanel.setKategorier(kategoriList, true);
    }

    // Skal Ikke Klumpes Kategorier.
    skalIkkeKlumpesKategorierKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Skal ikke klumpes kategorier", skalIkkeKlumpesKategorierKategoriListPanel);
    if (Opsaetning.hent().getSkalIkkeKlumpesKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getSkalIkkeKlumpesKategorier().clone("GuioptionsFrame");
      skalIkkeKlumpesKategorierKategoriListPanel.setKategorier(kategoriList, true);
    }

    // Kun En Fil I Klump Kategorier.
    kunEnFilIKlumpKategorierKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Kun en fil i klump kategorier", kunEnFilIKlumpKategorierKategoriListPanel);
    if (Opsaetning.hent().getKunEnFilIKlumpKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getKunEnFilIKlumpKategorier().clone("GuioptionsFrame");
      kunEnFilIKlumpKategorierKategoriListPanel.setKategorier(kategoriList, true);
    }

    // Er Allerede Importeret Kategorier.
    erAlleredeImporteretKategorierKategoriListPanel = new KategoriListPanel();
    tabLabelFieldJComponent.addLabelField("Er allerede importeret kategorier", erAlleredeImporteretKategorierKategoriListPanel);
    if (Opsaetning.hent().getErAlleredeImporteretKategorier() != null) {
      KategoriList kategoriList = Opsaetning.hent().getErAlleredeImporteretKategorier().clone("GuioptionsFrame");
      erAlleredeImporteretKategorierKategoriListPanel.setKategorier(kategoriList, true);
    }
  }
  
  /**
    * Gem ændringer foretaget til opsaetningen med data fra komponenterne på tabben.
    */
  public void gem() {
    // Tilføj Kategorier Vid Tilfoej.
    Opsaetning.hent().setTilfoejVedTilfoejKategorier(tilfoejKategorierVedTilfoejKategoriListPanel.getKategorierCloned());
    
    // Tilføj Kategorier Vid Omdoeb.
    Opsaetning.hent().setTilfoejVedOmdoebKategorier(tilfoejKategorierVedOmdoebKategoriListPanel.getKategorierCloned());

    // Tilføj Kategorier Vid Image Fejl.
    Opsaetning.hent().setTilfoejVedImageFejlKategorier(tilfoejKategorierVedImageFejlKategoriListPanel.getKategorierCloned());

    // Klump Rod Kategori.
    Opsaetning.hent().setKlumpRodKategorier(klumpRodKategoriKategoriListPanel.getKategorierCloned());
    
    // ErIKlump Kategorier.
    Opsaetning.hent().setErIKlumpKategorier(erIKlumpKategorierKategoriListPanel.getKategorierCloned());

    // Flere Biblioteker Klump Kategorier.
    Opsaetning.hent().setFlereBibliotekerKlumpKategorier(flereBibliotekerKlumpKategorierKategoriListPanel.getKategorierCloned());
    
    // Skal Ikke Klumpes Kategorier.
    Opsaetning.hent().setSkalIkkeKlumpesKategorier(skalIkkeKlumpesKategorierKategoriListPanel.getKategorierCloned());

    // Kun En Fil I Klump Kategorier.
    Opsaetning.hent().setKunEnFilIKlumpKategorier(kunEnFilIKlumpKategorierKategoriListPanel.getKategorierCloned());
    
    // Er Allerede Importeret Kategorier.
    Opsaetning.hent().setErAlleredeImporteretKategorier(erAlleredeImporteretKategorierKategoriListPanel.getKategorierCloned());
  }
  
  //------------------------------------------------------------------------------------------------- Public -
  /**
    * Klasen disposes.
    */
  public void dispose() {
    // Rydd op.
    tilfoejKategorierVedTilfoejKategoriListPanel.dispose();
    // Each panel disposes only a list it still owns; KategoriListComponent clears its ownership
    // flag after disposing, so a second dispose call does not dispose the same list again.
    tilfoejKategorierVedOmdoebKategoriListPanel.dispose();
    tilfoejKategorierVedImageFejlKategoriListPanel.dispose();
    klumpRodKategoriKategoriListPanel.dispose();
    erIKlumpKategorierKategoriListPanel.dispose();
    flereBibliotekerKlumpKategorierKategoriListPanel.dispose();
    skalIkkeKlumpesKategorierKategoriListPanel.dispose();
    kunEnFilIKlumpKategorierKategoriListPanel.dispose();
    erAlleredeImporteretKategorierKategoriListPanel.dispose();
    
    // The superclass is disposed last, after every panel has released its list.
    super.dispose();
  }
}
