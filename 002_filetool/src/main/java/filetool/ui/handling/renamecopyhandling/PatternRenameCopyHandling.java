/*
 * Asks once for a rename pattern, through a dialog opened for the first selected element, then
 * builds each element's new name by converting its current name with that pattern; the constructor
 * flag picks copying or renaming.
 */
package filetool.ui.handling.renamecopyhandling;

import filetool.fl.FileToolElement;
import filetool.fl.PatternKonverter;
import filetool.ui.GUIPatternRenameJDialog;
import filetool.ui.handling.AbstractHandling;

import java.util.List;

/**
 * Handling der åbner dialog for et patternRename af den valgte fil
 */
public class PatternRenameCopyHandling extends AbstractRenameCopyHandling {
   private static class Data {
      private String pattern;
   }

   /**
    * Hvis kopier er true kopieres filerne, ellers omdøbes de.
    */
   public PatternRenameCopyHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   protected Object hentSubDataOgFiltre(List<FileToolElement> valgteElementerList, AbstractHandling.Go go) {
      Data subData = new Data();
      // An empty list returns null without touching go, so the base class carries on.
      if (valgteElementerList.size() == 0)
         return null;
      FileToolElement fileToolElement = valgteElementerList.get(0);
      GUIPatternRenameJDialog pd = new GUIPatternRenameJDialog(fileToolElement, getKopier());

      subData.pattern = pd.hentPattern();
      // A null pattern clears go.go, which stops the action before any file is touched.
      if (subData.pattern == null) {
         go.go = false;
         return null;
      }
      return subData;
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object std) {
      Data subData = (Data) std;
      String oldName = fileToolElement.getFilnavn();
      try {
         return PatternKonverter.konverter(oldName, fileToolElement, subData.pattern);
      } catch (PatternKonverter.PatternKonverterDataException e) {
         return null;
      }
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Pattern copy" : "Pattern rename";
   }

   @Override
   public String getDisplayNavn() {
      return getNavn() + "...";
   }
}
