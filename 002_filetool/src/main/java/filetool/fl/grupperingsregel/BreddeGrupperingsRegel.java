/*
 * Buckets an element's width into ranges of a fixed size and uses the range text as a flat group
 * name. A width of -2 gives "Nan" and -1 gives "Ukendt".
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 *
 * BreddeGrupperingsRegel
 * en Bredde grupperings regel gruppere billeder sammen i
 * grupper i samme størrelses orden sammen.
*/
public class BreddeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /**
   * Bucket size in width units. It is a divisor on every call, so it must not be zero.
   */
  private int interval;

  public BreddeGrupperingsRegel(int interval)
  {
    this.interval = interval;
  }

  /** Returnere navnet */
  public String getNavn()
  {
    return "Bredde";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
 {
    long bredde = element.getBredde();
    long indeks = bredde / this.interval;
    String navn;
    if (bredde == -2L)
    {
      navn = "Nan";
    }
    else if (bredde == -1L)
    {
      navn = "Ukendt";
    }
    else if (this.interval == 1)
    {
      // With an interval of 1, each width is its own group, padded by StringUtil to a width of
      // five.
      navn = StringUtil.longToStringWithFixLengthWithSpace(indeks, 5);
    }
    else
    {
      // Example: interval 100 and width 250 give indeks 2, so the range 200 - 299.
      long fra = indeks * this.interval;
      long til = (indeks + 1) * this.interval - 1;
      navn = StringUtil.longToStringWithFixLengthWithSpace(fra, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(til, 5);
    }
    return navn;
  }
}
