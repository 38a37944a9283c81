package filetool.ui.handling.renamecopyhandling;

import arcommon.ui.other.GUIUtil;

import filetool.en.Model;
import filetool.fl.FileToolElement;
import filetool.fl.RenameResultat;
import filetool.ui.handling.AbstractHandling;
import filetool.util.image.CacheElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fælles grundlag for handlinger der omdøber, flytter, kopierer eller sletter de valgte filer
 */
public abstract class AbstractRenameCopyHandling extends AbstractHandling {
   // true hvis filerne kopieres, false hvis de omdøbes/flyttes
   private boolean kopier;

   public AbstractRenameCopyHandling(boolean kopier) {
      this.kopier = kopier;
   }

   /**
    * Carries state from hentDataOgFiltre to each udfoerHandling call and to efterHandling. It
    * holds the shared result counters, whatever the subclass returned as sub-data, and the
    * released files that must be reloaded afterwards.
    */
   private static class Data {
      public RenameResultat renameResultat;
      public Object subData;
      public List<FileToolElement> fileToolElementerFrigivet;
   }

   /**
    * Every selected file is released before the subclass is asked for its data. If the sub-data
    * step or the delete confirmation stops the handling, the files are reloaded and null is
    * returned, so no file stays released.
    */
   @Override
   protected Object hentDataOgFiltre(List<FileToolElement> valgteElementerList, Go go) {
      // Frigiv filerne så de kan omdøbes
      for (FileToolElement fileToolElement : valgteElementerList)
         CacheElement.frigivFilTilRenameNoWait(fileToolElement.getFilnavn());

      // Forbered data til evt. sub-implementation (f.eks. fælles libnavn til move-copy)
      Data data = new Data();
      data.renameResultat = new RenameResultat();

      data.subData = hentSubDataOgFiltre(valgteElementerList, go);
      // This is a copy, so later changes to the caller's list do not change which files
      // efterHandling reloads.
      data.fileToolElementerFrigivet = new ArrayList<>(valgteElementerList);

      if (!go.go) {
         reloadFiler(valgteElementerList);
         return null;
      }

      // Only handlings that remove the source ask about files with a meld-hvis-slettes category.
      // Declining has the same effect as cancelling in the sub-data step.
      if (fjernFilEfterRename()) {
         if (!spoergOmSlettes(valgteElementerList)) {
            go.go = false;
            reloadFiler(valgteElementerList);
            return null;
         }
      }

      return data;
   }

   private void reloadFiler(List<FileToolElement> valgteElementerList) {
      for (FileToolElement fileToolElement : valgteElementerList)
         CacheElement.reloadFil(fileToolElement.getFilnavn());
   }

   /**
    * Returns true without asking when no selected file has such a category. Any answer other than
    * YES, including Cancel, returns false. Each file is listed on its own indented line.
    */
   public static boolean spoergOmSlettes(List<FileToolElement> valgteElementerList) {
      // Spørg om det er ok at slette filer der har en meld-hvis-slettes-kategori

      String meldBesked = "";
      for (FileToolElement fileToolElement : valgteElementerList) {
         if (fileToolElement.harEnMeldHvisSlettesKategori()) {
            if (meldBesked.length() > 0)
               meldBesked += "\n";
            meldBesked += "       " + fileToolElement.getFilnavn() + " " + fileToolElement.getMeldHvisSlettesKategorier();
         }
      }

      if (meldBesked.length() > 0) {
         meldBesked = "Følgende filer har en meld-hvis-slettes-kategori:\n" + meldBesked + "\nSkal filerne slettes?";
         if (GUIUtil.showYesNoCancelDialog(meldBesked) != GUIUtil.YesNoDialogAnswer.YES)
            return false;
      }
      return true;
   }

   /**
    * @param go Sæt go.go = false for at afbryde handlingen.
    */
   protected Object hentSubDataOgFiltre(List<FileToolElement> valgteElementerList, Go go) {
      return null;
   }

   /**
    * Beregner nyt filnavn baseret på det oprindelige.
    *
    * @param stdX       tilhørende data objekt.
    * @return Helt færdigt nyt filnavn
    * <p/>
    * Kaldes for hvert valgt element.
    * Hvis der ikke skal udføres handling, returneres null.
    */
   public abstract String beregnNytFilnavn(FileToolElement fileToolElement, int elementIntex, Object stdX);

   /**
    * A null data object means this call builds its own data for just this one element. It fetches
    * sub-data for that element, stops if the subclass clears go, and shows the result at once
    * instead of leaving it to efterHandling.
    */
   @Override
   public boolean udfoerHandling(FileToolElement fileToolElement, int elementIndex, Object valgteElementerData) {
      boolean harSelvKaldtFUDFPaaStart = false;
      Data data = (Data) valgteElementerData;

      if (data == null) {
         harSelvKaldtFUDFPaaStart = true;
         data = new Data();
         data.renameResultat = new RenameResultat();

         List<FileToolElement> ll = new ArrayList<FileToolElement>();
         ll.add(fileToolElement);
         Go go = new Go();
         data.subData = hentSubDataOgFiltre(ll, go);
         if (!go.go)
            return false;
      }

      boolean ret = udfoerHandlingLocal(fileToolElement, elementIndex, data);

      if (harSelvKaldtFUDFPaaStart)
         visRenameResultat(data.renameResultat);

      return ret;
   }

