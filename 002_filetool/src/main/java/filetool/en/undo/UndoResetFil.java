/*
 * Keeps a file's measured values from before a reset, namely size, compare, dimensions, animation,
 * length and ref status, plus an optional nested operation for element-level values. Undo restores
 * the fields and then undoes the nested operation. Redo writes the reset values and then redoes
 * it. toString merges the nested operation's internal text with its own.
 */
package filetool.en.undo;

import filetool.en.Fil;

public class UndoResetFil extends UndoOperation {
    private UndoOperation undoOperation;
    private long size;
    private int compare;
    private int hoejde;
    private int bredde;
    private int animation;
    private long length;
    private int refStatus;

    public UndoResetFil(Fil fil,UndoOperation undoOperation,long size,int compare,int hoejde,int bredde,int animation,long length,int refStatus) {
        super(fil);
        this.undoOperation=undoOperation;
        this.size=size;
        this.compare=compare;
        this.hoejde=hoejde;
        this.bredde=bredde;
        this.animation=animation;
        this.length=length;
        this.refStatus=refStatus;
    }

    @Override
    public void undo() throws UndoException {
        if(!erUndoMulig()) {
            return;
        }
        getFil().setSize(size,false);
        getFil().setCompare(compare,false);
        getFil().setHoejde(hoejde,false);
        getFil().setBredde(bredde,false);
        getFil().setAnimation(animation,false);
        getFil().setLength(length,false);
        getFil().setRefStatus(refStatus,false);
        // If the nested undo throws, the file fields are already restored but this operation stays
        // not undone, so undo can be called again.
        if(undoOperation!=null) {
            undoOperation.undo();
        }
        setState(UNDOET);
    }

    @Override
    public void redo() throws UndoException {
        if(!erRedoMulig()) {
            return;
        }
        getFil().setSize(-1L,false);
        getFil().setCompare(-1,false);
        getFil().setHoejde(-1,false);
        getFil().setBredde(-1,false);
        getFil().setAnimation(-1,false);
        getFil().setLength(-1L,false);
        // Ref status goes back to 0, while the other fields go to -1.
        getFil().setRefStatus(0,false);
        if(undoOperation!=null) {
            undoOperation.redo();
        }
        setState(IKKE_UNDOET);
    }

    public String toInternString() {
        return "size: "+Fil.sizeToString(size)+", compare: "+Fil.compareToString(compare)+", højde: "+Fil.dimensionToString(hoejde)+", bredde: "+Fil.dimensionToString(bredde)+", animation: "+Fil.animationToString(animation)+", length: "+Fil.lengthToString(length)+", ref status: "+Fil.refStatusToString(refStatus);
    }

    /**
     * With a nested operation the text reads the nested kept values, a comma, then the file
     * values, all after "Reset fra".
     */
    public String toString() {
        String string;
        if(undoOperation!=null) {
            string=undoOperation.toInternString()+", ";
        } else {
            string="";
        }
        return super.toString()+"Reset fra "+string+toInternString()+" for \""+getFileToolElement()+"\"";
    }
}
