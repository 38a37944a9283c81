/*
 * Collects trash-list entries reported by other code into a pending in-memory list. A low-priority
 * worker thread appends them to the shared trash-list file while holding that file's lock. The
 * first worker of a process also waits out a configured startup delay. When the stored last-rescan
 * date is older than the configured number of days, it rebuilds the list by scanning the
 * configured trash folders, then runs a cleanup pass that deletes entries whose delete time has
 * passed. The pending list, the live workers and the running-worker count are statics guarded by
 * syncObject, while the file is guarded by the SkrallespandsElementListe lock.
 */
package filetool.fl;

import arcommon.ArrayUtil;
import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.MyLog;
import arcommon.progress.ProgressAction;
import arcommon.progress.ProgressActionListener;
import arcommon.progress.ProgressThreadData;

import filetool.FileToolMain;
import filetool.en.Opsaetning;
import filetool.en.SkrallespandsAddInterface;
import filetool.en.SkrallespandsElement;
import filetool.en.SkrallespandsElementListe;
import filetool.en.SkrallespandsElementListeHeader;
import filetool.en.SkrallespandsFil;
import filetool.en.SkrallespandsMappe;
import filetool.en.undo.UndoLogTraad;
import filetool.plugin.kernel.FlytStierMellemPlatforme;
import filetool.ui.GUIDownloadStatusJFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Worker thread. addTilOpsamlede starts a new instance whenever an element arrives while
 * antalTraadeRunning is zero. The worker keeps flushing pending elements until it has been idle
 * long enough or is asked to stop.
 */
public class SkrallespandsTraad extends MyThread {
  /**
   * An entry whose file is missing at cleanup time is dropped once its missing-count exceeds this,
   * so on the sixth miss.
   */
  public static final int MAX_FINDES_IKKE_COUNT = 5;
  /**
   * Same rule for entries whose last-modified time no longer matches: removed once the change
   * count passes 5.
   */
  public static final int MAX_AENDRET_COUNT = 5;
  /**
   * Same rule for failed deletes: the entry is given up after more than 5 failures.
   */
  public static final int MAX_FEJL_SLET_COUNT = 5;

  /**
   * Current status line read by other code. updateStatus replaces it, and after an update pass a
   * timer listener strips its first character per tick until it is empty.
   */
  public static String status = "";
  /**
   * Summary set at the end of a rescan; run() prepends it to status and clears it before the
   * scrolling starts.
   */
  public static String status2 = "";
  /**
   * Base text that updateProgressStatus reuses across progress events. It is null after
   * updateStatus, so the next progress event starts again from status.
   */
  private static String subStatus = "";
  /**
   * Set by the first run() that reaches the delay, so the startup delay happens once per process.
   */
  public static boolean opstartsDelayUdfoert = false;
  /**
   * False at start, so the first worker performs the cleanup pass; trikOpstartsOpdatering clears
   * it again to request another.
   */
  private static boolean opstartsOpdateringUdfoert = false; 
  /**
   * Guards the header check in run(), so the rescan-age test runs once per process.
   */
  private static boolean checkOmOpdateringAfSkrallespandsFilSkalUdfoeresUdfoert = false; 
  /**
   * True at start, so a rescan happens only when the header check finds the last rescan too old or
   * trikOpdateringsAfSkrallespandsFil clears it.
   */
  private static boolean opdateringsAfSkrallespandsFilUdfoert = true; 

  /**
   * Monitor for opsamlede, koerendeTraade and antalTraadeRunning.
   */
  private static Object syncObject = new Object();

  // Tilgås kun indeni synkroniseret adgang
  private static ArrayList<SkrallespandsElement> opsamlede;
  /**
   * Workers that have been constructed and not yet removed; haengTilStoppetStatic blocks on each
   * of them.
   */
  private static ArrayList<SkrallespandsTraad> koerendeTraade = new ArrayList<SkrallespandsTraad>();
  /**
   * Incremented at the start of run() and decremented before its last flush or in the catch block.
   * While it is above zero, addTilOpsamlede starts no new worker.
   */
  private static int antalTraadeRunning = 0;
  
  /**
   * The timer listener currently scrolling status, kept so that updateStatus and
   * haengTilStoppetStatic can detach it.
   */
  private static ActionListener statusActionListener;

  /**
   * Optional observer. Every call on it is preceded by a null check, so leaving it null just skips
   * the notifications.
   */
  public static SkrallespandsTraadCallback skrallespandsTraadCallback;

  
  /**
   * Turns the path into an absolute name through FileUtil, wraps it in a SkrallespandsFil with the
   * given type, number and id, and queues it.
   */
  private static void addFilLokal(String fraFilnavn, String longFilnavn, int type, long filNummer, long id) {
    String absolutFilnavn = FileUtil.calculateAbsoluteFileName(null, longFilnavn);
    SkrallespandsFil element = new SkrallespandsFil(fraFilnavn, absolutFilnavn, type, filNummer, id);
    SkrallespandsTraad.addElementLokal(element);
  }
  /**
   * Queues a folder entry built from the path and type alone; the overload below also passes the
   * long file name.
   */
  private static void addMappeLokal(String lib, int type) {
    SkrallespandsTraad.addElementLokal(new SkrallespandsMappe(lib, type));
  }
  private static void addMappeLokal(String lib, String longFilnavn, int type) {
    SkrallespandsTraad.addElementLokal(new SkrallespandsMappe(lib, longFilnavn, type));
  }

  /**
   * Single funnel through which the add-interface callbacks reach the pending list.
   */
  private static void addElementLokal(SkrallespandsElement element) {
    SkrallespandsTraad.addTilOpsamlede(element);
  }