   /**
    * A null or empty new name is the only way this returns false, and it is treated as the user
    * cancelling. A failed copy, rename or delete is counted and its message is stored, but the
    * method still returns true.
    */
   private boolean udfoerHandlingLocal(FileToolElement fileToolElement, int elementIndex, Data data) {

      RenameResultat renameResultat = data.renameResultat;
      Object subData = data.subData;

      // Hvis det ikke længere findes og det er ok bare at slette fra tabellen
      if (fjernHvisFindesIkke()) {
         String filnavn = fileToolElement.getFilnavn();

         // A missing file is dropped from the model and counted as removed. No new name is
         // computed for it.
         if (!new File(filnavn).exists()) {
            Model.getModel().remove(fileToolElement);
            renameResultat.antalFjernet++;
            // Go videre til næste
            return true;
         }
      }

      String nyttFilnavn = beregnNytFilnavn(fileToolElement, elementIndex, subData);
      if (nyttFilnavn == null || nyttFilnavn.length() == 0)
         // Brugeren har fortrudt
         return false;

      String filnavn = fileToolElement.getFilnavn();
      if (filnavn.equals(nyttFilnavn)) {
         // Filnavnene matcher. Det resulterer i rename/copy til sig selv. Det er ikke en fejl.
         renameResultat.antalIgoneret++;

         // Go videre til næste
         return true;
      }

      // Hvis i gang med at vælge denne fil, ændres selection til false da filerne måtte forsvinde
      fileToolElement.setSelected(false);

      if (getKopier()) {
         if (!fileToolElement.kopier(nyttFilnavn)) {
            renameResultat.antalFejl++;
            renameResultat.messages.add("  Fra: \"" + filnavn + "\" til \"" + nyttFilnavn + "\"");

            // Go videre til næste
            return true;
         }
      } else {
         boolean ok;

         // The delete call is given the computed target name, which for DeleteHandling is a path
         // under the trash folder.
         if (fjernFilEfterRename())
            // Filerne slettes bare...
            ok = fileToolElement.delete(nyttFilnavn);
         else
            // Rigtigt rename
            ok = fileToolElement.rename(nyttFilnavn);

         if (!ok) {
            renameResultat.antalFejl++;
            renameResultat.messages.add("  Fra: \"" + filnavn + "\" til \"" + nyttFilnavn + "\"");

            // Go videre til næste
            return true;
         }
      }

      renameResultat.antalOk++;
      // Go videre til næste
      return true;
   }

   /**
    * Reloads every file released in hentDataOgFiltre, including failed or ignored ones, and then
    * shows the combined result once.
    */
   @Override
   protected void efterHandling(Object subData) {
      // Reload filer

      Data data = (Data) subData;
      reloadFiler(data.fileToolElementerFrigivet);

      visRenameResultat(data.renameResultat);
   }

   /**
    * Nothing is shown when no element was handled, or when every handled element succeeded.
    * Failures or removed files give an error message. Otherwise only ignored elements remain, and
    * they give a warning. For example, 3 ok and 1 ignored shows "<navn> udført", "Antal ok: 3" and
    * "Antal ignoret: 1" as a warning.
    */
   protected void visRenameResultat(RenameResultat renameResultat) {
      if (renameResultat.antalFejl == 0 && renameResultat.antalOk == 0 && renameResultat.antalIgoneret == 0 && renameResultat.antalFjernet == 0)
         // Ingen ægte rename-aktivitet
         return;

      if (renameResultat.antalFejl == 0 && renameResultat.antalFjernet == 0 && renameResultat.antalIgoneret == 0 && renameResultat.antalOk > 0)
         // Det hele gik som det skulle
         return;

      StringBuilder sb = new StringBuilder();

      if (renameResultat.antalFejl > 0 || renameResultat.antalFjernet > 0) {
         if (renameResultat.antalOk == 0)
            sb.append(getNavn()).
                  append(" fejlede").
                  append("\n\r");
         else
            // Nogen gik ok
            sb.append(getNavn()).
                  append(" fejlede delvis:").
                  append("\n\r").
                  append("Antal ok: ").
                  append(renameResultat.antalOk).
                  append("\n\r");
      } else {
         sb.append(getNavn()).
               append(" udført").
               append("\n\r");

         if (renameResultat.antalOk > 0)
            sb.append("Antal ok: ").
                  append(renameResultat.antalOk).
                  append("\n\r");
      }

      if (renameResultat.antalIgoneret > 0) {
         sb.append("Antal ignoret: ").
               append(renameResultat.antalIgoneret).
               append("\n\r");
      }

      if (renameResultat.antalFjernet > 0) {
         sb.append("Antal fjern pga. findes ikke: ").
               append(renameResultat.antalFjernet).
               append("\n\r");
      }

      if (renameResultat.antalFejl > 0) {
         // The "Fejl:" heading is added only when other counts are listed above the messages.
         if (renameResultat.antalIgoneret > 0 || renameResultat.antalOk > 0 || renameResultat.antalFjernet > 0)
            sb.append("Fejl: ").
                  append("\n\r");

         for (String message : renameResultat.messages)
            sb.append("  ").
                  append(message).
                  append("\n\r");
      }

      if (renameResultat.antalFejl > 0 || renameResultat.antalFjernet > 0)
         GUIUtil.showErrorMessage(sb.toString());
      else
         GUIUtil.showWarning(sb.toString());
   }

   // region Konfiguration af handling

   /**
    * @return true hvis kilden til renamen skal slettes fra filsystemet
    * Se også fjernHvisFindesIkke
    */
   public boolean fjernFilEfterRename() {
      return false;
   }

   /**
    * @return true hvis Opsaetning.setLastRenameFilnavn(...)
    * skal kaldes med den valgte/indtastede fil.
    */
   public boolean setLastRenameFilnavn() {
      return true;
   }

   /**
    * @return true hvis elementet simpelthen skal fjernes fra filtabellen hvis filen ikke længere findes.
    * Se også fjernFilEfterRename.
    */
   public boolean fjernHvisFindesIkke() {
      return false;
   }

   public boolean getKopier() {
      return kopier;
   }


   // endregion

}
