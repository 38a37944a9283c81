/*
 * Renames or copies each element to exactly the last stored rename target, with no dialog; a
 * missing stored name throws.
 */
package filetool.ui.handling.renamecopyhandling;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;

public class RenameCopyAsLastHandling extends AbstractRenameCopyHandling {

   public RenameCopyAsLastHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      String lastRenameFilnavn = Opsaetning.hent().getLastRenameFilnavn();
      if (lastRenameFilnavn == null)
         throw new RuntimeException("lastRenameFilnavn == null");

      // Every element gets the same target, and an element that already has that name is counted
      // as ignored.
      return lastRenameFilnavn;
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy as last" : "Rename as last";
   }
}
