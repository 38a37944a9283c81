/*
 * Lets the user choose one field type from the fixed codes in feltTyper, each shown by its
 * FileToolElement.feltTypeToString name with a capital first letter. The combo is preselected with
 * the start type, which by default is the last stored one. On OK, save maps the selected index
 * back to its code and stores it as the new last type, and getReturnFeltType hands that code out.
 */
package filetool.ui;

import arcommon.StringUtil;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.FileToolElement;
import filetool.en.Opsaetning;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GUIVaelgFeltTypeJDialog extends AbstractOKCancelSettingsJDialog {
  private int returnFeltType;
  private MyJComboBox feltTypeMyJComboBox;
  /**
   * Combo index i stands for code feltTyper[i]; the same array fills, preselects and reads back
   * the combo.
   */
  private int[] feltTyper = {1, 2, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};  
  
  private static final long serialVersionUID = 3192676772074811737L;
  
  public GUIVaelgFeltTypeJDialog() {
    this(Opsaetning.hent().getSidsteFeltType());
  }
  public GUIVaelgFeltTypeJDialog(int startFieldType) {
    super("Vælg felt type");
    
    this.returnFeltType = startFieldType;
    
    createComponents();
    
    setVisible(true);
  }
   
  protected Component createCenterComponent() {
    JPanel component = new JPanel();
    component.setLayout(new BorderLayout());
    
    {
      JPanel labelPanel = new JPanel();
      component.add(labelPanel, BorderLayout.WEST);
      labelPanel.add(new JLabel("Felt type "), BorderLayout.WEST);
    }
    {
      JPanel centerPanel = new JPanel();
      component.add(centerPanel, BorderLayout.CENTER);
      feltTypeMyJComboBox = new MyJComboBox();
      centerPanel.add(feltTypeMyJComboBox);
      int i;
      for (i = 0; i < feltTyper.length; i++) {
        feltTypeMyJComboBox.addItem(StringUtil.firstCharUpperCase(FileToolElement.feltTypeToString(feltTyper[i])));
      }
      
      // A start type that is not in the array leaves the combo at its default selection.
      for (i = 0; i < feltTyper.length; i++) {
        if (feltTyper[i] == returnFeltType) {
          feltTypeMyJComboBox.setSelectedIndex(i);
          break;
        }
      }
    }
    
    return component;
  }

  protected void save() {
    int feltTypeIdx = feltTypeMyJComboBox.getSelectedIndex();
    returnFeltType = feltTyper[feltTypeIdx];
    
    Opsaetning.hent().setSidsteFeltType(returnFeltType);          	
  }
  
  /**
   * Returns -1 when the dialog was not closed with OK; otherwise it returns the code set by save,
   * which replaces the start type.
   */
  public int getReturnFeltType() {
    if (!getOkPressed()) return -1;
    
    return returnFeltType;
  }

}
