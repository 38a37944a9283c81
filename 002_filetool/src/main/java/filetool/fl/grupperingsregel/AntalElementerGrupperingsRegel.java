/*
 * Groups an element under one flat group whose name is the sum of its file count and subdirectory
 * count. A -2 on either count gives "Nan" and a -1 gives "Ukendt".
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * AntalElementerGrupperingsRegel grupperer elementer efter det samlede antal filer og underbiblioteker
*/
public class AntalElementerGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Returnerer navnet  */
  public String getNavn()
  {
    return "Antal elementer";
  }

  /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // Subdirectories are checked first, so a -2 or -1 here decides the group before the file count
    // is read.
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
        break;
      }
    }
    int antalFiler = element.getAntalFiler();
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
        // Example: 3 files and 2 subdirectories give the group "5".
        return "" + (antalFiler + antalUnderbiblioteker);
      }
    }


  }
}
