/*
 * Keeps FileToolElement objects in a HashSet and notifies ActionList listeners of adds, removes
 * and clears. Each change holds the set's monitor only for the set operation itself, and events
 * fire after it is released, so listeners run without the lock. Iteration goes through
 * clonedIterator, a copy taken under that lock.
 */
package filetool.en;

import arcommon.event.ActionList;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Unordered set without duplicates that fires listener events on add and remove. Every lock is
 * taken on the set object itself.
 */
public class FileToolElementListe extends ActionList implements Serializable {
    public static final String EVENT_ADD = "Add";
    public static final String EVENT_REMOVE = "Remove";
    public static final String EVENT_UPDATE_ALL = "Update all";

    private HashSet<FileToolElement> elementer;
    private static final long serialVersionUID = -6077921969981585006L;

    public FileToolElementListe() {
        elementer = new HashSet<FileToolElement>();
    }

    public FileToolElementListe(int size) {
        elementer = new HashSet<FileToolElement>(size);
    }

    public int size() {
        return elementer.size();
    }

    public boolean contains(FileToolElement element) {
        synchronized(elementer) {
            return elementer.contains(element);
        }
    }

    /**
     * HashSet order is not defined, so "first" is any one element, not the oldest added.
     */
    public FileToolElement getFirst() {
        if (elementer == null)
            return null;
        synchronized(elementer) {
            Iterator<FileToolElement> it = elementer.iterator();
            if (!it.hasNext())
                return null;
            return it.next();
        }
    }

    public boolean add(FileToolElement element) {
        boolean ret;
        synchronized(elementer) {
            ret = elementer.add(element);
        }
        // Only an actual insertion fires EVENT_ADD; a duplicate returns false with no event, and
        // remove likewise fires only when something was removed.
        if (ret) {
            fireActionListeners(element, 0, EVENT_ADD);
            return true;
        }
        return false;
    }

    public boolean remove(FileToolElement element) {
        boolean ret;
        synchronized(elementer) {
            ret = elementer.remove(element);
        }
        if (ret)
            fireActionListeners(element, 0, EVENT_REMOVE);
        return ret;
    }

    public void removeAll() {
        synchronized(elementer) {
            elementer.clear();
        }
        // Fires EVENT_UPDATE_ALL even when the set was already empty.
        fireActionListeners(EVENT_UPDATE_ALL);
    }

    public Iterator<FileToolElement> clonedIterator() {
        HashSet<FileToolElement> cloned = new HashSet<FileToolElement>();
        synchronized(elementer) {
            cloned.addAll(elementer);
        }
        // Iterator over a private copy: later changes to the list don't show in it, and removing
        // through it leaves the list alone.
        return cloned.iterator();
    }

    public void dispose() {
        // Iterates a copy taken under the lock.
        for (Iterator<FileToolElement> it = clonedIterator(); it.hasNext();) {
            FileToolElement element = it.next();
            element.dispose();
        }
    }

    /**
     * Opbygger maengden paa ny, saa alle elementer hashes igen.
     */
    public void reAddAll() {
        HashSet<FileToolElement> cloned = new HashSet<FileToolElement>();
        synchronized(elementer) {
            cloned.addAll(elementer);
            // Re-adding places each element by its current hashCode, which a HashSet needs after a
            // stored element's hash changed; until then contains and remove can miss it. No event
            // is fired.
            elementer.clear();
            elementer.addAll(cloned);
        }
    }

    @Override
    public String toString() {
        String result = "(en.list) (size=" + this.size() + ")  ";
        // Up to 99 elements are printed in full; from 100 on, only the first 100 in iteration
        // order followed by "....".
        if (elementer.size() < 100) {
            result += elementer.toString();
        } else {
           Iterator<FileToolElement> it = elementer.iterator();
           for (int i = 0; i < 100; i++) {
               result += it.next().toString() + ",";
           }
           result += "....";
        }
        return result;
    }
}
