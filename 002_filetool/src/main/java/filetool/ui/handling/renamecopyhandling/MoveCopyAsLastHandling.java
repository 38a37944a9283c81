/*
 * Moves or copies each element into the folder of the last stored rename target, with no dialog,
 * and keeps each element's own file name; a missing stored name throws.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.FileUtil;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;

public class MoveCopyAsLastHandling extends AbstractRenameCopyHandling {

   public MoveCopyAsLastHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      String filnavn = fileToolElement.getFilnavn();
      String lastRenameFilnavn = Opsaetning.hent().getLastRenameFilnavn();
      if (lastRenameFilnavn == null)
         throw new RuntimeException("lastRenameFilnavn == null");

      String dir = FileUtil.calculatePath(lastRenameFilnavn);
      String filNavnDel = FileUtil.calculateFileName(filnavn);

      // No separator is added, so the target is the stored path part followed directly by the
      // element's file name.
      return dir + filNavnDel;
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy to f. as last" : "Move as last";
   }

}
