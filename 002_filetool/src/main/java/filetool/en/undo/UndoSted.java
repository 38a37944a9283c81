/*
 * Records a change of an element's single-character place value; undo restores the former
 * character and redo the new one, setting state 1 after undo and 0 after redo.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

public class UndoSted extends UndoOperation {
  private char fra;
  private char til;

  public UndoSted(FileToolElement fileToolElement, char fra, char til) {
    super(fileToolElement);
    this.fra = fra;
    this.til = til;
  }

  public void undo() {
    if (!erUndoMulig()) return;
    getFileToolElement().setSted(fra, false);
    setState(1);
  }

  public void redo() {
    if (!erRedoMulig()) return;
    getFileToolElement().setSted(til, false);
    setState(0);
  }  

  public String toString() {
    return super.toString() + "\u00c6ndre sted fra " + fra + " til " + til + " for \"" + getFileToolElement() + "\"";
  }
}
