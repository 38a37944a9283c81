/*
 * Records a change of a file's length from one value to another, so undo writes back the old
 * length and redo the new one. The state checks turn a repeated undo or redo into a no-op.
 */
package filetool.en.undo;

import filetool.en.Fil;

public class UndoLength extends UndoOperation {
    private long fra;
    private long til;

    public UndoLength(Fil fil,long fra,long til) {
        super(fil);
        this.fra=fra;
        this.til=til;
    }

    @Override
    public void undo() {
        if(!erUndoMulig()) {
            return;
        }
        getFil().setLength(fra,false);
        setState(UNDOET);
    }

    @Override
    public void redo() {
        if(!erRedoMulig()) {
            return;
        }
        getFil().setLength(til,false);
        setState(IKKE_UNDOET);
    }

    public String toString() {
        return super.toString()+"Ændre length fra "+Fil.lengthToString(fra)+" til "+Fil.lengthToString(til)+" for \""+getFileToolElement()+"\"";
    }
}
