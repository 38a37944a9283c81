package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 *
 * DomainGrupperingsRegel skiller elementer ad i grupper ud fra webpages domain hvis der altså er tale om en WebPage
*/
public class DomainGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Returnere navnet */
  public String getNavn()
  {
    return "Domain";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // Elements that are not a WebPage go in the "Nan" group.
    if (!(element instanceof WebPage))
    {
      return "Nan";
    }
    return ((WebPage)element).getDomain();
  }
}
