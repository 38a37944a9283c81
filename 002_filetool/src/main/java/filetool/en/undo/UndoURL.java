/*
 * Records a change of a web page's source URL; undo and redo pass the string form of the old or
 * new URL to setFraFilnavn, so the URL used must not be null.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

import java.net.URL;

public class UndoURL extends UndoOperation {
  private URL fra;
  private URL til;

  public UndoURL(FileToolElement fileToolElement, URL fra, URL til) {
    super(fileToolElement);
    this.fra = fra;
    this.til = til;
  }

  public void undo() {
    if (!erUndoMulig()) return;
    getWebPage().setFraFilnavn(fra.toString(),false);
    setState(1);
  }

  public void redo() {
    if (!erRedoMulig()) return;
    getWebPage().setFraFilnavn(til.toString(),false);
    setState(0);
  }  

  public String toString() {
    return super.toString() + "\u00c6ndre URL fra " + fra + " til " + til + " for \"" + getFileToolElement() + "\"";
  }
}
