/*
 * Records that a directory path was created. Undo deletes it and throws when deletion fails,
 * leaving the state unchanged, while redo recreates it with mkdirs. It has no element, so
 * erVisMulig is false.
 */
package filetool.en.undo;

import arcommon.FileUtil;

public class UndoOpretLib extends UndoOperation {
    private String lib;

    public UndoOpretLib(String lib) {
        super(null);
        this.lib=lib;
    }

    @Override
    public void undo() throws UndoException {
        if(!erUndoMulig()) {
            return;
        }
        if(!FileUtil.delete(lib, false)) {
            throw new UndoException(this,"Sletning af lib fejlede");
        }
        setState(UNDOET);
    }

    @Override
    public void redo() throws UndoException {
        if(!erRedoMulig()) {
            return;
        }
        FileUtil.mkdirs(lib);
        setState(IKKE_UNDOET);
    }

    @Override
    public String toString() {
        return super.toString()+"Opret lib \""+lib+"\"";
    }
}
