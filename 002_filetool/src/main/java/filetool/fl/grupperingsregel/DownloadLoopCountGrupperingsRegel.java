package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 *
 * DownloadLoopCountGrupperingsRegel
 * Skiller elementer ad i grupper ud fra deres download loop count
*/
public class DownloadLoopCountGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Returnere navnet */
  public String getNavn()
  {
    return "Download loop count";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // The group name is whatever WebPage.downloadLoopCountToString returns for the count.
    return WebPage.downloadLoopCountToString(element.getDownloadLoopCount());
  }
}
