package filetool.fl.grupperingsregel;

import arcommon.DateUtil;

import filetool.en.FileToolElement;

import java.util.Date;

/**
 * 
 * En AbstractLastModifiedGrupperingsRegel benyttes til at klassificere metadata omkring et element
 * ud fra hvornår elementet sidst er blevet rettet
*/
public abstract class AbstractLastModifiedGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Konstruktor
   * @param lastModfiedUkendt En konstant der værdi der benyttes til at indikere en ukendt last modified
   * @param interval Intervallet som datoen grupperes efter*/
  public AbstractLastModifiedGrupperingsRegel(long lastModfiedUkendt, long interval)
  {
    this.lastModfiedUkendt = lastModfiedUkendt;
    this.interval = interval;
  }

  /** Værdi for ukendt last modified */
  private long lastModfiedUkendt;

  /** Interval*/
  private long interval;


  /** Beregne gruppe navnet ud fra et filtool element
   * Nan og ukendt giver egne grupper, ellers formateres datoen efter intervallet
*/
  protected String beregnGruppeNavn(FileToolElement element)
  {
    long lastModified = getLastModified(element);
    // -2 is checked before the unknown constant, so if both have the same value the group is
    // "Nan".
    if (lastModified == -2L)
    {
      return "Nan";
    }
    else if (lastModified == this.lastModfiedUkendt)
    {
      return "Ukendt";
    }
    else if (lastModified < 0)
    {
      // Any other negative value is rejected rather than turned into a date.
      throw  new RuntimeException("Ukendt Last modified");
    }
    // Known times are formatted as a date string according to the interval given in the
    // constructor.
    return DateUtil.dateIntervalToDateString(new Date(lastModified), true, this.interval);
  }

  /** Behgerne last modified
   * @param element Elementet hvor last modified skal beregne
  */
   protected abstract long getLastModified(FileToolElement element);
}
