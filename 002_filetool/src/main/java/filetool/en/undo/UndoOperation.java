/*
 * Base of all undo records: it holds the affected element, the creation time and a two-valued
 * state, not undone or undone. Subclasses implement undo and redo. They test erUndoMulig or
 * erRedoMulig first and set the state after success, and setState announces each change to
 * listeners such as UndoList.
 */
package filetool.en.undo;

import arcommon.DateUtil;
import arcommon.event.ActionList;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Mappe;
import filetool.en.WebPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class UndoOperation extends ActionList {
    public static final int IKKE_UNDOET=0;
    public static final int UNDOET=1;

    public static final String EVENT_STATE_AENDRET="State ændret";

    private int state;
    private Date tid;
    private FileToolElement fileToolElement;

    public UndoOperation(FileToolElement fileToolElement) {
        this.fileToolElement=fileToolElement;
        state=IKKE_UNDOET;
        tid=new Date();
    }

    public abstract void undo() throws UndoException;
    public abstract void redo() throws UndoException;

    /**
     * Returns null here; reset operations override it to describe the values they keep, and
     * wrapping operations embed that text in their toString.
     */
    public String toInternString() {
        return null;
    }

    protected String typeToString() {
        // Any element type other than the three listed throws a RuntimeException.
        switch(getFileToolElement().getType()) {
            case TYPE_FIL:
                return "Fil";
            case TYPE_MAPPE:
                return "Mappe";
            case TYPE_WEB_PAGE:
                return "Web page";
            default:
                throw new RuntimeException("Ukendt type");
        }
    }

    public FileToolElement getFileToolElement() {
        return fileToolElement;
    }

    public List<FileToolElement> getFileToolElementer() {
        if(fileToolElement==null) {
            return null;
        }
        List<FileToolElement> list=new ArrayList<FileToolElement>();
        list.add(fileToolElement);
        return list;
    }

    /**
     * These casts throw ClassCastException if the element is of another class.
     */
    public Fil getFil() {
        return (Fil)fileToolElement;
    }

    public Mappe getMappe() {
        return (Mappe)fileToolElement;
    }

    public WebPage getWebPage() {
        return (WebPage)fileToolElement;
    }

    public void setFileToolElement(FileToolElement fileToolElement) {
        this.fileToolElement=fileToolElement;
    }

    public int getState() {
        return state;
    }

    /**
     * The event fires only when the value really changes, so setting the same state twice stays
     * silent.
     */
    public void setState(int state) {
        boolean aendret=(this.state!=state);
        this.state=state;
        if(aendret) {
            fireActionListeners(EVENT_STATE_AENDRET);
        }
    }

    /**
     * With only these two states, exactly one of erUndoMulig and erRedoMulig is true.
     */
    public boolean erUndoMulig() {
        return (getState()!=UNDOET);
    }

    public boolean erRedoMulig() {
        return (getState()!=IKKE_UNDOET);
    }

    public boolean erVisMulig() {
        return (getFileToolElement()!=null);
    }

    /**
     * Returns only the prefix, an undone marker and the creation time, which subclasses extend
     * with their own text.
     */
    public String toString() {
        String string;
        if(getState()==UNDOET) {
            string="Undoet: ";
        } else {
            string="";
        }

        try {
            string+=DateUtil.dateToDateAndTimeString(tid)+": ";
            return string;
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(tid);
            return ""+tid.getTime();
        }
    }

    public void dispose() {
    }
}
