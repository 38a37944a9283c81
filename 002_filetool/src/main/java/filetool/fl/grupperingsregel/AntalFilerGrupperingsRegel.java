package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * AntalFilerGrupperingsRegel grupperer elementer efter antallet af filer
*/
public class AntalFilerGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Returnerer navnet  */
  public String getNavn()
  {
    return "Antal filer";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    int antalFiler = element.getAntalFiler();
    // -2 and -1 are the Nan and unknown markers. Every other value, including other negatives, is
    // used as the group name.
    switch (antalFiler)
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
        return "" + antalFiler;
      }

    }
  }
}
