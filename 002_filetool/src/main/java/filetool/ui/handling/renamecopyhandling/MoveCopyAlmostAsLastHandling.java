/*
 * Moves or copies each element into the folder of the last stored rename target and keeps the
 * element's own file name; only the first element gets a file dialog to adjust that target.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.FileUtil;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;

public class MoveCopyAlmostAsLastHandling extends AbstractRenameCopyHandling {

   public MoveCopyAlmostAsLastHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      String filnavn = fileToolElement.getFilnavn();
      String lastRenameFilnavn = Opsaetning.hent().getLastRenameFilnavn();
      // A missing stored name is an error, not a cancel.
      if (lastRenameFilnavn == null)
         throw new RuntimeException("lastRenameFilnavn == null");

      String dir = FileUtil.calculatePath(lastRenameFilnavn);
      String filNavnDel = FileUtil.calculateFileName(filnavn);

      // The path part is joined straight to the file name, with no separator added here.
      lastRenameFilnavn = dir + filNavnDel;

      // Later elements skip the dialog and use the computed name directly; a null from the dialog
      // makes the base class stop as a cancel.
      if (elementIndex == 0)
         // Det valgte er kun interessant for kaldet for første element
         return GUIUtil.selectAFile(lastRenameFilnavn, false, getNavn());
      else
         return lastRenameFilnavn;
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy to f. a. as last" : "Move almost as last";
   }

   @Override
   public String getDisplayNavn() {
      return getNavn() + "...";
   }
}
