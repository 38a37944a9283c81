/*
 * Reports a fixed status line under the thread name "Gamle" that carries no per-file details.
 * Every text getter returns null and every time, length and average getter returns -1, so callers
 * must treat those values as absent. Its only real data are the totals inherited from
 * DownloadStatus, which add builds up by summing other statuses into it.
 */
package filetool.en;

public class GammelDownloadStatusLinje extends DownloadStatus implements DownloadStatusLinjeInterface
{
  @Override
  public String getTraadNavn()
  {
    return "Gamle";
  }
  
  @Override
  public String getStatusTekst()
  {
    return null;
  }

  @Override
  public int getProcessTid()
  {
    return -1;
  }

  @Override
  public String getFilnavn()
  {
    return null;
  }
  
  @Override
  public String getURL()
  {
    return null;
  }

  @Override
  public long getFraFilLaengde()
  {
    return -1;
  }

  @Override
  public int getBeregnetTidTilbagePaaGns10Sec()
  {
    return -1;
  }
  
  @Override
  public int getBeregnetTidTilbagePaaGns5Minutter()
  {
    return -1;
  }

  @Override
  public float getGns10SecAntalBytes()
  {
    return -1;
  }

  @Override
  public float getGns5MinAntalBytes()
  {
    return -1;
  }

  @Override
  public float getGns5MinAntalBehandlet()
  {
    return -1;
  }
  
  /**
   * Sums each counter of the given status into this one; repeated calls accumulate, so a status
   * passed twice is counted twice.
   */
  public void add(DownloadStatus downloadStatus)
  {
    processTid += downloadStatus.processTid;
    antalManglendeBytesSkippet += downloadStatus.antalManglendeBytesSkippet;
    
    antalBytes += downloadStatus.antalBytes;
    totalAntalBytes += downloadStatus.totalAntalBytes;

    antalFilerOK += downloadStatus.antalFilerOK;
    antalFilerFejl += downloadStatus.antalFilerFejl;
    antalFilerChecket += downloadStatus.antalFilerChecket;
    antalFilerOpdateret += downloadStatus.antalFilerOpdateret;
  }
}
