/*
 * Builds the delete action as a move into a folder under the trash path, named from the current
 * time; the base class first asks about files in a notify-on-delete category and removes rows
 * whose file is already gone.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.DateUtil;
import arcommon.FileUtil;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;

import java.io.File;
import java.util.Date;

public class DeleteHandling extends AbstractRenameCopyHandling {
   public static String beregnDeleteLib() {
      int deleteNameInterval = Opsaetning.hent().getDeleteNameInterval();
      // The setting is multiplied by 1000 before it is passed as the interval, and every ':'
      // becomes ';' so the folder name carries no colon.
      String skrallespandLibNavn = DateUtil.dateIntervalToDateString(new Date(), true, deleteNameInterval * 1000).
            replace(':', ';');
      return skrallespandLibNavn;
   }

   public DeleteHandling() {
      super(false); // Bruger flytning til skrallespand
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      // Worked out again with the current time for each element, so the elements of one delete can
      // end up in different folders if the result changes between calls.
      String libNavn = beregnDeleteLib();
      String filnavn = fileToolElement.getFilnavn();
      String folderOgFilnavn;
      if (fileToolElement.getType() == filetool.en.FileToolElement.ElementType.TYPE_MAPPE)
         folderOgFilnavn = FileUtil.calculateLastDirectoryName(filnavn) + File.separator;
      else
         folderOgFilnavn = FileUtil.calculateFileName(filnavn);
      // The trash path is joined with no separator added, so it must end in one itself.
      return Opsaetning.hent().getSkrallespandsSti() + libNavn + File.separator + folderOgFilnavn;
   }

   @Override
   public boolean fjernFilEfterRename() {
      return true;
   }

   @Override
   public boolean setLastRenameFilnavn() {
      return false;
   }

   @Override
   public boolean fjernHvisFindesIkke() {
      return true;
   }

   @Override
   public String getNavn() {
      return "Delete";
   }
}
