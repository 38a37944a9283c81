/*
 * Records a change of a file's ref level from fra to til. Undo writes fra back and redo writes
 * til, each passing false as the second argument, and the state guards make repeated calls no-ops.
 */
package filetool.en.undo;

import filetool.en.Fil;

public class UndoRefLevel extends UndoOperation {
    private int fra;
    private int til;

    public UndoRefLevel(Fil fil,int fra,int til) {
        super(fil);
        this.fra=fra;
        this.til=til;
    }

    @Override
    public void undo() {
        if(!erUndoMulig()) {
            return;
        }
        getFil().setRefLevel(fra,false);
        setState(UNDOET);
    }

    @Override
    public void redo() {
        if(!erRedoMulig()) {
            return;
        }
        getFil().setRefLevel(til,false);
        setState(IKKE_UNDOET);
    }

    public String toString() {
        return super.toString()+"Ændre ref level fra "+Fil.refLevelToString(fra)+" til "+Fil.refLevelToString(til)+" for \""+getFileToolElement()+"\"";
    }
}
