/*
 * Builds a tree of undo operations in which each node is itself an UndoOperation holding a lazily
 * created UndoList of children, so undoing or redoing a node replays its whole list. There are two
 * static roots, a main tree and an other tree, and a synchronized map tells each thread which node
 * receives its new operations. haevUndoNiveau and saekUndoNiveau push and pop a named child level
 * for the calling thread, and addToCurrentTraed files each operation under that node before
 * passing it to UndoLogTraad. The event dispatch thread and registered operation threads start on
 * the main tree, while unmapped threads fall back to the other tree. reset swaps in fresh roots
 * but keeps their listeners.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * @see	UndoList
 */
public class UndoTrae extends UndoOperation {
  /**
   * Command sent to both roots' listeners once reset has finished.
   */
  public static final String EVENT_RESET = "Reset";

  /**
   * The dispatch thread last seen by getTraeTilCurrentThread; if a different dispatch thread
   * appears, this thread's map entry is moved to it.
   */
  private static Thread mainThread;
  private static UndoTrae mainUndoTrae = new UndoTrae();
  /**
   * Registered operation threads, created lazily; reset maps each of them to the new main tree
   * again.
   */
  private static ArrayList<Thread> operationsTraade;
  private static UndoTrae andreUndoTrae = new UndoTrae();
  /**
   * Maps each thread to the node that receives its operations; created lazily, so every lookup
   * first checks for null.
   */
  private static HashMap<Thread,UndoTrae> traadUndoTraeMap;
  private String navn;
  /**
   * Children of this node, created lazily by add or addActionListener; null stands for an empty
   * node.
   */
  private UndoList undoList;
  /**
   * The enclosing level that saekUndoNiveau returns to; null when the level was opened by a thread
   * with no current node.
   */
  private UndoTrae parent;
  
  /**
   * Acts only on the main tree; if it has no list or no element is returned, nothing happens.
   */
  public static void undoLastOperation() throws UndoException {
    UndoOperation undoOperation = mainUndoTrae.lastUndoBarElement();
    if (undoOperation != null) undoOperation.undo();
  }
  
  public static void redoLastOperation() throws UndoException {
    UndoOperation undoOperation = mainUndoTrae.lastRedoBarElement();
    if (undoOperation != null) undoOperation.redo();
  }  

  public static UndoTrae getMainUndoTrae() {
    return mainUndoTrae;
  }
  public static UndoTrae getAndreUndoTrae() {
    return andreUndoTrae;
  }
  /**
   * Registers the calling thread and points it at the main tree, replacing any level it had open.
   */
  public static synchronized void addOperationsTraad() {
    if (operationsTraade == null) operationsTraade = new ArrayList<Thread>();
    operationsTraade.add(Thread.currentThread());
    addTraadTilMap(Thread.currentThread(),mainUndoTrae);
  }
  public static void removeOperationsTraad() {
    removeOperationsTraad(Thread.currentThread());
  }
  /**
   * The thread's map entry is dropped even if no operation threads were ever registered.
   */
  public static synchronized void removeOperationsTraad(Thread t) {
    removeTraadFraMap(t);
    if (operationsTraade == null) return;
    operationsTraade.remove(t);
  }
  public static void addCurrentTraadTilMap(UndoTrae traeTilTraad) {
    addTraadTilMap(Thread.currentThread(),traeTilTraad);
  }
  private static synchronized void addTraadTilMap(Thread t, UndoTrae traeTilTraad) {
    if (traadUndoTraeMap == null) traadUndoTraeMap = new HashMap<Thread,UndoTrae>();
    traadUndoTraeMap.put(t,traeTilTraad);
  }
  public static synchronized UndoTrae removeTraadFraMap(Thread t) {
    if (traadUndoTraeMap == null) return null;
    return traadUndoTraeMap.remove(t);
  }
  /**
    * Finder det UndoTrae, der er tilknyttet den nuvaerende traad.
    */
  public static synchronized UndoTrae getTraeTilCurrentThread() {
    Thread currentThread = Thread.currentThread();
    // On the first call from the dispatch thread, or after it was replaced, the previous dispatch
    // thread's entry moves to the current one. For example, when mainThread is still null, the
    // dispatch thread is mapped to mainUndoTrae.
    if (SwingUtilities.isEventDispatchThread() && currentThread != mainThread) {
      UndoTrae traeTilTraad = mainUndoTrae;
      if (mainThread != null) {
        traeTilTraad = removeTraadFraMap(mainThread);
      }
      mainThread = Thread.currentThread();
      addTraadTilMap(mainThread,traeTilTraad);
    }
    // A thread that was never mapped gets null, which callers treat as having no current node.
    if (traadUndoTraeMap == null) return null;
    return traadUndoTraeMap.get(currentThread);
  }

