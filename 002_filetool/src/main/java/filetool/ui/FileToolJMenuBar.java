/*
 * Builds the menu bar of one main window, with the menus Fil, Rediger, Data, Funktioner, Vis,
 * Vindue and Test, and sends each item to a private handler that calls into the model, the
 * settings, the update thread, a dialog or the plugin list. Items that act on the selection are
 * built from AbstractHandling objects by createHandlingsJMenuItem and are switched on and off
 * together by setFilerValgt. A set of handling names keeps the extra handlings configured in the
 * perspective from repeating an item already on the menu. Long tasks such as statistics,
 * compare-group sorting and clumping run inside FileToolOperation subclasses and report progress
 * through a ProgressState that each creates and disposes. Undo/redo enabling is debounced through
 * MyTimer, and dispose stops a pending debounce.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.other.MyJCheckBoxMenuItem;
import arcommon.ui.other.MyJRadioButtonMenuItem;

import filetool.FileToolMain;
import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.en.HandlingsOpsaetning;
import filetool.en.Kategori;
import filetool.en.KategoriGruppe;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Mappe;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.en.WebPage;
import filetool.en.undo.UndoTrae;
import filetool.fl.DownloaderTraad;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementListe;
import filetool.fl.FileToolElementRootGruppe;
import filetool.fl.OpdaterTraad;
import filetool.fl.SkrallespandsTraad;
import filetool.fl.grupperingsregel.BiblioteksTraeGrupperingsRegel;
import filetool.plugin.kernel.GUIManuelPluginInstallationJDialog;
import filetool.plugin.kernel.PluginInterface;
import filetool.plugin.kernel.PluginList;
import filetool.ui.handling.AabenFilHandling;
import filetool.ui.handling.AabenMappeHandling;
import filetool.ui.handling.AabenUrlHandling;
import filetool.ui.handling.AbstractHandling;
import filetool.ui.handling.CheckHandling;
import filetool.ui.handling.DelvistCheckHandling;
import filetool.ui.handling.DelvistOpdaterHandling;
import filetool.ui.handling.DelvistResetHandling;
import filetool.ui.handling.FjernDownloadedFilerHandling;
import filetool.ui.handling.FjernFraToolHandling;
import filetool.ui.handling.MarkerFilIAlleMainFramesHandling;
import filetool.ui.handling.MultiRedigerFilerHandling;
import filetool.ui.handling.MultiRedigerWebPagesHandling;
import filetool.ui.handling.OpdaterHandling;
import filetool.ui.handling.RedigerFilHandling;
import filetool.ui.handling.RedigerKategorierHandling;
import filetool.ui.handling.RedigerWebpageHandling;
import filetool.ui.handling.ResetHandling;
import filetool.ui.handling.SelectHandling;
import filetool.ui.handling.SorterKategorierHandling;
import filetool.ui.handling.TilfoejFilerFraPodcastXMLHandling;
import filetool.ui.handling.ToggleSelectHandling;
import filetool.ui.handling.VisFilHandling;
import filetool.ui.handling.VisFilReferenceHandling;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyHandling;
import filetool.ui.handling.renamecopyhandling.PatternRenameCopyHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyHandling;
import filetool.util.image.CacheElement;
import filetool.util.ui.GUILogJFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * One instance belongs to one GUIMainJFrame. The view check boxes read their starting state from
 * that frame's current perspective, and their handlers write changes back to it, so the bar and
 * the perspective stay in step while the perspective does not change underneath.
 */
public class FileToolJMenuBar extends JMenuBar {
  /**
   * Owning frame. It supplies the current perspective for the view items and the extra handlings,
   * and the file list used by the statistics.
   */
  private GUIMainJFrame gUIMainFrame;
  /**
   * Shared helper. Each HandlingsJMenuItem gets it, and it serves selection queries,
   * import/export, field type choice and handling button editing.
   */
  private GUIFunktioner gUIFunktioner;
  /**
   * Enabled only while the model has a file name: disabled at construction when there is none,
   * disabled again by New, and set from outside through setSaveJMenuItemEnabled.
   */
  private JMenuItem saveJMenuItem;
  private JCheckBoxMenuItem autosaveJCheckBoxMenuItem;
  /**
   * Undo and redo start disabled. Only setRedoUndoEnabled changes them afterwards, on the event
   * dispatch thread, once the debounce in eventUndoRedoActionPerformed settles.
   */
  private JMenuItem undoJMenuItem;
  private JMenuItem redoJMenuItem;
  /**
   * Registered on the main UndoTrae in the constructor. Each undo-tree change lands in
   * eventUndoRedoActionPerformed.
   */
  private ActionListener undoRedoActionListener;
  /**
   * Non-null exactly while a debounce is waiting on MyTimer. The undo-tree listener tests it to
   * decide whether to start a new wait, and the timer callback clears it when it applies the
   * result.
   */
  private ActionListener undoRedoTimerActionListener;
  /**
   * Debounce flag. The undo-tree listener sets it to false and a timer tick sets it to true, so
   * the menu items are updated only on a tick that finds it still true, that is after a whole tick
   * with no new undo-tree event.
   */
  private boolean undoRedoOpdateret;
  private JMenuItem visValgteJMenuItem;
  private JMenuItem aabenFilJMenuItem;
  private JMenuItem aabenUrlJMenuItem;
  private JMenuItem aabenMappeJMenuItem;
  private JMenuItem visWebPageReference;
  private JMenuItem redigerFilJMenuItemJMenuItem;
  private JMenuItem multiRedigerFilerJMenuItem;
  private JMenuItem redigerWebPageJMenuItem;
  private JMenuItem multiRedigerWebPageJMenuItem;
  private JMenuItem redigerKategorierHandlingJMenuItem;
  private JMenuItem deleteJMenuItem;
  private JMenuItem fjernFraToolJMenuItem;
  private JMenuItem fjernDownloadedFilerJMenuItem;
  private JMenuItem renameJMenuItem;
  private JMenuItem renameAlmostAsLastJMenuItem;
  private JMenuItem renameAsLastJMenuItem;
  private JMenuItem moveJMenuItem;
  private JMenuItem moveAlmostAsLastJMenuItem;
  private JMenuItem moveAsLastJMenuItem;
  private JMenuItem patternRenameJMenuItem;
  private JMenuItem copyJMenuItem;
  private JMenuItem copyAlmostAsLastJMenuItem;
  private JMenuItem copyAsLastJMenuItem;
  private JMenuItem copyToFolderJMenuItem;
  private JMenuItem copyToFolderAlmostAsLastJMenuItem;
  private JMenuItem copyToFolderAsLastJMenuItem;
  private JMenuItem patternCopyJMenuItem;
  private JMenuItem sorterKategorierJMenuItem;
  private JMenuItem markerIAlleFramesJMenuItem;
  /**
   * Items for the handlings named in the perspective's HandlingsOpsaetninger that the fixed menus
   * do not already hold. setFilerValgt enables them together with the fixed selection items.
   */
  private List<JMenuItem> ekstraHandlingJMenuItems;
  private JMenuItem resetSelectedJMenuItem;
  private JMenuItem delvisResetSelectedJMenuItem;
  private JMenuItem checkSelectedJMenuItem;
  private JMenuItem delvisCheckSelectedJMenuItem;
  private JMenuItem opdaterSelectedJMenuItem;
  private JMenuItem delvisOpdaterSelectedJMenuItem;
  private JMenuItem tilfoejFilerFraPodcastXMLJMenuItem;
  /**
   * These check boxes are public so the owning frame can set their state to match the perspective.
   * Their item listeners write any change back into the current perspective.
   */
  public MyJCheckBoxMenuItem visIconerJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visIconerPanelJCheckBoxMenuItem;
  /**
   * Ten radio items each for horizontal and vertical icon count. Index i holds the item labelled i
   * + 1, so the count 1 is at index 0 and 10 at index 9.
   */
  private MyJRadioButtonMenuItem[] vandretJMenuItem;
  private MyJRadioButtonMenuItem[] lodretJMenuItem;
  public MyJCheckBoxMenuItem visFilListeJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visFilListePanelJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visVaelgFilterJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visHandlingsKnapperJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visFilterAdministrationJCheckBoxMenuItem;
  public MyJCheckBoxMenuItem visValgteKategorierJMenuItem;
  public MyJCheckBoxMenuItem visValgteKategorierPanelJMenuItem;
  public MyJCheckBoxMenuItem visFileToolGrupperJMenuItem;
  public MyJCheckBoxMenuItem visFileToolGrupperPanelJMenuItem;
  public MyJCheckBoxMenuItem visStatusJCheckBoxMenuItem;
  /**
   * Pending timer callback of the F11 and Shift+F11 pause commands. Both commands share this
   * field, so either key cancels a wait started by the other.
   */
  private ActionListener dontNotifyActionListener;
  /**
   * Pending timer callback of the Ctrl+F11 pause command. It is separate from
   * dontNotifyActionListener, so both kinds of wait can be pending at once, and whichever finishes
   * first sets the notify level back to 0.
   */
  private ActionListener dontNotifyBusyActionListener;
  /**
   * Set by dispose. After that, undo-tree events no longer start a debounce timer for this bar.
   */
  private boolean isDisposed;

