/*
 * Shows the operations of an undo tree and lets the user undo, redo or show the selected ones; the
 * combo box picks UndoTrae.getMainUndoTrae() or UndoTrae.getAndreUndoTrae(). A refresh never
 * rebuilds the tree directly: opdater only sets a flag. The UdfyldTreeTraad worker polls that flag
 * every 100 ms, clears it, rebuilds the nodes through udfoerOpdatering and tilfoej, and hands
 * button enabling back to the event thread. The current undo tree notifies the window through
 * actionListener, which is moved whenever the tree is switched and removed in dispose. Each button
 * is enabled when at least one selected operation allows its action.
 */
package filetool.ui;

import arcommon.MyThread;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.MyJTree;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.en.FileToolElement;
import filetool.en.undo.UndoList;
import filetool.en.undo.UndoOperation;
import filetool.en.undo.UndoTrae;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class GUIUndoJFrame extends AbstractSettingsJFrame {
  private MyJTree						tree;
  private UndoTrae						undoTrae;
  private MyJTextField					soegMyJTextField;
  private JButton						undoJButton;
  private JButton						redoJButton;
  private JButton						visJButton;
  private MyJComboBox	traeJComboBox;
  private ActionListener actionListener;
  private UdfyldTreeTraad				udfyldTreeTraad;
  
  private static final long serialVersionUID = -7953579121348783046L;
  
  /**
   * Worker that carries out requested rebuilds; opdater and vaelgSidstElement are set from other
   * threads and read here.
   */
  private class UdfyldTreeTraad extends MyThread {
    public boolean opdater    = false;
    public boolean vaelgSidstElement = true;
    public UdfyldTreeTraad() {
    }
    /**
     * With no rebuild pending it sleeps 100 ms and returns. The flag is cleared before the
     * rebuild, so a request made during a rebuild leads to another pass. vaelgSidstElement starts
     * true, so only the first rebuild selects the last element.
     */
    protected void doLoop() {
      if (!opdater) {
        Util.sleep(100);
        return;
      }
      opdater = false;
      udfoerOpdatering();
      if (vaelgSidstElement) {
        vaelgSidstElement = false; 
        tree.selectLastElement();
      }
    }
  }
  
  public GUIUndoJFrame() {
    super("Undo");
    
    getContentPane().setLayout(new BorderLayout());
    
    tree = new MyJTree(true);
    getContentPane().add(tree, BorderLayout.CENTER);
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
        eventValueChanged();
      }
    });
    
    JPanel topPanel = new JPanel();
    getContentPane().add(topPanel, BorderLayout.SOUTH);
    topPanel.add(new JLabel("Søg"));
    soegMyJTextField = new MyJTextField(20);
    topPanel.add(soegMyJTextField);
    soegMyJTextField.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        // The search filter is applied only when Enter is typed in the field, not on every
        // keystroke.
        if (evt.getKeyChar() == '\n') {
          opdater();
        }
      }
    });
    
    traeJComboBox = new MyJComboBox();
    topPanel.add(traeJComboBox);
    traeJComboBox.addItem("Bruger");
    traeJComboBox.addItem("Baggrunds tråde");
    traeJComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventItemStateChanged();
      }
    });
    
    undoJButton = new JButton("Undo");
    topPanel.add(undoJButton);
    undoJButton.setEnabled(false);
    undoJButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventUndoActionPerformed();
      }
    });

    redoJButton = new JButton("Redo");
    topPanel.add(redoJButton);
    redoJButton.setEnabled(false);
    redoJButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventRedoActionPerformed();
      }
    });

    visJButton = new JButton("Vis");
    topPanel.add(visJButton);
    visJButton.setEnabled(false);
    visJButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventVisActionPerformed();
      }
    });
    
    JButton lukJButton = new JButton("Luk");
    topPanel.add(lukJButton);
    lukJButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventLukActionPerformed();
      }
    });
    
    actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventUndoTraeActionPerformed(evt);
      }
    };
    
    udfyldTreeTraad = new UdfyldTreeTraad();
    udfyldTreeTraad.start();

    // The worker is started before the tree is set because setUndoTrae requests a rebuild through
    // it.
    setUndoTrae(UndoTrae.getMainUndoTrae());
    setVisible(true);    
  }
  
  /**
   * Moves the listener from the old tree to the new one so only the shown tree triggers refreshes,
   * then requests a rebuild. A null tree gives an empty view.
   */
  private void setUndoTrae(UndoTrae trae) {
    if (undoTrae != null) {
      undoTrae.removeActionListener(actionListener);
    }
    undoTrae = trae; 
    if (undoTrae != null) { 
      undoTrae.addActionListener(actionListener);
    }
      
    opdater();
  }
  
  private void eventValueChanged() {
    opdaterEnabled();
  }
  
  private void eventItemStateChanged() {
    if (traeJComboBox.getSelectedIndex() == 0) {
      setUndoTrae(UndoTrae.getMainUndoTrae());
    } else {
      setUndoTrae(UndoTrae.getAndreUndoTrae());
    }
  }
  
  private void opdaterEnabled() {
    boolean undoMulig = false;
    boolean redoMulig = false;
    boolean visMulig = false;
    // Null when nothing is selected, which leaves all three buttons disabled.
    UndoList undoOperationer = getSelectedUndoOperationer();
    if (undoOperationer != null) {
      for (Iterator itr = undoOperationer.iterator(); itr.hasNext();) {
        UndoOperation operation = (UndoOperation)itr.next();
        if (operation.erUndoMulig()) {
          undoMulig = true;
        }
        if (operation.erRedoMulig()) {
          redoMulig = true;
        }
        if (operation.erVisMulig()) {
          visMulig = true;
        }
      }
    }
    
    undoJButton.setEnabled(undoMulig);
    redoJButton.setEnabled(redoMulig);
    visJButton.setEnabled(visMulig);
  }
  
  private void eventUndoTraeActionPerformed(ActionEvent evt) {
    // A "Reset" command re-reads the combo box and reattaches to the matching tree. Every event,
    // reset or not, requests a rebuild.
    if ("Reset".equals(evt.getActionCommand())) {
      eventItemStateChanged();
    }
    opdater();
  }
  
  
  private void eventUndoActionPerformed() {
    visFejlBesked("Undo", getSelectedUndoOperationer().undoAlleUdvidet());
    opdaterEnabled();
  }
  
  private void eventRedoActionPerformed() {
    visFejlBesked("Redo", getSelectedUndoOperationer().redoAlleUdvidet());
    opdaterEnabled();
  }
  
  /**
   * Stays silent only when there are no messages and at least one operation succeeded; anything
   * else shows an error dialog. For example, 3 ok, 1 ignored and 2 messages give the
   * partial-failure heading, "Antal ok: 3", "Antal ignoret: 1", the "Fejl:" heading, and the two
   * messages indented by two spaces. With 0 ok the heading says the action failed, and "Fejl:" is
   * left out when nothing was ok or ignored.
   */
  private void visFejlBesked(String operationNavn, UndoList.UndoRedoResultat resultat) {
    if (resultat.messages.size() == 0 && resultat.antalOk > 0) return;
    
    String fejlBesked;
    if (resultat.antalOk == 0) {
      fejlBesked = operationNavn + " fejlede\n\r";
    } else {
      fejlBesked = operationNavn + " fejlede delvis:"
         + "\n\r" + "Antal ok: " + resultat.antalOk + "\n\r";
    }
    if (resultat.antalIgnoret > 0) {
      fejlBesked += "Antal ignoret: " + resultat.antalIgnoret + "\n\r";
    }
    if (resultat.messages.size() > 0) {
      if (resultat.antalIgnoret > 0 || resultat.antalOk > 0) {
        fejlBesked += "Fejl: \n\r";
      }
      for (Iterator itr = resultat.messages.iterator(); itr.hasNext();) {
        String str = (String)itr.next();
        fejlBesked += "  " + str + "\n\r";
      }
    }        
    
    GUIUtil.showErrorMessage(fejlBesked);
  }
  
  /**
   * Collects the elements of all selected operations, skipping operations that return no list, and
   * wraps each in a filetool.fl.FileToolElement before opening an image window on them. The
   * anonymous subclass disposes every wrapper when that window is disposed.
   */
  private void eventVisActionPerformed() {
    List elementer = new ArrayList();
    for (Iterator itr = getSelectedUndoOperationer().iterator(); itr.hasNext(); ) {
      UndoOperation operation = (UndoOperation)itr.next();
      List tmp = operation.getFileToolElementer();
      if (tmp == null) continue;
      
      elementer.addAll(tmp);
    }

    final ArrayList filer = new ArrayList();
    for (Iterator itr = elementer.iterator(); itr.hasNext();) {
      FileToolElement element = (FileToolElement)itr.next();
      filer.add(new filetool.fl.FileToolElement(element));
    }

    new GUIVisImageJFrame(filer) {
      private static final long serialVersionUID = 1791266531840614069L;

      public void dispose() {
        super.dispose();
        
        for (Iterator itr = filer.iterator(); itr.hasNext();) {
          filetool.fl.FileToolElement fileElement = (filetool.fl.FileToolElement)itr.next();
          fileElement.dispose();
        }
      }
    };
  }

  private UndoList getSelectedUndoOperationer() {
    Object[] undoOperationer = tree.getSelectedUserObjects();
    if (undoOperationer == null) return null;
    
    UndoList liste = new UndoList();
    for (int i = 0; i < undoOperationer.length; i++) {
      liste.add((UndoOperation)undoOperationer[i]);
    }
    
    return liste;
  }

  
  private void opdater() {
    udfyldTreeTraad.opdater = true;
  }
  
  /**
   * Runs on the worker thread and builds a fresh root from the current undo tree and search text,
   * then replaces the tree's nodes. The button update is handed to the event thread because it
   * reads the selection and changes Swing buttons.
   */
  private void udfoerOpdatering() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    if (undoTrae != null) {
      tilfoej(root, undoTrae);
    }
    tree.setNodes(root);
    
    GUIUtil.runInEventThread(new Runnable() {
      public void run() {
        opdaterEnabled();
      }
    });
  }
  
  /**
   * Recursively copies operations under parentNode. The search text is lowercased and, if it holds
   * neither * nor ?, wrapped in * on both sides: "copy" becomes "*copy*", while "a?c" is used as
   * typed. An operation is kept when there is no search text, when its toString matches, or, for a
   * nested UndoTrae, when any descendant was kept, so parents of matches stay visible. Returns
   * true if at least one child was added.
   */
  private boolean tilfoej(DefaultMutableTreeNode parentNode, UndoTrae operation) {
    boolean harTilfojet = false;
    Iterator itr = operation.cloneIterator();
    String regexp = null;
    if (soegMyJTextField.getText().length() > 0) {
      regexp = soegMyJTextField.getText().toLowerCase();
      if (regexp.indexOf("*") == -1 &&  regexp.indexOf("?") == -1) {
        regexp = "*" + regexp + "*";
      }
    }
    while (itr.hasNext()) {
      UndoOperation subOperation = (UndoOperation)itr.next();
      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();
      childNode.setUserObject(subOperation);
      
      boolean medtag = false;
      
      if (regexp != null) {
        // tjek om den matcher
        boolean match = StringUtil.doesStringMatchWildcard(subOperation.toString(), regexp, false);
        if (match) {
          medtag = true;
        }
      } else {
        medtag = true;
      }
      if (subOperation instanceof UndoTrae) {
        if (tilfoej(childNode, (UndoTrae)subOperation)) {
          medtag = true;
        }
      }
      
      if (medtag) {
        parentNode.add(childNode);
        harTilfojet = true;
      }
    }

    return harTilfojet;
  }
  
  
  
  /**
   * Detaches from the undo tree so it stops calling into the closed window, asks the worker to
   * stop, and disposes the tree component.
   */
  public void dispose() {
    super.dispose();
    
    if (undoTrae != null) {
      undoTrae.removeActionListener(actionListener);
    }
    
    udfyldTreeTraad.requestToStop();
    
    tree.dispose();
  }
  
  private void eventLukActionPerformed() {
    dispose();
  }
  
}
