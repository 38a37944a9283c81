/*
 * Keeps an element's findes and last-modified values from before a reset. Undo writes them back
 * and redo sets both to -1 again. Its toInternString lists the kept values, which UndoResetMappe
 * puts into its own text when it wraps this operation.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

public class UndoResetElement extends UndoOperation {
    private int findes;
    private long lastModified;

    public UndoResetElement(FileToolElement fileToolElement,int findes,long lastModified) {
        super(fileToolElement);
        this.findes=findes;
        this.lastModified=lastModified;
    }

    @Override
    public void undo() {
        if(!erUndoMulig()) {
            return;
        }
        getFileToolElement().setFindes(findes,false);
        getFileToolElement().setLastModified(lastModified,false);
        setState(UNDOET);
    }

    @Override
    public void redo() {
        if(!erRedoMulig()) {
            return;
        }
        getFileToolElement().setFindes(-1,false);
        getFileToolElement().setLastModified(-1L,false);
        setState(IKKE_UNDOET);
    }

    public String toInternString() {
        return "findes: "+FileToolElement.findesToString(findes)+", last modified: "+FileToolElement.lastModifiedToString(lastModified);
    }

    public String toString() {
        return super.toString()+"Reset fra "+toInternString()+" for \""+getFileToolElement()+"\"";
    }
}
