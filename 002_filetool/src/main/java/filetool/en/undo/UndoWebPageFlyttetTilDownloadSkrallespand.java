/*
 * Records a web page file moved between two paths; undo renames it from the new path back to the
 * old one and redo moves it forward again, throwing UndoException when a step fails.
 */
package filetool.en.undo;

import arcommon.FileUtil;

import filetool.en.FileToolElement;
import filetool.util.image.CacheElement;

public class UndoWebPageFlyttetTilDownloadSkrallespand extends UndoOperation {
  private String fra;
  private String til;
  
  public UndoWebPageFlyttetTilDownloadSkrallespand(FileToolElement fileToolElement, String fra, String til) {
    super(fileToolElement);
    this.fra = fra;
    this.til = til;
  }

  public void undo() throws UndoException {
    if (!erUndoMulig()) return;
    rename(til,fra);
    setState(1);
  }
  
  public void redo() throws UndoException {
    if (!erRedoMulig()) return;
    rename(fra,til);
    setState(0);
  }
  
  private void rename(String fra2, String til2) throws UndoException {
    String fraFil = fra2;
    String tilFil = til2;
    // The source must exist, but a missing target is allowed.
    if (!FileUtil.exists(fraFil)) throw new UndoException(this,typeToString() + " findes ikke " + fraFil);
    // The image cache releases the source and forgets the target before any file is touched, and
    // it hears of the rename only after every step has succeeded.
    CacheElement.frigivFilTilRename(fraFil);
    CacheElement.fjernFil(tilFil);
    // Byt de to filer om via en midlertidig fil
    String tempFil = FileUtil.calculatePath(tilFil) + FileUtil.calculateFileNameNoExtension(tilFil) + " - temp" + FileUtil.calculateExtension(tilFil,true);
    // With source A and an existing target B, A moves to a temporary name beside B, B takes A's
    // path, and the temporary file becomes B, so B is swapped rather than lost.
    if (!FileUtil.rename(fraFil,tempFil,false)) throw new UndoException(this,typeToString() + " ikke omd\u00f8bt");
    if (FileUtil.exists(tilFil)) {
      if (!FileUtil.rename(tilFil,fraFil,false)) throw new UndoException(this,typeToString() + " ikke omd\u00f8bt");
    }
    if (!FileUtil.rename(tempFil,tilFil,false)) throw new UndoException(this,typeToString() + " ikke omd\u00f8bt");
    CacheElement.renameFil(fraFil,tilFil);
  }

  public String toString() {
    return super.toString() + typeToString() + " \"" + fra + "\" webPage flyttet til download skrallespand for \"" + getFileToolElement() + "\"";
  }

  public void dispose() {
    if (!erUndoMulig()) return;
  }
}
