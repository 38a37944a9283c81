/*
 * Records a change of ref status from fra to til, applied through the element as a Fil: undo sets
 * fra and redo sets til. The state guards turn a repeated undo or redo into a no-op, and the log
 * text uses the web page names of the statuses.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

public class UndoRefStatus extends UndoOperation {
    private int fra;
    private int til;

    public UndoRefStatus(FileToolElement fileToolElement,int fra,int til) {
        super(fileToolElement);
        this.fra=fra;
        this.til=til;
    }

    @Override
    public void undo() {
        if(!erUndoMulig()) {
            return;
        }
        getFil().setRefStatus(fra,false);
        setState(UNDOET);
    }

    @Override
    public void redo() {
        if(!erRedoMulig()) {
            return;
        }
        getFil().setRefStatus(til,false);
        setState(IKKE_UNDOET);
    }

    public String toString() {
        return super.toString()+"Ændre ref status fra \""+WebPage.refStatusToString(fra)+"\" til \""+WebPage.refStatusToString(til)+"\" for \""+getFileToolElement()+"\"";
    }
}