  /**
   * Appends under syncObject, creating the list lazily because skrivOpsamledeUdenAtTageLock sets
   * it to null after each flush. The running-count check happens under the same lock as the add.
   * When a worker is running, it picks the element up in its flush loops instead of a new thread
   * being started.
   */
  private static void addTilOpsamlede(SkrallespandsElement element) {
    synchronized(SkrallespandsTraad.syncObject) {
      if (SkrallespandsTraad.opsamlede == null) {
        SkrallespandsTraad.opsamlede = new ArrayList<SkrallespandsElement>();
      }
      SkrallespandsTraad.opsamlede.add(element);
      if (SkrallespandsTraad.antalTraadeRunning == 0) {
        // Ellers er der en skriv / opdatering i gang
        new SkrallespandsTraad().start();
      }
    }
  }
  /**
   * Stops the workers and waits for them. The list is copied under syncObject and the blocking
   * waits happen outside it, because a finishing worker needs syncObject in run() to decrement its
   * count and remove itself. Afterwards the scrolling listener is detached and status is cleared.
   */
  public static void haengTilStoppetStatic() {
    ArrayList<SkrallespandsTraad> traade = new ArrayList<SkrallespandsTraad>();
    synchronized(SkrallespandsTraad.syncObject) {
      traade.addAll(SkrallespandsTraad.koerendeTraade);
    }
    Iterator<SkrallespandsTraad> traadeIterator = traade.iterator();
    while (traadeIterator.hasNext()) {
      SkrallespandsTraad traad = traadeIterator.next();
      // Waits with a timeout for this worker to stop before dropping it from the shared list.
      traad.blockUntilStoppedWithTimeout();
      synchronized(SkrallespandsTraad.syncObject) {
        SkrallespandsTraad.koerendeTraade.remove(traad);
      }
    }
    if (SkrallespandsTraad.statusActionListener != null) {
      MyTimer.removeActionListener(SkrallespandsTraad.statusActionListener);
      SkrallespandsTraad.statusActionListener = null;
    }
    SkrallespandsTraad.status = "";
  }
  /**
   * Requests another cleanup pass from the next worker's run().
   */
  public static void trikOpstartsOpdatering() {
    SkrallespandsTraad.opstartsOpdateringUdfoert = false;  // I run() settes den til true og udfoerOpstartsOpdatering() bliver kaldt
  }  
  /**
   * Requests a rescan of the trash folders from the next worker's run().
   */
  public static void trikOpdateringsAfSkrallespandsFil() {
    SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert = false;  // I run() settes den til true og udfoerOpdateringsAfSkrallespandsFil() bliver kaldt
  }
  /**
   * The first constructed worker installs the static add interface on SkrallespandsElement. Each
   * kind of add is routed to addFilLokal or addMappeLokal with a fixed type code. The instance is
   * registered in koerendeTraade before it is started.
   */
  public SkrallespandsTraad() {
    if (SkrallespandsElement.skrallespandsAddInterface == null) {
      SkrallespandsElement.skrallespandsAddInterface = new SkrallespandsAddInterface() {
        public void addFil(String longFilenavn, int type, long id) {
          SkrallespandsTraad.addFilLokal(null, longFilenavn, type, -1, id);
        }
        // Data files keep their file number; the other file adds pass -1.
        public void addDataFil(String longFilenavn, long filNummer, long id) {
          SkrallespandsTraad.addFilLokal(null, longFilenavn, 1, filNummer, id);
        }
        public void addSlettetFil(String fraFilnavn, String filnavn) {
          SkrallespandsTraad.addFilLokal(fraFilnavn, filnavn, 0, -1, 0);
        }
        public void addSlettetMappe(String lib, String filnavn, int type) {
          SkrallespandsTraad.addMappeLokal(lib, filnavn, type);
        }
        public void addDownloadedFil(String fraFilnavn, String filnavn) {
          SkrallespandsTraad.addFilLokal(fraFilnavn, filnavn, 7, -1, 0);
        }
        public void addOprettetMappe(String libString, int type) {
          SkrallespandsTraad.addMappeLokal(libString, type);
        }
      };
    }
    synchronized(SkrallespandsTraad.syncObject) {
      SkrallespandsTraad.koerendeTraade.add(this);
    }
  }
  /**
   * Registers a progress listener, counts the worker as running, decides once whether a rescan is
   * due and waits out the startup delay once. It then runs the rescan and the cleanup pass if
   * their flags are clear and starts status scrolling if either ran. Finally it flushes pending
   * elements until idle, decrements the count and flushes once more. On an exception the count is
   * still decremented, the file lock is released and the message is kept in status before it is
   * rethrown.
   */
  public void run() {
    setPriority(MIN_PRIORITY);
    // Progress reported by calls made on this thread is turned into status text by
    // updateProgressStatus.
    ProgressThreadData.addProgressActionListenerForCurrentThread(new ProgressActionListener() {
      public void progressChanged(ProgressAction event) {
        SkrallespandsTraad.this.updateProgressStatus(event);
      }
    });
    // Records whether the decrement already happened, so the catch block does not decrement a
    // second time.
    boolean antalTaltNed = false;
    try {
      synchronized(SkrallespandsTraad.syncObject) {
        SkrallespandsTraad.antalTraadeRunning++;
      }
      // Only the first worker in the process reads the header.
      if (!SkrallespandsTraad.checkOmOpdateringAfSkrallespandsFilSkalUdfoeresUdfoert) {
        SkrallespandsTraad.checkOmOpdateringAfSkrallespandsFilSkalUdfoeresUdfoert = true; 
        SkrallespandsElementListeHeader skrallespandsElementListeHeader = SkrallespandsElementListeHeader.hentHeader();
        int antalDageFoerSkrallespandsfilSkalOpdateres = skrallespandsElementListeHeader.getAntalDageFoerSkrallespandsfilSkalOpdateres(); 
        Date sidsteOpdateringAfSkrallespandsfil = skrallespandsElementListeHeader.getSidsteOpdateringAfSkrallespandsfil();
        Date now = new Date();
        // Example: with a header value of 7 days and a last rescan 8 days ago, now exceeds last +
        // 7 * 86400000 ms, so the rescan flag is cleared. A null date, meaning no recorded rescan,
        // triggers it too.
        if (sidsteOpdateringAfSkrallespandsfil == null || now.getTime() > sidsteOpdateringAfSkrallespandsfil.getTime() + 86400000L * antalDageFoerSkrallespandsfilSkalOpdateres) {
          Util.printMessageWithSourceLine("sidsteOpdateringAfSkrallespandsfil == null || now.getTime() > sidsteOpdateringAfSkrallespandsfil.getTime() + DateUtil.DAY_IN_MILLISECONDS * antalDageFoerSkrallespandsfilSkalOpdateres \"" + sidsteOpdateringAfSkrallespandsfil + "\", \"" + now + "\" " + antalDageFoerSkrallespandsfilSkalOpdateres);
          SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert = false;
        }
      }
      // Under opstarts delay markeres opdateringerne som udført, bagefter sættes de tilbage
      boolean gemtOpstartsOpdateringUdfoert = SkrallespandsTraad.opstartsOpdateringUdfoert;
      boolean gemtOpdateringsAfSkrallespandsFilUdfoert = SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert;
      // Another worker reading the flags during the delay therefore skips both passes.
      SkrallespandsTraad.opstartsOpdateringUdfoert = true;
      SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert = true;
      if (!SkrallespandsTraad.opstartsDelayUdfoert) {
        SkrallespandsTraad.opstartsDelayUdfoert = true;
        // Counts down one second per step and stops early when the thread is asked to stop. With a
        // setting of 30 it shows 30, 29 and so on down to 1.
        int opstartsDelay = Opsaetning.hent().getSkrallespandsOpstartsDelay();
        while (opstartsDelay > 0 && !isRequestedToStop()) {
          updateStatus("SkrallespandsTraad opstarts delay: " + opstartsDelay);
          Util.sleep(1000);
          opstartsDelay--;
        }
      }
      SkrallespandsTraad.opstartsOpdateringUdfoert = gemtOpstartsOpdateringUdfoert;
      SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert = gemtOpdateringsAfSkrallespandsFilUdfoert;
      boolean udfoeretOpdatering = false;

      // The rescan runs before the cleanup pass, so entries found on disk are in the list before
      // due ones are deleted. Each flag is set before its pass, so a pass that throws is not
      // repeated by the next worker.
      if (!SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert && !isRequestedToStop()) {
        SkrallespandsTraad.opdateringsAfSkrallespandsFilUdfoert = true;
        udfoerOpdateringsAfSkrallespandsFil();
        udfoeretOpdatering = true;
      }
      if (!SkrallespandsTraad.opstartsOpdateringUdfoert && !isRequestedToStop()) {
        SkrallespandsTraad.opstartsOpdateringUdfoert = true;
        udfoerOpstartsOpdatering();
        udfoeretOpdatering = true;
      }
      // Scrolling starts only after a pass that produced a summary; plain flush activity leaves
      // status as it is.
      if (udfoeretOpdatering) {
        // The leading spaces are scrolled off first, so the summary stays fully visible for that
        // many timer ticks before its text starts to disappear.
        SkrallespandsTraad.status = "             " + SkrallespandsTraad.status2 + "  " + SkrallespandsTraad.status + "  ";
        SkrallespandsTraad.status2 = "";

        if (SkrallespandsTraad.statusActionListener != null) {
          MyTimer.removeActionListener(SkrallespandsTraad.statusActionListener);
        }
        // Each timer tick drops the first character. Once the text is empty, the listener detaches
        // itself, and also the stored listener if a different one was stored.
        SkrallespandsTraad.statusActionListener = new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            if (SkrallespandsTraad.status.length() == 0) {
              if (SkrallespandsTraad.statusActionListener != this) {
                MyTimer.removeActionListener(SkrallespandsTraad.statusActionListener);
              }
              SkrallespandsTraad.statusActionListener = null;
              MyTimer.removeActionListener(this);
              return;
            }
            SkrallespandsTraad.status = SkrallespandsTraad.status.substring(1);
          }
        };
        MyTimer.addActionListener(5, SkrallespandsTraad.statusActionListener);
          // Status rulles et tegn ad gangen væk
      }
      // Blocks here flushing pending elements until the worker has been idle long enough or is
      // stopped.
      skrivOpsamledeHvertMinut();

