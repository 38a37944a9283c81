/*
 * Records a rename of an element from fra to til. Undo renames back to fra and redo renames to
 * til. When rename returns false, an UndoException naming the element type is thrown and the state
 * is left as it was, so the same step can be tried again.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

public class UndoRename extends UndoOperation {
    private String fra;
    private String til;

    public UndoRename(FileToolElement fileToolElement,String fra,String til) {
        super(fileToolElement);
        this.fra=fra;
        this.til=til;
    }

    @Override
    public void undo() throws UndoException {
        if(!erUndoMulig()) {
            return;
        }
        if(!getFileToolElement().rename(fra,false)) {
            throw new UndoException(this,typeToString()+" ikke omdøbt");
        }
        setState(UNDOET);
    }

    @Override
    public void redo() throws UndoException {
        if(!erRedoMulig()) {
            return;
        }
        if(!getFileToolElement().rename(til,false)) {
            throw new UndoException(this,typeToString()+" ikke omdøbt");
        }
        setState(IKKE_UNDOET);
    }

    public String toString() {
        return super.toString()+typeToString()+" navn ændret fra \""+fra+"\" til \""+til+"\" for \""+getFileToolElement()+"\"";
    }
}
