/*
 * Keeps an ordered history of undo operations, oldest first. It undoes them newest to oldest and
 * redoes them oldest to newest. The backing list is created on the first add, so every query first
 * handles the never-filled case. The list listens to each added operation and turns its
 * state-change events into EVENT_ELEMENT_AENDRET, and each add fires EVENT_ADD, so views can
 * follow both growth and undo state. State is kept per operation rather than as a cursor into the
 * list, so the scans below test each operation's own state.
 */
package filetool.en.undo;

import arcommon.event.ActionList;

import filetool.en.FileToolElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UndoList extends ActionList {
    public static final String EVENT_ADD="Add";
    public static final String EVENT_ELEMENT_AENDRET="Element ændret";
    private ArrayList<UndoOperation> undoOperationer;
    private ActionListener actionListener;

    public void add(UndoOperation undoOperation) {
        if(undoOperationer==null) {
            undoOperationer=new ArrayList<UndoOperation>();
        }
        // ArrayList.add always returns true, so the listener is attached and EVENT_ADD fired for
        // every added operation, duplicates included.
        if(undoOperationer.add(undoOperation)) {
            // One listener instance is created lazily and shared by all operations this list
            // holds.
            if(actionListener==null) {
                actionListener=new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        eventElementAendretActionPerformed();
                    }
                };
            }
            undoOperation.addActionListener(actionListener);
            fireActionListeners(EVENT_ADD);
        }
    }

    private void eventElementAendretActionPerformed() {
        fireActionListeners(EVENT_ELEMENT_AENDRET);
    }

    /**
     * Tally returned by the extended undo and redo loops: operations done, operations skipped
     * because they were already in the requested state, and the messages of those that threw.
     */
    public class UndoRedoResultat {
        public int antalOk;
        public int antalIgnoret;
        public ArrayList<String> messages=new ArrayList<String>();
    }

    /**
     * Stops at the first UndoException: operations newer than the failing one are undone, and
     * older ones are untouched.
     */
    public void undoAlle() throws UndoException {
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            undoOperation.undo();
        }
    }

    public UndoRedoResultat undoAlleUdvidet() {
        UndoRedoResultat undoRedoResultat=new UndoRedoResultat();
        // Walking from the newest end undoes later changes first; with three operations the order
        // is index 2, then 1, then 0.
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(!undoOperation.erUndoMulig()) {
                undoRedoResultat.antalIgnoret++;
                continue;
            }
            try {
                undoOperation.undo();
                undoRedoResultat.antalOk++;
            } catch(UndoException undoException) {
                undoRedoResultat.messages.add(undoException.getMessage());
            }
        }
        return undoRedoResultat;
    }

    /**
     * Redoes oldest to newest and, like undoAlle, stops at the first UndoException.
     */
    public void redoAlle() throws UndoException {
        for(Iterator<UndoOperation> it=iterator();it.hasNext();) {
            UndoOperation undoOperation=it.next();
            undoOperation.redo();
        }
    }

    public UndoRedoResultat redoAlleUdvidet() {
        UndoRedoResultat undoRedoResultat=new UndoRedoResultat();
        for(Iterator<UndoOperation> it=iterator();it.hasNext();) {
            UndoOperation undoOperation=it.next();
            if(!undoOperation.erRedoMulig()) {
                undoRedoResultat.antalIgnoret++;
                continue;
            }
            try {
                undoOperation.redo();
                undoRedoResultat.antalOk++;
            } catch(UndoException undoException) {
                undoRedoResultat.messages.add(undoException.getMessage());
            }
        }
        return undoRedoResultat;
    }

    /**
     * Returns an empty iterator while nothing has been added, so callers need no null check.
     */
    public Iterator<UndoOperation> iterator() {
        if(undoOperationer==null) {
            return new ArrayList<UndoOperation>().iterator();
        } else {
            return undoOperationer.iterator();
        }
    }

    public int size() {
        if(undoOperationer==null) {
            return 0;
        } else {
            return undoOperationer.size();
        }
    }

    /**
     * Returns null only before the first add; afterwards an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public UndoOperation get(int index) {
        if(undoOperationer==null) {
            return null;
        } else {
            return undoOperationer.get(index);
        }
    }

    public int indexOf(UndoOperation undoOperation) {
        if(undoOperationer==null) {
            return -1;
        } else {
            return undoOperationer.indexOf(undoOperation);
        }
    }

    /**
     * The list is only ever added to here, so once it exists size()-1 is a valid index.
     */
    public UndoOperation lastElement() {
        if(undoOperationer==null) {
            return null;
        } else {
            return undoOperationer.get(undoOperationer.size()-1);
        }
    }

    /**
     * Returns the newest operation that is not undone, or null when every operation is undone or
     * none exist.
     */
    public UndoOperation lastUndoBarElement() {
        if(undoOperationer==null) {
            return null;
        }
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(undoOperation.erUndoMulig()) {
                return undoOperation;
            }
        }
        return null;
    }

    /**
     * Scans from the newest end for the newest undone operation, then steps back over the undone
     * operations just before it, so the one undone last is redone first.
     */
    public UndoOperation lastRedoBarElement() {
        if(undoOperationer==null) {
            return null;
        }
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(undoOperation.erRedoMulig()) {
                // Example with states not undone, undone, undone at indexes 0 to 2: the scan stops
                // at 2, steps back to 1 and returns index 1, the oldest of that undone run.
                while(i>0&&get(i-1).erRedoMulig()) {
                    i--;
                }
                return get(i);
            }
        }
        return null;
    }

    /**
     * True when at least one operation is not undone; erRedoMulig below is the mirror test.
     */
    public boolean erUndoMulig() {
        if(undoOperationer==null) {
            return false;
        }
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(undoOperation.erUndoMulig()) {
                return true;
            }
        }
        return false;
    }

    public boolean erRedoMulig() {
        if(undoOperationer==null) {
            return false;
        }
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(undoOperation.erRedoMulig()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any operation has an element to show.
     */
    public boolean erVisMulig() {
        if(undoOperationer==null) {
            return false;
        }
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            if(undoOperation.erVisMulig()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the elements newest operation first and keeps duplicates; null comes back only when
     * nothing was ever added.
     */
    public List<FileToolElement> getFileToolElementer() {
        if(undoOperationer==null) {
            return null;
        }
        List<FileToolElement> dest=new ArrayList<FileToolElement>();
        for(int i=size()-1;i>=0;i--) {
            UndoOperation undoOperation=get(i);
            List<FileToolElement> src=undoOperation.getFileToolElementer();
            if(src!=null) {
                dest.addAll(src);
            }
        }
        return dest;
    }

    public void print() {
        if(undoOperationer==null) {
            return;
        }
        for(UndoOperation undoOperation:undoOperationer) {
            System.out.println(undoOperation.toString());
        }
    }

    /**
     * Returnerer en ny liste med de samme undo operationer.
     */
    public UndoList cloneSpecial() {
        // The copy has its own list but shares the operation objects. Their events still reach
        // this list's listener, and the copy has no listener registered until something is added
        // to it.
        ArrayList<UndoOperation> dest=new ArrayList<UndoOperation>();
        if(undoOperationer!=null) {
            dest.addAll(undoOperationer);
        }
        UndoList undoList=new UndoList();
        undoList.undoOperationer=dest;
        return undoList;
    }
}
