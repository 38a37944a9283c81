/*
 * Lets the user pick categories in the inherited category tree, preselected with the given list.
 * The result is read straight from the tree component, so save has nothing to store.
 */
package filetool.ui;

import filetool.en.KategoriList;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;

public class GUIVaelgKategorierJDialog extends AbstractKategorierJDialog {
  private KategoriList kategorier;
  
  private static final long serialVersionUID = 1275191983340192823L;
  
  public GUIVaelgKategorierJDialog(JFrame parentFrame, KategoriList kategorier) {
    super("Vælg kategorier");
    
    this.kategorier = kategorier;
    
    createComponents();
    setPreferredSize(new Dimension(500, 500));
    setVisible(true);
  }
  
  protected Component createCenterComponent() {
    Component component = createCenterComponent("GUIVaelgKategorierJDialog...");
    kategoriTraeComponent.setSelectedKategorier(kategorier);
    opdaterLabel();
    
    return component;
  }
  
  protected void save() {
    
  }
  
  /**
   * Null unless the dialog was closed with OK.
   */
  public KategoriList getReturnKategorier() {
    if (!getOkPressed()) return null;
    
    return kategoriTraeComponent.getSelectedKategorier();
  }
  
  
}
