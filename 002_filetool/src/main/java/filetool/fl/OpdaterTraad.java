/*
 * Runs a low-priority background thread that keeps file, folder and web-page elements current by
 * draining a grid of work sets, one per kind of information and per priority. Other code enqueues
 * elements through the FileToolOpdaterDataInterface methods, and each doLoop pass waits for UI
 * operations, serves high-priority element lists, runs any pending update operations, then takes
 * one element from the first non-empty set in priority order and in the model's queue order.
 * Dimension and animation work goes to a bounded set of components whose slots are freed on later
 * passes, while compare work matches files of equal size and renumbers the resulting groups in
 * idle time. Download sets are not served by the loop but handed out through
 * hentNaesteWebPageHandling, which sets aside pages already active. Progress callbacks throw
 * private exceptions to unwind an operation when the thread is asked to stop or the model's
 * operation list is replaced.
 */
package filetool.fl;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.progress.ProgressAction;
import arcommon.progress.ProgressActionListener;
import arcommon.progress.ProgressThreadData;

import filetool.FileToolMain;
import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.FileToolOpdaterDataInterface;
import filetool.en.Model;
import filetool.en.WebPage;
import filetool.en.opdater.AbstractOpdaterOperation;
import filetool.en.opdater.OpdaterOperationListe;
import filetool.en.undo.UndoTrae;
import filetool.plugin.kernel.PluginList;
import filetool.ui.FileToolElementJComponent;
import filetool.ui.FileToolOperation;
import filetool.util.image.CacheElement;
import filetool.util.image.ImageComponent;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.SwingUtilities;

/**
 * One instance at a time is meant to be live, reachable through the static opdaterTraad field; the
 * static methods below all act on that instance and assume it has been created by ny().
 */
public class OpdaterTraad extends MyThread implements FileToolOpdaterDataInterface {
  /**
   * Gives access to a fixed number of animation component slots; a null slot is free, and slots
   * are only read and written on the Swing event thread in this class.
   */
  public static interface OpdaterAnimationsInterface {
    public abstract void setAnimationsComponent(Component component, int n);
    public abstract Component getAnimationsComponent(int n);
    public abstract int getMaxAntalComponenter();
    public abstract int getAntalComponenter();
  }

  /**
   * Must be set before the thread runs animation work, rydOp or beregnNyStatus, since those
   * dereference it without a null check.
   */
  public static OpdaterAnimationsInterface opdaterAnimationsInterface;

  /**
   * Number of doLoop passes, one second each, to wait before the first run of update operations;
   * it is decremented on every pass that reaches the check.
   */
  public static int opstartsDelay = 0;

  /**
   * Told by tilfoejElementUdfraKoe whenever an element is enqueued while downloads are pending, so
   * download workers can pick it up.
   */
  public static interface DownloadWebPagesInterface {
    public abstract int getAntalAktiveTraade();
    public abstract void webPageTilfoejet();
  }

  public static DownloadWebPagesInterface downloadWebPagesInterface;

  /**
   * Upper bound on dimension components loading at once; erEnDimensionsPladsFri blocks the
   * dimension queue when this many are in dimensionOpdateres.
   */
  public static final int MAX_ANTAL_SAMTIDIGE_DIMENSION_BEREGNINGER = 5;

  /**
   * Serves two counters: idle passes before the size/compare index is released, and idle passes
   * between compare group checks. With the 100 ms idle sleep, 500 passes is roughly 50 seconds.
   */
  public static final int MAX_FRIGIV_SIZE_COMPARE_GRUPPER_COUNT = 500;

  // Koer der identificerer typen af den information, der skal opdateres/downloades
  public static final int FINDES_KOE = 0;
  public static final int SIZE_KOE = 1;
  public static final int LAST_MODIFIED_KOE = 2;
  public static final int DIMENSION_KOE = 3;
  public static final int ANIMATIONS_KOE = 4;
  public static final int COMPARE_KOE = 5;
  public static final int ANTAL_UNDERBIBLIOTEKER_KOE = 6;
  public static final int ANTAL_FILER_KOE = 7;
  public static final int WEB_PAGES_KOE = 8;
  public static final int REFERENCE_KOE = 9;
  public static final int DOWNLOAD_KOE = 10;
  public static final int CONTENT_TYPE_KOE = 11;
  public static final int FRA_FIL_LAENGDE_KOE = 12;
  public static final int FRA_FIL_LAST_MODIFIED_KOE = 13;
  /**
   * Queue numbers 0 to 13 index the first dimension of input, and every queue number must also
   * appear in the model's priority order array, or skalKoeOpdateres throws.
   */
  public static final int ANTAL_KOER = 14;

  /**
   * Maps a field type number to the queue or queues that hold its work; type 13 feeds two queues,
   * several types share DIMENSION_KOE or DOWNLOAD_KOE, and any unlisted type throws.
   */
  private static int[] beregnKoerForType(int typen) {
    int[] koer;
    switch (typen) {
    case 1:
      koer = new int[] {FINDES_KOE};
      break;
    case 2:
      koer = new int[] {LAST_MODIFIED_KOE};
      break;
    case 5:
      koer = new int[] {SIZE_KOE};
      break;
    case 6:
      koer = new int[] {COMPARE_KOE};
      break;
    case 7:
      koer = new int[] {DIMENSION_KOE};
      break;
    case 8:
      koer = new int[] {DIMENSION_KOE};
      break;
    case 9:
      koer = new int[] {DIMENSION_KOE};
      break;
    case 10:
      koer = new int[] {ANIMATIONS_KOE};
      break;
    case 11:
      koer = new int[] {ANTAL_UNDERBIBLIOTEKER_KOE};
      break;
    case 12:
      koer = new int[] {ANTAL_FILER_KOE};
      break;
    case 13:
      koer = new int[] {ANTAL_FILER_KOE, ANTAL_UNDERBIBLIOTEKER_KOE};
      break;
    case 14:
      koer = new int[] {DOWNLOAD_KOE};
      break;
    case 15:
      koer = new int[] {REFERENCE_KOE};
      break;
    case 16:
      koer = new int[] {DOWNLOAD_KOE};
      break;
    case 17:
      koer = new int[] {CONTENT_TYPE_KOE};
      break;
    case 18:
      koer = new int[] {FRA_FIL_LAENGDE_KOE};
      break;
    case 19:
      koer = new int[] {FRA_FIL_LAST_MODIFIED_KOE};
      break;
    default:
      throw new RuntimeException("Internal error: Ukendt type " + typen);
    }
    return koer;
  }

  // Hvilke køer skal der downloades data for?
  public static final int[] DOWNLOAD_KOER = new int[] {DOWNLOAD_KOE,
                                                       CONTENT_TYPE_KOE,
                                                       FRA_FIL_LAENGDE_KOE,
                                                       FRA_FIL_LAST_MODIFIED_KOE};
  /**
   * Result of hentNaesteWebPageHandling: the page to handle plus one flag per download queue it
   * was found in, and, when download is set, how the download should treat existing data.
   */
  public static class WebPageHandling {
    public static final int DOWNLOAD_TYPE = 0;
    public static final int APPEND_TYPE = 1;
    public static final int OVERSKRIV_TYPE = 2;

    public WebPage webPage;
    public boolean download;
    public boolean downloadForce;
    public int downloadType;
    public boolean content;
    public boolean fraFilLaengde;
    public boolean fraFilLastModified;
  }

  /**
   * Indexes of the second input dimension. Loops run from index 0 upward, so work is taken in the
   * order Get, then Opdater, then Check, whatever order the constants are declared in.
   */
  private static final int GET_PRIORITET = 0;
  private static final int CHECK_OPDATERET_PRIORITET = 2;
  private static final int OPDATER_PRIORITET = 1;
  private static final int ANTAL_PRIORITER = 3;

  public static OpdaterTraad opdaterTraad;

  /**
   * input[queue][priority] holds elements waiting for work; LinkedHashSet keeps arrival order and
   * drops duplicates, and each set is also the lock that guards it.
   */
  private LinkedHashSet<FileToolElement>[][] input = new LinkedHashSet[ANTAL_KOER][ANTAL_PRIORITER];

  // Downloads der er sprunget over, fordi websiden allerede var aktiv:
  private LinkedHashSet<FileToolElement>[][] skippedeDownloads;

  private String status;
  private String grundStatus;

  /**
   * Components currently computing dimensions for temporary copies of elements; only this thread
   * touches the list.
   */
  private ArrayList<FileToolElementJComponent> dimensionOpdateres;
  /**
   * Counts passes during which dimension components stayed busy without any being freed; above
   * 1000 they are all disposed by force.
   */
  private int dimensionFrigoerCount;
  private int animationFrigoerCount;

  /**
   * Priority of the last started dimension or animation job, used only to place the busy counter
   * in beregnNyStatus.
   */
  private int sidsteDimensionOpdateringsPrioritet;
  private int sidsteAnimationOpdateringsPrioritet;

  private java.awt.event.ActionListener entitetsElementerActionListener;

  /**
   * Set from the model listener and read by this thread, hence the synchronized accessors at the
   * end of the class.
   */
  private boolean sizeOgCompareSkalOpdateres;
  private SizeCompare sizeCompare;
  private boolean skalCompareGruppeCheckes;
  /**
   * Idle passes left before the next compare group check may run.
   */
  private int skalCompareGruppeCheckesCount;

  private long comparedFiler;
  private long comparedBytes;

  /**
   * Released on each idle pass.
   */
  byte[] buffer1;
  byte[] buffer2;

  /**
   * When true, the next doLoop pass runs the model's update operations.
   */
  private boolean skalOpdateringUdfoeres;
  private boolean stopOpdatering;
  private boolean genstartOpdateringer;
  /**
   * The operation list being executed; compared by reference with the model's current list to
   * detect that it has been replaced.
   */
  private OpdaterOperationListe opdaterOperationer;

