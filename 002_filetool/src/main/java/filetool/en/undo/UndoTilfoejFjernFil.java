/*
 * Records that an element was added to or removed from the shared model; undo performs the
 * opposite action and redo repeats the recorded one, both through the model's NoUndo methods.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.Model;

public class UndoTilfoejFjernFil extends UndoOperation {
  private boolean tilfoej;

  public UndoTilfoejFjernFil(FileToolElement fileToolElement, boolean tilfoej) {
    super(fileToolElement);
    this.tilfoej = tilfoej;
  }

  public void undo() {
    if (!erUndoMulig()) return;
    // Undo inverts the flag, so undoing an addition removes the element and undoing a removal puts
    // it back.
    udfoer(!tilfoej);
    setState(1);
  }

  public void redo() {
    if (!erRedoMulig()) return;
    udfoer(tilfoej);
    setState(0);
  }  

  private void udfoer(boolean tilfoej) {
    if (tilfoej) {
      Model.getModel().addNoUndo(getFileToolElement());
    } else {
      Model.getModel().removeNoUndo(getFileToolElement());
    }
  }
  
  public void dispose() {
    // Elementet bortskaffes kun, naar det ikke laengere er i modellen
    if ((tilfoej && getState() == 1) || (!tilfoej && getState() == 0)) getFileToolElement().dispose();
  }

  public String toString() {
    String s = super.toString() + typeToString() + " ";
    if (tilfoej) s += "tilf\u00f8jet: ";
    else         s += "fjernet: ";
    return s + "\"" + getFileToolElement() + "\"";
  }
}
