/*
 * Represents a node in a category tree with a name, a numeric ID, shortcut keys, search flags, a
 * sort number and an optional group. It is read from and written to a comma-separated line format
 * that has grown across numbered versions. IDs come from a shared static counter that loading
 * raises past every ID seen, so new categories get unused numbers. Each setter ignores unchanged
 * values; otherwise it marks the whole tree changed through KategoriTrae.setAendret and notifies
 * listeners with one of the EVENT_ names. Equality and hashing rest on the ID alone, while
 * ordering uses the sort number and the name.
 */
package filetool.en;

import arcommon.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

public class Kategori extends KategoriTrae implements Serializable, Comparable<Kategori>
{
  private static final long serialVersionUID = -4378200057728804082L;

  /**
   * Next ID to hand out; it is shared by all instances and only touched through the synchronized
   * static methods below.
   */
  private static int naesteKategoriID = 0;
  private String navn;
  private int id;
  private String superShortcutKey;
  private String shortcutKey;
  private boolean soegFriIgennem;
  private boolean tilladtIFriSoegning;
  private boolean soegShortcutIgennem;
  private int sortNummer;
  private KategoriGruppe kategoriGruppe;
  private boolean sorterPaaNavn;
  private boolean markerIAlleFrame;
  private boolean meldHvisSlettes;

  public static final int DEFAULT_SORT_NUMMER = 100;

  public static final String EVENT_NAVN_AENDRET = "Navn ændret";
  public static final String EVENT_SUPER_SHORTCUT_KEY_AENDRET = "Super shortcut key ændret";
  public static final String EVENT_SHORTCUT_KEY_AENDRET = "Shortcut key ændret";
  public static final String EVENT_SOEG_IGENNEM_AENDRET = "Søg igennem ændret";
  public static final String EVENT_TILLADT_I_FRI_SOEGNING_AENDRET = "Tilladt i fri søgning ændret";
  public static final String EVENT_SOEG_SHORTCUT_IGENNEM_AENDRET = "Søg shortcut igennem ændret";
  public static final String EVENT_SORT_NUMMER_AENRDRET = "Sort nummer ændret";
  public static final String EVENT_KATEGORI_GRUPPE_AENDRET = "Kategori gruppe ændret";
  public static final String EVENT_SORTER_PAA_NAVN_AENDRET = "Sorter paa navn ændret";
  public static final String EVENT_MARKER_I_ALLE_FRAME_AENDRET = "Marker i alle frame ændret";
  public static final String EVENT_MELD_HVIS_SLETTES = "Meld hvis slettes ændret";
  public static final String EVENT_DELETE = "Delete";

  public static synchronized int findNaesteKategoriID()
  {
    return naesteKategoriID++;
  }

  /**
   * Raises the counter to one above a loaded ID when needed. For example, counter 3 and ID 7 give
   * 8, while ID 2 leaves it at 3, so freshly created categories never take an ID already seen.
   */
  public static synchronized void setMinNaesteKategoriID(int kategoriID)
  {
    if (naesteKategoriID <= kategoriID)
      naesteKategoriID = kategoriID + 1;
  }

  public Kategori()
  {
    id = findNaesteKategoriID();
    navn = "";
    init();
  }

  public Kategori(String navn, int id)
  {
    this.id = id;
    this.navn = navn;
    init();
  }

  /**
   * Copies another category by writing it with toLoadString and parsing that text back as a
   * version 13 line. Passing setID false keeps the fresh ID drawn here, so the copy is a distinct
   * category under equals.
   */
  public Kategori(Kategori kategori)
  {
    id = findNaesteKategoriID();
    StringBuilder sb = new StringBuilder();
    kategori.toLoadString(sb, "");
    setFieldsFromLine(sb.toString(), 13, false);
  }

  /**
   * Defaults for fields that older file versions do not carry; setFieldsFromLine overwrites them
   * only when the line's version holds them.
   */
  private void init()
  {
    superShortcutKey = "";
    shortcutKey = "";
    soegFriIgennem = false;
    tilladtIFriSoegning = false;
    sortNummer = DEFAULT_SORT_NUMMER;
    kategoriGruppe = null;
    sorterPaaNavn = true;
    markerIAlleFrame = true;
  }

  /**
   * Parses one category line and then reads its subtree from the reader. The ID must be parsed
   * before setMinNaesteKategoriID, so that the counter skips it.
   */
  Kategori(String s, BufferedReader in, int version) throws IOException
  {
    init();
    setFieldsFromLine(s, version, true);
    setMinNaesteKategoriID(id);
    hentKategoriTraeFraFil(in, version);
  }

