/*
 * Asks once for a target folder, starting from the first selected element, then moves or copies
 * every element into it under its own file name; cancelling the dialog stops the whole action.
 */
package filetool.ui.handling.renamecopyhandling;

import arcommon.FileUtil;
import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;
import filetool.ui.handling.AbstractHandling;

import java.util.List;

/**
 * Handling der åbner dialog for valg af mappe som de valgte filer flyttes eller kopieres til
 */
public class MoveCopyHandling extends AbstractRenameCopyHandling {
   private static class Data {
      public String libNavn;
   }

   public MoveCopyHandling(boolean kopier) {
      super(kopier);
   }

   @Override
   protected Object hentSubDataOgFiltre(List<FileToolElement> valgteElementerList, AbstractHandling.Go go) {
      Data subData = new Data();
      // Needs at least one element, because get(0) throws on an empty list.
      FileToolElement firstElementInList = valgteElementerList.get(0);

      subData.libNavn = GUIUtil.selectADirectory(firstElementInList.getFilnavn(), false, getNavn());

      // A null or empty folder clears go.go; the base class takes that as a cancel and reloads the
      // released files.
      if (subData.libNavn == null || subData.libNavn.equals("")) {
         go.go = false;
         return null;
      }
      return subData;
   }

   @Override
   public String beregnNytFilnavn(FileToolElement fileToolElement, int elementIndex, Object std) {
      Data subData = (Data) std;
      String oldName = fileToolElement.getFilnavn();
      // The folder string is joined straight to the file name, so it must end in a separator for
      // the file to land inside it.
      return subData.libNavn + FileUtil.calculateFileName(oldName);
   }

   @Override
   public String getNavn() {
      return getKopier() ? "Copy to folder" : "Move";
   }

   @Override
   public String getDisplayNavn() {
      return getNavn() + "...";
   }
}
