/*
 * Describes one file entry in the skrallespand list: its type code, size in bytes, source
 * filename, data file number and id, on top of what SkrallespandsElement holds. An entry is built
 * in one of two ways. It can come from explicit values, which read the size from disk unless the
 * type is a log type. It can also come from the split fields of a saved line, whose layout depends
 * on the load version; toLoadString writes the current layout back. beregnSkalSlettesTid turns
 * SkrallespandsElementListeHeader settings into an absolute deletion time, and for data files it
 * relies on the caller having set nummerISkrallespandMedId and akkumuleretStoerelseISkrallespand
 * first.
 */
package filetool.en;

import arcommon.MathUtil;
import arcommon.StringUtil;

import java.io.File;

/**
 * Indeholder beskrivelse af en fil der er backup i Skrallespanden.
 */
public class SkrallespandsFil extends SkrallespandsElement
{
  /**
   * Type codes 0 to 9 also index NAVNE for display names.
   */
  public static final int SLETTET_FIL     = 0;

  /** Normal Data fil i skrallespanden der er en del af en dataserie */
  public static final int DATA_FIL        = 1;

  /** Skrallespand fil i skrallespanden */
  public static final int SKRALLESPANDS_FIL = 2;

  /** Kategori fil i skrallespanden */
  public static final int KATEGORI_FIL = 3;

  /** Undo log fil i skrallespanden */
  public static final int UNDO_LOG_FIL = 4;

  /** Rename log fil */
  public static final int RENAME_LOG_FIL = 5;

  /** Opsætnings fil */
  public static final int OPSAETNINGS_FIL = 6;

  /** Download Skrallespand fil */
  public static final int DOWNLOADED_FIL = 7;

  /** Downloaded log fil */
  public static final int DOWNLOADED_LOG_FIL = 8;

  /** Backup af crashlog fil */
  public static final int CRASH_LOG_FIL = 9;


  public static final int ANTAL_TYPER = 10;

  public static final String[] NAVNE = { "Slettet", "Data", "Skrallespands", "Kategori", "Undo log",
                                          "Rename log", "Opsætning", "Download", "Download log", "Crash log" };

  /**
   * A size equal to this means it has not been read yet; getSize then reads it from disk on first
   * use.
   */
  public static final int SIZE_IKKE_OPDATERET = -1;

  /**
   * Used for files outside a numbered data series; beregnSkalSlettesTid then skips the period
   * algorithm for DATA_FIL.
   */
  public static final int  FIL_NUMMER_IKKE_ANGIVET = -1;

  /**
   * Id når filen ikke har fået noget id.
   */
  public final static long ID_IKKE_ANGIVET = 0L;


  /**
   * One of the type codes above; any other value makes beregnSkalSlettesTid throw.
   */
  private int type;
  private long size;
  private String fraFilnavn;
  private long filNummer;

  /** @see #getId() */
  private long id;

  // Ikke persistent
  private transient int nummerISkrallespandMedId;
  /**
   * Set by the caller and compared with the header's maximum total data size. toLoadString does
   * not write either transient field, so both start at 0 on a loaded entry until set again.
   */
  private transient long akkumuleretStoerelseISkrallespand;

  /**
   * Written by beregnSkalSlettesTid with the period and day count last used for a DATA_FIL on the
   * period path, or -1 for both when the minimum-versions rule applied.
   */
  public int periodeDummy;
  public int antalDageDummy;


  /** Hvis denne returnere true skal lastModified og size for filerne opdateres ved næste opstart */
  public static boolean lastModifiedOgSizeSkalForstOpdateresVedNaesteOpstart(int type)
  {
    return type == UNDO_LOG_FIL ||type == RENAME_LOG_FIL || type == DOWNLOADED_LOG_FIL || type == CRASH_LOG_FIL;
  }

  /**
   * Finder sletteperioden for DATA filen med filnummer filNummer.
   * - Algoritmen er baseret på Grandfather-father-son algoritmen.
   *   Den mindste sletteperiode er 1 (dvs. eget filnummer MOD antalMaxDataBackup er lige), og den største er
   *   log(2, antalMaxDataBackup).
   **/
  public static int beregnDataFilSletTid(long filNummer, int antalMaxDataBackup)
  {
    // Example with antalMaxDataBackup 16: filNummer 21 gives rest 5, which is odd; m=2 checks
    // (5-3)%4=2, m=3 checks (5-5)%8=0, so the period is 3. The divisor must not be 0, since a long
    // remainder by zero throws ArithmeticException.
    long rest = filNummer % antalMaxDataBackup;

    // Lige numre slettes altid på sletteperiode 1
    if (rest %2 == 0) return 1;

    // Ulige numre er mere interessante
    int pow2mm1 = 2;   // 2^(m-1);
    int pow2m   = pow2mm1*2; // 2^m
    int m;

    // Step m matches odd rests congruent to 2^(m-1)+1 modulo 2^m, such as 3, 7, 11 for m=2 and 5,
    // 13 for m=3. Rest 1 never matches, because Java's remainder of a negative number is nonzero
    // here, so it falls through to the largest period.
    for (m = 2; m <= MathUtil.log2(antalMaxDataBackup); m++)
    {
      int interval = pow2mm1+1;

      if ((rest - interval) % pow2m == 0)  // Slettes for periode m
      {
        return m;
      }
      pow2mm1 = pow2m;
      pow2m = pow2mm1*2;

    }
    // Ellers bruges den største sletteperiode
    return MathUtil.log2(antalMaxDataBackup);
  }

