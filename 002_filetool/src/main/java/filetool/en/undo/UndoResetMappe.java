/*
 * Keeps a folder's subfolder and file counts from before a reset, with an optional
 * UndoResetElement for the element values. Undo restores the counts and then the nested values.
 * Redo sets both counts to -1 and then redoes the nested operation. The nested undo and redo throw
 * no checked exception, so neither method here declares one.
 */
package filetool.en.undo;

import filetool.en.Mappe;

public class UndoResetMappe extends UndoOperation {
    private UndoResetElement undoResetElement;
    private int antalUnderbiblioteker;
    private int antalFiler;

    public UndoResetMappe(Mappe mappe,UndoResetElement undoResetElement,int antalUnderbiblioteker,int antalFiler) {
        super(mappe);
        this.undoResetElement=undoResetElement;
        this.antalUnderbiblioteker=antalUnderbiblioteker;
        this.antalFiler=antalFiler;
    }

    @Override
    public void undo() {
        if(!erUndoMulig()) {
            return;
        }
        getMappe().setAntalUnderbiblioteker(antalUnderbiblioteker,false);
        getMappe().setAntalFiler(antalFiler,false);
        if(undoResetElement!=null) {
            undoResetElement.undo();
        }
        setState(UNDOET);
    }

    @Override
    public void redo() {
        if(!erRedoMulig()) {
            return;
        }
        getMappe().setAntalUnderbiblioteker(-1,false);
        getMappe().setAntalFiler(-1,false);

        if(undoResetElement!=null) {
            undoResetElement.redo();
        }
        setState(IKKE_UNDOET);
    }

    public String toString() {
        String string;
        // The nested operation's kept values come before the counts in the log line.
        if(undoResetElement!=null) {
            string=undoResetElement.toInternString()+", ";
        } else {
            string="";
        }
        return super.toString()+"Reset fra "+string+"antal underbiblioteker: "+Mappe.antalUnderbibliotekerToString(antalUnderbiblioteker)+", antal filer: "+Mappe.antalUnderbibliotekerToString(antalFiler)+" for \""+getFileToolElement()+"\"";
    }
}