  /**
   * Seconds spent waiting for UI operations, shown in the waiting status.
   */
  private int harVentetTid;
  private int autoOpdaterTid;
  private int downloadPauseTid;

  /**
   * True when the last doLoop pass found nothing to do.
   */
  private boolean klar;

  private int frigivSizeCompareGrupperCount;

  /**
   * Folders whose file and folder counts still need refreshing; doLoop handles one per pass when
   * no queue work was done.
   */
  private LinkedHashSet<String> manglendeOpdateringAfFilerOgMapperForMapper;

  /**
   * Stops any running instance, then creates and starts a fresh one and registers it with
   * FileToolElement so new requests reach the new queues.
   */
  public static void ny() {
    if (opdaterTraad != null) {
      opdaterTraad.requestToStop();
    }

    opdaterTraad = new OpdaterTraad();
    FileToolElement.fileToolOpdaterDataInterface = opdaterTraad;
    opdaterTraad.start();
  }

  /**
   * Clears every queue at every priority, drops pending folder refreshes and stops downloads; the
   * flag also makes a running operation stop after its current step.
   */
  public static void stopOpdatering() {
    for (int i = 0; i < ANTAL_KOER; i++) {
      stopOpdateringForKoe(i);
    }

    opdaterTraad.stopOpdatering = true;
    opdaterTraad.manglendeOpdateringAfFilerOgMapperForMapper = new LinkedHashSet<String>();
    DownloaderTraad.stopDownload();
  }

  /**
   * Drops only Get-priority work, leaving Opdater and Check work queued.
   */
  public static void stopGetPrioritet() {
    for (int n = 0; n < ANTAL_KOER; n++) {
      opdaterTraad.resetKoe(n, GET_PRIORITET);
    }
  }

  /**
   * Clears every priority of each queue fed by the given field type; an unknown type throws via
   * beregnKoerForType.
   */
  public static void stopOpdateringAfType(int typen) {
    int[] koer = beregnKoerForType(typen);

    for (int n = 0; n < koer.length; n++) {
      stopOpdateringForKoe(koer[n]);
    }
  }

  private static void stopOpdateringForKoe(int koen) {
    for (int prioritet = 0; prioritet < 3; prioritet++) {
      opdaterTraad.resetKoe(koen, prioritet);
    }
  }