  /**
   * Counts the leading fields this class owns in a saved line of the given version, matching the
   * constructor below: type and size from version 1, fraFilnavn from 2, filNummer from 3, id from
   * 6. Versions not listed return 5.
   */
  public static int beregnAntalFelterIVersion(int version)
  {
    switch(version)
    {
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 4;
      case 5: return 4;
    }
    return 5;
  }

  public SkrallespandsFil(String fraFilnavn, String filnavn, int type, long filNummer, long id)
  {
    // The superclass gets SIZE_IKKE_OPDATERET for the four log types and -3 otherwise; super runs
    // first, so getFilnavn is set by the time opdaterSize reads the file.
    super(filnavn, lastModifiedOgSizeSkalForstOpdateresVedNaesteOpstart(type) ? SIZE_IKKE_OPDATERET : -3);
    this.type = type;
    this.fraFilnavn = fraFilnavn;
    this.filNummer = filNummer;

    this.id = id;

    // Log types leave the size for getSize to read later. Other types read File.length now, which
    // is 0 for a missing file.
    if (lastModifiedOgSizeSkalForstOpdateresVedNaesteOpstart(this.type))
    {
      this.size   = SIZE_IKKE_OPDATERET;
    }
    else
    {
     opdaterSize();
    }
  }

  /** Som den første konstruktør, men giver altid -1 videre til superklassen */
  public SkrallespandsFil(String fraFilnavn, String filnavn, int type, long filNummer, long id, boolean udenSletteSom)
  {
    super(filnavn, SIZE_IKKE_OPDATERET);
    this.type = type;
    this.fraFilnavn = fraFilnavn;
    this.filNummer = filNummer;

    this.id = id;

    if (lastModifiedOgSizeSkalForstOpdateresVedNaesteOpstart(this.type))
    {
      this.size   = SIZE_IKKE_OPDATERET;
    }
    else
    {
     opdaterSize();
    }

  }

  public SkrallespandsFil(String[] felter, int startFelt, int antalFelter, int loadVersion)
  {
    // The superclass fields start right after this class's own fields, so this offset must agree
    // with the indexes read below.
    super(felter, startFelt + beregnAntalFelterIVersion(loadVersion), antalFelter, loadVersion);
    type = StringUtil.stringToInt(felter[startFelt]);

    size = StringUtil.stringToLong(felter[startFelt + 1]);

    if (loadVersion >= 2)
    {
      fraFilnavn = felter[startFelt + 2];
    }

    if (loadVersion >= 3)
    {
      filNummer  = StringUtil.stringToLong(felter[startFelt + 3]);
    }
    else
    {
      // -1 equals FIL_NUMMER_IKKE_ANGIVET, so these older entries get the plain day count in
      // beregnSkalSlettesTid.
      filNummer = -1;
    }

    if (loadVersion >= 6)
    {
      id = StringUtil.stringToLong(felter[startFelt + 4]);
    }
    else
    {
      // Without an id, beregnSkalSlettesTid skips the version-count and total-size limits.
      id = ID_IKKE_ANGIVET;
    }
  }

  public String toLoadString()
  {
    String fraFilnavn2 = fraFilnavn;

    if (fraFilnavn == null)  fraFilnavn2 = "";

    // Always writes all five own fields after the "F" tag, with a null source name written as
    // empty quotes, followed by the superclass fields.
    return "F"+","+type+","+size+",\""+fraFilnavn2+"\","+filNummer+","+id+","+super.toLoadString();
  }

  /**
   * Opdatere størrelsen af filen.
   */
  public void opdaterSize()
  {
    this.size  = new File(getFilnavn()).length();
  }

