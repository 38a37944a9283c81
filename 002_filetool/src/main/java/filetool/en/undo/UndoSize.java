/*
 * Records a file's size change between two long values; undo restores the old size, redo reapplies
 * the new one, and toString formats both through Fil.sizeToString.
 */
package filetool.en.undo;

import filetool.en.Fil;

public class UndoSize extends UndoOperation {
  private long fra;
  private long til;

  public UndoSize(Fil fil, long fra, long til) {
    super(fil);
    this.fra = fra;
    this.til = til;
  }

  public void undo() {
    if (!erUndoMulig()) return;
    getFil().setSize(fra, false);
    setState(1);
  }

  public void redo() {
    if (!erRedoMulig()) return;
    getFil().setSize(til, false);
    setState(0);
  }  

  public String toString() {
    return super.toString() + "\u00c6ndre size fra " + Fil.sizeToString(fra) + " til " + Fil.sizeToString(til) + " for \"" + getFileToolElement() + "\"";
  }
}
