package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 * Grupperer elementerne ud fra typen. Typen kan være en fil, mappe eller web page.
 */
public class TypeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel {

   @Override
   public String getNavn() {
      return "Type";
   }

   @Override
   protected String beregnGruppeNavn(FileToolElement element) {
      // Reached only for a type none of the cases handle; grouping then stops with an exception
      // instead of returning a group name.
      switch (element.getType()) {
         case TYPE_FIL:
            return "Fil";
         case TYPE_MAPPE:
            return "Mappe";
         case TYPE_WEB_PAGE:
            return "Web page";
      }
      throw new RuntimeException("Ukendt type: " + element.getType());
   }

}