  /**
   * The result is getDeletedTid plus a day count in milliseconds. When an id is set, a DATA_FIL
   * beyond the maximum backup count or total size is already due. An entry of the four versioned
   * types whose position is within the minimum version count keeps that type's maximum days.
   * Everything else falls through to the per-type day counts below.
   */
  public long beregnSkalSlettesTid()
  {
    if (getId() != SkrallespandsFil.ID_IKKE_ANGIVET)
    {
      // -1 betyder ingen begrænsning
      int antalMinimumsVersioner = -1;
      int antalDage              = -1;

      switch (type)
      {
        case DATA_FIL:
          if (nummerISkrallespandMedId > SkrallespandsElementListeHeader.hentHeader().getAntalMaxDataBackup())
          {
            // Flere versioner end tilladt
            return beregnSkalSlettesTidUdfraDage(-1);   // Med -1 dage slettes denne med det samme.
          }

          if (akkumuleretStoerelseISkrallespand > SkrallespandsElementListeHeader.hentHeader().getMaxDataTotalStoerrelse())
          {
            // Samlet størrelse i skrallespanden er overskredet
            return beregnSkalSlettesTidUdfraDage(-1);   // Med -1 dage slettes denne med det samme.
          }

          antalMinimumsVersioner = SkrallespandsElementListeHeader.hentHeader().getAntalMinimumsDataVersioner();
          antalDage = SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerDataBackupSlettes();
          break;

        case SKRALLESPANDS_FIL:
          antalMinimumsVersioner = SkrallespandsElementListeHeader.hentHeader().getAntalMinimumsSkrallespandBackupVersioner();
          antalDage              = SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerSkrallespandBackupSlettes();

          break;


        case KATEGORI_FIL:
          antalMinimumsVersioner = SkrallespandsElementListeHeader.hentHeader().getAntalMinimumsKategoriVersioner();
          antalDage              = SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerKategoriBackupSlettes();
          break;

        case OPSAETNINGS_FIL:
          antalMinimumsVersioner = SkrallespandsElementListeHeader.hentHeader().getAntalMinimumsOpsaetningVersioner();
          antalDage              = SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerOpsaetningBackupSlettes();
          break;
      }

      if (antalMinimumsVersioner != -1)
      {
        if (nummerISkrallespandMedId <= antalMinimumsVersioner)
        {
          periodeDummy = -1;
          antalDageDummy = -1;
          return beregnSkalSlettesTidUdfraDage(antalDage);
        }
      }

    }

    // Simple filer
    switch (type)
    {
      case SLETTET_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerSlettes());

      case DATA_FIL:

        int antalDageDataBackup;

        // The period algorithm applies only to a numbered file with a nonzero base day count and
        // the header flag on.
        if (
          filNummer == FIL_NUMMER_IKKE_ANGIVET ||
          SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerDataBackupSlettes() == 0 ||  // Dvs. uden algoritmen (grandfather-father-son)
          !SkrallespandsElementListeHeader.hentHeader().getBrugGrandfatherFatherSonAlgoritme()
           )
        {
          antalDageDataBackup = SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerDataBackupSlettes();
        }
        else
        {
          int periode = beregnDataFilSletTid(filNummer, SkrallespandsElementListeHeader.hentHeader().getAntalMaxDataBackup());
          // Example: base 2 days with antalMaxDataBackup 16 and filNummer 21 gives period 3 and 6
          // days; base 10 with period 4 gives 40, which a 30-day maximum cuts to 30.
          antalDageDataBackup = SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerDataBackupSlettes() * periode;

          // Begræns til max antal dage
          if (antalDageDataBackup > SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerDataBackupSlettes())
          {
            antalDageDataBackup = SkrallespandsElementListeHeader.hentHeader().getAntalMaxDageFoerDataBackupSlettes();
          }

          periodeDummy = periode;
          antalDageDummy = antalDageDataBackup;
        }
        return beregnSkalSlettesTidUdfraDage(antalDageDataBackup);

      case SKRALLESPANDS_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerSkrallespandBackupSlettes());

      case KATEGORI_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerKategoriBackupSlettes());

      case UNDO_LOG_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerLogSlettes());

      case RENAME_LOG_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerLogSlettes());

      case OPSAETNINGS_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerOpsaetningBackupSlettes());

      case DOWNLOADED_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerDownloadedSlettes());

      case DOWNLOADED_LOG_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerLogSlettes());

      case CRASH_LOG_FIL:
        return beregnSkalSlettesTidUdfraDage(SkrallespandsElementListeHeader.hentHeader().getAntalDageFoerLogSlettes());

      // Unknown type codes always end here, since the first switch leaves them at -1.
      default:
        throw new RuntimeException("Ukendt type "+type);
    }
  }

  private long beregnSkalSlettesTidUdfraDage(int antalDage)
  {
    // 86400000 is the number of milliseconds in a day; -1 days gives a time one day before
    // deletion, so the entry is already due.
    return getDeletedTid() + 86400000L * antalDage;
  }

  public int getType() { return type; }
  public long getSize()  { if (size == SIZE_IKKE_OPDATERET) opdaterSize();  return size; }

  public long getId() { return id; }

  /**
   * A position set by the caller, checked against the header's maximum and minimum version counts
   * in beregnSkalSlettesTid.
   */
  public int getNummerISkralleSpandMedId() { return nummerISkrallespandMedId; }

  public void setNummerISkrallespandMedId(int n) { nummerISkrallespandMedId = n; }

  public long getAkkumuleretStoerelseISkrallespand() { return akkumuleretStoerelseISkrallespand; }

  public void setAkkumuleretStoerelseISkrallespand(long t) { akkumuleretStoerelseISkrallespand = t; }

  public String getFraFilnavn() { return fraFilnavn; }
}
