/*
 * Presents the combined progress of all download status lines as one more line named "Total". Each
 * counter sums the lines in the list plus gammelDownloadStatusLinje, which getDownloadStatus maps
 * to the index just past the list, so each loop runs to size()+1. incProcessTid feeds the running
 * totals into ring buffers, whose averages drive the remaining-time estimates. Methods with no
 * combined value return null or -1.
 */
package filetool.en;

import filetool.util.RingArray;

import java.util.ArrayList;

public class TotalDownloadStatusLinje implements DownloadStatusLinjeInterface
{
  private ArrayList<DownloadStatusLinje> downloadStatusLinjer;
  private GammelDownloadStatusLinje gammelDownloadStatusLinje;

  /**
   * These ring buffers have 10, 300 and 300 entries; their averages come from
   * RingArray.getAverage.
   */
  private RingArray gns10SecAntalBytes;
  private RingArray gns5MinAntalBytes;
  private RingArray gns5MinAntalBehandlet;

  public TotalDownloadStatusLinje(ArrayList<DownloadStatusLinje> downloadStatusLinjer, GammelDownloadStatusLinje gammelDownloadStatusLinje)
  {
    this.downloadStatusLinjer = downloadStatusLinjer;
    this.gammelDownloadStatusLinje = gammelDownloadStatusLinje;

    gns10SecAntalBytes = new RingArray(10);
    gns5MinAntalBytes  = new RingArray(5*60);
    gns5MinAntalBehandlet  = new RingArray(5*60);
  }


  public String getTraadNavn() { return "Total"; }

  public String getStatusTekst() { return null; }

  public int getProcessTid() { return -1; }

  public long getAntalManglendeBytesSkippet()
  {
    long sum = 0;
    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      sum += getDownloadStatus(i).getAntalManglendeBytesSkippet();
    }
    return sum;
  }

  public long getAntalBytes()
  {
    long sum = 0;
    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      sum += getDownloadStatus(i).getAntalBytes();
    }
    return sum;
  }

  public long getFraFilLaengde()
  {
    // Lines reporting -1 or -2 are skipped, and the result stays -1 when no line knows its length;
    // for example, lengths 1000, -1 and 500 give 1500.
    long sum = -1;
    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      if (getDownloadStatus(i).getFraFilLaengde() != -1 && getDownloadStatus(i).getFraFilLaengde() != -2)
      {
        if (sum == -1) sum = 0;
        sum += getDownloadStatus(i).getFraFilLaengde();
      }
    }
    return sum;
  }

  public float getProcentHentet()
  {
    long tot = getAntalBytes();
    long fraFil = getFraFilLaengde();

    // Example: 250 bytes of 1000 gives 25.0, while an unknown or zero length gives -1.
    if (fraFil <= 0) return -1F;
    return (tot * 100.0F) / fraFil;
  }

  public int getBeregnetTidTilbage()
  {
    return -1;
  }

  public int getBeregnetTidTilbagePaaGns10Sec()
  {
    if (getFraFilLaengde() <= 0) return -1;

    // The remaining bytes are divided by a float average, so an average of 0 yields infinity,
    // which the int cast turns into Integer.MAX_VALUE.
    return (int)((getFraFilLaengde() - getAntalBytes()) / getGns10SecAntalBytes());
  }

  public int getBeregnetTidTilbagePaaGns5Minutter()
  {
    if (getFraFilLaengde() <= 0) return -1;

    return (int)((getFraFilLaengde() - getAntalBytes()) / getGns5MinAntalBytes());
  }

  public long getTotalAntalBytes()
  {
    long sum = 0;
    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      sum += getDownloadStatus(i).getTotalAntalBytes();
    }
    return sum;

  }

  public void incProcessTid()
  {
    // Both byte buffers get getAntalBytes plus getTotalAntalBytes. The third gets the count of
    // files OK, failed, checked and updated.
    gns10SecAntalBytes.addDiff(getAntalBytes() + getTotalAntalBytes());
    gns5MinAntalBytes.addDiff(getAntalBytes() + getTotalAntalBytes());
    gns5MinAntalBehandlet.addDiff(getAntalFilerOK() + getAntalFilerFejl() + getAntalFilerChecket()   + getAntalFilerOpdateret() );
  }

  public float getGns10SecAntalBytes()
  {
    return gns10SecAntalBytes.getAverage();
  }

  public float getGns5MinAntalBytes()
  {
    return gns5MinAntalBytes.getAverage();
  }

  public void debug()
  {
    gns10SecAntalBytes.debug();
    gns5MinAntalBytes.debug();
  }

  public int getBeregnetTotalTid() { return -1; }

  public int getAntalFilerOK()
  {
    int antal = 0;

    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      antal += this.getDownloadStatus(i).getAntalFilerOK();
    }
    return antal;
  }

  public int getAntalFilerFejl()
  {
    int antal = 0;

    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      antal += this.getDownloadStatus(i).getAntalFilerFejl();
    }
    return antal;
  }

  public int getAntalFilerChecket()
  {
    int antal = 0;

    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      antal += this.getDownloadStatus(i).getAntalFilerChecket();
    }
    return antal;
  }


  public int getAntalFilerOpdateret()
  {
    int antal = 0;

    for (int i = 0; i < downloadStatusLinjer.size()+1; i++)
    {
      antal += this.getDownloadStatus(i).getAntalFilerOpdateret();
    }
    return antal;
  }

  public float getGns5MinAntalBehandlet()
  {
    return  gns5MinAntalBehandlet.getAverage();
  }

  public String getFilnavn() { return null; }

  public String getURL()     { return null; }


  /**
   * Index size() stands for gammelDownloadStatusLinje; any larger index reaches ArrayList.get and
   * throws.
   */
  private DownloadStatusLinjeInterface getDownloadStatus(int i)
  {
    if (i == downloadStatusLinjer.size())
      return gammelDownloadStatusLinje;
    else
      return downloadStatusLinjer.get(i);
  }
}