  /**
   * Removes one element from all download queues and from their set-aside copies so it is neither
   * handed out nor restored by resetSkippedeDownload.
   */
  public static void stopOpdateringAfDownloadKoerFor(FileToolElement fileToolElement) {
    for (int koeNr = 0; koeNr < DOWNLOAD_KOER.length; koeNr++) {
      opdaterTraad.stopOpdateringAfKoerFor(DOWNLOAD_KOER[koeNr], fileToolElement);

      for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
        synchronized (opdaterTraad.input[DOWNLOAD_KOER[koeNr]][prioritet]) {
          // skippedeDownloads is indexed by position in DOWNLOAD_KOER, which is why koeNr is used
          // here, while the lock is the matching input set.
          opdaterTraad.skippedeDownloads[koeNr][prioritet].remove(fileToolElement);
        }
      }
    }
  }

  /**
   * Makes the next doLoop pass run the model's update operations.
   */
  public static void startOpdatering() {
    opdaterTraad.skalOpdateringUdfoeres = true;
  }

  /**
   * Display names used in beregnNyStatus; unknown numbers throw.
   */
  public static String koeIndexTilNavn(int koeIndex) {
    switch (koeIndex) {
    case FINDES_KOE:
      return "Findes";
    case SIZE_KOE:
      return "Size";
    case LAST_MODIFIED_KOE:
      return "Last modified";
    case DIMENSION_KOE:
      return "Dimension";
    case ANIMATIONS_KOE:
      return "Animation";
    case COMPARE_KOE:
      return "Compare";
    case ANTAL_UNDERBIBLIOTEKER_KOE:
      return "Underbiblioteker";
    case ANTAL_FILER_KOE:
      return "Filer";
    case WEB_PAGES_KOE:
      return "Web pages";
    case REFERENCE_KOE:
      return "Reference";
    case DOWNLOAD_KOE:
      return "Download";
    case CONTENT_TYPE_KOE:
      return "Content type";
    case FRA_FIL_LAENGDE_KOE:
      return "Fra fil længde";
    case FRA_FIL_LAST_MODIFIED_KOE:
      return "Fra fil last modified";
    default:
      throw new RuntimeException("Ukendt koe");
    }
  }

  /**
   * Waits, with a timeout, for the current thread to stop, then releases its components, listener
   * and size index.
   */
  public static void haengTilStoppetStatic() {
    if (opdaterTraad != null) {
      opdaterTraad.blockUntilStoppedWithTimeout();
      opdaterTraad.rydOp();
    }
  }

  // Bruges til at genstarte opdateringer
  private static class GenstartOpdateringer extends RuntimeException {
    private static final long serialVersionUID = -5796672054382875094L;
  }

  // Bruges til at stoppe opdateringer hurtigt
  private static class StopOpdateringer extends RuntimeException {
    private static final long serialVersionUID = 379592859289616570L;
  }

  /**
   * Allocates every queue set, including the set-aside download sets indexed by DOWNLOAD_KOER
   * position, runs at minimum thread priority, listens to the model's element list, and marks the
   * size index for rebuilding.
   */
  public OpdaterTraad() {
    for (int i = 0; i < input.length; i++) {
      for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
        input[i][prioritet] = new LinkedHashSet<FileToolElement>();
      }
    }

    skippedeDownloads = new LinkedHashSet[DOWNLOAD_KOER.length][ANTAL_PRIORITER];

    for (int i = 0; i < skippedeDownloads.length; i++) {
      for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
        skippedeDownloads[i][prioritet] = new LinkedHashSet<FileToolElement>();
      }
    }

    dimensionOpdateres = new ArrayList<FileToolElementJComponent>();

    skalCompareGruppeCheckes = false;
    skalOpdateringUdfoeres = true;
    stopOpdatering = false;

    harVentetTid = 0;

    status = "";
    manglendeOpdateringAfFilerOgMapperForMapper = new LinkedHashSet<String>();

    setPriority(MIN_PRIORITY);

    entitetsElementerActionListener = new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        eventEntitetsElementerActionPerformed(evt);
      }
    };

    Model.getModel().getEntitetsElementer().addActionListener(entitetsElementerActionListener);

    // Forces opdaterSizeOgCompare to build a SizeCompare on first compare work.
    setSizeOgCompareSkalOpdateres(true);
  }

  /**
   * Rebuilds the size/compare index only when flagged or absent, otherwise reuses it; resetting
   * the idle counter keeps a just-used index from being released by doLoop soon after.
   */
  private void opdaterSizeOgCompare() {
    frigivSizeCompareGrupperCount = 0;

    if (getSizeOgCompareSkalOpdateres() || sizeCompare == null) {
      setSizeOgCompareSkalOpdateres(false);
      disposeSizeCompare();
      sizeCompare = new SizeCompare();
      grundStatus = "";
      setStatus("Opdatering done.");
    }
    else {
      return;
    }
  }

  /**
   * Progress listener for this thread, so it is called from inside operation steps; throwing here
   * unwinds the running operation back to udfoerOperation, which turns the exception into a
   * restart or stop flag.
   */
  private void eventProgressAendretPerformed(ProgressAction progressAction) {
    if (!(Thread.currentThread() instanceof OpdaterTraad)) {
      Util.printMessageWithSourceLine("Internal error!!!!!!");
    }

    // The model's list was replaced while an operation was running, so the current work is
    // abandoned and udfoerOpdatering starts over on the new list.
    if (opdaterOperationer != null && opdaterOperationer != Model.getModel().getOpdaterOperationer()) {
      throw new GenstartOpdateringer();
    }

    if (isRequestedToStop()) {
      throw new StopOpdateringer();
    }

    // Lets high-priority lists be served even in the middle of a long operation.
    opdaterHoejtPrioriteret();

    String progressStatus = progressAction.getProgressThreadData().getProgressStateString();

    if (progressStatus.equals("")) {
      setStatus(grundStatus);
    } else {
      // The base status is cut to 75 characters plus "..." before the progress text is appended; a
      // 90-character base keeps its first 75.
      String status = grundStatus;
      if (status.length() > 75) {
        status = status.substring(0, 75) + "...";
      }
      setStatus(status + " (" + progressStatus + ")");
    }
  }

  /**
   * Releases the size index and resets its idle counter; does nothing when none is loaded.
   */
  private void disposeSizeCompare() {
    frigivSizeCompareGrupperCount = 0;

    if (sizeCompare == null) {
    } else {
      sizeCompare.dispose();
      sizeCompare = null;
    }
  }

  /**
   * Frees every component this thread created. Animation slots are Swing components, so they are
   * cleared on the event thread; calling invokeAndWait from the event thread itself throws, hence
   * the direct run there and during shutdown.
   */
  private void rydOp() {
    Iterator<FileToolElementJComponent> it;

    if (dimensionOpdateres == null) {
    } else {
      it = dimensionOpdateres.iterator();

      while (it.hasNext()) {
        disposeFileToolElementJComponent(it.next());
      }

      dimensionOpdateres = null;
    }

    Runnable runnable = new Runnable() {
      public void run() {
        for (int i = 0; i < OpdaterTraad.opdaterAnimationsInterface.getMaxAntalComponenter(); i++) {
          FileToolElementJComponent fileToolElementComponent = (FileToolElementJComponent)OpdaterTraad.opdaterAnimationsInterface.getAnimationsComponent(i);

          if (fileToolElementComponent != null) {
            disposeFileToolElementJComponent(fileToolElementComponent);
            OpdaterTraad.opdaterAnimationsInterface.setAnimationsComponent(null, i);
          }
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread() || FileToolMain.shutdownHook) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        // Ignoreres
      } catch (InvocationTargetException invocationTargetException) {
        throw new RuntimeException(invocationTargetException);
      }
    }

    // Unhooks from the model so a replaced thread no longer reacts to element changes.
    Model.getModel().getEntitetsElementer().removeActionListener(entitetsElementerActionListener);

    disposeSizeCompare();
  }

  /**
   * "Update all" clears queues, forces an index rebuild and reruns the operations; removing an
   * element that belongs to a compare group (value 0 or more) schedules a group check; "Add" needs
   * no action and other commands throw.
   */
  private void eventEntitetsElementerActionPerformed(java.awt.event.ActionEvent evt) {
    if (evt.getActionCommand().equals("Update all")) {
      stopOpdatering();
      setSizeOgCompareSkalOpdateres(true);
      skalOpdateringUdfoeres = true;
    } else if (evt.getActionCommand().equals("Remove")) {
      if (((FileToolElement)evt.getSource()).getCompare(false) >= 0) {
        skalCompareGruppeCheckes = true;
      }
    } else if (!evt.getActionCommand().equals("Add")) {
      throw new RuntimeException("Ukendt commando: " + evt.getActionCommand());
    }
  }

  /**
   * Locks the set itself so a concurrent enqueue or dequeue never sees it half cleared.
   */
  private void resetKoe(int koen, int prioritet) {
    synchronized (input[koen][prioritet]) {
      input[koen][prioritet].clear();
    }
  }

  /**
   * Queues the element for every kind of information at Check priority, where the element itself
   * decides whether each kind needs work.
   */
  public void checkAltIBaggrunden(FileToolElement fileToolElement) {
    for (int i = 0; i < ANTAL_KOER; i++) {
      tilfoejElementUdfraKoe(fileToolElement, i, CHECK_OPDATERET_PRIORITET);
    }
  }

  public void checkFeltTypeIBaggrunden(FileToolElement fileToolElement, int typen) {
    tilfoejElementUdfraFeltType(fileToolElement, typen, CHECK_OPDATERET_PRIORITET);
  }

  /**
   * Queues the element for every kind of information at Opdater priority, which bypasses the
   * element's own checks.
   */
  public void opdaterAltIBaggrunden(FileToolElement fileToolElement) {
    for (int i = 0; i < ANTAL_KOER; i++) {
      tilfoejElementUdfraKoe(fileToolElement, i, OPDATER_PRIORITET);
    }
  }

  public void opdaterFeltTypeIBaggrunden(FileToolElement fileToolElement, int typen) {
    tilfoejElementUdfraFeltType(fileToolElement, typen, OPDATER_PRIORITET);
  }

  /**
   * The caller's priority numbering differs from the internal indexes and is translated first.
   */
  public void opdaterFindesIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, FINDES_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterSizeIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, SIZE_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterLastModifiedIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, LAST_MODIFIED_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterDimensionIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, DIMENSION_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterAnimationIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, ANIMATIONS_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterCompareIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, COMPARE_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterAntalUnderbibliotekerIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, ANTAL_UNDERBIBLIOTEKER_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterAntalFilerIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, ANTAL_FILER_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterWebPageIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, WEB_PAGES_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterRefereredeFilerIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, REFERENCE_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void downloadFilenIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, DOWNLOAD_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterContentTypeIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, CONTENT_TYPE_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterFraFilLaengdeIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, FRA_FIL_LAENGDE_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  public void opdaterFraFilLastModifiedIBaggrunden(FileToolElement fileToolElement, int prioritet) {
    tilfoejElementUdfraKoe(fileToolElement, FRA_FIL_LAST_MODIFIED_KOE, fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(prioritet));
  }

  /**
   * Removes the element from every non-download and download queue at every priority; set-aside
   * downloads are not touched.
   */
  public void stopOpdateringAfElement(FileToolElement fileToolElement) {
    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int koeNr = 0; koeNr < ANTAL_KOER; koeNr++) {
        synchronized (input[koeNr][prioritet]) {
          input[koeNr][prioritet].remove(fileToolElement);
        }
      }
    }
  }

  public void stopOpdateringAfKoerFor(int koeNr, FileToolElement fileToolElement) {
    for (int priotitet = 0; priotitet < ANTAL_PRIORITER; priotitet++) {
      synchronized (input[koeNr][priotitet]) {
        input[koeNr][priotitet].remove(fileToolElement);
      }
    }
  }

  /**
   * Sums the sizes of all sets, including download queues, each read under its own lock.
   */
  public int getTotalAntalManglendeOpdatering() {
    int result = 0;

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int i = 0; i < ANTAL_KOER; i++) {
        synchronized (input[i][prioritet]) {
          result += input[i][prioritet].size();
        }
      }
    }

    return result;
  }

  public void opdaterFilerOgMapperForMappe(String mappe) {
    manglendeOpdateringAfFilerOgMapperForMapper.add(mappe);
  }

  /**
   * Reads the set-aside download sets without locking; they are filled by
   * hentNaesteWebPageHandling.
   */
  public int getAntalSkippedeDownloads() {
    int result = 0;

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int i = 0; i < DOWNLOAD_KOER.length; i++) {
        result += skippedeDownloads[i][prioritet].size();
      }
    }

    return result;
  }

  /**
   * Counts download work both still queued and set aside because the page was active;
   * tilfoejElementUdfraKoe uses a non-zero result to notify download workers.
   */
  public int getAntalManglendeDownloads() {
    int result = 0;

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int i = 0; i < DOWNLOAD_KOER.length; i++) {
        int downloadKoeNr = DOWNLOAD_KOER[i];

        result += input[downloadKoeNr][prioritet].size();
      }
    }

    result += getAntalSkippedeDownloads();

    return result;
  }

  /**
   * Only sets the flag, so the check waits until the idle countdown in doLoop reaches zero.
   */
  public void opdaterCompareGrupperIBaggrunden() {
    skalCompareGruppeCheckes = true;
  }

  /**
   * Zeroing the countdown lets the very next idle pass run the group check.
   */
  public void tvingOpdateringAfCompareGrupperIBaggrunden() {
    skalCompareGruppeCheckesCount = 0;
    skalCompareGruppeCheckes = true;
  }

  /**
   * Translates the interface's priority numbers to internal indexes: 0 to Get (0), 1 to Check (2),
   * 2 to Opdater (1). For example addWebPage passes 2, which lands in the Opdater set.
   */
  private int fileToolOpdaterDataInterfacePrioritetTilOpdaterTraadPrioritet(int prioritet) {
    switch (prioritet) {
    case 0:
      prioritet = GET_PRIORITET;
      break;

    case 1:
      prioritet = CHECK_OPDATERET_PRIORITET;
      break;

    case 2:
      prioritet = OPDATER_PRIORITET;
      break;

    default:
      throw new RuntimeException("Internal error: Ukendt prioritet " + prioritet);
    }

    return prioritet;
  }

  private void tilfoejElementUdfraFeltType(FileToolElement fileToolElement, int typen, int prioritet) {
    int[] koer = beregnKoerForType(typen);

    for (int n = 0; n < koer.length; n++) {
      tilfoejElementUdfraKoe(fileToolElement, koer[n], prioritet);
    }
  }

  /**
   * True when any queue fed by the type is enabled in the model.
   */
  public boolean skalFeltTypeOpdateres(int typen) {
    int[] koer = beregnKoerForType(typen);

    for (int n = 0; n < koer.length; n++) {
      if (skalKoeOpdateres(koer[n])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Looks up the queue's position in the model's priority order and returns that position's
   * enabled flag; a queue missing from the order throws.
   */
  private boolean skalKoeOpdateres(int koen) {
    for (int i = 0; i < Model.getModel().getOpdateringsPrioriteter().length; i++) {
      if (koen == Model.getModel().getOpdateringsPrioriteter()[i]) {
        return Model.getModel().getOpdateringsPrioriteterAktiv()[i];
      }
    }

    throw new RuntimeException("Internal error");
  }

  /**
   * Work for a disabled queue is dropped at once. For Get and Check priority the element is asked
   * whether the information is stale and is skipped if not; Opdater work is always added.
   */
  private void tilfoejElementUdfraKoe(FileToolElement fileToolElement, int koen, int prioritet) {
    if (!skalKoeOpdateres(koen)) {
      return;
    }

    synchronized (input[koen][prioritet]) {
      if (prioritet != OPDATER_PRIORITET) {
        switch (koen) {
        case FINDES_KOE:
          if (!fileToolElement.skalFindesOpdateres()) {
            return;
          }
          break;
        case SIZE_KOE:
          if (!fileToolElement.skalSizeOpdateres()) {
            return;
          }
          break;
        case LAST_MODIFIED_KOE:
          if (!fileToolElement.skalLastModifiedOpdateres()) {
            return;
          }
          break;
        case DIMENSION_KOE:
          if (!fileToolElement.skalDimensionOpdateres()) {
            return;
          }
          break;
        case ANIMATIONS_KOE:
          if (!fileToolElement.skalAnimationOpdateres()) {
            return;
          }
          break;
        case COMPARE_KOE:
          if (!fileToolElement.skalCompareOpdateres()) {
            return;
          }
          break;
        case ANTAL_UNDERBIBLIOTEKER_KOE:
          if (!fileToolElement.skalAntalUnderbibliotekerOpdateres()) {
            return;
          }
          break;
        case ANTAL_FILER_KOE:
          if (!fileToolElement.skalAntalFilerOpdateres()) {
            return;
          }
          break;
        case WEB_PAGES_KOE:
          if (!fileToolElement.skalWebPageOpdateres()) {
            return;
          }
          break;
        case REFERENCE_KOE:
          if (!fileToolElement.skalReferecerOpdateres()) {
            return;
          }
          break;
        case DOWNLOAD_KOE:
          if (!fileToolElement.skalDownloades()) {
            return;
          }
          break;
        case CONTENT_TYPE_KOE:
          if (!fileToolElement.skalContentTypeOpdateres()) {
            return;
          }
          break;
        case FRA_FIL_LAENGDE_KOE:
          if (!fileToolElement.skalFraFilLaengdeOpdateres()) {
            return;
          }
          break;
        case FRA_FIL_LAST_MODIFIED_KOE:
          if (!fileToolElement.skalFraLastModifiedOpdateres()) {
            return;
          }
          break;
        default:
          throw new RuntimeException("Ukendt koe " + koen);
        }
      }

      input[koen][prioritet].add(fileToolElement);

      if (prioritet == OPDATER_PRIORITET) {
        // Forced work covers a pending check of the same kind, so the Check entry is dropped to
        // avoid doing it twice.
        input[koen][CHECK_OPDATERET_PRIORITET].remove(fileToolElement);
      }

      // Counts all pending downloads, not only this one, so workers are notified on any enqueue
      // while download work exists.
      if (getAntalManglendeDownloads() > 0) {
        downloadWebPagesInterface.webPageTilfoejet();
      }
    }
  }

  /**
   * The interrupt wakes the thread from its sleeps; if the thread is not alive, cleanup runs here
   * directly.
   */
  public void requestToStop() {
    interrupt();
    super.requestToStop();

    if (!isAlive()) {
      rydOp();
    }
  }

  /**
   * Routes progress reports from operations running on this thread to
   * eventProgressAendretPerformed.
   */
  protected void beforeLoop() {
    ProgressThreadData.addProgressActionListenerForCurrentThread(
      new ProgressActionListener() {
        public void progressChanged(ProgressAction progressAction) {
          eventProgressAendretPerformed(progressAction);
        }
      }
    );
  }

  /**
   * One pass does at most one kind of work: the scheduled operations or the startup delay, then
   * one queue item, else one folder refresh, else a compare group check, else one low-priority
   * list. Only a pass that did nothing frees buffers, counts toward releasing the index and sleeps
   * 100 ms.
   */
  protected void doLoop() {
    vent();

    opdaterStatus();

    if (skalOpdateringUdfoeres) {
      // With opstartsDelay at 3, passes show 2, 1 and 0 and sleep a second each; the fourth pass
      // finds 0, leaves -1 and runs the operations.
      if (opstartsDelay-- > 0) {
        opdaterHoejtPrioriteret();
        setStatus("OpdaterTraad opstarts delay: " + opstartsDelay);
        Util.sleep(1000);
        return;
      } else {
        udfoerOpdatering();
      }
    }

    boolean udfoerteNoget = udfoerEnOpdatering();

    if (!udfoerteNoget && manglendeOpdateringAfFilerOgMapperForMapper.size() > 0) {
      String mappenavn = manglendeOpdateringAfFilerOgMapperForMapper.iterator().next();

      manglendeOpdateringAfFilerOgMapperForMapper.remove(mappenavn);

      Model.getModel().opdaterAntalFilerOgMapperIMappe(mappenavn);

      udfoerteNoget = true;
    }

    // A group check just ran or was forced; each idle pass counts down from 500 before another
    // check may start, roughly 50 seconds at 100 ms per pass.
    if (!udfoerteNoget && skalCompareGruppeCheckesCount > 0) {
      skalCompareGruppeCheckesCount--;
    } else if (!udfoerteNoget && skalCompareGruppeCheckes) {
      skalCompareGruppeCheckesCount = MAX_FRIGIV_SIZE_COMPARE_GRUPPER_COUNT;
      checkCompareGruppe();
      udfoerteNoget = true;
    }

    // Low-priority lists wait while downloads or plugins are busy, but after 25 such passes one is
    // processed anyway so they are not starved.
    if (!udfoerteNoget && FileToolElementListe.antalLavtPrioriteret() > 0) {
      if (DownloaderTraad.antalAktuelleDownloads() > 0 || PluginList.hent().isPluginsBusy()) {
        downloadPauseTid++;
      }

      if ((!PluginList.hent().isPluginsBusy() && DownloaderTraad.antalAktuelleDownloads() == 0) || downloadPauseTid >= 25) {
        downloadPauseTid = 0;
        grundStatus = "Opdaterer fl.list'er";
        FileToolElementListe.opdaterEnLavtPrioriteret();
        grundStatus = "";
        udfoerteNoget = true;
      }
    }

    // Only idle passes advance the auto-update timer, so its tenths of a second count roughly
    // while the thread sleeps 100 ms.
    if (!udfoerteNoget && autoOpdaterTidTick()) {
      udfoerOpdatering();
    }

    klar = !udfoerteNoget;

    if (!udfoerteNoget) {
      buffer1 = null;
      buffer2 = null;

      // After more than 500 idle passes the size/compare index is released; opdaterSizeOgCompare
      // rebuilds it on demand.
      if (++frigivSizeCompareGrupperCount > MAX_FRIGIV_SIZE_COMPARE_GRUPPER_COUNT) {
        disposeSizeCompare();
      }

      frigoerDimensionsPlads();

      Util.sleep(100);
    }
  }

  /**
   * Takes one element from the first non-empty set, scanning priorities from index 0 and queues in
   * the model's order, and performs that kind of update; Opdater-priority work is forced. Returns
   * whether an element was taken.
   */
  public boolean udfoerEnOpdatering() {
    boolean enVarOpdateret;

    // Fjerner deaktiverede opdateringer fra koerne
    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int k = 0; k < input.length; k++) {
        int koe = Model.getModel().getOpdateringsPrioriteter()[k];

        if (!Model.getModel().getOpdateringsPrioriteterAktiv()[k]) {
          synchronized (input[koe][prioritet]) {
            input[koe][prioritet].clear();
          }
        }
      }
    }

    // Freeing finished components first lets dimension and animation queues take new work in this
    // same pass.
    frigoerDimensionsPlads();

    frigoerAnimationsPlads();

    if (isRequestedToStop()) {
      return false;
    }

    int koer = input.length;

    enVarOpdateret = false;

    FileToolElement fileToolElement = null;

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER && !enVarOpdateret; prioritet++) {
      for (int k = 0; k < koer && !enVarOpdateret; k++) {
        int koe = Model.getModel().getOpdateringsPrioriteter()[k];

        boolean erDownload = false;

        for (int i = 0; i < DOWNLOAD_KOER.length; i++) {
          if (koe == DOWNLOAD_KOER[i]) {
            erDownload = true;
            break;
          }
        }

        // Download queues are handed out by hentNaesteWebPageHandling instead.
        if (erDownload) {
          continue;
        }

        // With all slots busy these queues keep their elements and the scan moves on to the next
        // queue.
        if (koe == DIMENSION_KOE && !erEnDimensionsPladsFri()) {
          continue;
        }

        if (koe == ANIMATIONS_KOE && !erEnAnimationsPladsFri()) {
          continue;
        }

        if (!Model.getModel().getOpdateringsPrioriteterAktiv()[k]) {
          continue;
        }

        synchronized (input[koe][prioritet]) {
          enVarOpdateret = input[koe][prioritet].size() > 0;

          if (enVarOpdateret) {
            Iterator<FileToolElement> it = input[koe][prioritet].iterator();
            fileToolElement = it.next();
            it.remove();

            if (fileToolElement instanceof WebPage) {
              WebPage webPage = (WebPage)fileToolElement;

              if (WebPage.erStatusUnderbehandling(webPage.getDownloadStatus())) {
                // enVarOpdateret is already true, so this continue also ends both loops; the page
                // stays removed from the set and no update is run for it in this pass.
                continue;        // Under behandling - springes over
              }
            }
          }
        }

        if (enVarOpdateret) {
          boolean forcer = prioritet == OPDATER_PRIORITET;

          switch (koe) {
          case FINDES_KOE:
            udfoerOpdaterFindes(fileToolElement, forcer);
            break;
          case SIZE_KOE:
            udfoerOpdaterSize(fileToolElement, forcer);
            break;
          case LAST_MODIFIED_KOE:
            udfoerOpdaterLastModified(fileToolElement, forcer);
            break;
          case DIMENSION_KOE:
            udfoerOpdaterDimension(fileToolElement, forcer, prioritet);
            break;
          case ANIMATIONS_KOE:
            udfoerOpdaterAnimation(fileToolElement, forcer, prioritet);
            break;
          case COMPARE_KOE:
            udfoerOpdaterCompare(fileToolElement, forcer);
            break;
          case ANTAL_UNDERBIBLIOTEKER_KOE:
            udfoerOpdaterAntalUnderbiblioteker(fileToolElement, forcer);
            break;
          case ANTAL_FILER_KOE:
            udfoerOpdaterAntalFiler(fileToolElement, forcer);
            break;
          case WEB_PAGES_KOE:
            udfoerOpdaterWebPage(fileToolElement, forcer);
            break;
          case REFERENCE_KOE:
            udfoerOpdaterReference(fileToolElement, forcer);
            break;
          default:
            throw new RuntimeException("Ukendt koe");
          }
        }
      }
    }

    return enVarOpdateret;
  }

  protected void afterLoop() {
    rydOp();
  }

  /**
   * Blocks while UI file operations are running; each waited second adds 10 to the idle counter,
   * so a long wait also releases the size index.
   */
  private void ventLokal() {
    while (FileToolOperation.getNumberOfOperationsInProgress() > 0 && !isRequestedToStop()) {
      setStatus("Venter: " + harVentetTid++ + (PluginList.hent().isPluginsBusy() ? " (Plugin busy)" : ""));
      Util.sleep(1000);

      frigivSizeCompareGrupperCount += 10;
      if (frigivSizeCompareGrupperCount > MAX_FRIGIV_SIZE_COMPARE_GRUPPER_COUNT) {
        disposeSizeCompare();
      }
    }
  }

  /**
   * Keeps processing high-priority element lists until none remain or a stop is requested, then
   * restores the base status that the loop overwrote.
   */
  private void opdaterHoejtPrioriteret() {
    String normalStatus = grundStatus;

    while (FileToolElementListe.erDerEnHoejtPrioriteret() && !isRequestedToStop()) {
      grundStatus = "Opdatere højt prioriterede fl.list'er";
      FileToolElementListe.opdaterHoejtPrioriteret();
    }

    grundStatus = normalStatus;
  }

  private void vent() {
    ventLokal();

    if (!isRequestedToStop()) {
      String normalStatus = grundStatus;
      opdaterHoejtPrioriteret();
      grundStatus = normalStatus;
    }
  }

  /**
   * Runs when forced or when the element reports its existence information as stale; the same
   * pattern applies to size and last-modified below.
   */
  private void udfoerOpdaterFindes(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalFindesOpdateres()) {
      fileToolElement.opdaterFindes();
    }
  }

  private void udfoerOpdaterSize(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalSizeOpdateres()) {
      fileToolElement.opdaterSize();
    }
  }

  private void udfoerOpdaterLastModified(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalLastModifiedOpdateres()) {
      fileToolElement.opdaterLastModified();
    }
  }

  private boolean erEnDimensionsPladsFri() {
    if (dimensionOpdateres.size() >= MAX_ANTAL_SAMTIDIGE_DIMENSION_BEREGNINGER) {
      return false;
    }

    return true;
  }

  /**
   * Frees components that finished loading and no longer need dimension work, or that failed. When
   * components stay busy for more than 1000 consecutive calls without one being freed, all are
   * disposed by force; the counter resets whenever the list is empty or one is freed.
   */
  private void frigoerDimensionsPlads() {
    FileToolElementJComponent fileToolElementComponent;
    Iterator<FileToolElementJComponent> it = dimensionOpdateres.iterator();
    boolean forceFree = false;

    if (it.hasNext()) {
      if (dimensionFrigoerCount++ > 1000) {
        forceFree = true;
        Util.printMessageWithSourceLine("forceFree = true (dimensionFrigoerCount)");
      }
    } else {
      dimensionFrigoerCount = 0;
    }

    while (it.hasNext()) {
      fileToolElementComponent = it.next();

      // && binds tighter than ||, so a loaded component is kept while its element still needs
      // dimensions, and any failure or forced release frees it.
      if (fileToolElementComponent.isLoaded() && !fileToolElementComponent.getFileToolElement().getEntitet().skalDimensionOpdateres() ||
          fileToolElementComponent.isLoadFailed() ||  // Glem fejl
          fileToolElementComponent.isLoadFailedDueToInsufficientMemory() ||
          forceFree) {
        disposeFileToolElementJComponent(fileToolElementComponent);
        dimensionFrigoerCount = 0;
        it.remove();
      }
    }
  }

  /**
   * Starts loading dimensions in a component built around a temporary copy of the element; the
   * result is collected later through frigoerDimensionsPlads. Under low memory the element,
   * already taken from its set, is dropped after a one-second pause.
   */
  private void udfoerOpdaterDimension(FileToolElement fileToolElement, boolean forcer, int prioritet) {
    if (CacheElement.lowMemory) {
      Util.sleep(1000);
      return;
    }

    if (forcer || fileToolElement.skalDimensionOpdateres()) {
      filetool.fl.FileToolElement tempFileToolElement;

      // An element already being measured is not started twice.
      for (FileToolElementJComponent fileToolElementComponent: dimensionOpdateres) {
        tempFileToolElement = fileToolElementComponent.getFileToolElement();

        if (tempFileToolElement.getEntitet().equals(fileToolElement)) {
          return;
        }
      }

      filetool.fl.FileToolElement beregnTempFileToolElement =
        new filetool.fl.FileToolElement(fileToolElement);

      FileToolElementJComponent fileToolElementComponent = new FileToolElementJComponent(beregnTempFileToolElement);

      dimensionOpdateres.add(fileToolElementComponent);

      sidsteDimensionOpdateringsPrioritet = prioritet;
    }
  }

  /**
   * Disposes the temporary element copy along with its component, since each component here owns
   * its own copy.
   */
  private void disposeFileToolElementJComponent(FileToolElementJComponent fileToolElementComponent) {
    fileToolElementComponent.getFileToolElement().dispose();
    fileToolElementComponent.dispose();
  }

  /**
   * Elements whose reference status is 1 or 2, or whose extension is mpg or wmv, get -2 for
   * animation, length, width and height without loading. Otherwise the first free slot, if any,
   * receives a new component built on the event thread; an element already in a slot is skipped.
   */
  private void udfoerOpdaterAnimation(FileToolElement fileToolElement, boolean forcer, int prioritet) {
    if (CacheElement.lowMemory) {
      Util.sleep(1000);
      return;
    }

    if (forcer || fileToolElement.skalAnimationOpdateres()) {
      if (fileToolElement.getRefStatus() == 1 || fileToolElement.getRefStatus() == 2 ||
          FileUtil.calculateExtension(fileToolElement.getFilnavn(), false).equals("mpg") ||
          FileUtil.calculateExtension(fileToolElement.getFilnavn(), false).equals("wmv")) {
        fileToolElement.setAnimation(-2);
        fileToolElement.setLength(-2L);

        fileToolElement.setBredde(-2);
        fileToolElement.setHoejde(-2);

        return;
      }

      for (int i = 0; i < opdaterAnimationsInterface.getMaxAntalComponenter(); i++) {
        FileToolElementJComponent fileToolElementComponent = (FileToolElementJComponent)opdaterAnimationsInterface.getAnimationsComponent(i);

        if (fileToolElementComponent != null && fileToolElementComponent.getFileToolElement().getEntitet().equals(fileToolElement)) {
          return;
        }
      }

      int i;
      for (i = 0; i < opdaterAnimationsInterface.getMaxAntalComponenter(); i++) {
        if ((FileToolElementJComponent)opdaterAnimationsInterface.getAnimationsComponent(i) == null) {
          break;
        }
      }

      if (i == opdaterAnimationsInterface.getMaxAntalComponenter()) {
        return;
      }

      final FileToolElement finalFileToolElement = fileToolElement;
      final boolean finalForcer = forcer;
      final int finalI = i;

      // The component is created and placed on the event thread because the slots are Swing
      // components; invokeAndWait makes the slot visibly occupied before this thread continues.
      Runnable runnable =
        new Runnable() {
          public void run() {
            FileToolElementJComponent fileToolElementComponent = new FileToolElementJComponent(new filetool.fl.FileToolElement(finalFileToolElement), finalForcer);

            opdaterAnimationsInterface.setAnimationsComponent(fileToolElementComponent, finalI);
            fileToolElementComponent.setLoadedByOpdaterTraad();
          }
        };

      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }

      sidsteAnimationOpdateringsPrioritet = prioritet;
    }
  }

  private boolean erEnAnimationsPladsFri() {
    for (int i = 0; i < opdaterAnimationsInterface.getMaxAntalComponenter(); i++) {
      if ((FileToolElementJComponent)opdaterAnimationsInterface.getAnimationsComponent(i) == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same release rules as frigoerDimensionsPlads, applied to animation slots on the event thread.
   * The busy counter advances once per call when any slot is occupied and resets when none is or
   * one is freed; invokeLater means the result may land after udfoerEnOpdatering has already
   * checked for a free slot.
   */
  private void frigoerAnimationsPlads() {
    Runnable runnable =
      new Runnable() {
        public void run() {
          FileToolElementJComponent fileToolElementComponent;
          boolean forceFree = false;
          boolean foerste = true;
          for (int i = 0; i < opdaterAnimationsInterface.getMaxAntalComponenter(); i++) {
            fileToolElementComponent = (FileToolElementJComponent)opdaterAnimationsInterface.getAnimationsComponent(i);

            if (fileToolElementComponent != null) {
              if (foerste) {
                foerste = false;
                if (animationFrigoerCount++ > 1000) {
                  forceFree = true;
                  Util.printMessageWithSourceLine("forceFree = true (animationFrigoerCount)");
                }
              }

              if (fileToolElementComponent.isLoaded() && !fileToolElementComponent.getFileToolElement().getEntitet().skalAnimationOpdateres() ||
                  fileToolElementComponent.isLoadFailed() ||  // Glem fejl
                  fileToolElementComponent.isLoadFailedDueToInsufficientMemory() ||
                  forceFree) {
                if (fileToolElementComponent.getAnimation() == ImageComponent.Animation.ANIMATION_UKENDT) {
                  Util.printMessageWithSourceLine("fileToolElementComponent.getAnimation() == Animation.ANIMATION_UKENDT for " + fileToolElementComponent);
                }

                disposeFileToolElementJComponent(fileToolElementComponent);
                opdaterAnimationsInterface.setAnimationsComponent(null, i);
                animationFrigoerCount = 0;
              }
            }
          }

          if (foerste) {
            animationFrigoerCount = 0;
          }
        }
      };

    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Puts the element into a compare group by comparing its contents with each same-size candidate
   * from the size index. The first match joins the candidate's group, creating a new group number
   * if the candidate was unique; if no candidate matches the element becomes unique. Either way a
   * later group check is scheduled.
   */
  private void udfoerOpdaterCompare(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalCompareOpdateres()) {
      // Unknown size means the size update has not run yet, so the compare waits for a later
      // request; size -2 carries over as compare -2.
      if (fileToolElement.getSize(false) == Fil.SIZE_UKENDT) {
        return;
      }

      if (fileToolElement.getSize(false) == -2L) {
        fileToolElement.setCompare(-2);
        return;
      }

      opdaterSizeOgCompare();

      ArrayList<Integer> prevCompareGrupper = new ArrayList<Integer>();

      filetool.en.FileToolElementListe fileToolElementListe = sizeCompare.getSizeGruppe(fileToolElement);

      if (fileToolElementListe == null) {
        return;
      }

      FileToolElement fileToolElement2;
      Iterator<FileToolElement> it = fileToolElementListe.clonedIterator();
      while (it.hasNext()) {
        fileToolElement2 = it.next();

        if (fileToolElement2.getSize(false) == Fil.SIZE_UKENDT ||
            fileToolElement2.getSize(false) == -2L) {
          continue;
        }

        if (fileToolElement.getFilnavn().equals(fileToolElement2.getFilnavn())) {
          continue;
        }

        if (fileToolElement2.getCompare(false) == Fil.COMPARE_UKENDT) {
          continue;
        }

        // Location rules: a blank location on either side always compares. A candidate in A or B
        // only pairs with an element in A or B. A candidate in C or D pairs only with the other
        // one of C and D, and only when both files have the same path below their location's root.
        if (fileToolElement2.getSted() == ' ' || fileToolElement.getSted() == ' ') {
        } else if ((fileToolElement2.getSted() == 'A' || fileToolElement2.getSted() == 'B') &&
                   (fileToolElement.getSted() != 'A' && fileToolElement.getSted() != 'B')) {
          continue;
        } else if (fileToolElement2.getSted() == 'C' || fileToolElement2.getSted() == 'D') {
          if (fileToolElement.getSted() != 'C' && fileToolElement.getSted() != 'D' || fileToolElement2.getSted() == fileToolElement.getSted()) {
            continue;
          }

          String filnavnRelativtIStedA = beregnStedRelativFilnavn(fileToolElement);

          if (filnavnRelativtIStedA == null) {
            continue;
          }

          String filnavnRelativtIStedB = beregnStedRelativFilnavn(fileToolElement2);

          if (filnavnRelativtIStedB == null) {
            continue;
          }

          if (!filnavnRelativtIStedA.equals(filnavnRelativtIStedB)) {
            continue;
          }
        }

        // Once a candidate's group has been found different, other members of that group are not
        // compared again, since they share its contents.
        if (fileToolElement2.getCompare(false) != Fil.COMPARE_UNIK) {
          boolean maaIkkeBenyttes = false;

          for (Integer compareGruppe : prevCompareGrupper) {
            if (compareGruppe.intValue() == fileToolElement2.getCompare(false)) {
              maaIkkeBenyttes = true;
              break;
            }
          }

          if (maaIkkeBenyttes) {
            continue;
          }
        }

        comparedFiler++;

        // A positive result is treated as equal; -1 leads to an existence check, and a missing
        // element file gets compare -2, while -1 for an existing file counts as not equal.
        long compareBytes = FileUtil.compareFilesEqualsBytes(fileToolElement.getFilnavn(), fileToolElement2.getFilnavn());

        if (compareBytes == -1L) {
          if (!FileUtil.exists(fileToolElement.getFilnavn())) {
            fileToolElement.setCompare(-2);
            return;
          } else {
            compareBytes = 0;
          }
        }

        boolean filerErLigeMed = compareBytes > 0;

        // Statistics for the status line; the absolute value is added, so negative results still
        // count their bytes.
        comparedBytes += compareBytes > 0 ? compareBytes : -compareBytes;

        if (filerErLigeMed) {
          int compareGruppe = fileToolElement2.getCompare(false);

          if (compareGruppe == Fil.COMPARE_UNIK) {
            compareGruppe = Model.getModel().incMaxCompareGruppe();

            fileToolElement2.setCompare(compareGruppe);
          }

          fileToolElement.setCompare(compareGruppe);

          skalCompareGruppeCheckes = true;

          return;
        }

        if (fileToolElement2.getCompare(false) != Fil.COMPARE_UNIK) {
          prevCompareGrupper.add(fileToolElement2.getCompare(false));
        }
      }

      fileToolElement.setCompare(Fil.COMPARE_UNIK);

      skalCompareGruppeCheckes = true;
    }
  }

  /**
   * Strips the configured root of location C or D from the file name; with root "/data/c/" and
   * file "/data/c/x/y.txt" the result is "x/y.txt". Other locations, a missing root or a file
   * outside the root give null.
   */
  private String beregnStedRelativFilnavn(FileToolElement fileToolElement) {
    String result = null;

    if (fileToolElement.getSted() == 'C') {
      result = Model.getModel().getStedCSti();
    }

    if (fileToolElement.getSted() == 'D') {
      result = Model.getModel().getStedDSti();
    }

    if (result == null) {
      return null;
    }

    if (!fileToolElement.getFilnavn().startsWith(result)) {
      return null;
    }

    return fileToolElement.getFilnavn().substring(result.length());
  }

  private void udfoerOpdaterAntalUnderbiblioteker(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalAntalUnderbibliotekerOpdateres()) {
      fileToolElement.opdaterAntalUnderbiblioteker();
    }
  }

  private void udfoerOpdaterAntalFiler(FileToolElement fileToolElement, boolean forcer) {
    if (forcer || fileToolElement.skalAntalFilerOpdateres()) {
      fileToolElement.opdaterAntalFiler();
    }
  }

  /**
   * Non-pages are ignored. Download status 19 or 30 expands the page into its linked pages; an
   * error status counts a loop only when autoOpdaterStatus returns true.
   */
  private void udfoerOpdaterWebPage(FileToolElement fileToolElement, boolean forcer) {
    if (!(fileToolElement instanceof WebPage)) {
      return;
    }

    if (forcer || fileToolElement.skalWebPageOpdateres()) {
      WebPage webPage = (WebPage)fileToolElement;

      if (webPage.getDownloadStatus() == 19 || webPage.getDownloadStatus() == 30) {
        autoAdd(webPage);

        webPage.incDownloadLoopCount();
      } else if (WebPage.erStatusEnFejl(webPage.getDownloadStatus())) {
        if (webPage.autoOpdaterStatus()) {
          webPage.incDownloadLoopCount();
        }
      }
    }
  }

  /**
   * Adds pages for the page's images and for its links, with crawl depths reduced by one per step.
   * A page with 2 internal and 1 external level gives internal links 1 internal and 1 external
   * level, and external links 0 and 0; images get 0 and 0 and do not fetch images themselves. The
   * number of new model elements is printed.
   */
  private void autoAdd(WebPage webPage) {
    webPage.checkOmRefBeregnet();

    int antalFoer = Model.getModel().getEntitetsElementer().size();

    if (webPage.getHentBilleder()) {
      for (String inkluderetBillede: webPage.getInkluderedeBilleder()) {
        addWebPage(inkluderetBillede, 0, false, 0, null, webPage.getRefLevel() + 1, webPage);
      }
    }

    if (webPage.getAntalInterneHentNiveauer() > 0) {
      for (String interntLink: webPage.getInterneLinks()) {
        try {
          URL url = new URL(interntLink);

          String path = url.getPath();

          // For an internal link with path "/docs/a.html" the prefix test sees "docs/a.html"; a
          // root path "/" is never followed.
          if (path.length() > 1) {
            path = path.substring(1);

            if (path.startsWith(webPage.getInternMinString())) {
              addWebPage(interntLink, webPage.getAntalInterneHentNiveauer() - 1, webPage.getHentBilleder(), webPage.getAntalExterneHentNiveauer(), webPage.getInternMinString(), webPage.getRefLevel() + 1, webPage);
            }
          }
        } catch (MalformedURLException e) {
          // Internal links are expected to be valid URLs; any that are not abort the pass.
          throw new RuntimeException("Internal error");
        }
      }
    }

    if (webPage.getAntalExterneHentNiveauer() > 0) {
      for (String externtLink: webPage.getExterneLinks()) {
        addWebPage(externtLink, 0, webPage.getHentBilleder(), webPage.getAntalExterneHentNiveauer() - 1, webPage.getInternMinString(), webPage.getRefLevel() + 1, webPage);
      }
    }

    int antal = Model.getModel().getEntitetsElementer().size() - antalFoer;

    if (antal != 0) {
      System.out.println("OpdaterTraad: Antal: " + antal + " for: " + webPage);
    }
  }

  /**
   * Only a page the model accepts as new is queued, at interface priority 2, which is Opdater, so
   * the new page's web-page step runs forced.
   */
  private void addWebPage(String webIUrlFormat, int antalInterneHentNiveauer, boolean hentBilleder, int antalExterneHentNiveauer, String internMinString, int refLevel, WebPage foraeldreWebPage) {
    WebPage nyWebPage = new WebPage(webIUrlFormat, antalInterneHentNiveauer, hentBilleder, antalExterneHentNiveauer, internMinString, refLevel, foraeldreWebPage);

    if (Model.getModel().add(nyWebPage)) {
      opdaterWebPageIBaggrunden(nyWebPage, 2);
    }
  }

  /**
   * Reference work applies only to Fil elements; others leave the queue without effect.
   */
  private void udfoerOpdaterReference(FileToolElement fileToolElement, boolean forcer) {
    if (!(fileToolElement instanceof Fil)) {
      return;
    }

    if (forcer || fileToolElement.skalReferecerOpdateres()) {
      Fil fil = (Fil)fileToolElement;
      fil.beregnReferedeFiler();
    }
  }

  /**
   * Renumbers compare groups densely: groups that shrank to one member are reset to unknown, and
   * each group with two or more same-size members gets the next number from 1 up. If, say, group 2
   * holds three equal-size files and group 5 two, they become 1 and 2. One undo level is opened
   * lazily on the first change and closed at the end.
   */
  private void checkCompareGruppe() {
    int compareGruppeNr = 0;

    UndoTrae.addCurrentTraadTilMap(UndoTrae.getAndreUndoTrae());
    boolean harSatUndoOp = false;
    skalCompareGruppeCheckes = false;

    Model.getModel().opdaterMaxCompareGruppe();

    int maxCompareGruppe = Model.getModel().getMaxCompareGruppe();

    opdaterSizeOgCompare();
    for (int compareGruppe = 0; compareGruppe <= maxCompareGruppe; compareGruppe++) {
      // vent() keeps UI operations and high-priority lists responsive during a long renumbering,
      // and the index is rebuilt if it was flagged meanwhile.
      vent();
      opdaterSizeOgCompare();
      setStatus("Checker/opdatere compare gruppe: " + compareGruppe + " / " + maxCompareGruppe);

      filetool.en.FileToolElementListe gruppeElementer = sizeCompare.getCompareGruppe(Long.valueOf(compareGruppe));

      if (gruppeElementer == null || gruppeElementer.size() == 0) {
        continue;
      }

      if (gruppeElementer.size() == 1) {
        // Ikke længere i Compare gruppe:
        for (Iterator<FileToolElement> f = gruppeElementer.clonedIterator(); f.hasNext();) {
          harSatUndoOp = checkForHaevUndoNiveau(harSatUndoOp);

          FileToolElement fileToolElement = f.next();
          fileToolElement.setCompare(Fil.COMPARE_UKENDT);
        }
      } else {
        compareGruppeNr++;

        boolean meldt = false;
        boolean erIkkeEnsStorrelser = false;
        long foersteStorrelse = 0;

        for (Iterator<FileToolElement> f = gruppeElementer.clonedIterator(); f.hasNext();) {
          FileToolElement fileToolElement = f.next();

          if (!meldt) {
            meldt = true;
            foersteStorrelse = fileToolElement.getSize(false);
          } else if (foersteStorrelse != fileToolElement.getSize(false)) {
            erIkkeEnsStorrelser = true;
            break;
          }

          if (fileToolElement.getCompare() == compareGruppeNr) {
            continue;      // Allerede korrekt
          }

          harSatUndoOp = checkForHaevUndoNiveau(harSatUndoOp);
          fileToolElement.setCompare(compareGruppeNr);
        }

        if (erIkkeEnsStorrelser) {
          // Forskellige størrelser i gruppen:
          compareGruppeNr--;
          for (Iterator<FileToolElement> f = gruppeElementer.clonedIterator(); f.hasNext();) {
            harSatUndoOp = checkForHaevUndoNiveau(harSatUndoOp);

            FileToolElement fileToolElement = f.next();
            fileToolElement.setCompare(Fil.COMPARE_UKENDT);
          }
        }
      }
    }

    Model.getModel().opdaterMaxCompareGruppe();

    if (harSatUndoOp) {
      UndoTrae.saekUndoNiveau();
    }

    UndoTrae.removeTraadFraMap(Thread.currentThread());
  }

  /**
   * Reports whether the page needs this download kind. The set that produced the page counts as
   * found, and the page is removed from this kind's sets at every priority so it is not handed out
   * again. Unless found at Opdater priority, the page re-checks its need; download need is always
   * re-checked.
   */
  private boolean harData(WebPageHandling webPageHandling, int opdaterKoeNr, int koeNr, int loopNr) {
    if (!skalKoeOpdateres(koeNr)) {
      return false;
    }

    boolean findes = false;
    boolean fraForceChecked = false;

    if (opdaterKoeNr == koeNr) {
      findes = true;
      if (loopNr == OPDATER_PRIORITET) {
        fraForceChecked = true;
      }
    }

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      synchronized (input[koeNr][prioritet]) {
        if (input[koeNr][prioritet].remove(webPageHandling.webPage)) {
          findes = true;
          if (prioritet == OPDATER_PRIORITET) {
            fraForceChecked = true;
          }
        }
      }
    }

    if (findes) {
      if (!fraForceChecked || koeNr == DOWNLOAD_KOE) {
        if (webPageHandling.webPage != null) {
          switch (koeNr) {
          case DOWNLOAD_KOE:
            findes = webPageHandling.webPage.skalDownloades();
            break;
          case CONTENT_TYPE_KOE:
            findes = webPageHandling.webPage.skalContentTypeOpdateres();
            break;
          case FRA_FIL_LAENGDE_KOE:
            findes = webPageHandling.webPage.skalFraFilLaengdeOpdateres();
            break;
          case FRA_FIL_LAST_MODIFIED_KOE:
            findes = webPageHandling.webPage.skalFraLastModifiedOpdateres();
            break;
          }
        }
      }
    }

    return findes;
  }

  /**
   * Returns pages set aside while they were active to their download sets, in the same priority,
   * so they are offered again.
   */
  public void resetSkippedeDownload() {
    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      for (int downloadKoeIndex = 0; downloadKoeIndex < DOWNLOAD_KOER.length; downloadKoeIndex++) {
        int downloadKoeNr = DOWNLOAD_KOER[downloadKoeIndex];

        synchronized (input[downloadKoeNr][prioritet]) {
          input[downloadKoeNr][prioritet].addAll(skippedeDownloads[downloadKoeIndex][prioritet]);
          skippedeDownloads[downloadKoeIndex][prioritet].clear();
        }
      }
    }
  }

  /**
   * Hands out the next download job for a page not in aktiveWebPages, or null. Active pages met on
   * the way are moved aside until resetSkippedeDownload, and non-pages are dropped. The chosen
   * page's flags for all four download kinds are gathered at once, and download status 0, 1 or 2
   * selects the download type.
   */
  public WebPageHandling hentNaesteWebPageHandling(HashSet<WebPage> aktiveWebPages) {
    boolean fundet = false;

    FileToolElement fileToolElement = null;

    for (int loopNr = 0; loopNr < ANTAL_PRIORITER && !fundet; loopNr++) {
      for (int k = 0; k < input.length && !fundet; k++) {
        int koeNr = Model.getModel().getOpdateringsPrioriteter()[k];

        boolean erDownload = false;

        int downloadKoeIndex;

        for (downloadKoeIndex = 0; downloadKoeIndex < DOWNLOAD_KOER.length; downloadKoeIndex++) {
          if (koeNr == DOWNLOAD_KOER[downloadKoeIndex]) {
            erDownload = true;
            break;
          }
        }

        if (!erDownload) {
          continue;
        }

        if (!Model.getModel().getOpdateringsPrioriteterAktiv()[k]) {
          continue;
        }

        // Pages are popped one by one under the set's lock until a usable one is found, so a long
        // run of active pages is moved aside in one call.
        synchronized (input[koeNr][loopNr]) {
          while (input[koeNr][loopNr].size() != 0) {
            Iterator<FileToolElement> it = input[koeNr][loopNr].iterator();
            fileToolElement = it.next();
            it.remove();

            if (!(fileToolElement instanceof WebPage)) {
              continue;
            }

            if (!aktiveWebPages.contains(fileToolElement)) {
              fundet = true;
              break;
            }

            // Allerede aktiv - gemmes til resetSkippedeDownload()
            skippedeDownloads[downloadKoeIndex][loopNr].add(fileToolElement);
          }
        }

        if (fundet) {
          WebPageHandling webPageHandling = new WebPageHandling();

          webPageHandling.webPage = (WebPage)fileToolElement;

          if (webPageHandling.webPage == null) {
            throw new RuntimeException("Internal error naesteWebPageHandling.webPage == null");
          }

          webPageHandling.download = harData(webPageHandling, koeNr, DOWNLOAD_KOE, loopNr);
          webPageHandling.content = harData(webPageHandling, koeNr, CONTENT_TYPE_KOE, loopNr);
          webPageHandling.fraFilLaengde = harData(webPageHandling, koeNr, FRA_FIL_LAENGDE_KOE, loopNr);
          webPageHandling.fraFilLastModified = harData(webPageHandling, koeNr, FRA_FIL_LAST_MODIFIED_KOE, loopNr);

          if (webPageHandling.download) {
            switch (webPageHandling.webPage.getDownloadStatus()) {
            case 0:
              webPageHandling.downloadType = WebPageHandling.DOWNLOAD_TYPE;
              break;
            case 1:
              webPageHandling.downloadType = WebPageHandling.APPEND_TYPE;
              break;
            case 2:
              webPageHandling.downloadType = WebPageHandling.OVERSKRIV_TYPE;
              break;
            default:
              webPageHandling.download = false;
              // Any other download status with a download pending is treated as an internal error.
              throw new RuntimeException("Internal error " + webPageHandling.webPage.getDownloadStatus());
            }
          }

          return webPageHandling;
        }
      }
    }

    return null;
  }

  /**
   * Opens the undo level only on the first change, so a check that changes nothing leaves no empty
   * undo step; the returned flag tells the caller to close it.
   */
  private boolean checkForHaevUndoNiveau(boolean harSatUndoOp) {
    if (harSatUndoOp) {
      return harSatUndoOp;
    }

    UndoTrae.haevUndoNiveau("Check/opdater compare grupper");
    return true;
  }

  /**
   * Runs every enabled operation of the model's list in turn. If the list is replaced meanwhile,
   * the loop waits five seconds, clears progress states and starts over with the new list; it ends
   * once a full run finishes against the current list.
   */
  private void udfoerOpdatering() {
    skalOpdateringUdfoeres = false;

    if (Model.getModel().getOpdaterOperationer() == null) {
      return;
    }

    boolean foerste = true;

    while (true) {
      if (foerste) {
        foerste = false;
      } else {
        ProgressThreadData.removeAllProgressStates();

        for (int i = 5; i > 0; i--) {
          setStatus("Opdateringer ændret. Opdatering genstartes om " + i + " sekund" + (i > 1 ? "er" : ""));
          Util.sleep(1000);
        }

        setStatus("Opdatering genstartes");
      }

      opdaterOperationer = Model.getModel().getOpdaterOperationer();

      stopOpdatering = false;
      genstartOpdateringer = false;

      for (Iterator<AbstractOpdaterOperation> i = opdaterOperationer.clonedIterator(); i.hasNext() && opdaterOperationer == Model.getModel().getOpdaterOperationer() && !genstartOpdateringer;) {
        AbstractOpdaterOperation operation = i.next();

        if (!operation.getEnabled()) {
          continue;
        }

        udfoerOperation(operation);
      }

      if (opdaterOperationer == Model.getModel().getOpdaterOperationer()) {
        break;
      }
    }

    opdaterOperationer = null;
  }

  /**
   * Runs one operation inside its own undo level: init, then steps until it reports done. Restart
   * and stop exceptions thrown by the progress listener end the steps through flags; a replaced
   * list or a stop request also ends them after the current step.
   */
  private void udfoerOperation(AbstractOpdaterOperation operation) {
    vent();

    UndoTrae.addCurrentTraadTilMap(UndoTrae.getAndreUndoTrae());
    UndoTrae.haevUndoNiveau(operation.getNavn());

    grundStatus = operation.toString();

    String statusTilfoejelse = operation.beregnStatus();
    if (statusTilfoejelse != null) {
      setStatus(statusTilfoejelse);
    }

    try {
      operation.init();
    } catch (GenstartOpdateringer genstartOpdateringer) {
      this.genstartOpdateringer = true;
    } catch (StopOpdateringer stopOpdateringer) {
      stopOpdatering = true;
    }

    if (!genstartOpdateringer && !stopOpdatering) {
      while (true) {
        vent();

        if (operation.erFaerdig()) {
          break;
        }

        try {
          operation.udfoerEtTrin();
        } catch (GenstartOpdateringer genstartOpdateringer) {
          this.genstartOpdateringer = true;
        } catch (StopOpdateringer stopOpdateringer) {
          stopOpdatering = true;
        }

        statusTilfoejelse = operation.beregnStatus();
        if (statusTilfoejelse != null) {
          setStatus(statusTilfoejelse);
        }

        if (opdaterOperationer != Model.getModel().getOpdaterOperationer()) {
          genstartOpdateringer = true;
        }

        if (stopOpdatering || isRequestedToStop() || genstartOpdateringer) {
          break;
        }
      }
    }

    grundStatus = "";

    UndoTrae.saekUndoNiveau();
    UndoTrae.removeTraadFraMap(Thread.currentThread());
  }

  private void opdaterStatus() {
    setStatus(beregnNyStatus());
  }

  /**
   * Builds a status such as "Get(Size: 3 Dimension: 2 [1]) Check(Compare: 4 [10,2048])": per
   * priority, each enabled non-empty queue in model order with its count, busy component counts,
   * and compare statistics. Idle busy counts are listed under the priority of their last start,
   * followed by missing lists, folders, readiness, auto-update countdown and index state.
   */
  public String beregnNyStatus() {
    String result = "";

    for (int prioritet = 0; prioritet < ANTAL_PRIORITER; prioritet++) {
      boolean foerste = true;

      for (int k = 0; k < Model.getModel().getOpdateringsPrioriteter().length; k++) {
        int koe = Model.getModel().getOpdateringsPrioriteter()[k];

        int antal;
        synchronized (input[koe][prioritet]) {
          antal = input[koe][prioritet].size();
        }

        if (!Model.getModel().getOpdateringsPrioriteterAktiv()[k]) {
          antal = 0;
        }

        if (antal == 0) {
          if (koe == DIMENSION_KOE && dimensionOpdateres.size() > 0) {
            if (prioritet == sidsteDimensionOpdateringsPrioritet) {
              result += (result.length() > 0 ? " " : "") + "Dimension [" + dimensionOpdateres.size() + "]";
            }
          }

          if (koe == ANIMATIONS_KOE && opdaterAnimationsInterface.getAntalComponenter() > 0) {
            if (prioritet == sidsteAnimationOpdateringsPrioritet) {
              result += (result.length() > 0 ? " " : "") + "Animation [" + opdaterAnimationsInterface.getAntalComponenter() + "]";
            }
          }

          continue;
        }

        result += (result.length() > 0 ? " " : "");

        if (foerste) {
          foerste = false;

          switch (prioritet) {
          case GET_PRIORITET:
            result += "Get(";
            break;
          case OPDATER_PRIORITET:
            result += "Opdater(";
            break;
          case CHECK_OPDATERET_PRIORITET:
            result += "Check(";
            break;
          default:
            throw new RuntimeException("Ukendt prioritet");
          }
        }

        result += koeIndexTilNavn(koe);
        result += ": " + antal;

        if (koe == DIMENSION_KOE) {
          result += " [" + dimensionOpdateres.size() + "]";
        }

        if (koe == ANIMATIONS_KOE) {
          result += " [" + opdaterAnimationsInterface.getAntalComponenter() + "]";
        }

        if (koe == COMPARE_KOE) {
          result += " [" + comparedFiler + "," + comparedBytes + "]";
        }
      }

      if (!foerste) {
        result += ")";
      }
    }

    // Here the flag is true once the "(Manglende" group has been opened, so the closing
    // parenthesis is added only if something was listed.
    boolean foerste = false;

    if (FileToolElementListe.antalLavtPrioriteret() > 0) {
      if (!foerste) {
        result += (result.length() > 0 ? " " : "");
        result += "(Manglende";
        foerste = true;
      }

      result += " fl.lister: " + FileToolElementListe.antalLavtPrioriteret();

      if (DownloaderTraad.antalAktuelleDownloads() > 0 || PluginList.hent().isPluginsBusy()) {
        result += " pause pga. " + DownloaderTraad.antalAktuelleDownloads() + (PluginList.hent().isPluginsBusy() ? " Busy!" : "") + " (" + downloadPauseTid + ")";
      }
    }

    if (manglendeOpdateringAfFilerOgMapperForMapper.size() > 0) {
      if (!foerste) {
        result += (result.length() > 0 ? " " : "");
        result += "(Manglende";
        foerste = true;
      }

      result += " filer og mapper i mappe: " + manglendeOpdateringAfFilerOgMapperForMapper.size();
    }

    if (foerste) {
      result += ")";
    }

    if (klar) {
      result += (result.length() > 0 ? " " : "");
      result += "Ready";

      if (skalCompareGruppeCheckes) {
        // The countdown is shown in seconds by dividing idle passes by 10, matching the 100 ms
        // idle sleep; 500 shows as 50sek.
        result += ". Compare gruppe check om: " + skalCompareGruppeCheckesCount / 10 + "sek";
      }

      String autoOpdaterTidString = beregnAutoOpdaterTidString();
      if (autoOpdaterTidString.length() > 0) {
        result += "." + autoOpdaterTidString;
      }
    }

    if (sizeCompare != null) {
      result += " (Size/compare loaded)";
    }

    if (PluginList.hent().isPluginsBusy()) {
      result += " (Plugin busy)";
    }

    return result;
  }

  private synchronized void setStatus(String status) {
    this.status = status;
  }

  /**
   * Counts calls while auto-update is on and fires when the tenths exceed the configured minutes
   * in seconds; with 2 minutes it fires when the count before increment reaches 1210, then
   * restarts from 0. Turning auto-update off resets the count.
   */
  private boolean autoOpdaterTidTick() {
    if (Model.getModel().getAutoOpdaterAktiv()) {
      if (autoOpdaterTid++ / 10 > Model.getModel().getAutoOpdaterTid() * 60) {
        autoOpdaterTid = 0;
        return true;
      }
    } else {
      autoOpdaterTid = 0;
    }

    return false;
  }

  /**
   * Seconds left are the configured minutes times 60 minus elapsed tenths divided by 10; below 60
   * they are shown as seconds, otherwise rounded to whole minutes, so 150 seconds shows "3min."
   * and 89 shows "2min.".
   */
  private String beregnAutoOpdaterTidString() {
    if (Model.getModel().getAutoOpdaterAktiv()) {
      int antalSekunderTilOpdatering = Model.getModel().getAutoOpdaterTid() * 60 -
        autoOpdaterTid / 10;

      if (antalSekunderTilOpdatering < 60) {
        return " Opdatering om " + antalSekunderTilOpdatering + "sek.";
      } else {
        return " Opdatering om " +
          (antalSekunderTilOpdatering + 30) / 60 + "min.";
      }
    } else {
      return "";
    }
  }

  /**
   * When the thread has died, polling the status keeps advancing the auto-update timer, and when
   * it fires a new thread replaces this one through ny().
   */
  public String getStatus() {
    if (!isAlive()) {
      if (autoOpdaterTidTick()) {
        ny();
      }

      return "Dead!!" + beregnAutoOpdaterTidString();
    } else {
      synchronized (status) {
        return status;
      }
    }
  }

  public boolean getKlar() {
    return klar;
  }

  public synchronized boolean getSizeOgCompareSkalOpdateres() {
    return sizeOgCompareSkalOpdateres;
  }

  public synchronized void setSizeOgCompareSkalOpdateres(boolean sizeOgCompareSkalOpdateres) {
    this.sizeOgCompareSkalOpdateres = sizeOgCompareSkalOpdateres;
  }
}
