/*
 * Keeps an ordered list of Perspektiv objects and tells ActionList listeners about each add,
 * remove and swap. The backing ArrayList is null whenever the list is empty: it is created on the
 * first add and dropped again when a remove empties it, so each method checks for null first. In
 * that state the iterator is an empty one, and the bulk helpers walk the perspectives through it
 * to fix temporary flags and names or to report listeners.
 */
package filetool.en;

import arcommon.Util;
import arcommon.event.ActionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class PerspektivList extends ActionList implements Serializable, Iterable<Perspektiv> {
  public static final String EVENT_ADD = "Add";
  public static final String EVENT_REMOVE = "Remove";
  public static final String EVENT_SWAP = "Swap";

  private ArrayList<Perspektiv> perspektiver;

  public PerspektivList() {
  }

  public int size() {
    if (perspektiver == null) {
      return 0;
    }
    return perspektiver.size();
  }

  /**
   * Unlike the other readers, get throws on an empty list instead of returning a default.
   */
  public Perspektiv get(int index) {
    if (perspektiver == null) {
      throw new RuntimeException("perspektiver == null");
    }
    return perspektiver.get(index);
  }

  public boolean contains(Perspektiv perspektiv) {
    if (perspektiver == null) {
      return false;
    }
    return perspektiver.contains(perspektiv);
  }

  public int indexOf(Perspektiv perspektiv) {
    if (perspektiver == null) {
      return -1;
    }
    return perspektiver.indexOf(perspektiv);
  }

  /**
   * Null perspectives are ignored silently; index follows ArrayList rules, so it must be from 0 to
   * size().
   */
  public void insertElementAt(Perspektiv perspektiv, int index) {
    if (perspektiv == null) {
      return;
    }
    if (perspektiver == null) {
      perspektiver = new ArrayList<>();
    }
    perspektiver.add(index, perspektiv);
    fireActionListeners(perspektiv, 0, EVENT_ADD);
  }

  public void add(Perspektiv perspektiv) {
    if (perspektiv == null) {
      return;
    }
    if (perspektiver == null) {
      perspektiver = new ArrayList<>();
    }
    perspektiver.add(perspektiv);
    fireActionListeners(perspektiv, 0, EVENT_ADD);
  }

  /**
   * index must be valid for ArrayList.remove; the event carries the removed perspective.
   */
  public void remove(int index) {
    if (perspektiver == null) {
      return;
    }
    Perspektiv perspektiv = perspektiver.remove(index);
    // True for any removal, since add and insertElementAt never store null.
    if (perspektiv != null) {
      fireActionListeners(perspektiv, 0, EVENT_REMOVE);
    }
    if (perspektiver.size() == 0) {
      perspektiver = null;
    }
  }

  public boolean remove(Perspektiv perspektiv) {
    if (perspektiver == null) {
      return false;
    }
    boolean fjernet = perspektiver.remove(perspektiv);
    if (fjernet) {
      fireActionListeners(perspektiv, 0, EVENT_REMOVE);
    }
    if (perspektiver.size() == 0) {
      perspektiver = null;
    }
    return fjernet;
  }

  public void removeAll() {
    if (perspektiver == null) {
      return;
    }
    // The iterator is taken before the field is cleared, so listeners already see an empty list
    // while each removed perspective is announced in order.
    Iterator<Perspektiv> perspektivIterator = perspektiver.iterator();
    perspektiver = null;
    while (perspektivIterator.hasNext()) {
      fireActionListeners(perspektivIterator.next(), 0, EVENT_REMOVE);
    }
  }

  public boolean swap(int index1, int index2) {
    // Equal or out-of-range indexes return false with no event; a successful swap fires one event
    // that names no perspective.
    if ((perspektiver == null) ||
        (index1 == index2) ||
        (index1 < 0) || (index1 >= perspektiver.size()) ||
        (index2 < 0) || (index2 >= perspektiver.size())) {
      return false;
    }

    Perspektiv perspektiv1 = perspektiver.get(index1);
    Perspektiv perspektiv2 = perspektiver.get(index2);
    perspektiver.set(index1, perspektiv2);
    perspektiver.set(index2, perspektiv1);
    fireActionListeners(EVENT_SWAP);
    return true;
  }

  public Iterator<Perspektiv> iterator() {
    if (perspektiver == null) {
      return (new ArrayList<Perspektiv>()).iterator();
    }
    return perspektiver.iterator();
  }

  @Override
  public String toString() {
    if (perspektiver == null) {
      return "Tom";
    }
    return perspektiver.toString();
  }

  @Override
  public void printActionListeners() {
    System.out.println(toString());
    System.out.println("  " + actionListenersToString(1));
    Iterator<Perspektiv> perspektivIterator = iterator();
    while (perspektivIterator.hasNext()) {
      Perspektiv perspektiv = perspektivIterator.next();
      perspektiv.printActionListeners(1);
    }
  }

  @Override
  public boolean isActionListenersEmpty() {
    // Counts as empty only if this list and every perspective in it have no listeners.
    if (!super.isActionListenersEmpty()) {
      return false;
    }
    Iterator<Perspektiv> perspektivIterator = iterator();
    while (perspektivIterator.hasNext()) {
      Perspektiv perspektiv = perspektivIterator.next();
      if (!perspektiv.isActionListenersEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Makes every temporary perspective permanent and names any unnamed one "Nyt"; returns true if
   * any perspective was changed.
   */
  public boolean setTempPerspektivFalse() {
    boolean aendret = false;
    Iterator<Perspektiv> perspektivIterator = iterator();
    while (perspektivIterator.hasNext()) {
      Perspektiv perspektiv = perspektivIterator.next();
      if (perspektiv.getTempPerspektiv()) {
        Util.printMessageWithSourceLine("perspektiv.setTempPerspektiv(false) for " + perspektiv);
        perspektiv.setTempPerspektiv(false);
        aendret = true;
      }
      if ((perspektiv.getNavn() == null) || (perspektiv.getNavn().length() == 0)) {
        Util.printMessageWithSourceLine("perspektiv.setNavn(\"Nyt\") for " + perspektiv);
        perspektiv.setNavn("Nyt");
        aendret = true;
      }
    }
    return aendret;
  }

  /**
   * The opposite step: clears the name of each temporary perspective that has one, and reports
   * whether any changed.
   */
  public boolean setNavnFromTempPerspektiv() {
    boolean aendret = false;
    Iterator<Perspektiv> perspektivIterator = iterator();
    while (perspektivIterator.hasNext()) {
      Perspektiv perspektiv = perspektivIterator.next();
      if (perspektiv.getTempPerspektiv()) {
        if (perspektiv.getNavn() != null) {
          Util.printMessageWithSourceLine("perspektiv.setNavn(null) for " + perspektiv);
          perspektiv.setNavn(null);
          aendret = true;
        }
      }
    }
    return aendret;
  }

  public void opdaterHandlingsOpsaetninger() {
    Iterator<Perspektiv> perspektivIterator = iterator();
    while (perspektivIterator.hasNext()) {
      Perspektiv perspektiv = perspektivIterator.next();
      perspektiv.opdaterHandlingsOpsaetninger();
    }
  }

  private static final long serialVersionUID = 2419152397851097999L;
}
