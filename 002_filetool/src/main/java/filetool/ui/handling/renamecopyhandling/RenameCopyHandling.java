/*
 * Opens a dialog for each element, a folder dialog when the element is a directory on disk and a
 * file dialog otherwise, both filled in with its current name and titled "Rename" even when
 * copying.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;

import java.io.File;

/**
 * Handling der åbner dialog for et rename (move) af den valgte fil
 */
public class RenameCopyHandling extends AbstractRenameCopyHandling {

   public RenameCopyHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      String newName;

      if (new File(fileToolElement.getFilnavn()).isDirectory())
         newName = GUIUtil.selectADirectory(fileToolElement.getFilnavn(), false, "Rename");
      else
         newName = GUIUtil.selectAFile(fileToolElement.getFilnavn(), false, "Rename");

      // The base class treats a null or empty result as a cancel.
      return newName;
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy" : "Rename";
   }

   @Override
   public String getDisplayNavn() {
      return getNavn() + "...";
   }
}
