/*
 * Builds a two-level path with download status on top and download loop count below it. Each
 * loop-count id is prefixed by its status, so equal counts under different statuses get different
 * ids. A status of -2 stops after the first level, and the rule asks for every level to be
 * unfolded.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 *
 * DownloadStatusDownloadLoopCountGrupperingsRegel
 * skiller elementer ad i grupper ud fra download status og derunder download loop count
*/
public class DownloadStatusDownloadLoopCountGrupperingsRegel extends AbstractSimpelGrupperingsRegel
{
  /** Returnere navnet */
  public String getNavn()
  {
    return "Download status + loop count";
  }

  /** Beregner grupperings stien */
  protected GrupperingsSti beregnGrupperingsSti(FileToolElement element)
  {
    GrupperingsSti gruppe = new GrupperingsSti();
    GrupperingsStiElement element1 = new GrupperingsStiElement();
    int downloadStatus = element.getDownloadStatus();
    // The top-level id is the raw status number, while the shown name is the status text from
    // WebPage.
    element1.setGruppeId("" + downloadStatus);
    element1.setGruppeNavn(WebPage.downloadStatusToString(downloadStatus));
    gruppe.elementer.add(element1);
    // A status of -2 gets a one-level path with no loop-count child.
    if (downloadStatus == -2)
    {
      return gruppe;
    }
    GrupperingsStiElement element2 = new GrupperingsStiElement();
    int downloadLoopCount = element.getDownloadLoopCount();
    // Example: status 3 with the loop count text "2" gives the id "3-2", which keeps it apart from
    // the same count under another status.
    element2.setGruppeId(downloadStatus + "-" + WebPage.downloadLoopCountToString(downloadLoopCount));
    element2.setGruppeNavn(WebPage.downloadLoopCountToString(downloadLoopCount));
    gruppe.elementer.add(element2);
    return gruppe;
  }

    /** skalAlleNiveauerUdfoldes */
  public boolean skalAlleNiveauerUdfoldes()
  {
    // Overrides the base default of false, so all levels of this rule's tree are unfolded.
    return true;
  }
}
