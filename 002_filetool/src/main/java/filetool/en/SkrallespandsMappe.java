/*
 * Describes one folder entry in the skrallespand list with its source folder and type code. It
 * reads and writes the saved-line form on top of SkrallespandsElement and computes when the entry
 * is due for deletion from header and Opsaetning settings.
 */
package filetool.en;

import arcommon.StringUtil;

import java.io.File;

/**
 * Indeholder beskrivelse af en mappe som er backup i Skrallespanden.
 */
public class SkrallespandsMappe extends SkrallespandsElement
{

  public static final int SLETTET_MAPPE     = 0;

  /** Bruges til downloadede mapper som er med download af Skrallespand */
  public static final int DOWNLOADED_SKRALLESPAND_MAPPE     = 1;

  /** Tom mappe i skrallespanden. Slettes straks. */
  public static final int TOM_MAPPE = 2;


  private String fraMappe;
  private int type;

  /**
   * Version 8 lines add fraMappe and version 9 adds type, so older lines leave fraMappe empty and
   * type at 0, which is SLETTET_MAPPE.
   */
  private static int beregnAntalFelterIVersion(int loadVersion)
  {
    if (loadVersion < 8) return 0;

    if (loadVersion < 9) return 1;

    return 2;
  }


  public SkrallespandsMappe(String filnavn, int type)
  {
    super(filnavn, -2);
    fraMappe  = "";
    this.type = type;
  }

  public SkrallespandsMappe(String fraMappe, String filnavn, int type)
  {
    super(filnavn, -2);
    // Unlike the two-argument constructor, this one requires filnavn to end with the path
    // separator and throws otherwise.
    if (!filnavn.endsWith(File.separator)) throw new RuntimeException("!ptilNavn.endsWith(\" + File.separator + \"  "+filnavn);

    this.fraMappe = fraMappe;
    this.type     = type;
  }

  public SkrallespandsMappe(String[] felter, int startFelt, int antalFelter, int loadVersion)
  {
    super(felter, startFelt + beregnAntalFelterIVersion(loadVersion), antalFelter, loadVersion);
    int egneFelter = beregnAntalFelterIVersion(loadVersion);
    fraMappe = egneFelter > 0 ? felter[startFelt] : "";
    if (egneFelter > 1) type = StringUtil.stringToInt(felter[startFelt+1]) ;
  }

  public String toLoadString()
  {
    return "M"+",\""+fraMappe+"\","+type+","+super.toLoadString();
  }

  public boolean sletSenere() { return true; }

  /**
   * Example: 2 days and a 30-minute delete name interval give the deletion time plus 60000 × (30 +
   * 2880) ms, which is 2910 minutes. An empty fraMappe gives exactly 2 days, and TOM_MAPPE is due
   * at once.
   */
  public long beregnSkalSlettesTid()
  {
    int antalDage;

    switch(type)
    {
      case DOWNLOADED_SKRALLESPAND_MAPPE:
        antalDage = SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerDownloadedSlettes();
        break;

      case SLETTET_MAPPE:
        antalDage = SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerSlettes();
        break;

      case TOM_MAPPE:
        return getDeletedTid();

      default:
        throw new RuntimeException("Ukendt type: "+type);
    }

    // Uden fraMappe beregnes tiden kun ud fra slettedage
    if (fraMappe == null || fraMappe.equals(""))
    {
      return getDeletedTid() + 86400000L * antalDage;
    }
    else
    {
      int minutter = Opsaetning.hent().getDeleteNameInterval();
      // Tid i forhold til slettet dato + minutter + slettedage
      return getDeletedTid() + 60000L * (minutter + 1440 * antalDage);
    }

  }

  public String getFraMappe() { return fraMappe; }

}
