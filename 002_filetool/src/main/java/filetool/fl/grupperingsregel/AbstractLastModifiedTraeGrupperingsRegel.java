package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *
 * En AbstractLastModifiedTraeGrupperingsRegel benyttes til at klassificere metadata omkring et element
 * ud fra hvornår elementet sidst er blevet rettet
*/
public abstract class AbstractLastModifiedTraeGrupperingsRegel extends AbstractSimpelGrupperingsRegel
{

  /** Konstruktor
   * @param subName Sub navnet
   * @param lastModifiedUkendt En konstant der værdi der benyttes til at indikere en ukendt last modified
   * @param samlet Er true alle grupper skal tilføjes alle niveauer
   * @param dateAndTime Er true så tilføjes date og time også*/
  public AbstractLastModifiedTraeGrupperingsRegel(String subName, boolean samlet, boolean dateAndTime, long lastModifiedUkendt)
  {
    this.subName = subName;
    this.samlet = samlet;
    this.dateAndTime = dateAndTime;
    this.lastModfiedUkendt = lastModifiedUkendt;
  }

  /** dateAndTime */
  private boolean dateAndTime;

  /** Last modified ukendt*/
  private long lastModfiedUkendt;

  /** Sub navn */
  private String subName;

  /** samlet */
  private boolean samlet;

  /** Returnere navnet */
  public String getNavn()
  {
    if (dateAndTime)
    {
      return samlet ? subName + " (Træ, Date and time, samlet)" : subName + " (Træ, Date and time)";
    }
    else
    {
      return samlet ? subName + " (Træ, Date only, samlet)" : subName + " (Træ, Date only)";
    }
  }


  /** Beregner grupperings stien fra Last modified. Stien består af år, måned og dato,
   * og evt. time, minut og sekund. Hvert niveau får et id som bygger videre på niveauet over.
  */
  protected GrupperingsSti beregnGrupperingsSti(FileToolElement element)
  {
    long lastModified = getLastModified(element);
    GrupperingsSti sti = new GrupperingsSti();
    // In combined mode the element is added to every level of the path, not only the deepest.
    sti.tilfoejTilAlleNiveauer = this.samlet;

    String gruppeNavn = null;
    // Nan and Ukendt give a one-level path, with the same string as id and name.
    if (lastModified == -2L)
    {
      gruppeNavn = "Nan";
    }
    else if (lastModified == this.lastModfiedUkendt)
    {
      gruppeNavn = "Ukendt";
    }
    if (gruppeNavn != null)
    {
      GrupperingsStiElement gruppe = new GrupperingsStiElement();
      gruppe.setGruppeId(gruppeNavn);
      gruppe.setGruppeNavn(gruppeNavn);
      sti.elementer.add(gruppe);
      return sti;
    }
    else if (lastModified < 0)
    {
      // Other negative values are rejected before the calendar is filled.
      throw  new RuntimeException("Ukendt Last modified");
    }

    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(new Date(lastModified));


    // Gruppe id'et bygges op gennem år, måned og dato

    int id = 1;
    // The multiplier for each level is applied after that level's id is set. Example: year 2020
    // gives id 2021, and the running id stays 2021 (×1). March then gives month id 2024, and the
    // running id becomes 2024 × 12 = 24288.
    id = add(sti, calendar, id, Calendar.YEAR, 1);
    id = add(sti, calendar, id, Calendar.MONTH, 12);
    id = add(sti, calendar, id, Calendar.DATE, 31);

    // Hour, minute and second levels are added only in date-and-time mode. Otherwise the path
    // stops at the day.
    if (dateAndTime)
    {
      id = add(sti, calendar, id, Calendar.HOUR_OF_DAY, 24);
      id = add(sti, calendar, id, Calendar.MINUTE, 60);
      add(sti, calendar, id, Calendar.SECOND, 60);
    }
    return sti;
  }

  /** Tilføj til sti*/
  private int add(GrupperingsSti sti, GregorianCalendar calendar, int id, int calendarFelt, int baseId)
  {
    int field = calendar.get(calendarFelt);
    if (calendarFelt == Calendar.MONTH)
    {
      // Calendar.MONTH is zero-based, so January becomes 1 in both id and name.
      field++;
    }
    id += field;
    GrupperingsStiElement element = new GrupperingsStiElement();
    element.setGruppeId("" +  id);
    String navn = "" + field;
    // One-digit values are padded to two characters with a space, so names for 1–9 line up with
    // two-digit ones.
    if (field < 10)
    {
      navn = StringUtil.stringWithFixLength(navn, 2, ' ');
    }
    element.setGruppeNavn(navn);
    sti.elementer.add(element);
    id *= baseId;
    return id;

  }

  /** Behgerne last modified
   * @param element Elementet hvor last modified skal beregne
  */
   protected abstract long getLastModified(FileToolElement element);
}