  private void setFieldsFromLine(String s, int version, boolean setID)
  {
    String[] words;
    String trueStr;
    // Lines up to version 11 split with the false option and store booleans as "T". Later lines
    // split with true and store "true", so a boolean word is compared only against the marker of
    // its own version.
    if (version <= 11)
    {
      words = StringUtil.splitStringAtComma(s.trim(), false);
      trueStr = "T";
    }
    else
    {
      words = StringUtil.splitStringAtComma(s.trim(), true);
      trueStr = "true";
    }

    navn = words[0];
    if (setID)
      id = StringUtil.stringToInt(words[1]);

    sortNummer = DEFAULT_SORT_NUMMER;
    superShortcutKey = "";
    shortcutKey = "";
    soegFriIgennem = false;
    tilladtIFriSoegning = false;
    soegShortcutIgennem = false;

    // Each newer version appends fields, so the nested checks read only the words that version has
    // and otherwise leave the defaults set above. For example, a version 4 line sets both shortcut
    // keys and three search flags but keeps sort number 100.
    if (version > 1)
    {
      superShortcutKey = words[2];
      shortcutKey = words[3];
      if (version > 2)
      {
        soegFriIgennem = words[4].equals(trueStr);
        tilladtIFriSoegning = words[5].equals(trueStr);
        if (version > 3)
        {
          soegShortcutIgennem = words[6].equals(trueStr);
          if (version > 4)
          {
            sortNummer = StringUtil.stringToInt(words[7]);
            if (version > 5)
            {
              // Versions 6 to 8 keep the group ID at index 9, while later versions keep it at
              // index 8.
              if (version <= 8)
                kategoriGruppe = soegKategoriGruppeMedID(StringUtil.stringToInt(words[9]));
              else
              {
                kategoriGruppe = soegKategoriGruppeMedID(StringUtil.stringToInt(words[8]));
                // Version 9 lines carry neither the name-sort flag nor the mark flag, so both
                // default to true. Version 10 adds them at indices 9 and 10, and version 11 onward
                // adds the delete-warning flag at index 11.
                if (version <= 9)
                {
                  sorterPaaNavn = true;
                  markerIAlleFrame = true;
                }
                else
                {
                  sorterPaaNavn = words[9].equals(trueStr);
                  markerIAlleFrame = words[10].equals(trueStr);
                  if (version <= 10)
                    meldHvisSlettes = false;
                  else
                    meldHvisSlettes = words[11].equals(trueStr);
                }
              }
            }
          }
        }
      }
    }
  }

  public String getNavn()
  {
    return navn;
  }

