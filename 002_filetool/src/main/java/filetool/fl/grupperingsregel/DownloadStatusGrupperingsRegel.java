package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 *
 * DownloadStatusGrupperingsRegel
 * skiller elementer ad i grupper ud fra deres download status
*/
public class DownloadStatusGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Returnere navnet */
  public String getNavn()
  {
    return "Download status";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // The group name is whatever WebPage.downloadStatusToString returns for the status.
    return WebPage.downloadStatusToString(element.getDownloadStatus());
  }
}
