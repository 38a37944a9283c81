package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * FindesGrupperingsRegel gruppere elelmentet ud fra om det findes
*/
public class FindesGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  /** Returnere navnet */
  public String getNavn()
  {
    return "Findes";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    int findes = element.getFindes();
    // Only -1, 0 and 1 are mapped.
    switch (findes)
    {
      case -1:
      {
        return "Ukendt";
      }
      case 0:
      {
        return "Findes";
      }
      case 1:
      {
        return "Findes ikke";
      }
    }
    // Any other value, including -2, throws.
    throw new RuntimeException("Ukendt findes: " + findes);
  }
}
