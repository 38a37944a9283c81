/*
 * Records a change of an element's selected flag between two booleans; undo writes back the old
 * flag and redo the new one, leaving the operation in state 1 after undo and 0 after redo.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

public class UndoSelect extends UndoOperation {
  private boolean fra;
  private boolean til;

  public UndoSelect(FileToolElement fileToolElement, boolean fra, boolean til) {
    super(fileToolElement);
    this.fra = fra;
    this.til = til;
  }

  public void undo() {
    if (!erUndoMulig()) return;
    getFileToolElement().setSelected(fra, false);
    setState(1);
  }

  public void redo() {
    if (!erRedoMulig()) return;
    getFileToolElement().setSelected(til, false);
    setState(0);
  }  

  public String toString() {
    return super.toString() + "\u00c6ndre seletected fra " + fra + " til " + til + " for \"" + getFileToolElement() + "\"";
  }
}
