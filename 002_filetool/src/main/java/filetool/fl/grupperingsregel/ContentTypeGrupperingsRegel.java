package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * Content type grupperings reglen
*/
public class ContentTypeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  /** Returnere navnet */
  public String getNavn()
  {
    return "Content type";
  }

   /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // The content type string is used directly as the group name and id.
    return element.getContentType();
  }
}