  /**
   * Builds every menu in display order. The Rediger menu and the extra handlings loop share
   * handlingsnavneHashSet, so the fixed handling items must be created before that loop. The
   * frame's current perspective must already be set, because the extra handlings, icon counts and
   * view check boxes read it here.
   */
  public FileToolJMenuBar(GUIMainJFrame gUIMainFrame, GUIFunktioner gUIFunktioner) {
    super();
    this.gUIMainFrame = gUIMainFrame;
    this.gUIFunktioner = gUIFunktioner;

    JMenu fileJMenu = new JMenu("Fil");
    add(fileJMenu);

    JMenuItem newJMenuItem = new JMenuItem("New");
    fileJMenu.add(newJMenuItem);
    newJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
    newJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuNewActionPerformed();
      }
    });

    JMenuItem loadJMenuItem = new JMenuItem("Load...");
    fileJMenu.add(loadJMenuItem);
    loadJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuLoadActionPerformed();
      }
    });

    saveJMenuItem = new JMenuItem("Save");
    fileJMenu.add(saveJMenuItem);
    saveJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
    saveJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuSaveActionPerformed();
      }
    });
    // A model without a file name has nowhere for Save to write, so the item starts disabled. Save
    // as stays available and New disables Save again.
    if (Model.getModel().getFilnavn() == null || Model.getModel().getFilnavn().equals("")) {
      saveJMenuItem.setEnabled(false);
    }

    JMenuItem saveAsJMenuItem = new JMenuItem("Save as...");
    fileJMenu.add(saveAsJMenuItem);
    saveAsJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuSaveAsActionPerformed();
      }
    });

    fileJMenu.addSeparator();

    autosaveJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Autosave");
    fileJMenu.add(autosaveJCheckBoxMenuItem);
    // The check box starts from the stored autosave setting. Its listener writes every later
    // change straight back to Opsaetning.
    autosaveJCheckBoxMenuItem.setState(Opsaetning.hent().getAutosave());
    autosaveJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuAutosaveItemStateChanged();
      }
    });

    fileJMenu.addSeparator();

    JMenuItem importJMenuItem = new JMenuItem("Import...");
    fileJMenu.add(importJMenuItem);
    importJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuImportActionPerformed();
      }
    });

    JMenuItem importFiltreretJMenuItem = new JMenuItem("Import filtreret...");
    fileJMenu.add(importFiltreretJMenuItem);
    importFiltreretJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuImportFiltreretActionPerformed();
      }
    });

    JMenuItem importUdenKategorierJMenuItem = new JMenuItem("Import uden kategorier...");
    fileJMenu.add(importUdenKategorierJMenuItem);
    importUdenKategorierJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuImportUdenKategorierActionPerformed();
      }
    });

    JMenuItem importFladtJMenuItem = new JMenuItem("Import fladt...");
    fileJMenu.add(importFladtJMenuItem);
    importFladtJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuImportFladtActionPerformed();
      }
    });

    JMenuItem exportJMenuItem = new JMenuItem("Export...");
    fileJMenu.add(exportJMenuItem);
    exportJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuExportActionPerformed();
      }
    });

    JMenuItem exportAppendJMenuItem = new JMenuItem("Export append...");
    fileJMenu.add(exportAppendJMenuItem);
    exportAppendJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuExportAppendActionPerformed();
      }
    });

    JMenuItem exportUdenKategorierJMenuItem = new JMenuItem("Export uden kategorier...");
    fileJMenu.add(exportUdenKategorierJMenuItem);
    exportUdenKategorierJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuExportUdenKategorierActionPerformed();
      }
    });

    JMenuItem exportFladtJMenuItem = new JMenuItem("Export fladt...");
    fileJMenu.add(exportFladtJMenuItem);
    exportFladtJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuExportFladtActionPerformed();
      }
    });

    fileJMenu.addSeparator();

    JMenuItem exitJMenuItem = new JMenuItem("Exit");
    fileJMenu.add(exitJMenuItem);
    exitJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuExitActionPerformed();
      }
    });

    JMenu redigerJMenu = new JMenu("Rediger");
    add(redigerJMenu);

    undoJMenuItem = new JMenuItem("Undo");
    redigerJMenu.add(undoJMenuItem);
    // Alt+Backspace triggers undo. The item starts disabled until the first debounced undo-tree
    // update reports something to undo.
    undoJMenuItem.setAccelerator(KeyStroke.
        getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_DOWN_MASK));
    undoJMenuItem.setEnabled(false);
    undoJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuRedigerUndoActionPerformed();
      }
    });

    redoJMenuItem = new JMenuItem("Redo");
    redigerJMenu.add(redoJMenuItem);
    redoJMenuItem.setEnabled(false);
    redoJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuRedigerRedoActionPerformed();
      }
    });

    // The listener is kept in a field, not as an anonymous argument, so the object registered on
    // the main UndoTrae stays reachable from this bar.
    undoRedoActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventUndoRedoActionPerformed();
      }
    };
    UndoTrae.getMainUndoTrae().addActionListener(undoRedoActionListener);

    redigerJMenu.addSeparator();

    JMenuItem tilfoejFilJMenuItem = new JMenuItem("Tilf\u00F8j fil...");
    redigerJMenu.add(tilfoejFilJMenuItem);
    tilfoejFilJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTilfoejFilActionPerformed();
      }
    });

    JMenuItem tilfoejMappeJMenuItem = new JMenuItem("Tilf\u00F8j en mappe...");
    redigerJMenu.add(tilfoejMappeJMenuItem);
    tilfoejMappeJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTilfoejMappeActionPerformed();
      }
    });

    JMenuItem tilfoejFilMapperJMenuItem = new JMenuItem("Tilf\u00F8j fil/mapper...");
    redigerJMenu.add(tilfoejFilMapperJMenuItem);
    tilfoejFilMapperJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTilfoejFilMapperActionPerformed();
      }
    });

    JMenuItem tilfoejWebPageJMenuItem = new JMenuItem("Tilf\u00F8j web page...");
    redigerJMenu.add(tilfoejWebPageJMenuItem);
    tilfoejWebPageJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTilfoejWebPageActionPerformed();
      }
    });

    redigerJMenu.addSeparator();

    // Collects the name of each handling placed on the menus through createHandlingsJMenuItem. The
    // extra handlings loop further down skips any name found here, so a handling appears at most
    // once.
    HashSet<String> handlingsnavneHashSet = new HashSet<String>();
    // The overload with a key code and modifiers overrides any accelerator the handling defines
    // with the one given here, in this case Alt+V.
    visValgteJMenuItem =
        createHandlingsJMenuItem(new VisFilHandling(), KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK,
        handlingsnavneHashSet);
    redigerJMenu.add(visValgteJMenuItem);
    aabenFilJMenuItem = createHandlingsJMenuItem(new AabenFilHandling(), handlingsnavneHashSet);
    redigerJMenu.add(aabenFilJMenuItem);
    aabenUrlJMenuItem = createHandlingsJMenuItem(new AabenUrlHandling(), handlingsnavneHashSet);
    redigerJMenu.add(aabenUrlJMenuItem);
    aabenMappeJMenuItem =
        createHandlingsJMenuItem(new AabenMappeHandling(), KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK,
        handlingsnavneHashSet);
    redigerJMenu.add(aabenMappeJMenuItem);
    visWebPageReference =
        createHandlingsJMenuItem(new VisFilReferenceHandling(), handlingsnavneHashSet);
    redigerJMenu.add(visWebPageReference);

    redigerJMenu.addSeparator();

    redigerFilJMenuItemJMenuItem =
        createHandlingsJMenuItem(new RedigerFilHandling(), handlingsnavneHashSet);
    redigerJMenu.add(redigerFilJMenuItemJMenuItem);
    multiRedigerFilerJMenuItem =
        createHandlingsJMenuItem(new MultiRedigerFilerHandling(), handlingsnavneHashSet);
    redigerJMenu.add(multiRedigerFilerJMenuItem);
    redigerWebPageJMenuItem =
        createHandlingsJMenuItem(new RedigerWebpageHandling(), handlingsnavneHashSet);
    redigerJMenu.add(redigerWebPageJMenuItem);
    multiRedigerWebPageJMenuItem =
        createHandlingsJMenuItem(new MultiRedigerWebPagesHandling(), handlingsnavneHashSet);
    redigerJMenu.add(multiRedigerWebPageJMenuItem);
    redigerKategorierHandlingJMenuItem =
        createHandlingsJMenuItem(new RedigerKategorierHandling(), handlingsnavneHashSet);
    redigerJMenu.add(redigerKategorierHandlingJMenuItem);

    redigerJMenu.addSeparator();

    deleteJMenuItem =
        createHandlingsJMenuItem(new DeleteHandling(), KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK,
        handlingsnavneHashSet);
    redigerJMenu.add(deleteJMenuItem);
    fjernFraToolJMenuItem = createHandlingsJMenuItem(new FjernFraToolHandling(), handlingsnavneHashSet);
    redigerJMenu.add(fjernFraToolJMenuItem);
    fjernDownloadedFilerJMenuItem =
        createHandlingsJMenuItem(new FjernDownloadedFilerHandling(), handlingsnavneHashSet);
    redigerJMenu.add(fjernDownloadedFilerJMenuItem);

    redigerJMenu.addSeparator();

    // The Rename and Copy submenus use the same handling classes. Every constructor here gets
    // false, and the matching ones in the Copy submenu get true, so the flag is what separates
    // renaming or moving from copying.
    JMenu renameJMenu = new JMenu("Rename");
    redigerJMenu.add(renameJMenu);
    renameJMenuItem =
        createHandlingsJMenuItem(new RenameCopyHandling(false), KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK,
        handlingsnavneHashSet);
    renameJMenu.add(renameJMenuItem);
    renameAlmostAsLastJMenuItem =
        createHandlingsJMenuItem(new RenameCopyAlmostAsLastHandling(false), handlingsnavneHashSet);
    renameJMenu.add(renameAlmostAsLastJMenuItem);
    renameAsLastJMenuItem =
        createHandlingsJMenuItem(new RenameCopyAsLastHandling(false), handlingsnavneHashSet);
    renameJMenu.add(renameAsLastJMenuItem);
    moveJMenuItem = createHandlingsJMenuItem(new MoveCopyHandling(false), handlingsnavneHashSet);
    renameJMenu.add(moveJMenuItem);
    moveAlmostAsLastJMenuItem =
        createHandlingsJMenuItem(new MoveCopyAlmostAsLastHandling(false), handlingsnavneHashSet);
    renameJMenu.add(moveAlmostAsLastJMenuItem);
    moveAsLastJMenuItem =
        createHandlingsJMenuItem(new MoveCopyAsLastHandling(false), KeyEvent.VK_M,
        InputEvent.ALT_DOWN_MASK, handlingsnavneHashSet);
    renameJMenu.add(moveAsLastJMenuItem);
    patternRenameJMenuItem =
        createHandlingsJMenuItem(new PatternRenameCopyHandling(false), KeyEvent.VK_P,
        InputEvent.ALT_DOWN_MASK, handlingsnavneHashSet);
    renameJMenu.add(patternRenameJMenuItem);

    JMenu copyJMenu = new JMenu("Copy");
    redigerJMenu.add(copyJMenu);
    copyJMenuItem = createHandlingsJMenuItem(new RenameCopyHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyJMenuItem);
    copyAlmostAsLastJMenuItem =
        createHandlingsJMenuItem(new RenameCopyAlmostAsLastHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyAlmostAsLastJMenuItem);
    copyAsLastJMenuItem =
        createHandlingsJMenuItem(new RenameCopyAsLastHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyAsLastJMenuItem);
    copyToFolderJMenuItem =
        createHandlingsJMenuItem(new MoveCopyHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyToFolderJMenuItem);
    copyToFolderAlmostAsLastJMenuItem =
        createHandlingsJMenuItem(new MoveCopyAlmostAsLastHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyToFolderAlmostAsLastJMenuItem);
    copyToFolderAsLastJMenuItem =
        createHandlingsJMenuItem(new MoveCopyAsLastHandling(true), handlingsnavneHashSet);
    copyJMenu.add(copyToFolderAsLastJMenuItem);
    patternCopyJMenuItem =
        createHandlingsJMenuItem(new PatternRenameCopyHandling(true), handlingsnavneHashSet);
    copyJMenu.add(patternCopyJMenuItem);

    redigerJMenu.addSeparator();

    sorterKategorierJMenuItem =
        createHandlingsJMenuItem(new SorterKategorierHandling(), handlingsnavneHashSet);
    redigerJMenu.add(sorterKategorierJMenuItem);
    markerIAlleFramesJMenuItem =
        createHandlingsJMenuItem(new MarkerFilIAlleMainFramesHandling(), handlingsnavneHashSet);
    redigerJMenu.add(markerIAlleFramesJMenuItem);

    JMenu dataJMenu = new JMenu("Data");
    add(dataJMenu);

    // These select, toggle-select and deselect items go through createHandlingPaaAlleJMenuItem.
    // They are not added to the name set and setFilerValgt does not touch them, so they stay
    // enabled with or without a selection.
    dataJMenu.add(createHandlingPaaAlleJMenuItem(new SelectHandling(true)));
    dataJMenu.add(createHandlingPaaAlleJMenuItem(new ToggleSelectHandling()));
    dataJMenu.add(createHandlingPaaAlleJMenuItem(new SelectHandling(false)));

    dataJMenu.addSeparator();

    // The reset, check and update items for the selection are stored in fields so setFilerValgt
    // can disable them when nothing is selected. The "alle" variants further down are plain items
    // that never get disabled.
    resetSelectedJMenuItem = createHandlingsJMenuItem(new ResetHandling(), handlingsnavneHashSet);
    dataJMenu.add(resetSelectedJMenuItem);

    delvisResetSelectedJMenuItem =
        createHandlingsJMenuItem(new DelvistResetHandling(), handlingsnavneHashSet);
    dataJMenu.add(delvisResetSelectedJMenuItem);

    checkSelectedJMenuItem = createHandlingsJMenuItem(new CheckHandling(), handlingsnavneHashSet);
    dataJMenu.add(checkSelectedJMenuItem);

    delvisCheckSelectedJMenuItem =
        createHandlingsJMenuItem(new DelvistCheckHandling(), handlingsnavneHashSet);
    dataJMenu.add(delvisCheckSelectedJMenuItem);

    opdaterSelectedJMenuItem = createHandlingsJMenuItem(new OpdaterHandling(), handlingsnavneHashSet);
    dataJMenu.add(opdaterSelectedJMenuItem);

    delvisOpdaterSelectedJMenuItem =
        createHandlingsJMenuItem(new DelvistOpdaterHandling(), handlingsnavneHashSet);
    dataJMenu.add(delvisOpdaterSelectedJMenuItem);

    dataJMenu.addSeparator();

    // Each "alle" item confirms first (plain variants) or asks for a field type (delvis variants),
    // then runs the work inside a FileToolOperation.
    JMenuItem resetAlleJMenuItem = new JMenuItem("Reset alle");
    dataJMenu.add(resetAlleJMenuItem);
    resetAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuResetAlleActionPerformed();
      }
    });

    JMenuItem delvisResetAlleJMenuItem = new JMenuItem("Delvis reset alle");
    dataJMenu.add(delvisResetAlleJMenuItem);
    delvisResetAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuDelvisResetAlleActionPerformed();
      }
    });

    JMenuItem checkAlleJMenuItem = new JMenuItem("Check alle");
    dataJMenu.add(checkAlleJMenuItem);
    checkAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuCheckAlleActionPerformed();
      }
    });

    JMenuItem delvisCheckAlleJMenuItem = new JMenuItem("Delvis check alle");
    dataJMenu.add(delvisCheckAlleJMenuItem);
    delvisCheckAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuDelvisCheckAlleActionPerformed();
      }
    });

    JMenuItem opdaterAlleJMenuItem = new JMenuItem("Opdater alle");
    dataJMenu.add(opdaterAlleJMenuItem);
    opdaterAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuOpdaterAlleActionPerformed();
      }
    });

    JMenuItem delvisOpdaterAlleJMenuItem = new JMenuItem("Delvis opdater alle");
    dataJMenu.add(delvisOpdaterAlleJMenuItem);
    delvisOpdaterAlleJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuDelvisOpdaterAlleActionPerformed();
      }
    });

    JMenuItem checkAlleCompareGrupperJMenuItem = new JMenuItem("Check alle compare grupper");
    dataJMenu.add(checkAlleCompareGrupperJMenuItem);
    checkAlleCompareGrupperJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuCheckAlleCompareGrupperActionPerformed();
      }
    });

    dataJMenu.addSeparator();

    // F12 drives the update thread: Shift+F12 starts updating, plain F12 stops it, and Ctrl+F12
    // calls stopGetPrioritet.
    JMenuItem startOpdateringJMenuItem = new JMenuItem("Start opdatering");
    dataJMenu.add(startOpdateringJMenuItem);
    startOpdateringJMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK));
    startOpdateringJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJStartOpdateringActionPerformed();
      }
    });

    JMenuItem stopOpdateringJMenuItem = new JMenuItem("Stop opdatering");
    stopOpdateringJMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_F12, 0));
    dataJMenu.add(stopOpdateringJMenuItem);
    stopOpdateringJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuStopOpdateringActionPerformed();
      }
    });

    JMenuItem delvisStopOpdateringJMenuItem = new JMenuItem("Delvis stop opdatering...");
    dataJMenu.add(delvisStopOpdateringJMenuItem);
    delvisStopOpdateringJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuDelvisStopOpdateringActionPerformed();
      }
    });

    JMenuItem stopGetOpdateringJMenuItem = new JMenuItem("Stop get opdatering");
    dataJMenu.add(stopGetOpdateringJMenuItem);
    stopGetOpdateringJMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_F12, InputEvent.CTRL_DOWN_MASK));
    stopGetOpdateringJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuStopGetOpdateringActionPerformed();
      }
    });

    JMenuItem opdateringJMenuItem = new JMenuItem("Opdatering...");
    dataJMenu.add(opdateringJMenuItem);
    opdateringJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJOpdateringActionPerformed();
      }
    });

    JMenu funktionerJMenu = new JMenu("Funktioner");
    add(funktionerJMenu);

    // Sits in Funktioner but is built as a handling item, so its name joins the set and
    // setFilerValgt enables it together with the Rediger items.
    tilfoejFilerFraPodcastXMLJMenuItem =
        createHandlingsJMenuItem(new TilfoejFilerFraPodcastXMLHandling(), handlingsnavneHashSet);
    funktionerJMenu.add(tilfoejFilerFraPodcastXMLJMenuItem);

    JMenuItem statistikJMenuItem = new JMenuItem("Statistik...");
    funktionerJMenu.add(statistikJMenuItem);
    statistikJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt){
        eventVisStatistik();
      }
    });

    JMenuItem visRefTilJMenuItem = new JMenuItem("Vis ref til...");
    funktionerJMenu.add(visRefTilJMenuItem);
    visRefTilJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt){
        eventVisRefTil();
      }
    });

    JMenuItem redigerModelKommentarJMenuItem = new JMenuItem("Rediger model kommentar...");
    funktionerJMenu.add(redigerModelKommentarJMenuItem);
    redigerModelKommentarJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventRedigerModelKommentar();
      }
    });

    JMenuItem sorterCompareGrupperJMenuItem = new JMenuItem("Sorter compare grupper efter aktuel sortering");
    funktionerJMenu.add(sorterCompareGrupperJMenuItem);
    sorterCompareGrupperJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventSorterCompareGrupper();
      }
    });

    JMenuItem clearHistoryJMenuItem = new JMenuItem("Clear history...");
    funktionerJMenu.add(clearHistoryJMenuItem);
    clearHistoryJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventClearHistory();
      }
    });

    funktionerJMenu.addSeparator();

    JMenuItem markerFilerIKlumperJMenuItem = new JMenuItem("Marker filer i klumper");
    funktionerJMenu.add(markerFilerIKlumperJMenuItem);
    markerFilerIKlumperJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventMarkerFilerIKlumper();
      }
    });

    JMenuItem klumpCompareGrupperOgStierJMenuItem = new JMenuItem("Klump compare grupper og stier");
    funktionerJMenu.add(klumpCompareGrupperOgStierJMenuItem);
    klumpCompareGrupperOgStierJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventKlumpCompareGrupperOgStier();
      }
    });

    JMenuItem klumpStierJMenuItem = new JMenuItem("Klump stier");
    funktionerJMenu.add(klumpStierJMenuItem);
    klumpStierJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventKlumpStier();
      }
    });

    JMenuItem klumpReferedeFilerJMenuItem = new JMenuItem("Klump referede filer");
    funktionerJMenu.add(klumpReferedeFilerJMenuItem);
    klumpReferedeFilerJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventKlumpReferedeFiler();
      }
    });

    JMenuItem fjernKlumpningJMenuItem = new JMenuItem("Fjern klumpning");
    funktionerJMenu.add(fjernKlumpningJMenuItem);
    fjernKlumpningJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventFjernKlumpningFiler();
      }
    });

    funktionerJMenu.addSeparator();

    JMenuItem opdaterInstalleredePluginsJMenuItem = new JMenuItem("Opdater installerede plugins");
    funktionerJMenu.add(opdaterInstalleredePluginsJMenuItem);
    opdaterInstalleredePluginsJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventOpdaterInstalleredePlugins();
      }
    });

    JMenuItem manuelInstallerPluginsJMenuItem = new JMenuItem("Manuel installer plugins");
    funktionerJMenu.add(manuelInstallerPluginsJMenuItem);
    manuelInstallerPluginsJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventManuelInstallerPlugins();
      }
    });

    JMenuItem visInstalleredePluginsJMenuItem = new JMenuItem("Vis installerede plugins");
    funktionerJMenu.add(visInstalleredePluginsJMenuItem);
    visInstalleredePluginsJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventVisInstalleredePlugins();
      }
    });

    // Adds one Rediger item for each handling named in the current perspective that the menus do
    // not hold yet. Null entries are skipped. Because createHandlingsJMenuItem adds each new name
    // to the set, a name listed twice in the perspective gives only one item.
    ekstraHandlingJMenuItems = new ArrayList<JMenuItem>();
    HandlingsOpsaetning []handlingsOpsaetninger =
        this.gUIMainFrame.getAktueltPerspektiv().getHandlingsOpsaetninger();
    for (int i = 0; i < handlingsOpsaetninger.length; i++) {
      HandlingsOpsaetning handlingsOpsaetning = handlingsOpsaetninger[i];
      if (handlingsOpsaetning != null) {
        if (!handlingsnavneHashSet.contains(handlingsOpsaetning.getHandlingsNavn())) {
          HandlingsJMenuItem handlingsJMenuItem =
              this.createHandlingsJMenuItem(
              AbstractHandling.findHandlingMedNavn(handlingsOpsaetning.getHandlingsNavn()),
              handlingsnavneHashSet);
          // A separator goes in before the first extra item only, so an empty list of extras
          // leaves no trailing separator.
          if (ekstraHandlingJMenuItems.size() == 0) {
            redigerJMenu.addSeparator();
          }
          ekstraHandlingJMenuItems.add(handlingsJMenuItem);
          redigerJMenu.add(handlingsJMenuItem);
        }
      }
    }

    JMenu visJMenu = new JMenu("Vis");
    add(visJMenu);

    // The two check boxes use W with Alt, and with Alt+Shift for the panel variant. The Fil list,
    // Valgte kategorier and Grupper submenus repeat this pattern with L, K and Q.
    JMenu iconerJMenu = new JMenu("Iconer");
    visJMenu.add(iconerJMenu);
    visIconerJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Vis");
    iconerJMenu.add(visIconerJCheckBoxMenuItem);
    visIconerJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisIconer());
    visIconerJCheckBoxMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_DOWN_MASK));
    visIconerJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisIconerItemStateChanged();
      }
    });

    visIconerPanelJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Vis panel");
    iconerJMenu.add(visIconerPanelJCheckBoxMenuItem);
    visIconerPanelJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().
                                             getVisIconerPanel());
    visIconerPanelJCheckBoxMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_W,
                               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    visIconerPanelJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisIconerPanelItemStateChanged();
      }
    });

    // The submenu titled "Vandret" holds vandretJMenuItem, whose listeners set the horizontal
    // count. The one titled "Lodret" below holds lodretJMenuItem.
    JMenu iconerLodretJMenu = new JMenu("Vandret");
    iconerJMenu.add(iconerLodretJMenu);
    vandretJMenuItem = new MyJRadioButtonMenuItem[10];
    // Labels run from 1 to 10. Each listener captures its own number in antal and passes it to
    // setAntalVandret on any item state change of that item.
    for (int i = 1; i < 11; i++) {
      MyJRadioButtonMenuItem nyJMenuItem = new MyJRadioButtonMenuItem("" + i);
      iconerLodretJMenu.add(nyJMenuItem);
      vandretJMenuItem[i - 1] = nyJMenuItem;
      final int antal = i;
      nyJMenuItem.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          eventJMenuVandretItemStateChanged(antal);
        }
      });
    }
    // Called after all ten items exist, so the one matching the perspective's current count is
    // shown selected.
    opdaterVandretJMenu();

    JMenu iconerVandretJMenu = new JMenu("Lodret");
    iconerJMenu.add(iconerVandretJMenu);
    lodretJMenuItem = new MyJRadioButtonMenuItem[10];
    for (int i = 1; i < 11; i++) {
      MyJRadioButtonMenuItem nyJMenuItem = new MyJRadioButtonMenuItem("" + i);
      iconerVandretJMenu.add(nyJMenuItem);
      lodretJMenuItem[i - 1] = nyJMenuItem;
      final int antal = i;
      nyJMenuItem.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          eventJMenuLodretItemStateChanged(antal);
        }
      });
    }
    // Same as for the horizontal items, using the perspective's vertical count.
    opdaterLodretJMenu();

    // Each view check box starts from the matching getter of the current perspective, and its
    // listener calls the matching setter with the new state.
    JMenu filListeJMenu = new JMenu("Fil list");
    visJMenu.add(filListeJMenu);
    visFilListeJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Vis");
    filListeJMenu.add(visFilListeJCheckBoxMenuItem);
    visFilListeJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisFilListe());
    visFilListeJCheckBoxMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK));
    visFilListeJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisFilListeItemStateChanged();
      }
    });

    visFilListePanelJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Vis panel");
    filListeJMenu.add(visFilListePanelJCheckBoxMenuItem);
    visFilListePanelJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisFilListePanel());
    visFilListePanelJCheckBoxMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_L,
                               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    visFilListePanelJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisFilListePanelItemStateChanged();
      }
    });

    visVaelgFilterJCheckBoxMenuItem = new MyJCheckBoxMenuItem("V\u00E6lg filter");
    visJMenu.add(visVaelgFilterJCheckBoxMenuItem);
    visVaelgFilterJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisVaelgFilter());
    visVaelgFilterJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisvaelgFilterItemStateChanged();
      }
    });

    visHandlingsKnapperJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Handlings knapper");
    visJMenu.add(visHandlingsKnapperJCheckBoxMenuItem);
    visHandlingsKnapperJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisHandlingsKnapper());
    visHandlingsKnapperJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisHandlingsKnapperItemStateChanged();
      }
    });

    visFilterAdministrationJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Filter administration");
    visJMenu.add(visFilterAdministrationJCheckBoxMenuItem);
    visFilterAdministrationJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisFilterAdministration());
    visFilterAdministrationJCheckBoxMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK));
    visFilterAdministrationJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisFilterAdministrationItemStateChanged();
      }
    });

    JMenu valgteKategorierJMenu = new JMenu("Valgte kategorier");
    visJMenu.add(valgteKategorierJMenu);
    visValgteKategorierJMenuItem = new MyJCheckBoxMenuItem("Vis");
    valgteKategorierJMenu.add(visValgteKategorierJMenuItem);
    visValgteKategorierJMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisValgteKategorier());
    visValgteKategorierJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.ALT_DOWN_MASK));
    visValgteKategorierJMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisValgteKategorierItemStateChanged();
      }
    });

    visValgteKategorierPanelJMenuItem = new MyJCheckBoxMenuItem("Vis panel");
    valgteKategorierJMenu.add(visValgteKategorierPanelJMenuItem);
    visValgteKategorierPanelJMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisValgteKategorierPanel());
    visValgteKategorierPanelJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_K,
                               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    visValgteKategorierPanelJMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisValgteKategorierPanelItemStateChanged();
      }
    });

    JMenu grupperJMenu = new JMenu("Grupper");
    visJMenu.add(grupperJMenu);
    visFileToolGrupperJMenuItem = new MyJCheckBoxMenuItem("Vis");
    grupperJMenu.add(visFileToolGrupperJMenuItem);
    visFileToolGrupperJMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisFileToolGrupper());
    visFileToolGrupperJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK));
    visFileToolGrupperJMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisFileToolGrupperItemStateChanged();
      }
    });

    visFileToolGrupperPanelJMenuItem = new MyJCheckBoxMenuItem("Vis panel");
    grupperJMenu.add(visFileToolGrupperPanelJMenuItem);
    visFileToolGrupperPanelJMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisFileToolGrupperPanel());
    visFileToolGrupperPanelJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                               InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    visFileToolGrupperPanelJMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisFileToolGrupperPanelItemStateChanged();
      }
    });

    visStatusJCheckBoxMenuItem = new MyJCheckBoxMenuItem("Status");
    visJMenu.add(visStatusJCheckBoxMenuItem);
    visStatusJCheckBoxMenuItem.setState(this.gUIMainFrame.getAktueltPerspektiv().getVisStatus());
    visStatusJCheckBoxMenuItem.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        eventJMenuVisStatusItemStateChanged();
      }
    });

    // Window-level commands: new frames, perspective switching and administration, and the log,
    // options, grouping rule, undo and download status windows.
    JMenu vindueJMenu = new JMenu("Vindue");
    add(vindueJMenu);

    JMenuItem nytJMenuItem = new JMenuItem("Nyt");
    vindueJMenu.add(nytJMenuItem);
    nytJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuAAbenNytVindueActionPerformed();
      }
    });

    JMenuItem nytFraAktueltPerspektivJMenuItem = new JMenuItem("Nyt fra aktuelt perspektiv");
    vindueJMenu.add(nytFraAktueltPerspektivJMenuItem);
    nytFraAktueltPerspektivJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuAAbenNytVindueFraAktueltPerspektivActionPerformed();
      }
    });

    JMenuItem nytFraPerspektivJMenuItem = new JMenuItem("Nyt fra perspektiv");
    vindueJMenu.add(nytFraPerspektivJMenuItem);
    nytFraPerspektivJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuAAbenNytVindueFraPerspektivActionPerformed();
      }
    });

    JMenuItem skiftPerspektivJMenuItem = new JMenuItem("Skift perspektiv");
    vindueJMenu.add(skiftPerspektivJMenuItem);
    skiftPerspektivJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuSkiftPerspektivActionPerformed();
      }
    });

    JMenuItem afkoblPerspektivJMenuItem = new JMenuItem("Afkobl fra perspektiv");
    vindueJMenu.add(afkoblPerspektivJMenuItem);
    afkoblPerspektivJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuAfkoblPerspektivActionPerformed();
      }
    });

    JMenuItem perspektivAdministrationJMenuItem = new JMenuItem("Perspektiv administration");
    vindueJMenu.add(perspektivAdministrationJMenuItem);
    perspektivAdministrationJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPerspektivAdministrationActionPerformed();
      }
    });

    JMenuItem logJMenuItem = new JMenuItem("Log");
    vindueJMenu.add(logJMenuItem);
    logJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuLogActionPerformed();
      }
    });

    JMenuItem kategoriAdministrationJMenuItem = new JMenuItem("Kategori administration");
    vindueJMenu.add(kategoriAdministrationJMenuItem);
    kategoriAdministrationJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuKategoriAdministrationActionPerformed();
      }
    });

    // Offered only when no user data path is set: null or empty, both count as unset.
    if (Opsaetning.getUserDataPath() == null ||
        Opsaetning.getUserDataPath().length() == 0) {
      JMenuItem setOptionsRootLibJMenuItem = new JMenuItem("Set options root lib");
      vindueJMenu.add(setOptionsRootLibJMenuItem);
      setOptionsRootLibJMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          eventJMenuSetOptionsRootLibActionPerformed();
        }
      });
    }

    JMenuItem optionsJMenuItem = new JMenuItem("Options");
    vindueJMenu.add(optionsJMenuItem);
    optionsJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuOptionsActionPerformed();
      }
    });

    JMenuItem handlingsKnapperJMenuItem = new JMenuItem("Handlings knapper");
    vindueJMenu.add(handlingsKnapperJMenuItem);
    handlingsKnapperJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuHandlingsKnapperActionPerformed();
      }
    });

    JMenuItem redigerGrupperingsReglerJMenuItem = new JMenuItem("Rediger grupperings regler");
    vindueJMenu.add(redigerGrupperingsReglerJMenuItem);
    redigerGrupperingsReglerJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuRedigerGrupperingsReglerActionPerformed();
      }
    });

    JMenuItem tilfoejGrupperingsReglerJMenuItem = new JMenuItem("Tilf\u00f8j grupperings regler");
    vindueJMenu.add(tilfoejGrupperingsReglerJMenuItem);
    tilfoejGrupperingsReglerJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTilfoejGrupperingsRegelActionPerformed();
      }
    });

    JMenuItem vindueUndoJMenuItem = new JMenuItem("Undo");
    vindueJMenu.add(vindueUndoJMenuItem);
    vindueUndoJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuVindueUndoActionPerformed();
      }
    });

    JMenuItem downloadStatusJMenuItem = new JMenuItem("Download status");
    vindueJMenu.add(downloadStatusJMenuItem);
    downloadStatusJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventDownloadStatusActionPerformed();
      }
    });

    // Diagnostic commands. They toggle static flags, adjust threads and the cache, and pause
    // listener notification.
    JMenu testJMenu = new JMenu("Test");
    add(testJMenu);

    JMenuItem opdaterJMenuItem = new JMenuItem("Opdater");
    testJMenu.add(opdaterJMenuItem);
    opdaterJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        gUIMainFrame.opdater();
      }
    });

    JMenuItem saetAnimationsTraadeJMenuItem = new JMenuItem("S\u00E6t animations tr\u00E5de i lav prioritet");
    testJMenu.add(saetAnimationsTraadeJMenuItem);
    saetAnimationsTraadeJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuSaetAnimationsTraadeILavPrioritetActionPerformed();
      }
    });

    JMenuItem printActionListenersJMenuItem = new JMenuItem("Print action listeners");
    testJMenu.add(printActionListenersJMenuItem);
    printActionListenersJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPrintActionListenersActionPerformed();
      }
    });

    JMenuItem toggleActionListenerPrintJMenuItem = new JMenuItem("Toggle action listener print");
    testJMenu.add(toggleActionListenerPrintJMenuItem);
    toggleActionListenerPrintJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToggleActionlistenerPrintActionPerformed();
      }
    });

    JMenuItem togglePrintTidJMenuItem = new JMenuItem("Toggle print tid");
    testJMenu.add(togglePrintTidJMenuItem);
    togglePrintTidJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuTogglePrintTidActionPerformed();
      }
    });

    JMenuItem resetUndoJMenuItem = new JMenuItem("Reset undo");
    testJMenu.add(resetUndoJMenuItem);
    resetUndoJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuResetUndoActionPerformed();
      }
    });

    testJMenu.addSeparator();

    JMenuItem toggleDontNotifyJMenuItem = new JMenuItem("Toggle don't notify");
    testJMenu.add(toggleDontNotifyJMenuItem);
    toggleDontNotifyJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToggleDontNotifyActionPerformed();
      }
    });

    // F11 with no modifier, Shift and Ctrl picks one of the three pause-notify commands. Alt+F11
    // below empties the cache.
    JMenuItem pauseNotifyTilKlarJMenuItem = new JMenuItem("Pause notify til klar");
    pauseNotifyTilKlarJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    testJMenu.add(pauseNotifyTilKlarJMenuItem);
    pauseNotifyTilKlarJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPauseNotifyTilKlarActionPerformed();
      }
    });

    JMenuItem pauseNotifyTilOpdateretJMenuItem = new JMenuItem("Pause notify til opdateret");
    pauseNotifyTilOpdateretJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.SHIFT_DOWN_MASK));
    testJMenu.add(pauseNotifyTilOpdateretJMenuItem);
    pauseNotifyTilOpdateretJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPauseNotifyTilOpdateretActionPerformed();
      }
    });

    JMenuItem pauseNotifyTilNotBusyJMenuItem = new JMenuItem("Pause notify til !busy");
    pauseNotifyTilNotBusyJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_DOWN_MASK));
    testJMenu.add(pauseNotifyTilNotBusyJMenuItem);
    pauseNotifyTilNotBusyJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPauseNotifyTilNotBusyActionPerformed();
      }
    });

    JMenuItem toggleOperationHackJMenuItem = new JMenuItem("Toggle operations hack");
    testJMenu.add(toggleOperationHackJMenuItem);
    toggleOperationHackJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToggleOperationHackActionPerformed();
      }
    });

    JMenuItem toggleDownloadHackJMenuItem = new JMenuItem("Toggle download hack");
    testJMenu.add(toggleDownloadHackJMenuItem);
    toggleDownloadHackJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToggleDownloadHackActionPerformed();
      }
    });

    testJMenu.addSeparator();

    JMenuItem nyOpdaterTraadJMenuItem = new JMenuItem("Ny opdater tr\u00E5d");
    testJMenu.add(nyOpdaterTraadJMenuItem);
    nyOpdaterTraadJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuNyOpdaterTraadActionPerformed();
      }
    });

    JMenuItem nyTimerTraadJMenuItem = new JMenuItem("Ny timer tr\u00E5d");
    testJMenu.add(nyTimerTraadJMenuItem);
    nyTimerTraadJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuNyTimerTraadActionPerformed();
      }
    });

    testJMenu.addSeparator();

    JMenuItem tJMenuItem = new JMenuItem("T\u00F8m cache");
    tJMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.ALT_DOWN_MASK));
    testJMenu.add(tJMenuItem);
    tJMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToemCacheActionPerformed();
      }
    });

    JMenuItem jMenuItem2 = new JMenuItem("T\u00F8m cache h\u00E5rdt");
    testJMenu.add(jMenuItem2);
    jMenuItem2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuToemCacheHaardtActionPerformed();
      }
    });

    JMenuItem jMenuItem2b = new JMenuItem("Print cache");
    testJMenu.add(jMenuItem2b);
    jMenuItem2b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuPrintCacheActionPerformed();
      }
    });

    JMenuItem jMenuItem3 = new JMenuItem("Reload due to insufficient memory");
    testJMenu.add(jMenuItem3);
    jMenuItem3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuReloadDueToInsufficientMemoryActionPerformed();
      }
    });

    testJMenu.addSeparator();

    JMenuItem jMenuItem4 = new JMenuItem("Opdater skrallespands fil");
    testJMenu.add(jMenuItem4);
    jMenuItem4.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuOpdaterSkrallespandsFilActionPerformed();
      }
    });

    JMenuItem jMenuItem5 = new JMenuItem("Start skrallespands tr\u00E5d");
    testJMenu.add(jMenuItem5);
    jMenuItem5.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventJMenuStartSkrallespandsTraadActionPerformed();
      }
    });

    // Installed plugins add their own Test items last, after all built-in entries.
    PluginList.hent().tilfoejTestMenuItems(testJMenu, this.gUIFunktioner);
  }

  /**
   * Builds the item with the two-argument overload, which may already set the handling's own
   * accelerator, and then replaces it with the shortcut given here. Example: DeleteHandling gets
   * Alt+D from its call site whatever getShortcutKeyCode returns.
   */
  private HandlingsJMenuItem createHandlingsJMenuItem(AbstractHandling handling,
                                                      int shortcutKeyCode,
                                                      int shortcutKeyModifiers,
                                                      HashSet<String> handlingsnavneHashSet) {
    HandlingsJMenuItem handlingsJMenuItem = createHandlingsJMenuItem(handling,
        handlingsnavneHashSet);
    handlingsJMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(shortcutKeyCode, shortcutKeyModifiers));
    return handlingsJMenuItem;
  }

  /**
   * Records the handling's name in the shared set so the extra handlings loop will not add it
   * again, and wraps it in a HandlingsJMenuItem bound to gUIFunktioner.
   */
  private HandlingsJMenuItem createHandlingsJMenuItem(AbstractHandling handling,
                                                      HashSet<String> handlingsnavneHashSet) {
    handlingsnavneHashSet.add(handling.getNavn());
    HandlingsJMenuItem handlingsJMenuItem
        = new HandlingsJMenuItem(this.gUIFunktioner, handling);
    // -1 in either the key code or the modifiers means the handling defines no shortcut, and then
    // no accelerator is set.
    if (handling.getShortcutKeyCode() != -1 && handling.getShortcutKeyModifiers() != -1) {
      handlingsJMenuItem.setAccelerator(
          KeyStroke.getKeyStroke(handling.getShortcutKeyCode(), handling.getShortcutKeyModifiers()));
    }
    return handlingsJMenuItem;
  }

  /**
   * Uses the three-argument HandlingsJMenuItem constructor with false. The name is not recorded,
   * so such items do not stop an extra handling of the same name.
   */
  private HandlingsJMenuItem createHandlingPaaAlleJMenuItem(AbstractHandling handling) {
    return new HandlingsJMenuItem(this.gUIFunktioner, handling, false);
  }

  /**
   * Enables or disables every item that needs a selection: the handling items stored in fields,
   * the extra handlings and the selection-based data items. Items built inline in the constructor
   * are not touched.
   */
  public void setFilerValgt(boolean filerValgt) {
    visValgteJMenuItem.setEnabled(filerValgt);
    aabenFilJMenuItem.setEnabled(filerValgt);
    aabenUrlJMenuItem.setEnabled(filerValgt);
    aabenMappeJMenuItem.setEnabled(filerValgt);
    visWebPageReference.setEnabled(filerValgt);
    redigerFilJMenuItemJMenuItem.setEnabled(filerValgt);
    multiRedigerFilerJMenuItem.setEnabled(filerValgt);
    redigerWebPageJMenuItem.setEnabled(filerValgt);
    multiRedigerWebPageJMenuItem.setEnabled(filerValgt);
    redigerKategorierHandlingJMenuItem.setEnabled(filerValgt);
    deleteJMenuItem.setEnabled(filerValgt);
    fjernFraToolJMenuItem.setEnabled(filerValgt);
    fjernDownloadedFilerJMenuItem.setEnabled(filerValgt);
    renameJMenuItem.setEnabled(filerValgt);
    renameAlmostAsLastJMenuItem.setEnabled(filerValgt);
    renameAsLastJMenuItem.setEnabled(filerValgt);
    moveJMenuItem.setEnabled(filerValgt);
    moveAlmostAsLastJMenuItem.setEnabled(filerValgt);
    moveAsLastJMenuItem.setEnabled(filerValgt);
    patternRenameJMenuItem.setEnabled(filerValgt);
    copyJMenuItem.setEnabled(filerValgt);
    copyAlmostAsLastJMenuItem.setEnabled(filerValgt);
    copyAsLastJMenuItem.setEnabled(filerValgt);
    copyToFolderJMenuItem.setEnabled(filerValgt);
    copyToFolderAlmostAsLastJMenuItem.setEnabled(filerValgt);
    copyToFolderAsLastJMenuItem.setEnabled(filerValgt);
    patternCopyJMenuItem.setEnabled(filerValgt);
    sorterKategorierJMenuItem.setEnabled(filerValgt);
    markerIAlleFramesJMenuItem.setEnabled(filerValgt);
    // The extra handlings are enabled the same way as the fixed ones, so a handling added from the
    // perspective behaves like a built-in one.
    for (JMenuItem jMenuItem : ekstraHandlingJMenuItems) {
      jMenuItem.setEnabled(filerValgt);
    }
    resetSelectedJMenuItem.setEnabled(filerValgt);
    delvisResetSelectedJMenuItem.setEnabled(filerValgt);
    checkSelectedJMenuItem.setEnabled(filerValgt);
    delvisCheckSelectedJMenuItem.setEnabled(filerValgt);
    opdaterSelectedJMenuItem.setEnabled(filerValgt);
    delvisOpdaterSelectedJMenuItem.setEnabled(filerValgt);
    tilfoejFilerFraPodcastXMLJMenuItem.setEnabled(filerValgt);
  }

  /**
   * Lets code elsewhere turn Save back on, for instance after a file name has been given to the
   * model.
   */
  public void setSaveJMenuItemEnabled(boolean enabled) {
    saveJMenuItem.setEnabled(enabled);
  }

  /**
   * Does nothing when checkOmGemtVedLoadEllerNew returns false.
   */
  private void eventJMenuNewActionPerformed() {
    if (!GUIFunktioner.checkOmGemtVedLoadEllerNew()) {
      return;
    }
    // The stored element file name is cleared before the model is reset, and Save is disabled
    // because the fresh model has no file name.
    Opsaetning.hent().setElementFilnavn("");
    Model.getModel().reset();
    saveJMenuItem.setEnabled(false);
  }

  /**
   * Does nothing if checkOmGemtVedLoadEllerNew refuses, or if the file chooser is cancelled and
   * returns null.
   */
  private void eventJMenuLoadActionPerformed() {
    if (!GUIFunktioner.checkOmGemtVedLoadEllerNew()) {
      return;
    }
    // The chooser starts from the first non-empty of: the model's file name, the last element file
    // name in the settings, the user home pattern, and the current path followed by "*.*". A null
    // or empty value moves on to the next one.
    String startFilnavn = Model.getModel().getFilnavn();
    if (startFilnavn == null || startFilnavn.equals("")) {
      startFilnavn = Opsaetning.hent().getSidsteElementFilnavn();
    }
    if (startFilnavn == null || startFilnavn.equals("")) {
      startFilnavn = Opsaetning.getUserHomePattern();
    }
    if (startFilnavn == null || startFilnavn.equals("")) {
      startFilnavn= FileUtil.currentPath() + "*.*";
    }
    String filnavn = GUIUtil.selectAFile(startFilnavn, true, "Load");
    if (filnavn == null) {
      return;
    }
    // Loading is handed to GUIFunktioner.udfoerLoad with true.
    GUIFunktioner.udfoerLoad(filnavn, true);
  }

  /**
   * Save writes through the model. The item is disabled while the model has no file name.
   */
  private void eventJMenuSaveActionPerformed() {
    Model.getModel().gem();
  }

  private void eventJMenuSaveAsActionPerformed() {
    GUIFunktioner.udfoerSaveAs();
  }

  /**
   * Reads the check box after its state has changed, so the setting matches what the user now
   * sees.
   */
  private void eventJMenuAutosaveItemStateChanged() {
    Opsaetning.hent().setAutosave(autosaveJCheckBoxMenuItem.getState());
  }

  /**
   * The import items differ only in the two flags. Plain import passes (false, false), "uden
   * kategorier" (false, true) and "fladt" (true, false), so the first flag goes with the flat
   * variant and the second with leaving categories out.
   */
  private void eventJMenuImportActionPerformed() {
    gUIFunktioner.importFiler(false, false);
  }

  private void eventJMenuImportFiltreretActionPerformed() {
    new GUIFiltreretImportJDialog();
  }

  private void eventJMenuImportUdenKategorierActionPerformed() {
    gUIFunktioner.importFiler(false, true);
  }

  private void eventJMenuImportFladtActionPerformed() {
    gUIFunktioner.importFiler(true, false);
  }

  /**
   * Export uses three flags: the first two pair with "fladt" and "uden kategorier" as for import,
   * and the third is set only by "Export append".
   */
  private void eventJMenuExportActionPerformed() {
    gUIFunktioner.exportFiler(false, false, false);
  }

  private void eventJMenuExportAppendActionPerformed() {
    gUIFunktioner.exportFiler(false, false, true);
  }

  private void eventJMenuExportUdenKategorierActionPerformed() {
    gUIFunktioner.exportFiler(false, true, false);
  }

  private void eventJMenuExportFladtActionPerformed() {
    gUIFunktioner.exportFiler(true, false, false);
  }

  /**
   * Exit goes through FileToolMain.lukMedSpoersmaal.
   */
  private void eventJMenuExitActionPerformed() {
    FileToolMain.lukMedSpoersmaal();
  }

  /**
   * Ignored while the frame reports its file list component as selected. Any failure from the undo
   * tree is shown as an error message holding the exception's message.
   */
  private void eventJMenuRedigerUndoActionPerformed() {
    if (gUIMainFrame.isFilListeComponentSelected()) {
      return;
    }
    try {
      UndoTrae.undoLastOperation();
    } catch (Exception ex) {
      GUIUtil.showErrorMessage(ex.getMessage());
    }
  }

  /**
   * Redo has no file list check. Its failures are shown as error messages the same way as undo.
   */
  private void eventJMenuRedigerRedoActionPerformed() {
    try {
      UndoTrae.redoLastOperation();
    } catch (Exception ex) {
      GUIUtil.showErrorMessage(ex.getMessage());
    }
  }

  /**
   * Debounces undo-tree events so a burst of changes costs one menu update. On the first event
   * both items are disabled and a MyTimer callback is registered. Each later event clears
   * undoRedoOpdateret. A tick that finds the flag false sets it true; a tick that finds it true
   * applies the real state and unregisters. Trace: event, tick 1 (flag becomes true), event (flag
   * false), tick 2 (flag true), tick 3 updates.
   */
  private synchronized void eventUndoRedoActionPerformed() {
    synchronized (this) {
      if (isDisposed) {
        return;
      }
      // Clearing the flag on every event, including the first, makes the timer wait at least one
      // more tick before it updates.
      undoRedoOpdateret = false;
      // Only one timer callback exists at a time. Later events while one is pending just clear the
      // flag.
      if (undoRedoTimerActionListener == null) {
        setRedoUndoEnabled(false, false);
        undoRedoTimerActionListener = new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            synchronized (FileToolJMenuBar.this) {
              // The callback locks the same monitor as the event method, so the flag and the
              // listener field change under one lock.
              if (undoRedoOpdateret) {
                boolean undoEnabled = UndoTrae.getMainUndoTrae().lastUndoBarElement() != null;
                boolean redoEnabled = UndoTrae.getMainUndoTrae().lastRedoBarElement() != null;
                setRedoUndoEnabled(undoEnabled, redoEnabled);
                MyTimer.removeActionListener(undoRedoTimerActionListener);
                undoRedoTimerActionListener = null;
              } else {
                undoRedoOpdateret = true;
              }
            }
          }
        };
        // Registered with the interval 20 through MyTimer. Removal happens inside the callback
        // once it has applied the state, or in dispose.
        MyTimer.addActionListener(20, undoRedoTimerActionListener);
      }
    }
  }

  /**
   * Wraps the Swing calls in invokeLater because the callers run in undo-tree and timer callbacks,
   * which may not be on the event dispatch thread.
   */
  private void setRedoUndoEnabled(final boolean undoEnabled, final boolean redoEnabled) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        undoJMenuItem.setEnabled(undoEnabled);
        redoJMenuItem.setEnabled(redoEnabled);
      }
    });
  }

  /**
   * The chooser starts from the first non-empty of: last added file, last added folder, user home
   * pattern, and the current path followed by "*.*". Cancel returns null and nothing is added.
   */
  private void eventJMenuTilfoejFilActionPerformed() {
    String startNavn = Opsaetning.hent().getSidsteTilfoejetFilnavn();
    if (startNavn == null || startNavn.equals("")) {
      startNavn = Opsaetning.hent().getSidsteTilfoejetBibliotek();
    }
    if (startNavn == null || startNavn.equals("")) {
      startNavn = Opsaetning.getUserHomePattern();
    }
    if (startNavn == null || startNavn.equals("")) {
      startNavn= FileUtil.currentPath() + "*.*";
    }
    String filnavn = GUIUtil.selectAFile(startNavn, true, "Tilf\u00F8j fil");
    if (filnavn == null) {
      return;
    }
    // The chosen name is stored before the Fil is added, so the next add file dialog starts there
    // even if adding fails. The frame then refreshes through opdater.
    Opsaetning.hent().setSidsteTilfoejetFilnavn(filnavn);
    Model.getModel().add(new Fil(filnavn));
    gUIMainFrame.opdater();
  }

  /**
   * Prefers the last added folder, then the last added file, then the current path. calculatePath
   * turns that name into the directory the chooser opens in. Cancel returns null and nothing is
   * added.
   */
  private void eventJMenuTilfoejMappeActionPerformed() {
    String startNavn = Opsaetning.hent().getSidsteTilfoejetBibliotek();
    if (startNavn == null || startNavn.equals("")) {
      startNavn = Opsaetning.hent().getSidsteTilfoejetFilnavn();
    }
    if (startNavn == null || startNavn.equals("")) {
      startNavn = FileUtil.currentPath();
    }
    // The chooser opens at the directory part of startNavn.
    String dirName = GUIUtil.selectADirectory(FileUtil.calculatePath(startNavn), true,
                                              "Tilf\u00F8j mapper");
    if (dirName == null) {
      return;
    }
    Opsaetning.hent().setSidsteTilfoejetBibliotek(dirName);
    Model.getModel().add(new Mappe(dirName));
  }

  /**
   * The dialog does the adding itself. This handler only opens it for the owning frame.
   */
  private void eventJMenuTilfoejFilMapperActionPerformed() {
    new GUITilfoejFilerMapperJDialog(gUIMainFrame);
  }

  /**
   * Stops without opening the editor when checkDownloadBasePath returns false. Whether the page is
   * added is up to the dialog.
   */
  private void eventJMenuTilfoejWebPageActionPerformed() {
    if (!GUIFunktioner.checkDownloadBasePath()) {
      return;
    }
    GUIRedigerWebPage gUIRedigerWebPage = new GUIRedigerWebPage();
    gUIRedigerWebPage.setVisible(true);
    if (!gUIRedigerWebPage.getOkPressed()) {
      return;
    }
  }

  /**
   * Confirm, then run resetAlle on the model. The FileToolOperation subclass is only constructed
   * here; running udfoerOperation is left to FileToolOperation.
   */
  private void eventJMenuResetAlleActionPerformed() {
    if (!GUIUtil.showOkCancelDialog("Reset alle. Forts\u00E6t?")) {
      return;
    }
    new FileToolOperation("Reset alle") {
      public void udfoerOperation() {
        eventResetAlle();
      }
    };
  }

  private void eventResetAlle() {
    Model.getModel().resetAlle();
  }

  /**
   * vaelgFeltType returns -1 when no field type is chosen, and then nothing happens. The chosen
   * type appears in the operation's title through feltTypeToString. Unlike partial check and
   * update, partial reset does not check whether the update thread handles the type.
   */
  private void eventJMenuDelvisResetAlleActionPerformed() {
    final int feltType = gUIFunktioner.vaelgFeltType();
    if (feltType == -1) {
      return;
    }
    new FileToolOperation("Reset af " + FileToolElement.feltTypeToString(feltType) + " p\u00e5 alle") {
      public void udfoerOperation() {
        eventDelvisResetAlle(feltType);
      }
    };
  }

  private void eventDelvisResetAlle(int feltType) {
    Model.getModel().delvisResetAlle(feltType);
  }

  private void eventJMenuCheckAlleActionPerformed() {
    if (!GUIUtil.showOkCancelDialog("Check alle. Forts\u00E6t?")) {
      return;
    }
    new FileToolOperation("Check alle") {
      public void udfoerOperation() {
        eventCheckAlle();
      }
    };
  }

  private void eventCheckAlle() {
    Model.getModel().checkAlle();
  }

  /**
   * Partial check also refuses a field type that the update thread is not set to update and
   * reports the type by name, because such a check would run against a type the thread skips.
   */
  private void eventJMenuDelvisCheckAlleActionPerformed() {
    final int feltType = gUIFunktioner.vaelgFeltType();
    if (feltType == -1) {
      return;
    }
    if (!OpdaterTraad.opdaterTraad.skalFeltTypeOpdateres(feltType)) {
      GUIUtil.showErrorMessage("Felt type \"" + FileToolElement.feltTypeToString(feltType) +
                               "\" er ikke sat til at blive opdateret");
      return;
    }
    new FileToolOperation("Check af " + FileToolElement.feltTypeToString(feltType) + " p\u00e5 alle") {
      public void udfoerOperation() {
        eventDelvisCheckAlle(feltType);
      }
    };
  }

  private void eventDelvisCheckAlle(int feltType) {
    Model.getModel().delvisCheckAlle(feltType);
  }

  /**
   * Same confirm-then-operation shape as Reset alle and Check alle, calling opdaterAlle on the
   * model.
   */
  private void eventJMenuOpdaterAlleActionPerformed() {
    if (!GUIUtil.showOkCancelDialog("Opdater alle. Forts\u00E6t?")) {
      return;
    }
    new FileToolOperation("Opdater alle") {
      public void udfoerOperation() {
        eventOpdaterAlle();
      }
    };
  }

  private void eventOpdaterAlle() {
    Model.getModel().opdaterAlle();
  }

  /**
   * Same guards as partial check: a chosen field type that the update thread is set to update.
   */
  private void eventJMenuDelvisOpdaterAlleActionPerformed() {
    final int feltType = gUIFunktioner.vaelgFeltType();
    if (feltType == -1) {
      return;
    }
    if (!OpdaterTraad.opdaterTraad.skalFeltTypeOpdateres(feltType)) {
      GUIUtil.showErrorMessage("Felt type \"" + FileToolElement.feltTypeToString(feltType) +
                               "\" er ikke sat til at blive opdateret");
      return;
    }
    new FileToolOperation("Opdater af " + FileToolElement.feltTypeToString(feltType) + " p\u00e5 alle") {
      public void udfoerOperation() {
        eventDelvisOpdaterAlle(feltType);
      }
    };
  }

  private void eventDelvisOpdaterAlle(int feltType) {
    Model.getModel().delvisOpdaterAlle(feltType);
  }

  /**
   * Calls the update thread directly with no confirmation and no FileToolOperation.
   */
  private void eventJMenuCheckAlleCompareGrupperActionPerformed() {
    OpdaterTraad.opdaterTraad.tvingOpdateringAfCompareGrupperIBaggrunden();
  }

  private void eventJStartOpdateringActionPerformed() {
    OpdaterTraad.startOpdatering();
  }

  private void eventJMenuStopOpdateringActionPerformed() {
    OpdaterTraad.stopOpdatering();
  }

  /**
   * The field type dialog comes first, and -1 means cancel. Only that type's updating is stopped.
   */
  private void eventJMenuDelvisStopOpdateringActionPerformed() {
    int feltType = gUIFunktioner.vaelgFeltType();
    if (feltType == -1) {
      return;
    }
    OpdaterTraad.stopOpdateringAfType(feltType);
  }

  private void eventJMenuStopGetOpdateringActionPerformed() {
    OpdaterTraad.stopGetPrioritet();
  }

  private void eventJOpdateringActionPerformed() {
      new GUIOpdateringsJDialog();
  }

  /**
   * The operation is constructed with false as a second argument, unlike the reset and check
   * operations. The work is in udfoerVisStatistikOperation.
   */
  private void eventVisStatistik() {
    new FileToolOperation("Vis statistik", false) {
      public void udfoerOperation() {
        udfoerVisStatistikOperation();
      }
    };
  }

  /**
   * One pass over a clone of the model's elements adds up three measures, length, size and source
   * file length, each as total, selected, in group and selected in group. A negative value counts
   * as 0 in the sums and adds 1 to that measure's nan counter. Example: an element with length
   * 120, size -1 and source length 50, selected and in the group, adds 120 to all four length
   * sums, 1 to antalNanSize and 50 to all four source sums.
   */
  private void udfoerVisStatistikOperation() {
    ProgressState progressState = ProgressThreadData.createProgressState();
    long totalLength = 0;
    long selectedLength = 0;
    long gruppeTotalLength = 0;
    long gruppeSelectedLength = 0;
    long antalNanLength = 0;

    long totalSize = 0;
    long selectedSize = 0;
    long gruppeTotalSize = 0;
    long gruppeSelectedSize = 0;
    long antalNanSize = 0;

    long totalFraSize = 0;
    long selectedFraSize = 0;
    long gruppeTotalFraSize = 0;
    long gruppeSelectedFraSize = 0;
    long antalNanFraSize = 0;

    // Iterating a clone lets the model change while the sums are being taken.
    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      boolean erIGruppe = false;
      // An element is "in the group" when the frame has a file list and that list holds it. With
      // no list, every group sum stays 0.
      if (gUIMainFrame.getFileToolElementListe() != null &&
          gUIMainFrame.getFileToolElementListe().indexOf(fileToolElement) != -1) {
        erIGruppe = true;
      }
      long length;
      if (fileToolElement.getLength() >= 0) {
        length = fileToolElement.getLength();
      } else {
        length = 0;
        antalNanLength++;
      }
      totalLength += length;

      long size;
      if (fileToolElement.getSize() >= 0) {
        size = fileToolElement.getSize();
      } else {
        size = 0;
        antalNanSize++;
      }
      totalSize += size;

      long fraSize;
      if (fileToolElement.getFraFilLaengde() >= 0) {
        fraSize = fileToolElement.getFraFilLaengde();
      } else {
        fraSize = 0;
        antalNanFraSize++;
      }
      totalFraSize += fraSize;

      if (fileToolElement.getSelected()) {
        selectedLength += length;
        selectedSize += size;
        selectedFraSize += fraSize;
        if (erIGruppe) {
          gruppeSelectedLength += length;
          gruppeSelectedSize += size;
          gruppeSelectedFraSize += fraSize;
        }
      }
      if (erIGruppe) {
        gruppeTotalLength += length;
        gruppeTotalSize += size;
        gruppeTotalFraSize += fraSize;
      }
    }
    // The progress state is disposed before the message is shown, so the progress display ends as
    // the counting ends.
    ProgressThreadData.disposeProgressState(progressState);
    final String message = "Statistik\n" +
        "  Total length: " + Fil.lengthToString(totalLength) + "\n" +
        "  Selected length: " + Fil.lengthToString(selectedLength) + "\n" +
        "  Gruppe total length: " + Fil.lengthToString(gruppeTotalLength) + "\n" +
        "  Gruppe selected length: " + Fil.lengthToString(gruppeSelectedLength) + "\n" +
        "  Antal nan length: " + antalNanLength + "\n\n" +
        "  Total size: " + talTilString(totalSize) + " byte\n" +
        "  Selected size: " + talTilString(selectedSize) + " byte\n" +
        "  Gruppe total size: " + talTilString(gruppeTotalSize) + " byte\n" +
        "  Gruppe selected size: " + talTilString(gruppeSelectedSize) + " byte\n" +
        "  Antal nan size: " + antalNanSize + "\n\n" +
        "  Total fra size: " + talTilString(totalFraSize) + " byte\n" +
        "  Selected fra size: " + talTilString(selectedFraSize) + " byte\n" +
        "  Gruppe total fra size: " + talTilString(gruppeTotalFraSize) + " byte\n" +
        "  Gruppe selected fra size: " + talTilString(gruppeSelectedFraSize) + " byte\n" +
        "  Antal nan fra size: " + antalNanFraSize;
    // Shown through invokeLater because the operation may run off the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run(){
        GUIUtil.showInformation(message);
      }
    });
  }

  /**
   * Groups digits in threes with a zero for 0. 1234567 becomes 1,234,567, using the separator of
   * the default locale.
   */
  private DecimalFormat decimalFormat = new DecimalFormat("####,###,###,##0");
  /**
   * JMenuBar is Serializable, so the class sets its own version id.
   */
  private static final long serialVersionUID = -4194668873897771396L;

  /**
   * Values below 1000, negatives included, are printed as plain digits. Larger ones get the unit
   * form from StringUtil followed by the grouped number in parentheses. Example: 999 gives "999",
   * and 1234567 gives the unit form plus " (1,234,567)".
   */
  private String talTilString(long talvaerdi) {
    if (talvaerdi < 1000) {
      return "" + talvaerdi;
    }
    return StringUtil.longToStringWithUnit(talvaerdi) + " (" + decimalFormat.format(talvaerdi) + ")";
  }

  private void eventVisRefTil() {
    new FileToolOperation("Vis ref til", false) {
      public void udfoerOperation() {
        udfoerVisRefTilOperation();
      }
    };
  }

  /**
   * For each selected element, every Fil in the model that erRefereret accepts for the element's
   * source file name is selected and printed as "name -> source". Each selected element means a
   * full scan of the model, so the cost is selection size times model size.
   */
  private void udfoerVisRefTilOperation() {
    System.out.println("Print omvendt ref2 start");
    int count = 0;

    Collection elementer = gUIFunktioner.getValgteElementer();
    for (filetool.fl.FileToolElement element : (Collection<filetool.fl.FileToolElement>)elementer) {
      System.out.println(element);

      // The source file name is turned into a string once per selected element and reused for
      // every candidate in the scan.
      String aktuelFraFilnavn = element.getFraFilnavn().toString();
      Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
      while (iterator.hasNext()) {
        FileToolElement aktuel = (FileToolElement)iterator.next();
        if (!(aktuel instanceof Fil)) {
          continue;
        }
        Fil aktuelFil = (Fil)aktuel;
        // Matching files are selected as well as printed, so the result can be seen in the file
        // list afterwards.
        if (aktuelFil.erRefereret(aktuelFraFilnavn, false, false)) {
          aktuelFil.setSelected(true);
          System.out.println("    " + aktuelFil.getFilnavn() + " -> " + aktuelFil.getFraFilnavn());
        }
      }
      count++;
      // Prints progress after every 100 selected elements. With 250 selected it prints at 100 and
      // 200 of 250.
      if (count % 100 == 0) {
        System.out.println("Print omvendt ref2 " + count + " / " + elementer.size());
      }
    }
    System.out.println("Print omvendt ref done");
  }

  private void eventRedigerModelKommentar() {
    GUIRedigerModelKommentarJFrame.visRedigerModelKommentarJFrame();
  }

  /**
   * Runs udfoerSorterCompareGrupper as a FileToolOperation with the default constructor.
   */
  private void eventSorterCompareGrupper() {
    new FileToolOperation("Sorter compare grupper") {
      public void udfoerOperation() {
        udfoerSorterCompareGrupper();
      }
    };
  }

  /**
   * Clears the settings history at once, with no confirmation, and then says so.
   */
  private void eventClearHistory() {
    Opsaetning.hent().clearHistory();
    GUIUtil.showInformation("History cleared");
  }

  /**
   * Renumbers compare groups in the order their members appear under the current perspective's
   * sorting, as traced in the comment inside the loop. The first step refreshes the model's
   * highest compare number, because the bucket array is sized from it and every number must be a
   * valid index.
   */
  private void udfoerSorterCompareGrupper() {
    ProgressState progressState = ProgressThreadData.createProgressState();
    Model.getModel().opdaterMaxCompareGruppe();
    Filter opdateringsFilter = this.gUIMainFrame.getAktueltPerspektiv().getAktuelFilter();
    // A fresh filter carrying only the current sorting, so every element with a compare number is
    // ordered, whatever the perspective filters out.
    Filter underFilter = new Filter();
    underFilter.setSortering(opdateringsFilter.getSortering());
    FileToolElementListe fileToolElementListe
        = new FileToolElementListe(underFilter,
        FileToolElementListe.OpdaterMode.UPDATE_MODE_UPDATE_ON_REQUEST,
        "Sorter compare grupper");
    progressState.setMaximum(Model.getModel().getEntitetsElementer().size());
    // Index n holds the elements whose compare number is n. Index 0 up to the highest number
    // exists, so the array has max + 1 slots.
    ArrayList<FileToolElement> []compareGrupper
        = new ArrayList[Model.getModel().getMaxCompareGruppe() + 1];
    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      // Elements with a negative compare number belong to no group and go neither into the sorted
      // list nor into a bucket.
      if (fileToolElement.getCompare() >= 0) {
        fileToolElementListe.addInternEntitetsElement(fileToolElement);
        int compare = fileToolElement.getCompare();
        if (compareGrupper[compare] == null) {
          compareGrupper[compare] = new ArrayList<FileToolElement>();
        }
        compareGrupper[compare].add(fileToolElement);
      }
      progressState.incCurrent();
    }
    int current = 0;
    progressState.setMaximum(fileToolElementListe.getEntitetSize());
    HashSet<FileToolElement> behandledeFileToolElementer = new HashSet<FileToolElement>();

    ArrayList<FileToolElement> sorteretItemList = new ArrayList<FileToolElement>();
    // Walking a clone of the sorted list gives the model entities in sort order, which decides the
    // group ranks.
    Iterator it = fileToolElementListe.clonedIterator();
    while (it.hasNext()) {
      filetool.fl.FileToolElement fileToolElement = (filetool.fl.FileToolElement)it.next();
      sorteretItemList.add(fileToolElement.getEntitet());
    }

    int antalCompareGrupper = 0;
    boolean nyeNumre = false;
    // Once a group is handled, all its members are marked as processed, so only the first member
    // met in sort order decides the group's rank.
    for (FileToolElement element : sorteretItemList) {
      progressState.setCurrent(current++);
      if (behandledeFileToolElementer.contains(element)) {
        continue;
      }
      behandledeFileToolElementer.add(element);
      // The rank goes up before the size check, so a group with fewer than two members still uses
      // up a rank even though it is skipped.
      antalCompareGrupper++;
      ArrayList<FileToolElement> fileToolElementer = compareGrupper[element.getCompare()];
      if (fileToolElementer == null) {
        throw new RuntimeException("Internal error " + element.getCompare());
      }
      // A group of fewer than two is only logged. Its number stays as it is and its member counts
      // as processed.
      if (fileToolElementer.size() < 2) {
        Util.printMessageWithSourceLine("Der er kun " + fileToolElementer.size() +
                                        " i compare gruppe " + element.getCompare());
        continue;
      }

      Iterator it2 = fileToolElementer.iterator();
      int compare;
      // A group whose number already equals its rank keeps it, until one group has got a fresh
      // number; from then on all members of every group get a fresh number from
      // incMaxCompareGruppe, so the fresh numbers follow the sort order. Example: groups met in the
      // order 1, 5, 3. Group 1 is first and keeps 1. Group 5 is second, 5 != 2, so it gets a fresh
      // number, and so does group 3 at rank 3.
      if (nyeNumre || antalCompareGrupper != element.getCompare()) {
        compare = Model.getModel().incMaxCompareGruppe();
        nyeNumre = true;
      } else {
        compare = antalCompareGrupper;
      }

      // Every member is marked as processed. The number is written only when it differs from the
      // rank, so a group that keeps its number is not touched.
      while (it2.hasNext()) {
        FileToolElement fileToolElement2 = (FileToolElement)it2.next();
        behandledeFileToolElementer.add(fileToolElement2);
        if (compare != antalCompareGrupper){
          fileToolElement2.setCompare(compare);
        }
      }
    }
    // Renumbering takes fresh numbers above the old highest one, so the highest number is
    // recomputed before the background compare update is forced.
    Model.getModel().opdaterMaxCompareGruppe();
    OpdaterTraad.opdaterTraad.tvingOpdateringAfCompareGrupperIBaggrunden();
    fileToolElementListe.dispose();
    ProgressThreadData.disposeProgressState(progressState);
  }

  private void eventMarkerFilerIKlumper() {
    new FileToolOperation("Marker filer i klumper") {
      public void udfoerOperation() {
        udfoerMarkerFilerIKlumper();
      }
    };
  }

  /**
   * Gives every element holding at least one clump category the configured "in a clump"
   * categories, and takes them from every other element. Example: an element with categories {A,
   * K3}, where K3 is a clump category, gets the "in a clump" categories. One with only {A} has
   * them removed.
   */
  private void udfoerMarkerFilerIKlumper() {
    ProgressState progressState = ProgressThreadData.createProgressState();
    KategoriList erIKlumpKategoriList =
        KategoriTrae.tomCheck(Opsaetning.hent().getErIKlumpKategorier(),
                                    "Er i klump kategorier er tom");
    KategoriList klumpKategorier = KategoriTrae.tomCheck(KategoriTrae.findAlleKlumpKategorier(),
        "Ingen klump kategorier");
    progressState.setMaximum(Model.getModel().getEntitetsElementer().size());
    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      // Each element's categories are cloned and the clone is disposed at the end of the pass, so
      // the loop can add and remove categories on the element while it reads them.
      KategoriList kategorierList = fileToolElement.getKategorierCloned("Marker filer i klumper");
      boolean erIKlump = false;
      for (Iterator it2 = kategorierList.iterator(); it2.hasNext(); ) {
        Kategori kategori = (Kategori)it2.next();
        // The first clump category found is enough. The break stops the search, and the flag keeps
        // the removal below from undoing the add.
        if (klumpKategorier.contains(kategori)) {
          fileToolElement.addKategorier(erIKlumpKategoriList);
          erIKlump = true;
          break;
        }
      }
      if (!erIKlump) {
        fileToolElement.removeKategorier(erIKlumpKategoriList);
      }
      progressState.incCurrent();
      kategorierList.dispose();
    }
    klumpKategorier.dispose();
    ProgressThreadData.disposeProgressState(progressState);
  }

  /**
   * Yes restricts the start points to the selection, No clears filer to null for all elements, and
   * Cancel does nothing. The selection is taken here, before the operation runs.
   */
  private void eventKlumpCompareGrupperOgStier() {
    GUIUtil.YesNoDialogAnswer useSelected = GUIUtil.showYesNoCancelDialog(
        "Skal klumpningen kun udf\u00f8res for valgte filer?");
    if (useSelected == GUIUtil.YesNoDialogAnswer.CANCEL) {
      return;
    }
    final Collection filer;
    if (useSelected == GUIUtil.YesNoDialogAnswer.YES) {
      filer = gUIFunktioner.getValgteElementer();
    } else {
      filer = null;
    }
    new FileToolOperation("Klump compare grupper og stier") {
      public void udfoerOperation() {
        udfoerKlumpCompareGrupper(filer);
      }
    };
  }

  /**
   * Gathers clusters as the transitive closure of two links: being in the same first library-tree
   * group, and having the same compare number. Each cluster gets a fresh clump category, and if
   * its members lie in more than one directory, also the configured multi-folder categories. Only
   * start points are limited by filer2; the closure may reach elements outside it.
   */
  private void udfoerKlumpCompareGrupper(Collection<filetool.fl.FileToolElement> filer2) {
    ProgressState progressState = ProgressThreadData.createProgressState();
    KategoriList bibliotekerKategorier =
        KategoriTrae.tomCheck(Opsaetning.hent().getFlereBibliotekerKlumpKategorier(),
                                    "Flere biblioteker klump kategorier er tom");
    KategoriList klumperUdenElementer = KategoriTrae.tomCheck(KategoriTrae.findFrieKlumpKategorier(),
        "Der er ikke flere frie klump kategorier");
    Iterator klumperUdenElementerIterator = klumperUdenElementer.iterator();
    BiblioteksTraeGrupperingsRegel bibliotekstreeGrupperingsRegel
        = new BiblioteksTraeGrupperingsRegel(false);
    FileToolElementRootGruppe bibliotekstree =
        new FileToolElementRootGruppe(new Filter(), "Klump compare grupper og stier",
                                      FileToolElementListe.OpdaterMode.UPDATE_MODE_UPDATE_ON_REQUEST);
    bibliotekstree.setGrupperingsRegel(bibliotekstreeGrupperingsRegel);
    // Selected items are turned into model entities so they can be compared with the elements from
    // the model iterator.
    Collection<FileToolElement> valgteFilerCollection = null;
    if (filer2 != null) {
      valgteFilerCollection = new HashSet<FileToolElement>();
      for (filetool.fl.FileToolElement fileToolElement2 : filer2) {
        valgteFilerCollection.add(fileToolElement2.getEntitet());
      }
    }

    HashSet<FileToolElement> elementerHashSet = new HashSet<FileToolElement>();
    progressState.setMaximum(Model.getModel().getEntitetsElementer().size());
    // The compare buckets are filled from all elements, not only the selected ones, so a selected
    // element reaches the unselected members of its compare group.
    ArrayList<FileToolElement>[] compareGrupper
        = new ArrayList[Model.getModel().getMaxCompareGruppe() + 1];
    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      if (fileToolElement.getCompare() >= 0) {
        // Start points are elements with a compare number, all of them or only the selected ones.
        if (filer2 == null || valgteFilerCollection.contains(fileToolElement)) {
          elementerHashSet.add(fileToolElement);
        }
        int compare = fileToolElement.getCompare();
        if (compareGrupper[compare] == null) {
          compareGrupper[compare] = new ArrayList<FileToolElement>();
        }
        compareGrupper[compare].add(fileToolElement);
      }
      progressState.incCurrent();
    }
    progressState.setMaximum(elementerHashSet.size());
    progressState.setCurrent(0);
    HashSet<FileToolElement> behandledeFileToolElementer = new HashSet<FileToolElement>();

    int current = 1;

    // Progress counts from 1 over the start points, including ones skipped because an earlier
    // cluster already reached them.
    for (FileToolElement element : elementerHashSet) {
      progressState.setCurrent(current++);
      if (behandledeFileToolElementer.contains(element)) {
        continue;
      }

      HashSet<FileToolElement> grupperineElementerSaet = new HashSet<FileToolElement>();
      grupperineElementerSaet.add(element);

      boolean tilfoejet;
      HashSet<String> gruppeIDerHashSet = new HashSet<String>();
      // Each pass expands every unprocessed member of the cluster. New members are gathered in a
      // separate set and merged after the pass, since adding to the set while iterating it would
      // throw a ConcurrentModificationException. The loop ends after a pass that expands nothing.
      // Example: A and B share a folder group, and B and C share compare number 7. Pass 1 adds B
      // from A, pass 2 adds C from B, and pass 3 processes C and adds its own links. The pass
      // after that finds nothing new.
      do {
        tilfoejet = false;
        HashSet<FileToolElement> nyttigeElementerSaet = new HashSet<FileToolElement>();
        for (FileToolElement element2 : grupperineElementerSaet) {
          if (behandledeFileToolElementer.contains(element2)) {
            continue;
          }
          behandledeFileToolElementer.add(element2);
          tilfoejet = true;

          // Each library group is expanded once per cluster. gruppeIDerHashSet skips IDs already
          // added, and a group with fewer than two members is only logged.
          String gruppeIDString = bibliotekstree.beregnFoersteGruppeIDFor(element2);
          if (!gruppeIDerHashSet.contains(gruppeIDString)) {
            gruppeIDerHashSet.add(gruppeIDString);
            FileToolElementGruppe fileToolElementGruppe
                = bibliotekstree.findFileToolElementListeForIDString(gruppeIDString);
            if (fileToolElementGruppe == null) {
              throw new RuntimeException("Internal error");
            }
            if (fileToolElementGruppe.getFileToolElementListe().size() < 2) {
              Util.printMessageWithSourceLine("fileToolElementGruppe.getFileToolElementListe().size()" +
                                              " < 2 for " + gruppeIDString);
            }

            for (Iterator fileToolElementerIterator = fileToolElementGruppe.getFileToolElementListe().clonedIterator();
                 fileToolElementerIterator.hasNext(); ) {
              filetool.fl.FileToolElement fileToolElement3
                  = (filetool.fl.FileToolElement)fileToolElementerIterator.next();
              nyttigeElementerSaet.add(fileToolElement3.getEntitet());
            }
          }

          // Only members with a compare number pull in their compare group. A member whose group
          // has fewer than two entries stops the whole operation with an exception.
          if (element2.getCompare() >= 0) {
            ArrayList<FileToolElement> compareGruppe = compareGrupper[element2.getCompare()];
            if (compareGruppe == null) {
              throw new RuntimeException("Internal error " + element2.getCompare());
            }
            if (compareGruppe.size() < 2) {
              throw new RuntimeException("Internal error2 " + compareGruppe.size() + " " +
                  element2.getCompare());
            }
            for (FileToolElement fileToolElement3 : compareGruppe) {
              nyttigeElementerSaet.add(fileToolElement3);
            }
          }
        }
        grupperineElementerSaet.addAll(nyttigeElementerSaet);
      } while (tilfoejet);

      // The operation ends with an exception once the free categories run out, after disposing the
      // tree, the category list and the progress state.
      if (!klumperUdenElementerIterator.hasNext()) {
        bibliotekstree.dispose();
        klumperUdenElementer.dispose();
        ProgressThreadData.disposeProgressState(progressState);
        throw new RuntimeException("Ikke flere kategorier");
      }
      Kategori kategori = findNaesteFriKlumpKategori(klumperUdenElementerIterator);
      if (kategori == null) {
        break;
      }

      // Checks whether the cluster spans directories by comparing each member's directory with the
      // first one seen. Example: a/x.jpg and a/y.jpg get only the clump category, while a/x.jpg
      // and b/x.jpg also get the multi-folder categories.
      String index = null;
      boolean tilfoejKategori = false;
      for (FileToolElement grupperetElement : grupperineElementerSaet) {
        String aktuelIndex = FileUtil.calculatePath(grupperetElement.getFilnavn());
        if (index == null) {
          index = aktuelIndex;
          continue;
        }
        if (!index.equals(aktuelIndex)) {
          tilfoejKategori = true;
          break;
        }
      }

      // Every member gets the same clump category, so each cluster uses up exactly one free
      // category.
      for (FileToolElement grupperetElement : grupperineElementerSaet) {
        grupperetElement.addKategori(kategori);
        if (tilfoejKategori) {
          grupperetElement.addKategorier(bibliotekerKategorier);
        }
      }
    }

    // The highest compare number is refreshed before the temporary tree and category list are
    // disposed.
    Model.getModel().opdaterMaxCompareGruppe();

    bibliotekstree.dispose();
    klumperUdenElementer.dispose();
    ProgressThreadData.disposeProgressState(progressState);
  }

  /**
   * Hands out the next free clump category. When none is left it shows an error and returns null,
   * and each caller then breaks out of its loop. A null element in the list raises an exception.
   */
  private Kategori findNaesteFriKlumpKategori(Iterator<Kategori> klumperUdenElementerIterator) {
    if (!klumperUdenElementerIterator.hasNext()) {
      GUIUtil.showErrorMessage("Ikke flere kategorier");
      return null;
    }
    Kategori nyKategori = klumperUdenElementerIterator.next();
    if (nyKategori == null) {
      throw new RuntimeException("Internal error: nyKategori == null");
    }
    return nyKategori;
  }

  /**
   * The start points are fixed at click time: the selection converted to model entities, or a
   * cloned iterator over all elements with the model's size, both worked out before the operation
   * is created.
   */
  private void eventKlumpStier() {
    GUIUtil.YesNoDialogAnswer useSelected = GUIUtil.showYesNoCancelDialog(
        "Skal klumpningen kun udf\u00f8res for valgte filer?");
    if (useSelected == GUIUtil.YesNoDialogAnswer.CANCEL) {
      return;
    }
    Iterator<FileToolElement> beregnForIterator;
    final int beregnForSize;
    final boolean kunValgte = (useSelected == GUIUtil.YesNoDialogAnswer.YES);
    if (kunValgte) {
      Iterator it = gUIFunktioner.getValgteElementer().iterator();
      Collection<FileToolElement> tempBeregnFor = new ArrayList<FileToolElement>();
      while (it.hasNext()) {
        filetool.fl.FileToolElement fileToolElement = (filetool.fl.FileToolElement)it.next();
        tempBeregnFor.add(fileToolElement.getEntitet());
      }
      beregnForSize = tempBeregnFor.size();
      beregnForIterator = tempBeregnFor.iterator();
    } else {
      beregnForSize = Model.getModel().getEntitetsElementer().size();
      beregnForIterator = Model.getModel().getEntitetsElementer().clonedIterator();
    }
    new FileToolOperation("Klump stier") {
      public void udfoerOperation() {
        udfoerKlumpStier(beregnForIterator, beregnForSize);
      }
    };
  }

  /**
   * Gives each library-tree group holding at least one element without a "do not clump" category a
   * fresh clump category. Only those members get it. Example: in a group of three files where one
   * has a "do not clump" category, the other two share the new category. Elements that got a
   * category are marked as processed, so their group is not clumped again from another start
   * point.
   */
  private void udfoerKlumpStier(Iterator<FileToolElement> beregnForIterator, int beregnForSize) {
    ProgressState progressState = ProgressThreadData.createProgressState();
    progressState.setMaximum(beregnForSize);

    // Unlike the other clump commands, the free category list here is not passed through tomCheck.
    // With none left, findNaesteFriKlumpKategori reports it and the loop stops.
    KategoriList frieKlumpKategorier
        = KategoriTrae.findFrieKlumpKategorier();
    Iterator frieKlumpKategorierIterator = frieKlumpKategorier.iterator();
    KategoriList ikkeKlumpKategorier =
        KategoriTrae.tomCheck(Opsaetning.hent().getSkalIkkeKlumpesKategorier(),
                                    "Skal ikke klumpes kategorier er tom");
    BiblioteksTraeGrupperingsRegel bibliotekstreeGrupperingsRegel = new BiblioteksTraeGrupperingsRegel(false);
    FileToolElementRootGruppe fileToolElementRootGruppe =
        new FileToolElementRootGruppe(new Filter(), "Klump stier",
                                      FileToolElementListe.OpdaterMode.UPDATE_MODE_UPDATE_ON_REQUEST);
    fileToolElementRootGruppe.setGrupperingsRegel(bibliotekstreeGrupperingsRegel);

    HashSet<FileToolElement> behandledeFiler = new HashSet<FileToolElement>();
    while(beregnForIterator.hasNext()) {
      FileToolElement startElement = beregnForIterator.next();
      progressState.incCurrent();
      if (behandledeFiler.contains(startElement)) {
        continue;
      }
      behandledeFiler.add(startElement);
      // A start element with a "do not clump" category is skipped itself, but it can still be
      // reached as a member of another element's group, where the member check below leaves it
      // out.
      if (startElement.containsKategorier(ikkeKlumpKategorier)) {
        continue;
      }

      // The start element's first group ID locates its group in the library tree. A missing group
      // is an internal error, and an empty one is skipped.
      String gruppeIDString =
          fileToolElementRootGruppe.beregnFoersteGruppeIDFor(startElement);
      FileToolElementGruppe fileToolElementGruppe =
          fileToolElementRootGruppe.findFileToolElementListeForIDString(gruppeIDString);
      if (fileToolElementGruppe == null) {
        throw new RuntimeException("Internal error");
      }
      if (fileToolElementGruppe.getFileToolElementListe().size() == 0) {
        continue;
      }

      // Stops at the first member that may be clumped. Such a member is enough to use up a
      // category.
      boolean findesEmnerIKlump = false;
      for (Iterator it2 = fileToolElementGruppe.getFileToolElementListe().clonedIterator();
           it2.hasNext() && findesEmnerIKlump == false; ) {
        filetool.fl.FileToolElement fileToolElement
            = (filetool.fl.FileToolElement)it2.next();
        if (fileToolElement.getEntitet().containsKategorier(ikkeKlumpKategorier)) {
          continue;
        }
        findesEmnerIKlump = true;
      }

      if (!findesEmnerIKlump) {
        continue;
      }

      // A category is taken only after a group has been found to have an eligible member, so no
      // free category is used up by a group that would get none.
      Kategori kategori = findNaesteFriKlumpKategori(frieKlumpKategorierIterator);
      if (kategori == null) {
        break;
      }

      for (Iterator it2 = fileToolElementGruppe.getFileToolElementListe().clonedIterator();
           it2.hasNext(); ) {
        filetool.fl.FileToolElement fileToolElement
            = (filetool.fl.FileToolElement)it2.next();
        if (fileToolElement.getEntitet().containsKategorier(ikkeKlumpKategorier)) {
          continue;
        }
        fileToolElement.addKategori(kategori);
        behandledeFiler.add(fileToolElement.getEntitet());
      }
    }

    fileToolElementRootGruppe.dispose();
    frieKlumpKategorier.dispose();

    ProgressThreadData.disposeProgressState(progressState);
  }

  /**
   * The start points are the current selection, turned into model entities and fixed at click time
   * before the operation is created.
   */
  private void eventKlumpReferedeFiler() {
    Iterator<FileToolElement> beregnForIterator;
    final int beregnForSize;
    final boolean kunValgte = true;
    if (kunValgte) {
      Iterator it = gUIFunktioner.getValgteElementer().iterator();
      Collection<FileToolElement> tempBeregnFor = new ArrayList<FileToolElement>();
      while (it.hasNext()) {
        filetool.fl.FileToolElement fileToolElement = (filetool.fl.FileToolElement)it.next();
        tempBeregnFor.add(fileToolElement.getEntitet());
      }
      beregnForSize = tempBeregnFor.size();
      beregnForIterator = tempBeregnFor.iterator();
    } else {
      beregnForSize = Model.getModel().getEntitetsElementer().size();
      beregnForIterator = Model.getModel().getEntitetsElementer().clonedIterator();
    }
    new FileToolOperation("Klump referede filer") {
      public void udfoerOperation() {
        udfoerKlumpReferedeFiler(beregnForIterator, beregnForSize);
      }
    };
  }

  /**
   * Clusters web pages with what they reference. For each unprocessed selected WebPage, its
   * internal links, included images, external links, redirect target and origin URL are looked up
   * with findUrl, and pages whose origin is this page are added too. A cluster of one gets the
   * "only one file" categories. A larger one gets one fresh clump category, and its members are
   * marked as processed. Example: a page linking to two images found in the model gives a cluster
   * of three sharing one category.
   */
  private void udfoerKlumpReferedeFiler(Iterator<FileToolElement> beregnForIterator, int beregnForSize) {
    ProgressState progressState = ProgressThreadData.createProgressState();
    KategoriList frieKlumpKategorier
        = KategoriTrae.tomCheck(KategoriTrae.findFrieKlumpKategorier(),
                                      "Der er ikke flere fri klumper kategorier");
    Iterator frieKlumperIterator = frieKlumpKategorier.iterator();
    KategoriList kunEnFilKlumpKategoriList =
        KategoriTrae.tomCheck(Opsaetning.hent().getKunEnFilIKlumpKategorier(),
                                    "Kun en fil i klump kategorier er tom");

    // Maps each origin URL to the pages added from it. Built once over the whole model, it lets a
    // page find its children by its own source name.
    HashMap<String, ArrayList<WebPage>> tilfoejetFraHashMap = new HashMap<String, ArrayList<WebPage>>();

    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      if (!(fileToolElement instanceof WebPage)) {
        continue;
      }
      WebPage webPage = (WebPage)fileToolElement;
      String tilfoejetFra = webPage.getTilfoejetFra();
      if (tilfoejetFra == null || tilfoejetFra.length() == 0) {
        continue;
      }
      ArrayList<WebPage> webPageArrayList = tilfoejetFraHashMap.get(tilfoejetFra);
      if (webPageArrayList == null) {
        webPageArrayList = new ArrayList<WebPage>();
        tilfoejetFraHashMap.put(tilfoejetFra, webPageArrayList);
      }
      webPageArrayList.add(webPage);
    }

    progressState.setMaximum(beregnForSize);
    // streng collects the current cluster, koe holds the pages waiting to be expanded, and
    // behandledeElementer holds elements already in a clumped cluster.
    HashSet<FileToolElement> streng = new HashSet<FileToolElement>();
    HashSet<FileToolElement> koe = new HashSet<FileToolElement>();

    HashSet<FileToolElement> behandledeElementer = new HashSet<FileToolElement>();

    iterator = beregnForIterator;
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      progressState.incCurrent();
      if (behandledeElementer.contains(fileToolElement)) {
        continue;
      }
      if (!(fileToolElement instanceof WebPage)) {
        continue;
      }
      // The start page begins both the queue and the cluster.
      koe.add(fileToolElement);
      streng.add(fileToolElement);
      // Takes one page from koe, gathers what it links to into streng, and leaves when koe is
      // empty. It relies on koe holding at least one element when each round starts.
      while (true) {
        Iterator iterator2 = koe.iterator();
        FileToolElement element = (FileToolElement)iterator2.next();
        iterator2.remove();
        // Cast without a check. Starting points that are not a WebPage are skipped above.
        WebPage webPage = (WebPage)element;

        // All kinds of reference go into one list of strings, so they resolve the same way through
        // findUrl. Lists that come back null are skipped.
        ArrayList<String> refererede = new ArrayList<String>();
        List interneLinks = webPage.getInterneLinks();
        if (interneLinks != null) {
          refererede.addAll(interneLinks);
        }
        List inkluderedeBilleder = webPage.getInkluderedeBilleder();
        if (inkluderedeBilleder != null) {
          refererede.addAll(inkluderedeBilleder);
        }
        List eksterneLinks = webPage.getExterneLinks();
        if (eksterneLinks != null) {
          refererede.addAll(eksterneLinks);
        }
        URL redirected = webPage.getRedirected();
        if (redirected != null) {
          refererede.add(redirected.toString());
        }
        String tilfoejetFra = webPage.getTilfoejetFra();
        if (tilfoejetFra != null && tilfoejetFra.length() > 0) {
          refererede.add(tilfoejetFra);
        }

        // Children are found by the page's source file name as a string, which must match the
        // tilfoejetFra key of the pages added from it.
        ArrayList<WebPage> webPageArrayList = tilfoejetFraHashMap.get(webPage.getFraFilnavn().toString());
        if (webPageArrayList != null) {
          for (WebPage webPage2 : webPageArrayList) {
            if (behandledeElementer.contains(webPage2)) {
              continue;
            }
            streng.add(webPage2);
          }
        }

        // References that findUrl cannot resolve, or that point to an element already clumped, are
        // left out of the cluster.
        for (String refereret : refererede) {
          FileToolElement refereretFileToolElement = Model.getModel().findUrl(refereret);
          if (refereretFileToolElement != null) {
            if (behandledeElementer.contains(refereretFileToolElement)) {
              continue;
            }
            streng.add(refereretFileToolElement);
          }
        }

        if (koe.size() <= 0) {
          break;
        }
      }

      // A single-element cluster is not marked as processed, so it can still join a later cluster
      // that reaches it.
      Kategori kategori = null;
      if (streng.size() == 1) {
        FileToolElement toelement = (FileToolElement)streng.iterator().next();
        toelement.addKategorier(kunEnFilKlumpKategoriList);
      } else {
        kategori = findNaesteFriKlumpKategori(frieKlumperIterator);
        if (kategori == null) {
          break;
        }
        for (FileToolElement toelement : streng) {
          toelement.addKategori(kategori);
          behandledeElementer.add(toelement);
        }
      }
      if (kategori == null && streng.size() > 1) {
        break;
      }
      // A fresh set for the next start point, so the clusters do not share members.
      streng = new HashSet<FileToolElement>();
    }
    frieKlumpKategorier.dispose();
    ProgressThreadData.disposeProgressState(progressState);
  }

  private void eventFjernKlumpningFiler() {
    new FileToolOperation("Fjern klumpning") {
      public void udfoerOperation() {
        udfoerFjernKlumpningFiler();
      }
    };
  }

  /**
   * Removes from each element the category that it holds in the group looked up by that name, so
   * at most one category is removed per element in one run. A missing group stops the operation
   * with an exception before anything is changed.
   */
  private void udfoerFjernKlumpningFiler() {
    ProgressState progressState = ProgressThreadData.createProgressState();
    KategoriGruppe klumpKategoriGruppe = Kategori.soegKategoriGruppeMedNavn("K'er");
    if (klumpKategoriGruppe == null) {
      throw new RuntimeException("Intern fejl");
    }
    Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator();
    progressState.setMaximum(Model.getModel().getEntitetsElementer().size());
    while (iterator.hasNext()) {
      FileToolElement fileToolElement = (FileToolElement)iterator.next();
      // Elements with no category from that group are left alone.
      Kategori kategori = fileToolElement.findKategoriMedKategoriGruppe(klumpKategoriGruppe);
      if (kategori != null) {
        fileToolElement.removeKategori(kategori);
      }
      progressState.incCurrent();
    }
    ProgressThreadData.disposeProgressState(progressState);
  }

  /**
   * Yes reinstalls every available plugin automatically, No opens the manual installation dialog,
   * and Cancel does nothing.
   */
  private void eventOpdaterInstalleredePlugins() {
    GUIUtil.YesNoDialogAnswer reinstall = GUIUtil.showYesNoCancelDialog(
        "Automatically install ALL available plugins?");
    switch (reinstall) {
      case YES:
        PluginList.reinstallPlugins(true);
        break;
      case NO:
        GUIManuelPluginInstallationJDialog.showDialog();
        break;
      default:
        break;
    }
  }

  private void eventManuelInstallerPlugins() {
    GUIManuelPluginInstallationJDialog.showDialog();
  }

  /**
   * Lists plugin names in quotes, one per line. Example: two plugins A and B give the text
   * "Installerede plugins:" followed by the lines "A" and "B", each quoted and indented. With no
   * plugins a short notice is shown instead.
   */
  private void eventVisInstalleredePlugins() {
    if (PluginList.hent().size() == 0) {
      GUIUtil.showInformation("Der er ingen installerede plugins");
      return;
    }
    String message = "";
    for (Iterator it = PluginList.hent().iterator(); it.hasNext(); ) {
      PluginInterface pi = (PluginInterface)it.next();
      message += "  \"" + pi.getNavn() + "\"\n";
    }
    GUIUtil.showInformation("Installerede plugins:\n" + message);
  }

  /**
   * The view check box handlers write the box's new state into the current perspective. Whatever
   * reacts to that setting does so through the perspective.
   */
  private void eventJMenuVisIconerItemStateChanged() {
    this.gUIMainFrame.getAktueltPerspektiv().setVisIconer(
        visIconerJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisIconerPanelItemStateChanged() {
    this.gUIMainFrame.getAktueltPerspektiv().setVisIconerPanel(
        visIconerPanelJCheckBoxMenuItem.getState());
  }

  /**
   * antal is the number captured by the item's listener, from 1 to 10.
   */
  private void eventJMenuVandretItemStateChanged(int antal){
    this.gUIMainFrame.getAktueltPerspektiv().setAntalVandret(antal);
  }

  /**
   * Selects the item whose label matches the perspective's count and deselects the others. A count
   * outside 1 to 10 leaves all ten deselected.
   */
  public void opdaterVandretJMenu() {
    for (int i = 0; i < 10; i++) {
      vandretJMenuItem[i].setSelected(i + 1 ==
          this.gUIMainFrame.getAktueltPerspektiv().getAntalVandret());
    }
  }

  private void eventJMenuLodretItemStateChanged(int antal){
    this.gUIMainFrame.getAktueltPerspektiv().setAntalLodret(antal);
  }

  /**
   * Same as opdaterVandretJMenu, for the vertical count.
   */
  public void opdaterLodretJMenu() {
    for (int i = 0; i < 10; i++) {
      lodretJMenuItem[i].setSelected(i + 1 ==
          this.gUIMainFrame.getAktueltPerspektiv().getAntalLodret());
    }
  }

  private void eventJMenuVisFilListeItemStateChanged() {
    this.gUIMainFrame.getAktueltPerspektiv().setVisFilListe(
        visFilListeJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisFilListePanelItemStateChanged() {
    this.gUIMainFrame.getAktueltPerspektiv().setVisFilListePanel(
        visFilListePanelJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisvaelgFilterItemStateChanged() {
    this.gUIMainFrame.getAktueltPerspektiv().setVisVaelgFilter(
        visVaelgFilterJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisHandlingsKnapperItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisHandlingsKnapper(
        visHandlingsKnapperJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisFilterAdministrationItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisFilterAdministration(
        visFilterAdministrationJCheckBoxMenuItem.getState());
  }

  private void eventJMenuVisValgteKategorierItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisValgteKategorier(
        visValgteKategorierJMenuItem.getState());
  }

  private void eventJMenuVisValgteKategorierPanelItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisValgteKategorierPanel(
        visValgteKategorierPanelJMenuItem.getState());
  }

  private void eventJMenuVisFileToolGrupperItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisFileToolGrupper(
        visFileToolGrupperJMenuItem.getState());
  }

  private void eventJMenuVisFileToolGrupperPanelItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisFileToolGrupperPanel(
        visFileToolGrupperPanelJMenuItem.getState());
  }

  private void eventJMenuVisStatusItemStateChanged(){
    this.gUIMainFrame.getAktueltPerspektiv().setVisStatus(
        visStatusJCheckBoxMenuItem.getState());
  }

  /**
   * A new frame with default settings. The two variants below pass a perspective and two flags.
   */
  private void eventJMenuAAbenNytVindueActionPerformed() {
    GUIFunktioner.addGUIMainFrame();
  }

  private void eventJMenuAAbenNytVindueFraAktueltPerspektivActionPerformed() {
    GUIFunktioner.addGUIMainFrame(this.gUIMainFrame.getAktueltPerspektiv(), true, true);
  }

  /**
   * A cancelled perspective dialog returns null and no frame opens.
   */
  private void eventJMenuAAbenNytVindueFraPerspektivActionPerformed() {
    Perspektiv returnPerspektiv = new GUIVaelgPerspektivJDialog().getReturnPerspektiv();
    if (returnPerspektiv == null) {
      return;
    }
    GUIFunktioner.addGUIMainFrame(returnPerspektiv, true, false);
  }

  /**
   * The dialog gets the current perspective, and a null result leaves the frame as it is.
   */
  private void eventJMenuSkiftPerspektivActionPerformed() {
    Perspektiv returnPerspektiv = new GUIVaelgPerspektivJDialog(
        this.gUIMainFrame.getAktueltPerspektiv()).getReturnPerspektiv();
    if (returnPerspektiv == null) {
      return;
    }
    this.gUIMainFrame.setGUIMainFrameAktueltPerspektivMedAendringAfAabne(returnPerspektiv);
  }

  /**
   * The frame gets a clone marked as temporary in place of the perspective object it was showing.
   */
  private void eventJMenuAfkoblPerspektivActionPerformed() {
    Perspektiv aktueltPerspektiv = (Perspektiv)this.gUIMainFrame.getAktueltPerspektiv().clone();
    aktueltPerspektiv.setTempPerspektiv(true);
    this.gUIMainFrame.setGUIMainFrameAktueltPerspektivMedAendringAfAabne(aktueltPerspektiv);
  }

  /**
   * The administration window opens on the frame's current perspective.
   */
  private void eventJMenuPerspektivAdministrationActionPerformed() {
    Perspektiv aktueltPerspektiv = this.gUIMainFrame.getAktueltPerspektiv();
    new GUIPerspektivAdministrationJFrame(aktueltPerspektiv);
  }

  private void eventJMenuLogActionPerformed() {
    GUILogJFrame.showLog();
  }

  private void eventJMenuKategoriAdministrationActionPerformed() {
    new GUIKategoriAdministrationsJFrame();
  }

  private void eventJMenuSetOptionsRootLibActionPerformed() {
    gUIFunktioner.setOptionsRootLib();
  }

  private void eventJMenuOptionsActionPerformed() {
    new GUIOptionsJFrame();
  }

  private void eventJMenuHandlingsKnapperActionPerformed() {
    gUIFunktioner.redigerHandlingsKnapper();
  }

  private void eventJMenuRedigerGrupperingsReglerActionPerformed() {
    new GUIGrupperingsRegler(this.gUIMainFrame.getAktueltPerspektiv());
  }

  private void eventJMenuTilfoejGrupperingsRegelActionPerformed() {
    GUIGrupperingsRegler.tilfoejGrupperingsRegel(this.gUIMainFrame.getAktueltPerspektiv());
  }

  private void eventJMenuVindueUndoActionPerformed() {
    new GUIUndoJFrame();
  }

  private void eventDownloadStatusActionPerformed() {
    GUIDownloadStatusJFrame.gUIDownloadStatusFrame.setVisible(true);
  }

  /**
   * Lowers the priority of, and interrupts, threads named "Image ..." other than "Image disposer",
   * and the thread named "JavaFX DirectShow manager", printing every thread it sees.
   */
  private void eventJMenuSaetAnimationsTraadeILavPrioritetActionPerformed() {
    Thread[] traade = new Thread[1000];
    // enumerate with true also takes threads from subgroups of the current group. It fills at most
    // the 1000 slots and returns how many it filled, so only that many entries are read.
    int antal = Thread.currentThread().getThreadGroup().enumerate(traade, true);
    Util.printMessageWithSourceLine("SaetAnimationsTraadeILavPrioritet:");
    for (int i = 0; i < antal; i++) {
      Thread traad = traade[i];
      System.out.println("        " + traad.getName() + " " + traad.getClass());
      // The "Image disposer" check is needed because its name also starts with "Image ".
      if (traad.getName().startsWith("Image ") && !traad.getName().startsWith("Image disposer")) {
        System.out.println("            s\u00e6t lavt og interrupt");
        traad.setPriority(Thread.MIN_PRIORITY);
        traad.interrupt();
      } else if (traad.getName().equals("JavaFX DirectShow manager")) {
        traad.setPriority(Thread.MIN_PRIORITY);
        System.out.println("            s\u00e6t lavt");
        System.out.println("            " + traad.isAlive());
        traad.interrupt();
      }
    }
  }

  private void eventJMenuPrintActionListenersActionPerformed() {
    FileToolMain.printAlleActionListeners();
  }

  private void eventJMenuToggleActionlistenerPrintActionPerformed() {
    ActionList.print = !ActionList.print;
    System.out.println("ActionList.print: " + ActionList.print);
  }

  private void eventJMenuTogglePrintTidActionPerformed() {
    FileToolMain.printTider = !FileToolMain.printTider;
    System.out.println("FileToolMain.printTider: " + FileToolMain.printTider);
  }

  private void eventJMenuResetUndoActionPerformed() {
    UndoTrae.reset();
  }

  /**
   * Switches the global do-not-notify level between 0 and 0xf and prints the new value.
   */
  private void eventJMenuToggleDontNotifyActionPerformed() {
    if (ActionList.generalDoNotNotifyLevel == 0) {
      ActionList.generalDoNotNotifyLevel = 0xf;
    } else {
      ActionList.generalDoNotNotifyLevel = 0;
    }
    Util.printMessageWithSourceLine(ActionList.generalDoNotNotifyLevel);
  }

  /**
   * The first press raises the level and starts a timer check. When no FileToolOperation is
   * running, the check sets the level back to 0, unregisters itself and fires "Update all" on the
   * model's elements so listeners catch up on what they missed. A second press while waiting
   * cancels at once, without that final notification.
   */
  private void eventJMenuPauseNotifyTilKlarActionPerformed() {
    if (dontNotifyActionListener == null) {
      ActionList.generalDoNotNotifyLevel = 0xf;
      dontNotifyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          if (FileToolOperation.getNumberOfOperationsInProgress() != 0) {
            return;
          }
          ActionList.generalDoNotNotifyLevel = 0;
          MyTimer.removeActionListener(dontNotifyActionListener);
          dontNotifyActionListener = null;
          Model.getModel().getEntitetsElementer().fireActionListeners("Update all");
        }
      };
      MyTimer.addActionListener(10, dontNotifyActionListener);
    } else {
      MyTimer.removeActionListener(dontNotifyActionListener);
      dontNotifyActionListener = null;
      ActionList.generalDoNotNotifyLevel = 0;
    }
  }

  /**
   * Like the F11 pause, but the timer check also waits for the update thread to report getKlar. It
   * shares dontNotifyActionListener with the F11 pause, so one key cancels a wait started by the
   * other.
   */
  private void eventJMenuPauseNotifyTilOpdateretActionPerformed() {
    if (dontNotifyActionListener == null) {
      ActionList.generalDoNotNotifyLevel = 0xf;
      dontNotifyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // The update thread's readiness is tested first, and the count of running operations
          // only after that.
          if (!OpdaterTraad.opdaterTraad.getKlar()) {
            return;
          }
          if (FileToolOperation.getNumberOfOperationsInProgress() != 0) {
            return;
          }
          ActionList.generalDoNotNotifyLevel = 0;
          MyTimer.removeActionListener(dontNotifyActionListener);
          dontNotifyActionListener = null;
          Model.getModel().getEntitetsElementer().fireActionListeners("Update all");
        }
      };
      MyTimer.addActionListener(10, dontNotifyActionListener);
    } else {
      MyTimer.removeActionListener(dontNotifyActionListener);
      dontNotifyActionListener = null;
      ActionList.generalDoNotNotifyLevel = 0;
    }
  }

  /**
   * Waits until the plugin list is no longer busy. It uses its own listener field and follows the
   * same raise, wait, restore and fire pattern.
   */
  private void eventJMenuPauseNotifyTilNotBusyActionPerformed() {
    if (dontNotifyBusyActionListener == null) {
      ActionList.generalDoNotNotifyLevel = 0xf;
      dontNotifyBusyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          if (PluginList.hent().isPluginsBusy()) {
            return;
          }
          ActionList.generalDoNotNotifyLevel = 0;
          MyTimer.removeActionListener(dontNotifyBusyActionListener);
          dontNotifyBusyActionListener = null;
          Model.getModel().getEntitetsElementer().fireActionListeners("Update all");
        }
      };
      MyTimer.addActionListener(10, dontNotifyBusyActionListener);
    } else {
      MyTimer.removeActionListener(dontNotifyBusyActionListener);
      dontNotifyBusyActionListener = null;
      ActionList.generalDoNotNotifyLevel = 0;
    }
  }

  /**
   * The two hack toggles flip a static flag on FileToolOperation or DownloaderTraad and show the
   * new value.
   */
  private void eventJMenuToggleOperationHackActionPerformed() {
    FileToolOperation.hack = !FileToolOperation.hack;
    GUIUtil.showInformation("Operations hack er sat til: " + FileToolOperation.hack);
  }

  private void eventJMenuToggleDownloadHackActionPerformed() {
    DownloaderTraad.hack = !DownloaderTraad.hack;
    GUIUtil.showInformation("Download hack er sat til: " + DownloaderTraad.hack);
  }

  private void eventJMenuNyOpdaterTraadActionPerformed() {
    OpdaterTraad.ny();
  }

  private void eventJMenuNyTimerTraadActionPerformed() {
    MyTimer.newDefaultTimer();
  }

  private void eventJMenuToemCacheActionPerformed() {
    CacheElement.toemCache();
  }

  private void eventJMenuToemCacheHaardtActionPerformed() {
    CacheElement.toemCacheHaardt();
  }

  private void eventJMenuPrintCacheActionPerformed() {
    CacheElement.printCache("");
  }

  private void eventJMenuReloadDueToInsufficientMemoryActionPerformed() {
    CacheElement.reloadDueToInsufficientMemory();
  }

  /**
   * The static trigger is set before start(), so it is in place when the new thread begins
   * running. The next handler follows the same order with the start-up trigger.
   */
  private void eventJMenuOpdaterSkrallespandsFilActionPerformed() {
    SkrallespandsTraad skrallespandsTraad = new SkrallespandsTraad();
    SkrallespandsTraad.trikOpdateringsAfSkrallespandsFil();
    skrallespandsTraad.start();
  }

  private void eventJMenuStartSkrallespandsTraadActionPerformed() {
    SkrallespandsTraad skrallespandsTraad = new SkrallespandsTraad();
    SkrallespandsTraad.trikOpstartsOpdatering();
    skrallespandsTraad.start();
  }

  /**
   * Marks the bar disposed and, if a debounce is pending, removes its timer callback under the
   * same lock the callback uses.
   */
  public void dispose() {
    // The flag is written before the lock is taken.
    isDisposed = true;
    synchronized (this) {
      if (undoRedoTimerActionListener != null) {
        MyTimer.removeActionListener(undoRedoTimerActionListener);
        undoRedoActionListener = null;
      }
    }
  }
}
