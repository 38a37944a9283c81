/*
 * Keeps a static, size-bounded map from file names to elements, and each element loads and holds a
 * file's displayable content through a state machine driven by setState. A new element normally
 * enters WAITING_FOR_INIT and is queued for CacheElementLoaderThread. On entering INITERET,
 * directories and missing files end at once; other files are tried as an image through
 * ImageComponent, then as a player from cacheableJComponentFactory if the file is mp3, and finally
 * as text. Callers get elements from soegCacheElementICache, which adds a reference that fjernRef
 * must later release, and unreferenced elements are evicted lowest number first once the map
 * exceeds maxCacheStoerrelse. Renaming a cached file takes two calls in order: a
 * frigivFilTilRename variant that releases or marks the element, then renameFil, which rekeys it
 * and restores its state; images are disposed on a background ImageDisposerThread, and changes are
 * announced to registered ActionListeners.
 */
package filetool.util.image;

import static filetool.util.image.CacheElement.CacheElementState.*;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.exception.MyLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class CacheElement implements CacheableJComponentListenerInterface {

  /**
   * Text loading reads with this limit, and loadTextFil appends a size notice when the content it
   * gets back is at least this long.
   */
  public static final int MAX_ANTAL_BYTE_I_TEXT_AREA = 1000;
  /**
   * Upper bound on filCache entries: soegCacheElementICache evicts down to it, and the constructor
   * puts new elements in INSUFFICIENT_MEMORY_TO_LOAD while the cache is already above it.
   */
  public static       int maxCacheStoerrelse         = 100;
  /**
   * While set, newly constructed elements start in INSUFFICIENT_MEMORY_TO_LOAD instead of loading;
   * reloadDueToInsufficientMemory clears it before retrying them.
   */
  public static       boolean lowMemory                  = false;
  public static       boolean closeToLowMemory           = false;

  /**
   * Main path through setState: OPRETTET, WAITING_FOR_INIT, INITERET, IMAGE_LOADING, then
   * IMAGE_LOADED, or IMAGE_LOAD_FAILED followed by PLAYER_LOADING or PLAYER_LOAD_FAILED, and then
   * TEXT_FIL_LOADING and TEXT_FIL_LOADED or TEXT_FIL_LOAD_FAILED.
   */
  public enum CacheElementState {
    OPRETTET,
    WAITING_FOR_INIT,
    INITERET,
    IMAGE_LOADING,
    IMAGE_LOADED,
    IMAGE_LOAD_FAILED,
    PLAYER_LOADING,
    PLAYER_LOADED,
    PLAYER_LOAD_FAILED,
    TEXT_FIL_LOADING,
    TEXT_FIL_LOADED,
    TEXT_FIL_LOAD_FAILED,
    FINDES_IKKE,
    MAPPE_LOADED,
    TEMPORAERT_FRIGIVET,
    RENAME_IN_PROGRESS,
    RENAME_IN_PROGRESS_NOT_LOADED,
    INSUFFICIENT_MEMORY_TO_LOAD,
    RELOAD_DUE_TO_INSUFFICIENT_MEMORY,
    DONT_LOAD_YET;
  }

  /**
   * Increasing creation counter copied into each element's nummer, so a lower nummer means an
   * earlier element, and eviction takes the lowest first.
   */
  private static int naesteNummer        = 0;
  /**
   * Raised by 1 in every constructor; once changeCurrentCreateCount brings it to 20, new elements
   * start in DONT_LOAD_YET.
   */
  private static int currentCreateCount  = 0;

  /**
   * Images waiting for ImageDisposerThread; dispose and getImageDisposeList access it under the
   * list's own lock.
   */
  static           List<ImageComponent> imageDisposeList = new ArrayList<>();
  /**
   * Started lazily by dispose whenever it is null or no longer alive.
   */
  static           MyThread             disposeThread;

  /**
   * When null, startPlayerLoading goes straight to PLAYER_LOAD_FAILED, so an mp3 falls through to
   * the text fallback.
   */
  public static CacheableJComponentFactoryInterface cacheableJComponentFactory;

  private String           filnavn;
  private CacheElementState state;
  /**
   * File modification time taken in INITERET; checkForChange reloads when the file's current time
   * differs. It is 0 for a missing file without cached text.
   */
  private long             lastModifiedAtLoad;
  /**
   * Counts checkForChange calls: calls one to ten only raise it from 0 to 10, and from the
   * eleventh call on the file is read. Transitional states reset it to 0.
   */
  private int              lastModifiedCheckCount;
  /**
   * Elements with a positive count are skipped by eviction and by the soft toemCache; fjernRef
   * clamps it at 0.
   */
  private int              antalRef;
  /**
   * Eviction order key; setLoadedByOpdaterTraad lowers it by 10000 so the element is evicted
   * sooner.
   */
  private int              nummer;
  private String           textIndhold;
  /**
   * One player per displaying component; dispose sets it to null, and getPlayer creates a new map
   * when it is needed again.
   */
  private HashMap<CachedVisFilJComponent,CacheableJComponentInterface> players;
  /**
   * Components whose player creation is pending; getPlayer returns null for them until
   * startPlayerLoading's runnable stores the player.
   */
  private HashSet<CachedVisFilJComponent>  playersLoading;
  /**
   * Player created during PLAYER_LOADING with no component; getPlayer hands it to the first
   * component that asks and then clears it.
   */
  private CacheableJComponentInterface     firstPlayer;
  /**
   * Player dimensions and length are -1 while unknown and -2 after a player failure; a length of
   * -2 makes a later IMAGE_LOAD_FAILED skip the player attempt.
   */
  private long             playerLength;
  private int              playerWidth;
  private int              playerHeight;
  /**
   * Set by eventPrefetchCompleteEvent; once true, INITERET goes straight to PLAYER_LOADED without
   * trying an image.
   */
  private boolean          playerReady;

  // Bruges til billeder, gifs, animated gifs:
  private ImageComponent imageComponent;
  /**
   * Created once and reused across reloads; it forwards image component events to
   * eventImageComponentActionPerformed.
   */
  private ActionListener imageComponentActionListener;

  // CacheableAnimationThread
  private Thread         animationThread;

  // Event Table
  private transient ActionList actionList;

  /**
   * Writes each element's toString, then the dispose list size, the count of undisposed images and
   * the wait list size, to standard output.
   */
  public static void printCache(String overskrift) {
    if (overskrift == "") {
      overskrift = "printCache";
    }
    System.out.println(overskrift + ":");
    if (filCache == null) {
      return;
    }
    for (CacheElement cacheElement: filCache.values()) {
      System.out.println("  " + cacheElement);
    }
    System.out.println("imageDisposeList.size(): " + imageDisposeList.size());
    System.out.println("ImageComponent.getAntalIkkeDisposedImages(): " + ImageComponent.getAntalIkkeDisposedImages());
    System.out.println("ImageWaitList.size(): " + ImageWaitList.size());
  }

  /**
   * lowMemory is cleared first, so elements created during the retries are not put back into
   * INSUFFICIENT_MEMORY_TO_LOAD. The loop runs over a copy of the map while each failed element
   * reloads.
   */
  public static void reloadDueToInsufficientMemory() {
    lowMemory = false;
    if (filCache == null) {
      return;
    }
    for (CacheElement cacheElement: new HashMap<String,CacheElement>(filCache).values()) {
      if (cacheElement.isLoadFailedDueToInsufficientMemory()) {
        cacheElement.reloadDueToInsufficientMemoryLokal();
      }
    }
  }

  /**
   * Polls up to 100 times at 100 ms for the dispose list to drain. If the list never empties,
   * count ends at -1, which triggers the message; the thread is then asked to stop whichever way
   * the wait ended.
   */
  public static void disposeThreadHaengTilStoppetMedTimeout() {
    if (disposeThread == null) {
      return;
    }
    // 100 * 100 ms => 10000 ms => 10 sekunder:
    int count = 100;
    while (  imageDisposeList.size() > 0
          && (count-- > 0)
          ){
      Util.sleep(100);
    }
    if (count <= 0) {
      Util.printMessageWithSourceLine(" disposeThread: count == 0 " + imageDisposeList.size());
    }
    disposeThread.setRequestedToStop(true);
    disposeThread.blockUntilStoppedWithTimeout();
  }

  /**
   * Negative when the cache is over its limit; for example, 103 entries with a limit of 100 give
   * -3.
   */
  public static int friPladsICache() {
    return maxCacheStoerrelse - cacheSize();
  }

  public static int cacheSize() {
    if (filCache == null) {
      return 0;
    }
    return filCache.size();
  }

  /**
   * Overwriting a file needs the same release as a rename.
   */
  public static void frigivFilTilOverride(String filnavn) {
    frigivFilTilRename(filnavn);
  }

  /**
   * Releases or marks the element like frigivFilTilRename, but does not wait for the image to be
   * disposed or for the animation thread to finish.
   */
  public static void frigivFilTilRenameNoWait(String filnavn) {
    // Linux har ikke brug for frigivelse til rename:
    if (Util.isLinuxOS()) {
      return;
    }
    frigivFilTilRenameLocal(filnavn);
  }

  // Metoden frigiver cacheElement til rename.
  // Den venter en kort stund på at billedet er dispose'et,
  // og hvis cacheElement er en animation, venter vi også på join() til animationen stopper.
  public static void frigivFilTilRename(String filnavn) {
    // On Linux the element is only marked for rename, and the method returns without waiting.
    if (Util.isLinuxOS()) {
      frigivFilTilRenameLocal(filnavn);
      return;
    }
    // CacheElement kan være slettet i løbet af de efterfølgende kald hvis cache er fuld:
    Thread animationThread = null;
    // Both are captured before the release, because on Windows frigivFilTilRenameLocal disposes
    // the element, which sets its image component to null.
    ImageComponent imageComponent = null;
    if (filCache != null) {
      CacheElement cacheElement = filCache.get(filnavn);
      if (cacheElement != null) {
        animationThread = cacheElement.getAnimationThread();
        imageComponent = cacheElement.getImageComponent();
      }
    }
    frigivFilTilRenameLocal(filnavn);
    if (imageComponent != null) {
      // Vi venter en kort stund på at billedet er blevet dispose'et:
      int i = 0;
      // Polls every 10 ms for up to about 1000 rounds, roughly ten seconds, and logs when more
      // than 500 rounds were needed.
      while (!imageComponent.isDisposed()) {
        if (i++ >= 1000) {
          break;
        }
        Util.sleep(10);
      }
      if (i > 500) {
        Util.printMessageWithSourceLine("i > 500 " + i);
      }
    }
    if (animationThread != null) {
      try {
        long time = System.nanoTime();
        Util.printMessageWithSourceLine("join: " + animationThread);
        // Waits at most 5000 ms for the animation to stop; an interrupt is rethrown as a
        // RuntimeException.
        animationThread.join(5000);
        Util.printMessageWithSourceLine("...join: " + animationThread + " " + (System.nanoTime() - time));
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * If the name is not cached, an element is created for it so that renameFil later finds one. On
   * Windows the element is disposed and set to TEMPORAERT_FRIGIVET; elsewhere it keeps its image
   * and is only marked RENAME_IN_PROGRESS if its image is loaded, or RENAME_IN_PROGRESS_NOT_LOADED
   * otherwise.
   */
  private static synchronized CacheElement frigivFilTilRenameLocal(String filnavn) {
    CacheElement cacheElement = null;
    if (filCache != null) {
      cacheElement = filCache.get(filnavn);
    }
    if (cacheElement == null) {
      cacheElement = createCacheElement(filnavn, true);
    }
    if (Util.isWindowsOS()) {
      cacheElement.setState(CacheElementState.TEMPORAERT_FRIGIVET);
      cacheElement.dispose();
    } else {
      if (cacheElement.getState() == CacheElementState.IMAGE_LOADED) {
        cacheElement.setState(CacheElementState.RENAME_IN_PROGRESS);
      } else {
        cacheElement.setState(CacheElementState.RENAME_IN_PROGRESS_NOT_LOADED);
      }
    }
    return cacheElement;
  }

  /**
   * Expects a prior release call: on Windows any state other than TEMPORAERT_FRIGIVET throws, and
   * elsewhere an unexpected state is only printed. If the new name is already cached, the moved
   * element is disposed and an exception is thrown.
   */
  public static synchronized void renameFil(String filnavn, String nytFilnavn) {
    if (filCache == null) {
      return;
    }
    CacheElement cacheElement = filCache.remove(filnavn);
    if (cacheElement == null) {
      return;
    }
    if (Util.isWindowsOS()) {
      // Den er temporært frigivet i frigivFilTilRenameNoWait/frigivFilTilRename
      if (cacheElement.getState() != CacheElementState.TEMPORAERT_FRIGIVET) {
        throw new RuntimeException("cacheElement.getState() != CacheElementState.TEMPORAERT_FRIGIVET " + cacheElement);
      }
    } else {
      if (   cacheElement.getState() != CacheElementState.RENAME_IN_PROGRESS
          && cacheElement.getState() != CacheElementState.RENAME_IN_PROGRESS_NOT_LOADED) {
        System.out.println("cacheElement.getState() != CacheElementState.RENAME_IN_PROGRESS && cacheElement.getState() != CacheElementState.RENAME_IN_PROGRESS_NOT_LOADED " + cacheElement);
      }
    }
    if (filCache.containsKey(nytFilnavn)) {
      cacheElement.dispose();
      throw new RuntimeException("filCache.containsKey(nytFilnavn) " + nytFilnavn);
    }
    filCache.put(nytFilnavn, cacheElement);
    cacheElement.setFilnavn(nytFilnavn);
    // INITERET reruns the existence, modification time and loading steps under the new name, while
    // a kept image simply returns to IMAGE_LOADED.
    if (cacheElement.getState() == CacheElementState.TEMPORAERT_FRIGIVET) {
      cacheElement.setState(CacheElementState.INITERET);
    } else if (cacheElement.getState() == CacheElementState.RENAME_IN_PROGRESS) {
      cacheElement.setState(CacheElementState.IMAGE_LOADED);
    } else if (cacheElement.getState() == CacheElementState.RENAME_IN_PROGRESS_NOT_LOADED) {
      cacheElement.setState(CacheElementState.INITERET);
    }
  }
  
  /**
   * Unreferenced DONT_LOAD_YET elements are disposed and removed through the iterator; referenced
   * ones move to WAITING_FOR_INIT, which queues them for loading.
   */
  public static synchronized void startLoadingOfDontLoadsCacheElementer() {
    if (filCache == null) {
      return;
    }
    Iterator<CacheElement> iterator = filCache.values().iterator();
    while (iterator.hasNext()) {
      CacheElement cacheElement = iterator.next();
      if (cacheElement.getState() != CacheElementState.DONT_LOAD_YET) {
        continue;
      }
      if (cacheElement.getAntalRef() == 0) {
        cacheElement.dispose();
        iterator.remove();
        continue;
      }
      cacheElement.setState(CacheElementState.WAITING_FOR_INIT);
    }
  }

  public static synchronized int getCurrentCreateCount() {
    return currentCreateCount;
  }

  // Returnerer sand hvis der ikke er for mange elementer:
  public static synchronized boolean changeCurrentCreateCount(int antal) {
    // The count is clamped at zero. With 19 pending, adding 1 gives 20 and returns false, so the
    // constructor chooses DONT_LOAD_YET.
    currentCreateCount += antal;
    if (currentCreateCount < 0) {
      currentCreateCount = 0;
    }
    return currentCreateCount < 20;
  }

  /**
   * Returns a new list of the keys, so the caller can iterate it while the cache changes.
   */
  public static synchronized ArrayList<String> getAllCacheFileNames() {
    ArrayList<String> list = new ArrayList<String>();
    if (filCache == null) {
      return list;
    }
    for (String filnavn: filCache.keySet()) {
      list.add(filnavn);
    }
    return list;
  }

  /**
   * The state check runs under the class lock, and the counting and disk read run after it. States
   * that are mid-load, released, deferred or waiting on memory reset the counter and are never
   * checked on disk.
   */
  public static void checkForChange(String filnavn) {
    CacheElement cacheElement;
    synchronized (CacheElement.class) {
      if (filCache == null) {
        return;
      }
      cacheElement = filCache.get(filnavn);
      if (cacheElement == null) {
        return;
      }
      if (   cacheElement.getState() == CacheElementState.TEMPORAERT_FRIGIVET
          || cacheElement.getState() == CacheElementState.WAITING_FOR_INIT
          || cacheElement.getState() == CacheElementState.RENAME_IN_PROGRESS
          || cacheElement.getState() == CacheElementState.RENAME_IN_PROGRESS_NOT_LOADED
          || cacheElement.getState() == CacheElementState.INSUFFICIENT_MEMORY_TO_LOAD
          || cacheElement.getState() == CacheElementState.RELOAD_DUE_TO_INSUFFICIENT_MEMORY
          || cacheElement.getState() == CacheElementState.DONT_LOAD_YET
          ) {
        cacheElement.lastModifiedCheckCount = 0;
        return;
      }
    }
    // Filen tjekkes først for ændringer efter 10 kald:
    if (cacheElement.lastModifiedCheckCount < 10) {
      cacheElement.lastModifiedCheckCount++;
      return;
    }
    // File.lastModified returns 0 for a missing file. A file deleted after loading therefore
    // differs and is reloaded into FINDES_IKKE, which stores 0, so later checks match and no
    // further reload happens.
    long lastModified = new File(filnavn).lastModified();
    // Primitiv for at se om cache er opdateret:
    if (cacheElement.lastModifiedAtLoad == lastModified) {
      return;
    }
    System.out.println("filnavn: " + filnavn);
    System.out.println("cacheElement.lastModifiedAtLoad: " + cacheElement.lastModifiedAtLoad);
    System.out.println("lastModified: " + lastModified);
    System.out.println("cacheElement.getState(): " + cacheElement.getState());
    System.out.println("  => reload");
    reloadCacheElement(cacheElement);
  }

  /**
   * Loaded elements are not reloaded on Linux, and an unreferenced element is removed from the
   * cache instead of being reloaded.
   */
  public static synchronized void reloadFil(String filnavn) {
    if (filCache == null) {
      return;
    }
    CacheElement cacheElement = filCache.get(filnavn);
    if (cacheElement == null) {
      return;
    }
    // På Linux genindlæses allerede loadede elementer ikke:
    if (   Util.isLinuxOS()
        && cacheElement.isLoaded()
        ) {
      return;
    }
    if (cacheElement.getAntalRef() == 0) {
      fjernFil(filnavn);
      return;
    }
    reloadCacheElement(cacheElement);
  }

  /**
   * dispose drops the content but leaves the state alone. If the element is already
   * WAITING_FOR_INIT, setState would return early on the unchanged state, so the element is queued
   * directly instead.
   */
  private static void reloadCacheElement(CacheElement cacheElement) {
    cacheElement.dispose();
    cacheElement.fireActionListeners(EVENT_FIL_AENDRET);
    if (cacheElement.getState() == CacheElementState.WAITING_FOR_INIT) {
      CacheElementLoaderThread.addCacheElementToLoadQueue(cacheElement);
    } else {
      cacheElement.setState(CacheElementState.WAITING_FOR_INIT);
    }
  }

  /**
   * The element is taken out of both the map and the loader queue before it is disposed; a
   * remaining reference count is only printed.
   */
  public static synchronized void fjernFil(String filnavn) {
    if (filCache == null) {
      return;
    }
    CacheElement cacheElement = filCache.remove(filnavn);
    if (cacheElement == null) {
      return;
    }
    CacheElementLoaderThread.removeCacheElementToLoadQueue(cacheElement);
    if (cacheElement.getAntalRef() > 0) {
      System.out.println("cacheElement.getAntalRef() > 0  " + cacheElement.getAntalRef());
    }
    cacheElement.dispose();
  }

  /**
   * Created lazily by ensureCache, so every static accessor first handles null. It is keyed by the
   * current file name, which renameFil changes.
   */
  private static HashMap<String,CacheElement> filCache;
  private static void ensureCache() {
    if (filCache == null) {
      filCache = new HashMap<String,CacheElement>();
    }
  }

  /**
   * The constructor runs before the put, so its size check does not count the new element. With a
   * limit of 100 and 100 entries it still loads; at 101 entries it gets
   * INSUFFICIENT_MEMORY_TO_LOAD.
   */
  private static CacheElement createCacheElement(String filnavn, boolean temporaertFrigivet) {
    CacheElement cacheElement = new CacheElement(filnavn, temporaertFrigivet);
    ensureCache();
    filCache.put(filnavn, cacheElement);
    cacheElement.nummer = naesteNummer++;
    return cacheElement;
  }

  /**
   * Looks up an element without creating it or adding a reference.
   */
  public static synchronized CacheElement soegCacheElementICacheDontCreate(String filnavn) {
    if (filCache == null) {
      return null;
    }
    CacheElement cacheElement = filCache.get(filnavn);
    return cacheElement;
  }

  /**
   * Every call adds a reference, which the caller must release with fjernRef; the returned element
   * therefore has a positive count and is not evicted by the loop below.
   */
  public static synchronized CacheElement soegCacheElementICache(String filnavn) {
    ensureCache();
    CacheElement cacheElement = filCache.get(filnavn);
    if (cacheElement == null) {
      cacheElement = createCacheElement(filnavn, false);
    }
    cacheElement.addRef();

    // Each round evicts the unreferenced entry with the lowest nummer, skipping released and
    // deferred ones. For example, with a limit of 100, 101 entries and free entries numbered 5 and
    // 9, entry 5 is disposed. The loop stops when no entry is evictable, and it warns only if no
    // deferred entry exists.
    while (filCache.size() > CacheElement.maxCacheStoerrelse) {
      CacheElement bestCacheElement  = null;
      boolean    dontLoadYetEksisterer = false;
      for (CacheElement cacheElement1: filCache.values()) {
        if (cacheElement1.getAntalRef() > 0) {
          continue; // Kan ikke slettes endnu
        }
        if (cacheElement1.getState() == CacheElementState.TEMPORAERT_FRIGIVET) {
          continue; // Denne er ligesom brugt
        }
        if (cacheElement1.getState() == CacheElementState.DONT_LOAD_YET) {
          dontLoadYetEksisterer = true;
          continue; // Denne er ligesom brugt
        }
        if (bestCacheElement == null) {
          bestCacheElement = cacheElement1;
        } else if (cacheElement1.getNummer() < bestCacheElement.getNummer()) {
          bestCacheElement = cacheElement1;
        }
      }
      if (bestCacheElement != null) {
        if (cacheElement == bestCacheElement) {
          System.out.println("cacheElement == bestCacheElement");
        }
        bestCacheElement.dispose();
        Object object = filCache.remove(bestCacheElement.getFilnavn());
        if (object == null) {
          throw new RuntimeException("object == null");
        }
      } else {
        if (!dontLoadYetEksisterer) {
          System.out.println("Advarsel: Cache overfuld!!! (" + filCache.size() + ")");
        }
        break;
      }
    }
    return cacheElement;
  }

  public static void toemCache() {
    toemCache(false);
  }

  public static void toemCacheHaardt() {
    toemCache(true);
  }

  /**
   * && binds tighter than ||, so the soft mode removes only unreferenced, unreleased entries,
   * while the hard mode removes everything and also clears the image wait list and the loader
   * queue.
   */
  private static synchronized void toemCache(boolean haardt) {
    if (filCache == null) {
      return;
    }
    Iterator<CacheElement> iterator = filCache.values().iterator();
    while (iterator.hasNext()) {
      CacheElement cacheElement = iterator.next();
      if (   haardt
          || (cacheElement.getAntalRef() <= 0)
             && (cacheElement.getState() != CacheElementState.TEMPORAERT_FRIGIVET)
           ) {
        cacheElement.dispose();
        iterator.remove();
      }
    }
    if (haardt) {
      ImageWaitList.clearImageWaitList();
      CacheElementLoaderThread.clearCacheElementToLoadQueue();
    }
  }

  /**
   * The start state is chosen in this order: DONT_LOAD_YET when the create count reaches 20, then
   * INSUFFICIENT_MEMORY_TO_LOAD when the cache is over its limit or memory is low, then
   * TEMPORAERT_FRIGIVET or WAITING_FOR_INIT.
   */
  public CacheElement(String filnavn, boolean temporaertFrigivet) {
    this.filnavn = filnavn;
    playerLength = -1L;
    playerWidth  = -1;
    playerHeight = -1;
    this.state = CacheElementState.OPRETTET;
    if (!changeCurrentCreateCount(1)) {
      setState(CacheElementState.DONT_LOAD_YET);
    } else if (   cacheSize() > CacheElement.maxCacheStoerrelse
               || CacheElement.lowMemory
               ) {
      setState(CacheElementState.INSUFFICIENT_MEMORY_TO_LOAD);
    } else {
      if (temporaertFrigivet) {
        setState(CacheElementState.TEMPORAERT_FRIGIVET);
      } else {
        // Standard eksekvering kommer hertil
        // Elementet lægges i loader-køen og loades af CacheElementLoaderThread
        setState(CacheElementState.WAITING_FOR_INIT);
      }
    }
    players = new HashMap<CachedVisFilJComponent,CacheableJComponentInterface>();
    playersLoading = new HashSet<CachedVisFilJComponent>();
  }

  // Skifter tilstand og udfører tilstandens handling.
  // Lytterne får kun besked hvis tilstanden ikke er ændret igen undervejs.
  private synchronized void setState(CacheElementState state) {
    // Setting the current state again does nothing, so it neither requeues the element nor fires
    // listeners.
    if (this.state == state) {
      return;
    }
    this.state = state;
    // Many cases call setState again and chain states within one call; for example, INITERET on a
    // missing file moves straight to FINDES_IKKE.
    switch (getState()) {
      case WAITING_FOR_INIT: {
        // doInit moves the element to INITERET only if it is still waiting when the loader reaches
        // it.
        CacheElementLoaderThread.addCacheElementToLoadQueue(this);
        break;
      }
      case INITERET: {
        File file = new File(getFilnavn());
        if (!file.exists()) {
          setState(FINDES_IKKE);
          // Cached text keeps its recorded time; otherwise a missing file records 0, which matches
          // what File.lastModified then reports.
          if (textIndhold == null) {
            this.lastModifiedAtLoad = 0L;
          }
          break;
        }
        this.lastModifiedAtLoad = file.lastModified();
        CacheMonitorThread.createCacheMonitorThread();
        if (file.isDirectory()) {
          setState(MAPPE_LOADED);
          break;
        }
        // Ellers er det en fil:
        if (getPlayerReady()) {
          setState(PLAYER_LOADED);
          break;
        }
        // An image component kept through a non-Windows rename is reused instead of replaced.
        imageComponent = getImageComponent();
        if (imageComponent == null) {
          imageComponent = new ImageComponent(getFilnavn());
        }
        if (imageComponentActionListener == null) {
          imageComponentActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              eventImageComponentActionPerformed(e);
            }
          };
        }
        imageComponent.addActionListener(imageComponentActionListener);
        // IMAGE_LOADING checks at once whether the component is already ready; otherwise later
        // component events repeat the check.
        setState(IMAGE_LOADING);
        break;
      }
      case IMAGE_LOADING: {
        checkForImageLoaded();
        break;
      }
      case TEMPORAERT_FRIGIVET:
      case RENAME_IN_PROGRESS:
      case RENAME_IN_PROGRESS_NOT_LOADED:
      case IMAGE_LOADED: {
        break;
      }
      case IMAGE_LOAD_FAILED: {
        if (imageComponent != null) {
          imageComponent.dispose();
          imageComponent = null;
        }
        // Billedet kunne ikke loades => mp3-filer forsøges vist med en afspiller
        if (getPlayerLength() == -2) {
          setState(PLAYER_LOAD_FAILED);
        } else {
          String extension = FileUtil.calculateExtension(filnavn, false);
          if (extension.equals("mp3")) {
            setState(PLAYER_LOADING);
          } else {
            setState(PLAYER_LOAD_FAILED);
          }
        }
        break;
      }
      case PLAYER_LOADING: {
        startPlayerLoading(null);
        break;
      }
      case PLAYER_LOAD_FAILED: {
        // The -2 markers record the failure for later reloads and for callers reading the
        // dimensions.
        setPlayerWidth(-2);
        setPlayerHeight(-2);
        setPlayerLength(-2L);
        setState(CacheElementState.TEXT_FIL_LOADING);
        break;
      }
      case TEXT_FIL_LOADING: {
        // Cached text completes at once. Otherwise the file is read on a new thread, and that
        // thread makes the final state change, so listeners hear of it from that thread.
        if (textIndhold != null) {
          setState(CacheElementState.TEXT_FIL_LOADED);
        } else {
          Thread thread = new MyThread("Text loading thread") {
            @Override
            public void run() {
              if (!loadTextFil()) {
                CacheElement.this.setState(CacheElementState.TEXT_FIL_LOAD_FAILED);
                return;
              }
              CacheElement.this.setState(CacheElementState.TEXT_FIL_LOADED);
            }
          };
          thread.start();
        }
        break;
      }
      case TEXT_FIL_LOADED: {
        break;
      }
      case TEXT_FIL_LOAD_FAILED: {
        break; // Sidste tilstand
      }
      case FINDES_IKKE: {
        break; // Sidste tilstand
      }
      case MAPPE_LOADED: {
        break; // Sidste tilstand
      }
      case DONT_LOAD_YET: {
        // Stays deferred until startLoadingOfDontLoadsCacheElementer moves it on.
        CacheMonitorThread.createCacheMonitorThread();
        break; // Sidste tilstand
      }
      case INSUFFICIENT_MEMORY_TO_LOAD:
      case RELOAD_DUE_TO_INSUFFICIENT_MEMORY:
      case PLAYER_LOADED: {
        break; // Sidste tilstand
      }
      default: {
        // OPRETTET lands here, but it is only assigned directly in the constructor and never
        // passed through setState.
        throw new RuntimeException("Internal error: " + getState());
      }
    }
    // In a chain, only the innermost call finds the state unchanged, so one EVENT_STATE_AENDRET is
    // fired for the state the chain ends in.
    if (this.state == state) {
      fireActionListeners(EVENT_STATE_AENDRET);
    }
  }

  synchronized void doInit() {
    // A stale queue entry for an element that has moved on is ignored.
    if (getState() == CacheElementState.WAITING_FOR_INIT) {
      setState(INITERET);
    }
  }

  private void checkForImageLoaded() {
    if (imageComponent == null) {
      return;
    }
    // Does nothing until the component is ready; it then picks loaded, memory failure or plain
    // failure, and a repeat of the same result is a no-op in setState.
    if (imageComponent.isReady()) {
      if (imageComponent.isImageLoaded()) {
        setState(IMAGE_LOADED);
      } else if (imageComponent.isLoadFailedDueToInsufficientMemory()) {
        setState(INSUFFICIENT_MEMORY_TO_LOAD);
      } else {
        setState(IMAGE_LOAD_FAILED);
      }
    }
  }

  private void eventImageComponentActionPerformed(ActionEvent e) {
    checkForImageLoaded();
    // Every component event rechecks loading; repaint events are forwarded as repaints, and all
    // other events as EVENT_ANIMATION_AENDRET.
    if (e.getActionCommand().equals(EVENT_ANIMATIONS_REPAINT)) {
      fireActionListeners(EVENT_ANIMATIONS_REPAINT);
    } else {
      fireActionListeners(EVENT_ANIMATION_AENDRET);
    }
  }

  private boolean loadTextFil() {
    try {
      String indhold = FileUtil.readFile(filnavn, null, MAX_ANTAL_BYTE_I_TEXT_AREA);
      // If the read returns 1000 or more characters, the file's full length is appended; for
      // example, a 5000-byte file gets a notice naming 1000 and 5000 bytes. Any exception makes
      // the method return false, which leads to TEXT_FIL_LOAD_FAILED.
      if (indhold.length() >= MAX_ANTAL_BYTE_I_TEXT_AREA) {
        long size = new File(filnavn).length();
        indhold = indhold + "\n"
                + "\n"
                + "DER VISSES KUN DE FØRSTE " + MAX_ANTAL_BYTE_I_TEXT_AREA + " BYTES AF " + size + " BYTES";
      }
      textIndhold = indhold;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * A null component means the element's own PLAYER_LOADING attempt, whose player becomes
   * firstPlayer. The element is passed as the player's listener, so the callbacks below drive the
   * state.
   */
  private void startPlayerLoading(final CachedVisFilJComponent component) {
    if (cacheableJComponentFactory != null) {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          CacheableJComponentInterface cjci = cacheableJComponentFactory.create(getFilnavn(), CacheElement.this);
          synchronized (CacheElement.this) {
            if (component == null) {
              firstPlayer = cjci;
            } else {
              players.put(component, cjci);
              playersLoading.remove(component);
            }
          }
        }
      };
      // The factory always runs on the Swing event thread: immediately if already there, so
      // getPlayer sees the player at once, and otherwise later through invokeLater.
      if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
      } else {
        SwingUtilities.invokeLater(runnable);
      }
    } else {
      setState(PLAYER_LOAD_FAILED);
    }
  }

  @Override
  public void loadFailed() {
    setState(PLAYER_LOAD_FAILED);
  }

  @Override
  public void eventResourceUnavailableEvent() {
    setState(PLAYER_LOAD_FAILED);
  }

  @Override
  public void eventDurationUpdateEvent(long duration, int width, int height) {
    setPlayerWidth(width);
    setPlayerHeight(height);
    // The duration is divided by one million; for example, 3000000000 is stored as 3000.
    setPlayerLength(duration/1000/1000);
    fireActionListeners(EVENT_LENGTH_AENDRET);
  }

  @Override
  public void eventPrefetchCompleteEvent() {
    // Marking the player ready makes later INITERET passes go straight to PLAYER_LOADED.
    setPlayerReady(true);
    setState(PLAYER_LOADED);
  }

  @Override
  public void eventEndOfMediaEvent(boolean LOOP_MEDIA) {
  }

  public void reloadDueToInsufficientMemoryLokal() {
    // Only valid in INSUFFICIENT_MEMORY_TO_LOAD; any other state throws.
    if (!isLoadFailedDueToInsufficientMemory()) {
      throw new RuntimeException("!isLoadFailedDueToInsufficientMemory()");
    }
    setState(RELOAD_DUE_TO_INSUFFICIENT_MEMORY);
    if (imageComponent != null) {
      // ændres fra RELOAD_DUE_TO_INSUFFICIENT_MEMORY til IMAGE_LOADING uden event:
      state = IMAGE_LOADING;
      imageComponent.reloadDueToInsufficientMemory();
    } else {
      setState(INITERET);
    }
  }

  public void setLoadedByOpdaterTraad() {
    // For example, nummer 10050 becomes 50, so eviction now takes it before entries numbered 51
    // and up.
    nummer -= 10000;
  }

  public boolean isImageLoaded() {
    return getState() == IMAGE_LOADED;
  }

  public void setAnimationThread(Thread animationThread) {
    this.animationThread = animationThread;
  }

  public Thread getAnimationThread() {
    return animationThread;
  }

  public boolean isAnimationReady() {
    if (!isImageLoaded()) {
      return false;
    }
    // Requires both IMAGE_LOADED and a live component before asking about the animation.
    if (imageComponent == null) {
      return false;
    }
    return imageComponent.isAnimationReady();
  }

  public boolean isPlayerLoaded() {
    return getState() == PLAYER_LOADED;
  }

  public boolean isTextIndholdLoaded() {
    return getState() == TEXT_FIL_LOADED;
  }

  public boolean isMappeLoaded() {
    return getState() == MAPPE_LOADED;
  }

  public boolean isLoaded() {
    // Only these four final states count as loaded; failures, missing files and deferred states do
    // not. reloadFil relies on this test on Linux.
    return   isImageLoaded()
          || isPlayerLoaded()
          || isTextIndholdLoaded()
          || isMappeLoaded();
  }

  public boolean isLoadFailed() {
    // Only a missing file counts here; TEXT_FIL_LOAD_FAILED is not included.
    return getState() == CacheElementState.FINDES_IKKE;
  }

  public boolean isLoadFailedDueToInsufficientMemory() {
    return getState() == CacheElementState.INSUFFICIENT_MEMORY_TO_LOAD;
  }

  public boolean getIndholdsFejl() {
    if (imageComponent == null) {
      return false;
    }
    return imageComponent.getIndholdsFejl();
  }

  public int getImageBredde() {
    if (imageComponent == null) {
      // -2 is returned when no image is held, the same marker the player fields use after a
      // failure.
      return -2;
    }
    return imageComponent.getBredde();
  }

  public int getImageHoejde() {
    if (imageComponent == null) {
      return -2;
    }
    return imageComponent.getHoejde();
  }

  public ImageComponent.Animation getAnimation() {
    if (imageComponent == null) {
      return ImageComponent.Animation.ANIMATION_NAN;
    }
    return imageComponent.getAnimation();
  }

  public int getAnimationLength() {
    if (imageComponent == null) {
      return -2;
    }
    return imageComponent.getAnimationLength();
  }

  public void setScale(boolean scale) {
    if (imageComponent == null) {
      return;
    }
    imageComponent.setScale(scale);
  }

  public boolean getScale() {
    if (imageComponent == null) {
      return false;
    }
    return imageComponent.getScale();
  }

  public void addRef() {
    antalRef++;
  }

  /**
   * Disposes this component's player before dropping the reference. A count below zero is logged
   * together with a cache dump and then reset to 0.
   */
  public void fjernRef(CachedVisFilJComponent component) {
    if (players != null) {
      disposePlayer(component);
    }
    antalRef--;
    if (antalRef < 0) {
      printCache("antalRef < 0");
      MyLog.logError("antalRef < 0    " + antalRef);
      antalRef = 0;
    }
  }

  public int getAntalRef() {
    return antalRef;
  }

  /**
   * Overwrites the count directly, bypassing the clamp in fjernRef.
   */
  public void setAntalRef(int antalRef) {
    this.antalRef = antalRef;
  }

  public ImageComponent getImageComponent() {
    return imageComponent;
  }

  public String getFilnavn() {
    return filnavn;
  }

  public void setFilnavn(String filnavn) {
    this.filnavn = filnavn;
    // Keeps the image component's file name in step after a rename.
    if (imageComponent != null) {
      imageComponent.setFilnavn(filnavn);
    }
  }

  public CacheElementState getState() {
    return state;
  }

  public int getNummer() {
    return nummer;
  }

  public String getTextIndhold() {
    return textIndhold;
  }

  /**
   * Looks in this order: an existing player for the component, then the recycled firstPlayer, then
   * a new load unless one is already pending. Returns null while a load waits on invokeLater, so
   * callers must ask again.
   */
  public synchronized CacheableJComponentInterface getPlayer(CachedVisFilJComponent component) {
    CacheableJComponentInterface player = null;
    if (players != null) {
      player = players.get(component);
    }
    if (player == null) {
      if (firstPlayer != null) {
        // Det første elements loadede afspiller recycles
        player = firstPlayer;
        if (players == null) {
          players = new HashMap<CachedVisFilJComponent,CacheableJComponentInterface>();
        }
        players.put(component, firstPlayer);
        firstPlayer = null;
      } else {
        if (playersLoading.contains(component)) {
          // Denne komponent venter på at der er loadet en afspiller.
          return null;
        }
        // Komponenten skal have en helt ny afspiller (der er ikke loadet en afspiller til recycle):
        if (players == null) {
          players = new HashMap<CachedVisFilJComponent,CacheableJComponentInterface>();
        }
        playersLoading.add(component);
        startPlayerLoading(component);
        player = players.get(component);
      }
    }
    return player;
  }

  public int getPlayerHeight() {
    return playerHeight;
  }

  public void setPlayerHeight(int playerHeight) {
    this.playerHeight = playerHeight;
  }

  public int getPlayerWidth() {
    return playerWidth;
  }

  public void setPlayerWidth(int playerWidth) {
    this.playerWidth = playerWidth;
  }

  public long getPlayerLength() {
    return playerLength;
  }

  public void setPlayerLength(long playerLength) {
    this.playerLength = playerLength;
  }

  public boolean getPlayerReady() {
    return playerReady;
  }

  public void setPlayerReady(boolean playerReady) {
    this.playerReady = playerReady;
  }

  @Override
  protected void finalize() throws Throwable {
    // Reports an image component that dispose has not cleared, then disposes.
    if (imageComponent != null) {
      Util.printMessageWithSourceLine("finalize(): imageComponent != null");
    }
    dispose();
  }

  /**
   * Returns the number of images still queued for disposal, read under the list's lock.
   */
  public static int getImageDisposeList() {
    synchronized (imageDisposeList) {
      return imageDisposeList.size();
    }
  }

  // dispose frigiver tekstindhold, billede og afspillere.
  public synchronized void dispose() {
    // Leaves the state unchanged, so callers such as reloadCacheElement set the next state
    // themselves.
    CacheElementLoaderThread.removeCacheElementToLoadQueue(this);
    textIndhold = null;

    // Frigives vha. ImageDisposerThread:
    if (imageComponent != null) {
      // The image is removed from the wait list, told to drop loading, and queued. A daemon
      // disposer thread at maximum priority is started if none is alive.
      ImageWaitList.removeImage(imageComponent);
      synchronized (imageDisposeList) {
        imageDisposeList.add(imageComponent);
        imageComponent.setDropLoad(true);
        if (disposeThread == null || !disposeThread.isAlive()) {
          disposeThread = new ImageDisposerThread();
          disposeThread.setDaemon(true);
          disposeThread.setPriority(Thread.MAX_PRIORITY);
          disposeThread.start();
        }
      }
      // Nulling the field makes the image getters return their defaults from now on.
      imageComponent = null;
    }

    // Frigives direkte:
    if (players != null) {
      // Iterates over a copy of the keys, because disposePlayer removes entries from the map.
      for (CachedVisFilJComponent component: new ArrayList<CachedVisFilJComponent>(players.keySet())) {
        disposePlayer(component);
      }
      players = null;
    }
    if (firstPlayer != null) {
      firstPlayer.dispose();
      firstPlayer = null;
    }

  }

  /**
   * Requires players to be non-null; fjernRef checks this before calling.
   */
  private void disposePlayer(CachedVisFilJComponent component) {
    CacheableJComponentInterface player = players.remove(component);
    if (player != null) {
      player.dispose();
    }
  }

  @Override
  public String toString() {
    return   "AntalRef: "       + antalRef
           + ", state: "        + state
           + ", nummer: "       + nummer
           + ", filnavn: \""    + filnavn + "\""
           + ", imageComponent: \"" + imageComponent + "\"";
  }

  // Event Table

  public static final String EVENT_STATE_AENDRET     = "State ændret";
  /**
   * Action commands passed to listeners by fireActionListeners, which listeners compare against
   * these strings.
   */
  public static final String EVENT_LENGTH_AENDRET    = "Length ændret";
  public static final String EVENT_ANIMATION_AENDRET = "Animation ændret";
  public static final String EVENT_IMAGE_AENDRET     = "Animation ændret";
  public static final String EVENT_ANIMATIONS_REPAINT = "Animations repaint";
  public static final String EVENT_FIL_AENDRET       = "Fil ændret";

  public void removeAllActionListeners() {
    if (actionList == null) {
      return;
    }
    // Discarding the list removes every listener at once.
    actionList = null;
  }

  public void addActionListener(ActionListener lst) {
    if (actionList == null) {
      actionList = new ActionList();
    }
    actionList.addActionListener(lst);
  }

  public void removeActionListener(ActionListener lst) {
    if (actionList == null) {
      return;
    }
    // The list is changed under its own lock, and an emptied list is discarded, so
    // fireActionListeners returns early.
    synchronized (actionList) {
      actionList.removeActionListener(lst);
      if (actionList.isActionListenersEmpty()) {
        actionList = null;
      }
    }
  }

  public void fireActionListeners(String message) {
      if (actionList == null) {
        return;
      }
      // Fires with this element as the source and id 0.
      actionList.fireActionListeners(this, 0, message);
  }

  public String actionListenersToString(int indentLevel) {
    if (actionList == null) {
      // Returns an empty string when there are no listeners.
      return "";
    }
    return actionList.actionListenersToString(indentLevel);
  }

}