      if (!isRequestedToStop()) {
        skrivOpsamledeISec(10); // Skriv evt. opsamlede en gang til. Der kan pga. lock være blevet problemer med at skrive opsamlede til sidst
      }
      synchronized(SkrallespandsTraad.syncObject) {
        SkrallespandsTraad.antalTraadeRunning--;
        antalTaltNed = true;
      }    
      skrivOpsamledeISec(10); // Skriv evt. opsamlede, der er kommet til efter SkrallespandsTraad.antalTraadeRunning--
    } catch (Exception e) {
      synchronized(SkrallespandsTraad.syncObject) {
        if (!antalTaltNed) {
          SkrallespandsTraad.antalTraadeRunning--;
        }
      }    
      // Releases the file lock so later workers can take it after a failed pass.
      SkrallespandsElementListe.sletLock(false);
      SkrallespandsTraad.status = e.getMessage();
      throw new RuntimeException(e);
    }
    synchronized(SkrallespandsTraad.syncObject) {
      // Removal from koerendeTraade happens here, after the final flush.
      SkrallespandsTraad.koerendeTraade.remove(this);
    }
  }
  /////////////////////////////////////////////////////////////////////////
  private void udfoerOpstartsOpdatering() {
    try {
      // Polls the file lock every 2 seconds and shows the wait in status.
      while (!SkrallespandsElementListe.saetLock() && !isRequestedToStop()) {
        Util.sleep(2000);
        updateStatus("Venter på lock");
        Util.printMessageWithSourceLine("Venter på lock");
      }
      // Stopping while waiting returns before any change is made.
      if (isRequestedToStop()) {
        SkrallespandsElementListe.sletLock();
        return;
      }        
      // The finally block releases the file lock on every exit from the try, including an
      // exception from the pass.
      udfoerOpstartsOpdateringUdenAtTageLock();
    } finally {
      SkrallespandsElementListe.sletLock();
    }
  }
  /**
   * Appends the progress state in brackets to a base text cut to 75 characters plus "...". The
   * base is saved in subStatus after updateStatus cleared it, so the next progress event replaces
   * the bracketed part instead of stacking another. Example: a 100-character status becomes its
   * first 75 characters, "..." and " (state)". Empty progress text leaves status untouched.
   */
  private void updateProgressStatus(ProgressAction event) {
    String statusText = event.getProgressThreadData().getProgressStateString();
    if (statusText.equals("")) {
      return;
    }
    String statusString;
    if (SkrallespandsTraad.subStatus != null) {
      statusString = SkrallespandsTraad.subStatus;
    } else {
      statusString = SkrallespandsTraad.status;
    }

    final int maks = 75;
    if (statusString.length() > maks) {
      statusString = statusString.substring(0, maks) + "...";
    }
    updateStatus(statusString + " (" + statusText + ")");
    SkrallespandsTraad.subStatus = statusString;
  }
  /**
   * Plain status without counters or position.
   */
  private void updateStatus(String status) {
    updateStatus(0, 0, 0, 0, 0, 0, status);
  }
  private void updateStatus(int anstFindesIkke, int anstAendret, int anstSlettet, int anstFejlSlet, int anstFjernet, String status) {
    updateStatus(0, anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
  }
  /**
   * Builds the status as an optional bracketed list of the nonzero counters, an optional
   * [position] and the text. It stops any running scroll so the new text is not eaten. Example:
   * counters 2, 0, 1, 0, 0 at position 7 with text X give "(antal findes ikke: 2, antal slettet:
   * 1) [7] X". With only a change count of 3, the first word is capitalised: "(Antal ændret: 3) ".
   */
  private void updateStatus(int position, int anstFindesIkke, int anstAendret, int anstSlettet, int anstFejlSlet, int anstFjernet, String status) {
    if (SkrallespandsTraad.statusActionListener != null) {
      MyTimer.removeActionListener(SkrallespandsTraad.statusActionListener);
      SkrallespandsTraad.statusActionListener = null;
    }
    String nyStatus = "";
    if (anstFindesIkke > 0 || anstAendret > 0 || anstSlettet > 0 || anstFejlSlet > 0 || anstFjernet > 0) {
      nyStatus += "(";
    }
    boolean komma = false;
    if (anstFindesIkke > 0) {
      nyStatus += "antal findes ikke: " + anstFindesIkke;
      komma = true;
    }
    if (anstAendret > 0) {
      // The first letter of each label is written here, lowercase after a comma and uppercase when
      // the label opens the list.
      if (komma) {
        nyStatus += ", a";
      } else {
        nyStatus += "A";
      }
      nyStatus += "ntal ændret: " + anstAendret;
      komma = true;
    }
    if (anstSlettet > 0) {
      if (komma) {
        nyStatus += ", a";
      } else {
        nyStatus += "A";
      }
      nyStatus += "ntal slettet: " + anstSlettet;
      komma = true;
    }
    if (anstFejlSlet > 0) {
      if (komma) {
        nyStatus += ", a";
      } else {
        nyStatus += "A";
      }
      nyStatus += "ntal fejlet slet: " + anstFejlSlet;
      komma = true;
    }
    if (anstFjernet > 0) {
      if (komma) {
        nyStatus += ", a";
      } else {
        nyStatus += "A";
      }
      nyStatus += "ntal fjernet: " + anstFjernet;
      komma = true;
    }
    if (anstFindesIkke > 0 || anstAendret > 0 || anstSlettet > 0 || anstFejlSlet > 0 || anstFjernet > 0) {
      nyStatus += ") ";
    }
    if (position > 0) {
      nyStatus += "[" + position + "] ";
    }
    nyStatus += status;

    SkrallespandsTraad.status = nyStatus;
    SkrallespandsTraad.subStatus = null;
  }
  /**
   * Cleanup pass; the caller must hold the file lock. It walks the list from the start, and for
   * each due entry it counts it as missing, counts a modification, or deletes it. An entry is
   * removed once a counter exceeds its limit or its delete succeeds. The walk ends at the first
   * entry that is not yet due. It then counts files and folders, saves if anything changed,
   * appends pending elements and reports totals.
   */
  private void udfoerOpstartsOpdateringUdenAtTageLock() {
    updateStatus("Loading...");
    SkrallespandsElementListe skrallespandsElementListe = SkrallespandsElementListe.hentUdenAtTageLock();
    // Starts from the list's own changed flag; every due entry below sets it as well.
    boolean aendret = skrallespandsElementListe.getAendret();
    updateStatus("Loading...done");
    int anstFindesIkke = 0;
    int anstAendret = 0;
    int anstSlettet = 0;
    int anstFejlSlet = 0;
    // Eleven slots: file types index their own slot and folders use the last one, index 10.
    int[] antalSlettetPrType = new int[11];
    long[] slettetStoerrelsePrType = new long[11];
    int anstFjernet = 0;
    // One snapshot of the current time serves the whole walk, so entries that become due during
    // the pass wait for the next one.
    long antalMillisekunderSiden1970 = new Date().getTime();
    Iterator<SkrallespandsElement> elementIterator = skrallespandsElementListe.iterator();
    int nr = 0;
    boolean timeout = false;
    while (elementIterator.hasNext() && !isRequestedToStop() && !timeout) {
      SkrallespandsElement skrallespandsElement = elementIterator.next();
      nr++;
      long skalSlettesTid = skrallespandsElement.getSkalSlettesTid();
      // An entry is due when its scheduled delete time is strictly earlier than the snapshot.
      if (skalSlettesTid < antalMillisekunderSiden1970) {
        if (skrallespandsTraadCallback != null) {
          skrallespandsTraadCallback.sletGraendseOverskredetSkalSlettes(skrallespandsElementListe.size(), antalMillisekunderSiden1970, skalSlettesTid, skrallespandsElement);
        }
        File file = new File(skrallespandsElement.getFilnavn());
        // Missing file: the counter grows on each pass where the entry is due and absent, and the
        // entry is dropped on the pass where it reaches 6.
        if (!file.exists()) {
          skrallespandsElement.incFindesIkkeCount();
          anstFindesIkke++;
          aendret = true;
          String fjerner = "";
          if (skrallespandsElement.getFindesIkkeCount() > SkrallespandsTraad.MAX_FINDES_IKKE_COUNT) {
            fjerner = "   => Remove";
            elementIterator.remove();
            anstFjernet++;
          }
          String status = "Findes ikke count inc nr " + anstFindesIkke + " til " + skrallespandsElement.getFindesIkkeCount() + " for \"" + skrallespandsElement.getFilnavn() + "\"" + fjerner;
          updateStatus(nr, anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
          Util.printMessageWithSourceLine(status);
        } else if (skrallespandsElement.skalLastModifiedCheckes() && file.lastModified() != skrallespandsElement.getLastModified()) {
          skrallespandsElement.incAendretCount();
          String erstatter = DateUtil.dateToDateAndTimeString(new Date(file.lastModified())) + " " + DateUtil.dateToDateAndTimeString(new Date(skrallespandsElement.getLastModified()));
          anstAendret++;
          String fjerner = "";
          aendret = true;
          if (skrallespandsElement.getAendretCount() > SkrallespandsTraad.MAX_AENDRET_COUNT) {
            fjerner = "   => Remove";
            elementIterator.remove();
            anstFjernet++;
          }
          String status = "Ændre count inc nr " + anstAendret + " til " + skrallespandsElement.getAendretCount() + " pga. " + erstatter + " for \"" + skrallespandsElement.getFilnavn() + "\"" + fjerner;
          updateStatus(nr, anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
          Util.printMessageWithSourceLine(status);
        } else {
          // The entry leaves the list after a successful delete. After a failed delete it is kept
          // for another try on a later pass until its failure count passes the limit.
          if (skrallespandsElement.delete()) {
            elementIterator.remove();
            anstSlettet++;
            String status = "Delete nr " + anstSlettet + " af \"" + skrallespandsElement.getFilnavn() + "\"";
            updateStatus(nr, anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
            if (skrallespandsElement instanceof SkrallespandsFil) {
              SkrallespandsFil skrallespandsFil = (SkrallespandsFil)skrallespandsElement; 
              // getType() is used directly as the index, so a file type must be below 11 here and
              // below 10 in the counting loop further down.
              antalSlettetPrType[skrallespandsFil.getType()]++;
              slettetStoerrelsePrType[skrallespandsFil.getType()] += skrallespandsFil.getSize();
            } else {
              antalSlettetPrType[antalSlettetPrType.length - 1]++;
            }
          } else {
            anstFejlSlet++;
            skrallespandsElement.incSletFejledeCount();
            String fjerner = "";
            if (skrallespandsElement.getSletFejledeCount() > SkrallespandsTraad.MAX_FEJL_SLET_COUNT) {
              fjerner = "       => remove";
              elementIterator.remove();
              anstFjernet++;
            }
            String status = "Delete af \"" + skrallespandsElement.getFilnavn() + "\" fejlede for " + skrallespandsElement.getSletFejledeCount() + ". gang!!!" + fjerner;
            updateStatus(nr, anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
            Util.printMessageWithSourceLine(status);
          }
          aendret = true;
        }
      } else {
        // Stops the walk at the first entry not yet due; entries after it are not examined in this
        // pass.
        timeout = true;
        if (skrallespandsTraadCallback != null) {
          skrallespandsTraadCallback.sletGraendseNaaet(skrallespandsElementListe.size(), antalMillisekunderSiden1970, skalSlettesTid, skrallespandsElement);
        }
      }
    }
    // A stop request ends the pass before counting and saving.
    if (isRequestedToStop()) {
      return;
    }
    updateStatus(anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, "Calculating sizes...");
    Iterator iterator = skrallespandsElementListe.iterator();
    // Ten slots per file type for the totals. Any element that is neither a file nor a folder
    // aborts with an exception.
    int[] filAntal = new int[10];
    int mappeAntal = 0;
    long[] filStoerrelser = new long[10]; 
    while (iterator.hasNext() && !isRequestedToStop()) {
      SkrallespandsElement ele = (SkrallespandsElement)iterator.next();
      if (ele instanceof SkrallespandsFil) {
        SkrallespandsFil fil = (SkrallespandsFil)ele;
        filAntal[fil.getType()]++;
        filStoerrelser[fil.getType()] += fil.getSize();
      } else {
        if (!(ele instanceof SkrallespandsMappe)) {
          throw new RuntimeException("Intern fejl");
        }
        mappeAntal++;
      }
    }
    if (isRequestedToStop()) {
      return;
    }

    if (aendret) {
      updateStatus(anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, "Saving...");
      skrallespandsElementListe.gemUdenAtTageLock();
      updateStatus(anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, "Saving...done");
    }
    // Pending elements are appended after the save, still under the caller's file lock.
    skrivOpsamledeUdenAtTageLock();
    String status = "Opdater done (Total antal: " + skrallespandsElementListe.size() + ".  Filer: " + StringUtil.intToStringWithThousands(ArrayUtil.sumArray(filAntal)) + ".  Mapper: " + mappeAntal + ".   Size: " + StringUtil.longToStringWithUnit(ArrayUtil.sumArray(filStoerrelser)) + ")"; 
    updateStatus(anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, status);
    if (skrallespandsTraadCallback != null) {
      skrallespandsTraadCallback.opstartsOpdateringUdfoert(skrallespandsElementListe.size(), anstFindesIkke, anstAendret, anstSlettet, anstFejlSlet, anstFjernet, ArrayUtil.sumArray(filAntal), mappeAntal);
    }
  }
  /**
   * Read under syncObject; true when the pending list exists and is non-empty.
   */
  private boolean erDerOpsamlede() {
    synchronized(SkrallespandsTraad.syncObject) {
      return SkrallespandsTraad.opsamlede != null && SkrallespandsTraad.opsamlede.size() > 0;
    }
  }    
  /**
   * Polls every 100 ms. With nothing pending, the worker ends after about 1000 ticks (roughly 100
   * seconds). Once elements are pending, the count restarts and they are written after about 600
   * ticks (roughly 60 seconds). Each change in whether something is pending restarts the count.
   * When the loop ends, including through a stop request, a final write is tried if elements
   * remain.
   */
  private void skrivOpsamledeHvertMinut() {
    int antalDelsleep = 0;
    boolean ventePaaMerEnd10Sekunder = false;
    while (!isRequestedToStop()) {
      Util.sleep(100);
      antalDelsleep++;
      // && binds tighter than ||, so the 600-tick limit applies only while
      // ventePaaMerEnd10Sekunder is true.
      if (antalDelsleep > 1000 || ventePaaMerEnd10Sekunder && antalDelsleep > 600) {
        antalDelsleep = 0;
        if (erDerOpsamlede()) { 
          skrivOpsamledeNu();
          ventePaaMerEnd10Sekunder = false;
        } else {
          break;
        }
      } else if (ventePaaMerEnd10Sekunder != erDerOpsamlede()) {
        // Ventetiden startes forfra, når der kommer (eller forsvinder) opsamlede
        ventePaaMerEnd10Sekunder = erDerOpsamlede();
        antalDelsleep = 0;
      }
    }
    if (erDerOpsamlede()) {
      skrivOpsamledeNu();
    }
  }
  
  /**
   * Retries the file lock every 100 ms and writes the pending elements once it gets it. While not
   * stopped it keeps retrying; after a stop request it allows 30 more attempts, about 3 seconds,
   * before giving up. A wait message is logged after every 21 failed attempts.
   */
  private void skrivOpsamledeNu() {
    int timeoutCount = 0; 
    int ventetCount = 0;
    while (true) {
      if (isRequestedToStop()) {
        timeoutCount++;
        if (timeoutCount > 30) {  // 30 * 100 ms = 3 sek. 
          Util.printMessageWithSourceLine("Timeout out");
          break;
        }
      }
      if (SkrallespandsElementListe.saetLock()) {
        skrivOpsamledeUdenAtTageLock();
        SkrallespandsElementListe.sletLock();
        break;
      } else {
        if (ventetCount++ >= 20) {
          Util.printMessageWithSourceLine("Venter på lock");
          ventetCount = 0;
        }
      }
      Util.sleep(100);
    }
  }
  /**
   * Checks once per second for sec seconds and writes pending elements whenever the lock is free.
   * syncObject is held across the check, the one-second pause and the write. addTilOpsamlede
   * therefore blocks meanwhile, and no element can be added between the check and the write. If a
   * stop cut the loop short while elements remain, they are logged as unsaved.
   */
  private void skrivOpsamledeISec(int sec) {
    int i = 0;
    while (i < sec && !isRequestedToStop()) {
      Util.sleep(1000);
      synchronized(SkrallespandsTraad.syncObject) {
        if (erDerOpsamlede()) {
          if (SkrallespandsElementListe.saetLock()) {
            Util.sleep(1000);
            skrivOpsamledeUdenAtTageLock();
            SkrallespandsElementListe.sletLock();
          } else {
            Util.printMessageWithSourceLine("Venter på lock");
          }
        }
        i++;
      }
    }
    synchronized(SkrallespandsTraad.syncObject) {
      if (erDerOpsamlede() && isRequestedToStop()) {
        MyLog.logWarning("Der er opsamlet nye, som ikke er blevet gemt!!\n" + SkrallespandsTraad.opsamlede);
      }
    }
  }
  /**
   * The caller must hold the file lock. Under syncObject, each pending element goes to
   * SkrallespandsElementListe.addSkrallespandsElementTilFil in order, and the list is then dropped
   * so the next add starts a new one.
   */
  private void skrivOpsamledeUdenAtTageLock() {
    synchronized(SkrallespandsTraad.syncObject) {
      if (erDerOpsamlede()) {
        if (SkrallespandsTraad.opsamlede != null) {
          Iterator<SkrallespandsElement> iterator = SkrallespandsTraad.opsamlede.iterator();
          while (iterator.hasNext()) {
            SkrallespandsElement element = iterator.next();
            SkrallespandsElementListe.addSkrallespandsElementTilFil(element);
          }
          SkrallespandsTraad.opsamlede = null;
        }
      }
    }
  }
  /////////////////////////////////////////////////////////////////////////
  // Opdater skrallespandsElementListe på grundlag af filerne i skrallespandsstierne
  /////////////////////////////////////////////////////////////////////////
  public static class SkrallespandsSti {
    /**
     * Root folder to scan. File listing uses lib + prefix, and the folder phases use lib alone.
     */
    public String lib;
    public int type;
    /**
     * When this is MAPPE_TYPE_IKKE_ANGIVET (-1), the rescan adds files only and skips the
     * subfolder phase.
     */
    public int mappeType;
    /**
     * Appended directly to lib when listing files.
     */
    public String prefix;
    /**
     * Whether the file listing descends into subfolders.
     */
    public boolean underBiblioteker;
    public static final int MAPPE_TYPE_IKKE_ANGIVET = -1;

    public SkrallespandsSti(String libP, int typeP) {
      this(libP, typeP, SkrallespandsSti.MAPPE_TYPE_IKKE_ANGIVET);
    }
    /**
     * Rejects a null or empty lib. The two shorter forms default to no prefix and a recursive
     * listing.
     */
    public SkrallespandsSti(String libP, int typeP, int mappeTypeP) {
      lib = libP;
      if (lib == null || lib.length() == 0) {
        throw new RuntimeException("lib == null || lib.length() == 0");
      }
      type = typeP;
      mappeType = mappeTypeP;
      prefix = "";
      underBiblioteker = true;
    }
    /**
     * Takes prefix and recursion from the caller and leaves folder scanning off. lib is not
     * checked here; the addSkrallespandsSti wrappers skip empty paths before calling.
     */
    public SkrallespandsSti(String libP, int typeP, String prefixP, boolean underBibliotekerP) {
      lib = libP;
      type = typeP;
      mappeType = MAPPE_TYPE_IKKE_ANGIVET;
      prefix = prefixP;
      underBiblioteker = underBibliotekerP;
    }
    public String toString() {
      return lib;
    }
  }
  ///////////////////////////////////
  private void udfoerOpdateringsAfSkrallespandsFil() {
    // Same 2-second lock polling as the cleanup pass.
    while (!SkrallespandsElementListe.saetLock() && !isRequestedToStop()) {
      Util.sleep(2000);
      updateStatus("Venter på lock");
      Util.printMessageWithSourceLine("Venter på lock");
    }
    if (isRequestedToStop()) {
      SkrallespandsElementListe.sletLock();
      return;
    }        
    // Pending elements are written out first, before the list is loaded for the rescan.
    skrivOpsamledeUdenAtTageLock();
    udfoerOpdateringsAfSkrallespandsFilLocal();
    SkrallespandsElementListe.sletLock();
  }
  /**
   * Rescan; the caller must hold the file lock. Builds the roots from settings, skipping unset
   * ones, and adds extra roots from FlytStierMellemPlatforme. For each root it adds files not yet
   * listed, subfolders when a folder type is set, and the root with its empty parents. It then
   * removes duplicates, sorts, drops entries whose path no longer exists and refreshes size and
   * last-modified of the rest. Finally it stamps the header with the current time and saves.
   */
  private void udfoerOpdateringsAfSkrallespandsFilLocal() {
    updateStatus("Loading...");
    SkrallespandsElementListe skrallespandsElementListe = SkrallespandsElementListe.hentUdenAtTageLock();
    updateStatus("...done");
    ArrayList<SkrallespandsSti> skrallespandsStier = new ArrayList<SkrallespandsSti>();
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getDataBackupSti(), 1);
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getSkrallespandsSti(), 0, 0); 
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getDownloadedSkrallespandsSti(), 7, 1); 
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getSkrallespandsBackupSti(), 2); 
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getKategoriBackupSti(), 3); 
    addSkrallespandsSti(skrallespandsStier, UndoLogTraad.hentUndoLogFilnavnSti(), 4);
    addSkrallespandsSti(skrallespandsStier, filetool.en.FileToolElement.hentRenameLogFilnavnSti(), 5);
    addSkrallespandsSti(skrallespandsStier, GUIDownloadStatusJFrame.hentDownloadLogFilnavnSti(), 8);
    addSkrallespandsSti(skrallespandsStier, Opsaetning.hent().getOpsaetningsBackupSti(), 6);
    // The crash-log root is listed as the folder path plus a pattern ending in *.*, without
    // subfolders.
    addSkrallespandsSti(skrallespandsStier, FileToolMain.hentCrashLogFilnavnSti(), 9, FileUtil.calculateFileNameNoExtension("Crash log for File Tool.txt") + "*.*", false);
    SkrallespandsSti[] ekstraStier = FlytStierMellemPlatforme.hentEkstraStier();
    for (int i = 0; i < ekstraStier.length; i++) {
      skrallespandsStier.add(ekstraStier[i]);
    }
    int antalTilfoejede = 0;
    int antalMappeTilfoejede = 0;
    for (int sti = 0; sti < skrallespandsStier.size(); sti++) {
      SkrallespandsSti skrallespandsSti = skrallespandsStier.get(sti);
      // For the third of eight roots this gives "3 / 8: ".
      String statusPrefix = "" + (sti + 1) + " / " + skrallespandsStier.size() + ": ";
      boolean skalMappenTaelles = skrallespandsSti.mappeType != SkrallespandsSti.MAPPE_TYPE_IKKE_ANGIVET; 
      String statusModifier = "";
      if (skalMappenTaelles) {
        statusModifier = "A / C";
      } else {
        statusModifier = "A / B";
      }
      updateStatus(statusPrefix + statusModifier + " Henter filer fra \"" + skrallespandsSti.lib + "\"");
      Collection<String> longFilnavne = FileUtil.findAllFilesInDirectory(skrallespandsSti.lib + skrallespandsSti.prefix, skrallespandsSti.underBiblioteker, false);
      Iterator<String> longFilnavneIterator = longFilnavne.iterator();
      int count = 0;
      while (longFilnavneIterator.hasNext()) {
        updateStatus(statusPrefix + "Checker for manglende filer " + count++ + " / " + longFilnavne.size() + " Added: " + antalTilfoejede);
        String longFilnavn = longFilnavneIterator.next();
        // A candidate is built for each found file but is added only if contains() reports it as
        // not yet listed.
        SkrallespandsFil skrallespandsFil = new SkrallespandsFil(null, longFilnavn, skrallespandsSti.type, -1, 0);
        if (!skrallespandsElementListe.contains(skrallespandsFil)) {
          antalTilfoejede++;
          String libString = null;
          // Only roots with a folder type have their timestamp-named subfolders parsed. For other
          // roots the delete time is the file's last-modified time.
          if (skrallespandsSti.mappeType != SkrallespandsSti.MAPPE_TYPE_IKKE_ANGIVET) {
            libString = skrallespandsSti.lib;
          }
          skrallespandsFil.setDeletedTid(beregnDeleteTidAfFil(longFilnavn, libString));
          skrallespandsElementListe.add(skrallespandsFil);
          System.out.println("Fil mangler => Tilføj " + skrallespandsFil);
        }
      }
      if (skalMappenTaelles) {
        updateStatus(statusPrefix + "B / C Henter mapper fra \"" + skrallespandsSti.lib + "\"");
        antalMappeTilfoejede = tilfoejMappe(statusPrefix, FileUtil.findAllDirectoriesInDirectory(skrallespandsSti.lib, true), skrallespandsElementListe, skrallespandsSti.lib, skrallespandsSti.mappeType, antalMappeTilfoejede);
          // tilfoejMappe() returnerer det samlede antal inkl. det medsendte antal
      }
      updateStatus(statusPrefix + "C / C Tilføjer tom mappe \"" + skrallespandsSti.lib + "\"");
      // The root and its empty parents get a delete time 2 seconds before now.
      antalMappeTilfoejede += tilfoejTomMappe(skrallespandsElementListe, skrallespandsSti.lib, System.currentTimeMillis() - 2000);
    }
    // Taken before deduplication, so the "fjernet" figure below counts duplicates and vanished
    // paths together.
    int størrelseFoerFjernDubletter = skrallespandsElementListe.size();

    updateStatus("Fjerner dubletter...");
    skrallespandsElementListe.fjernDubletter();
    updateStatus("Sortere...");
    skrallespandsElementListe.sorter();

    int count = 0;
    Iterator<SkrallespandsElement> elementIterator =  skrallespandsElementListe.iterator();
    while (elementIterator.hasNext()) {
      updateStatus("Fjerner findes ikke " + count++ + " / " + skrallespandsElementListe.size());
      SkrallespandsElement element = elementIterator.next();
      // Files that still exist get size and last-modified refreshed from disk; the old values are
      // used only for the log lines.
      if (element instanceof SkrallespandsFil) {
        SkrallespandsFil skrallespandsFil = (SkrallespandsFil)element;
        File file = new File(skrallespandsFil.getFilnavn());
        if (!file.exists()) {
          System.out.println("Fil findes ikke => Fjernet fra list for " + skrallespandsFil);
          elementIterator.remove();
        } else {
          long oldSize = skrallespandsFil.getSize();
          skrallespandsFil.opdaterSize();
          if (oldSize != skrallespandsFil.getSize()) {
            System.out.println("Size ændret fra " + oldSize + " til " + skrallespandsFil.getSize() + " for " + skrallespandsFil);
          }
          long oldLastModified = skrallespandsFil.getLastModified();
          skrallespandsFil.opdaterLastModified();
          if (oldLastModified != skrallespandsFil.getLastModified()) {
            System.out.println("lastModfied ændret fra " + new Date(oldLastModified) + " til " + new Date(skrallespandsFil.getLastModified()) + " for " + skrallespandsFil);
          }
        }
      } 
      // Folders are only checked for existence.
      if (element instanceof SkrallespandsMappe) {
        SkrallespandsMappe skrallespandsMappe = (SkrallespandsMappe)element;
        File file = new File(skrallespandsMappe.getFilnavn());
        if (!file.exists()) {
          elementIterator.remove();
          System.out.println("Mappe findes ikke => Fjernet fra list for " + skrallespandsMappe);
        }
      } 
    }
    SkrallespandsElementListeHeader skrallespandsElementListeHeader = SkrallespandsElementListeHeader.hentHeader();
    // Recording the rescan time means the age check in run() does not ask again until the
    // configured number of days has passed.
    skrallespandsElementListeHeader.setSidsteOpdateringAfSkrallespandsfil(new Date());

    skrallespandsElementListe.gemUdenAtTageLock();
    SkrallespandsTraad.status2 = "    Done (Added: " + antalTilfoejede + ", mapper added: " + antalMappeTilfoejede + ", fjernet: " + (størrelseFoerFjernDubletter - skrallespandsElementListe.size()) + ")";
    if (skrallespandsTraadCallback != null) {
      skrallespandsTraadCallback.opdateringsAfSkrallespandsFilUdfoert(antalTilfoejede, antalMappeTilfoejede, størrelseFoerFjernDubletter - skrallespandsElementListe.size());
    }
    updateStatus("Done");
  }
  /**
   * The wrappers skip a null or empty path, so unset settings add no root.
   */
  private void addSkrallespandsSti(ArrayList<SkrallespandsSti> skrallespandsStier, String libString, int type) {
    if (libString == null || libString.length() == 0) {
      return;
    }
    skrallespandsStier.add(new SkrallespandsTraad.SkrallespandsSti(libString, type));
  }
  public void addSkrallespandsSti(ArrayList<SkrallespandsSti> skrallespandsStier, String libString, int type, int mappeType) {
    if (libString == null || libString.length() == 0) {
      return;
    }
    skrallespandsStier.add(new SkrallespandsTraad.SkrallespandsSti(libString, type, mappeType));
  }
  public void addSkrallespandsSti(ArrayList<SkrallespandsSti> skrallespandsStier, String libString, int type, String prefix, boolean underBiblioteker) {
    if (libString == null || libString.length() == 0) {
      return;
    }
    skrallespandsStier.add(new SkrallespandsTraad.SkrallespandsSti(libString, type, prefix, underBiblioteker));
  }
  /**
   * Walks the tree depth-first and adds each subfolder not yet in the list. A null tree, or one
   * without subdirectories, returns the passed total unchanged. The status prefix grows at each
   * level, so it shows the position at every depth.
   */
  private int tilfoejMappe(String statusPrefix, FileUtil.DirectoryTree directoryTree, SkrallespandsElementListe skrallespandsElementListe, String libString, int mappeType, int antalTilfoejede) {
    if (directoryTree == null || directoryTree.subdirectories == null) {
      return antalTilfoejede;
    }
    Iterator iterator = directoryTree.subdirectories.iterator();
    int count = 0;
    while (iterator.hasNext()) {
      String statusString = "Checker for manglende mapper " + count++ + " / " + directoryTree.subdirectories.size();
      updateStatus(statusPrefix + statusString + " Added: " + antalTilfoejede);
      FileUtil.DirectoryTree subDir = (FileUtil.DirectoryTree)iterator.next();
      String longFilnavn = subDir.fullName;
      SkrallespandsMappe skrallespandsMappe = new SkrallespandsMappe(longFilnavn, mappeType);
      // Recursion happens before the contains check, so a subfolder's children are added before
      // the subfolder itself.
      antalTilfoejede = tilfoejMappe(statusPrefix + statusString + " ", subDir, skrallespandsElementListe, libString, mappeType, antalTilfoejede);
      if (!skrallespandsElementListe.contains(skrallespandsMappe)) {
        skrallespandsMappe.setDeletedTid(beregnDeleteTidAfFil(longFilnavn, libString));
        skrallespandsElementListe.add(skrallespandsMappe);
        antalTilfoejede++;
      }
    }
    return antalTilfoejede;
  }
  /**
   * Walks upward from libString. An existing folder with no file in it is added as a type 2 folder
   * entry with deleteTid, and then its parent is tried with deleteTid + 100. A folder that
   * contains a file stops the walk and returns 0. A missing folder adds nothing, but the walk
   * still moves on to its parent. Example: from an empty root at time t with an empty parent, the
   * root gets t and the parent t + 100.
   */
  private int tilfoejTomMappe(SkrallespandsElementListe skrallespandsElementListe, String libString, long deleteTid) {
    File file = new File(libString);
    int antalTilfoejede = 0;
    if (file.exists()) {
      if (FileUtil.doesDirectoryContainAFile(libString)) {
        return 0;
      }
      SkrallespandsMappe skrallespandsMappe = new SkrallespandsMappe(libString, 2);
      skrallespandsMappe.setDeletedTid(deleteTid);
      skrallespandsElementListe.add(skrallespandsMappe);
      Util.printMessageWithSourceLine(libString + ": " + new Date(file.lastModified()) + " ~ " + new Date(deleteTid) + " > " + skrallespandsMappe);
      antalTilfoejede++;
    }
    // A null parent becomes ".", and a separator is appended so the parent path keeps the
    // trailing-separator form.
    String folderString = file.getParent();
    if (folderString == null) {
      folderString = ".";
    }
    folderString += File.separator;
    // If the parent path comes out equal to the current one, it throws instead of recursing
    // forever.
    if (libString.equals(folderString)) {
      throw new RuntimeException("libString.equals(nyLibString) " + folderString);
    }
    // Forældremappen får en lidt senere slettetid
    antalTilfoejede += tilfoejTomMappe(skrallespandsElementListe, folderString, deleteTid + 100);
    return antalTilfoejede;
  }
      
  /**
   * For paths under libString (compared case-insensitively), the delete time is read from the name
   * of the first folder below it, which must start with "20". Text after " - " is cut off. Then
   * patterns with seconds, minutes or hours are tried in that order, with ; between time parts. If
   * none matches, an older layout with a two-digit year at fixed offsets is used. Paths outside
   * libString, or a null libString, use the file's last-modified time.
   */
  private long beregnDeleteTidAfFil(String longFilnavn, String libString) {
    if (libString == null || !longFilnavn.toLowerCase().startsWith(libString.toLowerCase())) {
      return new File(longFilnavn).lastModified();
    }
    if (!longFilnavn.toLowerCase().startsWith(libString.toLowerCase() + "20")) {
      throw new RuntimeException("Internal error " + longFilnavn + " <-> " + libString);
    }
    // Keeps just the first path segment below the root, so the time comes from the folder name and
    // not from deeper names.
    String hvaderTilbage = longFilnavn.substring(libString.length());
    int forsteFolderIndex = hvaderTilbage.indexOf(File.separator);
    if (forsteFolderIndex != -1) {
      hvaderTilbage = hvaderTilbage.substring(0, forsteFolderIndex);
    }
    int splitIndex = hvaderTilbage.indexOf(" - ");
    if (splitIndex != -1) {
      hvaderTilbage = hvaderTilbage.substring(0, splitIndex);
    }
    // A segment with only hours and minutes lacks the third ;-group, so this pattern fails and the
    // minutes pattern below is tried.
    long deleteTid = beregnDeleteTidAfFil(hvaderTilbage, "([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2});([0-9]{2});([0-9]{2})", new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND});
    if (deleteTid != -1) {
      return deleteTid;
    }
    deleteTid = beregnDeleteTidAfFil(hvaderTilbage, "([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2});([0-9]{2})", new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE});
    if (deleteTid != -1) {
      return deleteTid;
    }
    deleteTid = beregnDeleteTidAfFil(hvaderTilbage, "([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2})", new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY});
    if (deleteTid != -1) {
      return deleteTid;
    }
    // Ældre format: tocifret årstal efter "20" direkte efter stien
    Calendar calendar = Calendar.getInstance();
    // Skips the "20" after the root. With a 10-character root path, the year digits are at 12-13,
    // the month at 15-16 and the day at 18-19. If the character at 28 is '-', the time offsets
    // shift by 2: hours come from 29-30 and minutes from 32-33 without the shift, or from 31-32
    // and 34-35 with it.
    int startIndeks = libString.length() + 2;
    calendar.set(Calendar.YEAR, StringUtil.stringToInt(longFilnavn.substring(startIndeks, startIndeks + 2)) + 2000);
    // Calendar.MONTH is zero-based, hence the -1.
    calendar.set(Calendar.MONTH, StringUtil.stringToInt(longFilnavn.substring(startIndeks + 3, startIndeks + 5)) - 1);
    calendar.set(Calendar.DATE, StringUtil.stringToInt(longFilnavn.substring(startIndeks + 6, startIndeks + 8)));
    if (longFilnavn.charAt(startIndeks + 16) == '-') {
      startIndeks += 2;
    }
    String timerString = longFilnavn.substring(startIndeks + 17, startIndeks + 19);
    // A non-numeric hour or minute falls back to the file's last-modified time.
    if (!StringUtil.isStringAnInt(timerString)) {
      return new File(longFilnavn).lastModified();
    }
    calendar.set(Calendar.HOUR_OF_DAY, StringUtil.stringToInt(timerString)); 
    String minutterString = longFilnavn.substring(startIndeks + 20, startIndeks + 22);
    if (!StringUtil.isStringAnInt(minutterString)) {
      return new File(longFilnavn).lastModified();
    }
    calendar.set(Calendar.MINUTE, StringUtil.stringToInt(minutterString));
    calendar.set(Calendar.SECOND, 0);
    return calendar.getTimeInMillis();
  }
  /**
   * Returns -1 when the text does not match; otherwise each regex group sets the Calendar field at
   * the same position. clear() first resets fields not listed, such as seconds in the shorter
   * patterns, to their defaults, and the result is that moment in the default time zone. Example:
   * a month group of "03" sets Calendar.MONTH to 2.
   */
  private long beregnDeleteTidAfFil(String hvaderTilbage, String regExp, int[] calendarFelter) {
    if (!StringUtil.doesStringMatchRegExp(hvaderTilbage, regExp)) {
      return -1;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    String[] felter = StringUtil.getGroupsForRegExpAsFlatArray(hvaderTilbage, regExp);
    // The group count must equal the field count; a mismatch throws an internal error.
    if (felter.length != calendarFelter.length) {
      throw new RuntimeException("Internal error groups.length != calendarFlags.length " + felter.length + " != " + calendarFelter.length);
    }
    for (int i = 0; i < felter.length; i++) {
      int vaerdi = StringUtil.stringToInt(felter[i]);
      if (calendarFelter[i] == Calendar.MONTH) {
        vaerdi--;
      }
      calendar.set(calendarFelter[i], vaerdi);
    }
    return calendar.getTimeInMillis();
  }
}
