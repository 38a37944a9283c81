/*
 * Lets the user add files, folders or both from a chosen folder to the shared Model, optionally
 * walking subfolders and skipping excluded paths. createCenterComponent builds the form and
 * pre-fills it from the values stored in Opsaetning.hent(). save, run on OK, reads the form,
 * starts a FileToolOperation whose body calls eventTilfoejFilerOgMapperFraMappeOgUnderMappe, and
 * writes the choices back to those settings. The scan collects all paths first and then adds them
 * one by one with progress reporting. redigerFilComponent is told when the operation starts, about
 * each element that was actually added, and when it ends.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Fil;
import filetool.en.Mappe;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.util.ui.PathFilterJComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

public class GUITilfoejFilerMapperJDialog extends AbstractOKCancelSettingsJDialog {
  private MyJComboBox			typeMyJComboBox;
  private PathFilterJComponent	tilfoejStiPathFilterJComponent;
  private JCheckBox				tilfoejUnderMapperJCheckBox;
  private RedigerFilComponent	redigerFilComponent;
  private GUIMainJFrame			gUIMainFrame;
  
  private static final long serialVersionUID = 4507485424818781636L;
  
  public GUITilfoejFilerMapperJDialog(GUIMainJFrame gUIMainFrame) {
    super("Tilføj filer/mappper");
    
    this.gUIMainFrame = gUIMainFrame;
    
    createComponents();
    
    // Queued on the event thread so the path text is selected and focused only after the
    // constructor has built the window, letting the user overwrite the previous path by typing at
    // once.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        tilfoejStiPathFilterJComponent.selectAll();
        tilfoejStiPathFilterJComponent.requestFocusInWindow();
      }
    });
    
    setVisible(true);
  }
  
  protected Component createCenterComponent() {
    LabelFieldJComponent component = new LabelFieldJComponent();
    
    typeMyJComboBox = new MyJComboBox();
    component.addLabelField("Tilføj", typeMyJComboBox);
    // The item order fixes the index meaning used throughout this class: 0 adds files only, 1
    // folders only, 2 both. The stored last type and the switches here and in save rely on it.
    typeMyJComboBox.addItem("Filer");
    typeMyJComboBox.addItem("Mapper");
    typeMyJComboBox.addItem("Filer/Mapper");
    
    typeMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteTilfoejType());
    
    // The start path depends on the stored type: index 0 and 2 reuse the last stored file path,
    // and 1 the last stored folder path. A stored index outside 0..2 aborts with a
    // RuntimeException. A null or empty stored path falls back to the user home folder, and if
    // that is empty too, to the current path.
    String startPath = null;
    switch (Opsaetning.hent().getSidsteTilfoejType()) {
    case 0 :
      startPath = Opsaetning.hent().getSidsteTilfoejetFilnavn();
      break;
    case 1 :
      startPath = Opsaetning.hent().getSidsteTilfoejetBibliotek();
      break;
    case 2 :
      startPath = Opsaetning.hent().getSidsteTilfoejetFilnavn();
      break;
    default :
      throw new RuntimeException("Internal error");
    }
    if (startPath == null || startPath.equals("")) {
      startPath = Opsaetning.getUserHome();
    }
    if (startPath == null || startPath.equals("")) {
      startPath = FileUtil.currentPath();
    }
    
    tilfoejStiPathFilterJComponent = new PathFilterJComponent(startPath, true, new ArrayList());
    component.addLabelField("Fra", tilfoejStiPathFilterJComponent);
    
    tilfoejUnderMapperJCheckBox = new JCheckBox("Tilføj fra under mapper");
    component.addCheckBox(tilfoejUnderMapperJCheckBox);
    
    tilfoejUnderMapperJCheckBox.setSelected(Opsaetning.hent().getSidsteTilfoejUnderMapper());
    
    // Built on the same label-field panel; save and the scan both use it, and dispose only
    // disposes it when it exists.
    redigerFilComponent = new RedigerFilComponent(null, component);
    
    
    return component;
  }
  
  protected void save() {
    int type = typeMyJComboBox.getSelectedIndex();
    String typeNavn = "";
    // Derived from the index: 0 sets only the file flag, 1 only the folder flag, and 2 sets both.
    boolean tilfojerFiler = type != 1;
    boolean tilfojerMapper = type != 0;
    switch (type) {
    case 0 :
      typeNavn = "filer";
      break;
    case 1 :
      typeNavn = "mapper";
      break;
    case 2 :
      typeNavn = "filer og mapper fra mappe";
      break;
    default :
      throw new RuntimeException("Internal error");
    
    }
    // The operation name combines the type and the checkbox, e.g. index 1 with subfolders selected
    // gives "Tilføj mapper og undermapper". All form values are copied into final locals here
    // because the anonymous operation below can only read final locals. It also means the scan
    // uses the values as they were when OK was pressed.
    final String finalNavn = "Tilføj " + typeNavn + (tilfoejUnderMapperJCheckBox.isSelected()?" og undermapper":"");
    final String finalMappe = tilfoejStiPathFilterJComponent.getPath();
    final List finalEkskluderStier = tilfoejStiPathFilterJComponent.getExcludeFolders();
    final boolean finalUnderMapper = tilfoejUnderMapperJCheckBox.isSelected();
    
    redigerFilComponent.opdaterOperationStart();
    new FileToolOperation(finalNavn) {
      public void udfoerOperation() {
        eventTilfoejFilerOgMapperFraMappeOgUnderMappe(finalMappe, finalNavn, tilfojerFiler, tilfojerMapper, finalUnderMapper, finalEkskluderStier);
      }
    };
    
    // The chosen path is stored under the file key, the folder key or, for index 2, both, so the
    // next dialog opened with that type starts from it.
    Opsaetning.hent().setSidsteTilfoejType(typeMyJComboBox.getSelectedIndex());
    if (tilfojerFiler) {
      Opsaetning.hent().setSidsteTilfoejetFilnavn(tilfoejStiPathFilterJComponent.getPath());
    }
    if (tilfojerMapper) {
      Opsaetning.hent().setSidsteTilfoejetBibliotek(tilfoejStiPathFilterJComponent.getPath());
    }
    Opsaetning.hent().setSidsteTilfoejUnderMapper(tilfoejUnderMapperJCheckBox.isSelected());
    redigerFilComponent.gemOpsaetning();
    
  }
  

  
  public void dispose() {
    super.dispose();
    
    if (redigerFilComponent != null) {
      redigerFilComponent.dispose();
    }
  }
  
  /**
   * Both path lists are built before the model is touched, so the progress maximum is known up
   * front: 10 files and 3 folders give a maximum of 13. Each path advances progress by one whether
   * or not it is added, and files go in before folders. Only an element that Model.add accepts
   * (returns true) is passed to redigerFilComponent. The root group's setDontNotifyIAlleNiveauer
   * flag is true for the whole loop and set back to false at the end.
   */
  private void eventTilfoejFilerOgMapperFraMappeOgUnderMappe(String mappe, String navn, boolean tilfojerFiler, boolean tilfojerMapper, boolean underMapper, List ekskluderStier) {
    Collection filerListe = new ArrayList();
    if (tilfojerFiler) {
      filerListe = FileUtil.findAllFilesInDirectory(mappe, underMapper, ekskluderStier);
    }

    Collection mapperListe = new ArrayList();
    if (tilfojerMapper) {
      mapperListe = FileUtil.findAllDirectoriesInDirectoryAsList(mappe, underMapper, ekskluderStier, "");
    }
    
    // The progress state may be null, so every use below is guarded; disposeProgressState receives
    // it either way.
    ProgressState state = ProgressThreadData.createProgressState();
    if (state != null) {
      state.setName("Tilføj filer og mapper");
      state.setMaximum(filerListe.size() + mapperListe.size());
    }
    
    gUIMainFrame.getFileToolElementRootGruppe().setDontNotifyIAlleNiveauer(true);
    
    if (tilfojerFiler) {
      for (Iterator itr = filerListe.iterator(); itr.hasNext();) {
        if(state != null) {
          state.incCurrent();
        }
        String sti = (String)itr.next();
        Fil element = new Fil(sti);
        if (Model.getModel().add(element)) {
          redigerFilComponent.opdaterFil(element);
        }
      }
    }
    if (tilfojerMapper) {
      for (Iterator itr = mapperListe.iterator(); itr.hasNext();) {
        if(state != null) {
          state.incCurrent();
        }
        String sti = (String)itr.next();
        Mappe element = new Mappe(sti);
        if (Model.getModel().add(element)) {
          redigerFilComponent.opdaterMappe(element);
        }
      }
    }
    
    ProgressThreadData.disposeProgressState(state);
    
    gUIMainFrame.getFileToolElementRootGruppe().setDontNotifyIAlleNiveauer(false);
     
    redigerFilComponent.opdaterOperationDispose();
  }
  
}