  /**
    * Start en ny undo niveau.
    */
  public static synchronized void haevUndoNiveau(String navn) {
    UndoTrae traeTilCurrentThread = getTraeTilCurrentThread();
    UndoTrae nyTraeTilTraad = new UndoTrae(navn);
    // The new level hangs under the thread's current node, or under the other tree if there is
    // none, and then becomes the current node, so the thread's later operations land inside it.
    if (traeTilCurrentThread != null) {
      traeTilCurrentThread.add(nyTraeTilTraad);
    } else {
      andreUndoTrae.add(nyTraeTilTraad);
    }
    // With no current node the parent is null, so the matching saekUndoNiveau maps the thread to
    // null rather than back to the other tree.
    nyTraeTilTraad.setParent(traeTilCurrentThread);
    addTraadTilMap(Thread.currentThread(),nyTraeTilTraad);
  }

  /**
    * G\u00e5 en undo niveau tilbage.
    */
  public static synchronized void saekUndoNiveau() {
    UndoTrae traeTilCurrentThread = getTraeTilCurrentThread();
    if (traeTilCurrentThread != null) {
      UndoTrae traeTilTraad = traeTilCurrentThread.getParent();
      // The map is known to exist here because a node was found in it. Calls must pair with
      // haevUndoNiveau: popping at a root whose parent was never set maps the thread to null.
      traadUndoTraeMap.put(Thread.currentThread(),traeTilTraad);
    }
  }

  /**
    * Tilfoej til det traad som er i fokus.
    */
  public static synchronized void addToCurrentTraed(UndoOperation undoOperation) {
    if (undoOperation == null) throw new RuntimeException("undoOperation == null");
    // The dispatch thread and registered operation threads must already have a node; without one,
    // the operation is only reported on standard output and is neither stored nor logged.
    if (SwingUtilities.isEventDispatchThread() || (operationsTraade != null && operationsTraade.contains(Thread.currentThread()))) {
      UndoTrae traeTilCurrentThread = getTraeTilCurrentThread();
      if (traeTilCurrentThread == null) {
        System.out.println("traeTilTraad == null");
        return;
      } else {
        traeTilCurrentThread.add(undoOperation);
      }
    } else {
      // Any other thread uses its own open level if it has one, and otherwise the other tree.
      UndoTrae traeTilCurrentThread = getTraeTilCurrentThread();
      if (traeTilCurrentThread != null) {
        traeTilCurrentThread.add(undoOperation);
      } else {
        andreUndoTrae.add(undoOperation);
      }
    }
    // Only operations that were stored reach the log.
    UndoLogTraad.addUndoOperation(undoOperation);
  }
  public static synchronized void reset() {
    UndoTrae mainUndoTrae_old = mainUndoTrae;
    UndoTrae andreUndoTrae_old = andreUndoTrae;
    mainUndoTrae = new UndoTrae();
    andreUndoTrae = new UndoTrae();
    // Listeners are copied before the old roots are disposed, so they survive the reset.
    for (Iterator it = mainUndoTrae_old.actionListenersIterator(); it != null && it.hasNext();) {
      ActionListener actionListener = (ActionListener)it.next();
      mainUndoTrae.addActionListener(actionListener);
    }
    for (Iterator it = andreUndoTrae_old.actionListenersIterator(); it != null && it.hasNext();) {
      ActionListener actionListener = (ActionListener)it.next();
      andreUndoTrae.addActionListener(actionListener);
    }
    mainUndoTrae_old.dispose();
    andreUndoTrae_old.dispose();
    // Levels still open on any thread are discarded; only the dispatch thread and operation
    // threads are mapped back, to the new main tree.
    traadUndoTraeMap.clear();
    addTraadTilMap(mainThread,mainUndoTrae);
    if (operationsTraade != null) {
      for (Thread thread : operationsTraade) {
        addTraadTilMap(thread,mainUndoTrae);
      }
    }
    // Listeners are notified only after the map is rebuilt, so handlers already see the new trees.
    mainUndoTrae.fireActionListeners(EVENT_RESET);
    andreUndoTrae.fireActionListeners(EVENT_RESET);
  }
  public static void disposeStatic() {
    mainUndoTrae.dispose();
    andreUndoTrae.dispose();
  }
  public static int undoSize() {
    int size = mainUndoTrae.size() + andreUndoTrae.size();
    return size;
  }
  
