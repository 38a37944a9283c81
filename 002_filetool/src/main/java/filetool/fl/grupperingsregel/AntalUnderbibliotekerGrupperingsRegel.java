/*
 * Names a flat group from an element's subdirectory count, mapping -2 to "Nan" and -1 to "Ukendt".
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * AntalUnderbibliotekerGrupperingsRegel grupperer elementer efter antallet af underbiblioteker
*/
public class AntalUnderbibliotekerGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  
  /** Returnere navnet */
  public String getNavn()
  {
    return "Antal underbiblioteker";
  }

   /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    int antalUnderbiblioteker = element.getAntalUnderbiblioteker();
    switch (antalUnderbiblioteker)
    {
      case -2:
        {
          return "Nan";
        }
      case -1:
        {
          return "Ukendt";
        }
      default:
      {
        // Any other value becomes its decimal text, for example 4 gives "4", so each distinct
        // count forms its own group.
        return "" + antalUnderbiblioteker;
      }

    }
  }
}