  /**
   * Like every setter here, it returns early when nothing changes, so listeners and the changed
   * flag react only to real edits.
   */
  public void setNavn(String navn)
  {
    if (this.navn.equals(navn))
      return;
    this.navn = navn;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_NAVN_AENDRET);
  }

  public int getID()
  {
    return id;
  }

  public String getSuperShortcutKey()
  {
    return superShortcutKey;
  }

  public void setSuperShortcutKey(String superShortcutKey)
  {
    if (this.superShortcutKey.equals(superShortcutKey))
      return;
    this.superShortcutKey = superShortcutKey;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SUPER_SHORTCUT_KEY_AENDRET);
  }

  public String getShortcutKey()
  {
    return shortcutKey;
  }

  public void setShortcutKey(String shortcutKey)
  {
    if (this.shortcutKey.equals(shortcutKey))
      return;
    this.shortcutKey = shortcutKey;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SHORTCUT_KEY_AENDRET);
  }

  public boolean getSoegFriIgennem()
  {
    return soegFriIgennem;
  }

  public void setSoegFriIgennem(boolean soegFriIgennem)
  {
    if (this.soegFriIgennem == soegFriIgennem)
      return;
    this.soegFriIgennem = soegFriIgennem;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SOEG_IGENNEM_AENDRET);
  }

  public boolean getTilladtIFriSoegning()
  {
    return tilladtIFriSoegning;
  }

  public void setTilladtIFriSoegning(boolean tilladtIFriSoegning)
  {
    if (this.tilladtIFriSoegning == tilladtIFriSoegning)
      return;
    this.tilladtIFriSoegning = tilladtIFriSoegning;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_TILLADT_I_FRI_SOEGNING_AENDRET);
  }

  public boolean getSoegShortcutIgennem()
  {
    return soegShortcutIgennem;
  }

  public void setSoegShortcutIgennem(boolean soegShortcutIgennem)
  {
    if (this.soegShortcutIgennem == soegShortcutIgennem)
      return;
    this.soegShortcutIgennem = soegShortcutIgennem;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SOEG_SHORTCUT_IGENNEM_AENDRET);
  }

  public int getSortNummer()
  {
    return sortNummer;
  }

  public void setSortNummer(int sortNummer)
  {
    if (this.sortNummer == sortNummer)
      return;
    this.sortNummer = sortNummer;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SORT_NUMMER_AENRDRET);
  }

  public KategoriGruppe getKategoriGruppe()
  {
    return kategoriGruppe;
  }

  public void setKategoriGruppe(KategoriGruppe kategoriGruppe)
  {
    if (this.kategoriGruppe == kategoriGruppe)
      return;
    this.kategoriGruppe = kategoriGruppe;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_KATEGORI_GRUPPE_AENDRET);
  }

  public boolean getSorterPaaNavn()
  {
    return sorterPaaNavn;
  }

  public void setSorterPaaNavn(boolean sorterPaaNavn)
  {
    if (this.sorterPaaNavn == sorterPaaNavn)
      return;
    this.sorterPaaNavn = sorterPaaNavn;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_SORTER_PAA_NAVN_AENDRET);
  }

  public boolean getMarkerIAlleFrame()
  {
    return markerIAlleFrame;
  }

  public void setMarkerIAlleFrame(boolean markerIAlleFrame)
  {
    if (this.markerIAlleFrame == markerIAlleFrame)
      return;
    this.markerIAlleFrame = markerIAlleFrame;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_MARKER_I_ALLE_FRAME_AENDRET);
  }

  public boolean getMeldHvisSlettes()
  {
    return meldHvisSlettes;
  }

  public void setMeldHvisSlettes(boolean meldHvisSlettes)
  {
    if (this.meldHvisSlettes == meldHvisSlettes)
      return;
    this.meldHvisSlettes = meldHvisSlettes;
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_MELD_HVIS_SLETTES);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Kategori))
      return false;
    Kategori kategori = (Kategori)obj;
    return id == kategori.getID();
  }

  /**
   * Orders by ascending sort number first, so 50 comes before 100. When the numbers are equal,
   * names decide only if both categories sort by name; otherwise the two compare as 0.
   */
  @Override
  public int compareTo(Kategori kategori)
  {
    if (getSortNummer() != kategori.getSortNummer())
    {
      if (getSortNummer() < kategori.getSortNummer())
        return -1;
      else
        return 1;
    }
    else if (getSorterPaaNavn() && kategori.getSorterPaaNavn())
      return getNavn().compareTo(kategori.getNavn());
    else
      return 0;
  }

  @Override
  public String toString()
  {
    return navn;
  }

  /**
   * Writes the twelve fields in the positions setFieldsFromLine reads for version 11 and later. It
   * uses 0 as the group ID when there is none, which cannot clash with a real group because
   * KategoriGruppe rejects IDs below 1. The subtree follows through the superclass.
   */
  @Override
  public void toLoadString(StringBuilder sb, String indent)
  {
    StringBuilder sb2 = new StringBuilder();
    StringUtil.appendedField(sb2, navn);
    StringUtil.appendedField(sb2, id);
    StringUtil.appendedField(sb2, superShortcutKey);
    StringUtil.appendedField(sb2, shortcutKey);
    StringUtil.appendedField(sb2, soegFriIgennem);
    StringUtil.appendedField(sb2, tilladtIFriSoegning);
    StringUtil.appendedField(sb2, soegShortcutIgennem);
    StringUtil.appendedField(sb2, sortNummer);
    StringUtil.appendedField(sb2, kategoriGruppe != null ? kategoriGruppe.getId() : 0);
    StringUtil.appendedField(sb2, sorterPaaNavn);
    StringUtil.appendedField(sb2, markerIAlleFrame);
    StringUtil.appendedField(sb2, meldHvisSlettes);
    StringUtil.appendedSeparator(sb2);
    sb.append(indent).append(sb2);
    super.toLoadString(sb, indent);
  }

  /**
   * Does not itself remove this category from anything; it marks the tree changed and sends
   * EVENT_DELETE to the listeners.
   */
  public void delete()
  {
    KategoriTrae.setAendret(true);
    fireActionListeners(EVENT_DELETE);
  }

  /**
   * Matches equals, which compares only the ID.
   */
  @Override
  public int hashCode()
  {
    return getID();
  }
}