  /**
   * Tree nodes are not tied to a file element, so the super constructor gets null.
   */
  public UndoTrae() {
    super(null);
    navn = "";
  }
  public UndoTrae(String navn) {
    super(null);
    this.navn = navn;
  }
  public UndoTrae getParent() {
    return parent;
  }
  public void setParent(UndoTrae parent) {
    this.parent = parent;
  }
  public UndoOperation lastElement() {
    if (undoList == null) return null;
    return undoList.lastElement();
  }
  public UndoOperation lastUndoBarElement() {
    if (undoList == null) return null;
    return undoList.lastUndoBarElement();
  }
  public UndoOperation lastRedoBarElement() {
    if (undoList == null) return null;
    return undoList.lastRedoBarElement();
  }
  public int size() {
    if (undoList == null) return 0;
    return undoList.size();
  }
  /**
   * Returns an empty iterator, never null, when the node has no list; otherwise it iterates over
   * the copy made by cloneSpecial.
   */
  public Iterator<UndoOperation> cloneIterator() {
    if (undoList == null) return new ArrayList<UndoOperation>().iterator();
    return undoList.cloneSpecial().iterator();
  }
  public void add(UndoOperation undoOperation) {
    if (undoList == null) undoList = new UndoList();
    undoList.add(undoOperation);
  }
  /**
   * Undoing a node undoes its whole list through undoAlle; a node without a list does nothing.
   */
  public void undo() throws UndoException {
    if (undoList == null) return;
    undoList.undoAlle();
  }
  public void redo() throws UndoException {
    if (undoList == null) return;
    undoList.redoAlle();
  }
  public void print() {
    if (undoList == null) {
      System.out.println("Tom");
      return;
    }
    System.out.println("Indhold:");
    undoList.print();
  }
  /**
   * A tree node has no state of its own, so this always throws.
   */
  public int getState() {
    throw new RuntimeException("Internal error");
  }
  /**
   * Unlike most methods here, these three and getFileToolElementer delegate straight to undoList,
   * so they assume add or addActionListener has already created it.
   */
  public boolean erUndoMulig() {
    return undoList.erUndoMulig();
  }
  public boolean erRedoMulig() {
    return undoList.erRedoMulig();
  }
  public boolean erVisMulig() {
    return undoList.erVisMulig();
  }
  public List<FileToolElement> getFileToolElementer() {
    return undoList.getFileToolElementer();
  }
  public String toString() {
    return navn;
  }

  /**
   * The node is disposed first, then each of its children in list order.
   */
  public void dispose() {
    super.dispose();
    if (undoList == null) return;
    Iterator it = undoList.iterator();
    while (it.hasNext()) {
      UndoOperation undoOperation = (UndoOperation)it.next();
      undoOperation.dispose();
    }
  }
  /**
   * Returns null rather than an empty iterator when there is no list; reset checks for that.
   */
  public Iterator<ActionListener> actionListenersIterator() {
    if (undoList == null) return null;
    return undoList.actionListenersIterator();
  }
  /**
   * The listener is registered on the node and also on its list, which is created if needed, so
   * the list's events reach it too.
   */
  public void addActionListener(ActionListener listener) {
    super.addActionListener(listener);
    if (undoList == null) undoList = new UndoList();
    undoList.addActionListener(listener);
  }
  /**
   * Returns true if the listener was found on either the node or its list.
   */
  public boolean removeActionListener(ActionListener listener) {
    boolean fundet = super.removeActionListener(listener);
    if (undoList == null) return fundet;
    if (undoList.removeActionListener(listener)) fundet = true;
    return fundet;
  }
  /**
   * Fires on the node first, then on its list if there is one.
   */
  public void fireActionListeners(Object source, int id, String command) {
    super.fireActionListeners(source,id,command);
    if (undoList == null) return;
    undoList.fireActionListeners(source,id,command);
  }
}
