/*
 * Opens a file dialog for every element, filled in with the last stored rename target, and uses
 * the chosen name as the new name; a missing stored name throws.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;

public class RenameCopyAlmostAsLastHandling extends AbstractRenameCopyHandling {

   public RenameCopyAlmostAsLastHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object stdX) {
      String lastRenameFilnavn = Opsaetning.hent().getLastRenameFilnavn();
      if (lastRenameFilnavn == null)
         throw new RuntimeException("lastRenameFilnavn == null");

      // The base class takes a null or empty answer as a cancel.
      return GUIUtil.selectAFile(lastRenameFilnavn, false, getNavn());
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy almost as last" : "Rename almost as last";
   }

   @Override
   public String getDisplayNavn() {
      return getNavn() + "...";
   }
}
