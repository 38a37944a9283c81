/*
 * Builds a flat group name from an element's width, height and length, each put into a bucket.
 * Width and height share one interval, and length uses its own interval and is shown with an "s"
 * suffix. If width or height is -2, the name falls back to length alone. A -1 on either gives
 * "Ukendt". A length of -2 is left out of the name.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 *
 * DimensionsGrupperingsRegel
 * gruppere elementer sammen i grupper efter bredde, højde og længde.
*/
public class DimensionsGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** lengthInteval */
  private int lengthInterval;

  /** interval bredde / hoejde */
  private int interval;

  /**
   * Both values are divisors on every call, so neither may be zero.
   */
  public DimensionsGrupperingsRegel(int interval, int lengthInterval)
  {
    this.interval = interval;
    this.lengthInterval = lengthInterval;

  }


  /** Returnere navnet */
  public String getNavn()
  {
    return "Dimension";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
 {
    long bredde = element.getBredde();
    long hoejde = element.getHoejde();
    long laengde = element.getLength();
    // The indices are worked out before the sentinel checks, but each one is only used in a branch
    // where its value is not -1 or -2.
    long indeksB = bredde / this.interval;
    long indeksH = hoejde / this.interval;
    long indeksL = laengde / this.lengthInterval;
    String navn;
    // When width or height is -2, the element has no picture size, so only the length range is
    // shown. A length of -2 or -1 still gives "Nan" or "Ukendt".
    if (bredde == -2L || hoejde == -2L)
    {
      if (laengde == -2L)
      {
        navn = "Nan";
      }
      else if (laengde == -1L)
      {
        navn = "Ukendt";
      }
      else if (this.interval == 1)
      {
        navn = StringUtil.longToStringWithFixLengthWithSpace(indeksL, 5) + " s";
      }
      else
      {
        // Example: lengthInterval 5000 and length 12345 give indeksL 2, which is the range 10000
        // to 14999, shown as "10,000 - 14,999 s".
        long fra = indeksL * this.lengthInterval;
        long til = (indeksL + 1) * this.lengthInterval - 1;
        navn = this.lengthToString(fra) + " - " + this.lengthToString(til) + " s";
      }
    }
    else if (bredde == -1L || hoejde == -1L)
    {
      // A -1 on width or height gives "Ukendt" whatever the length is.
      navn = "Ukendt";
    }
    else if (this.interval == 1)
    {
      // A length of -2 means there is no duration, so only width x height is shown.
      if (laengde == -2L)
      {
        navn = StringUtil.longToStringWithFixLengthWithSpace(indeksB, 5) + " x " +
               StringUtil.longToStringWithFixLengthWithSpace(indeksH, 5);
      }
      else
      {
        navn = StringUtil.longToStringWithFixLengthWithSpace(indeksB, 5) + " x " +
               StringUtil.longToStringWithFixLengthWithSpace(indeksH, 5) + " x " +
               StringUtil.longToStringWithFixLengthWithSpace(indeksL, 5) + " s";
      }
    }
    else
    {
      // Example: interval 100 with a 640 by 480 element gives "600 - 699 x 400 - 499", with each
      // number padded to five.
      long frab = indeksB * this.interval;
      long tilb = (indeksB + 1) * this.interval - 1;
      long frah = indeksH * this.interval;
      long tilh = (indeksH + 1) * this.interval - 1;
      if (laengde == -2L)
      {
        navn = StringUtil.longToStringWithFixLengthWithSpace(frab, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(tilb, 5) +
            " x " +
               StringUtil.longToStringWithFixLengthWithSpace(frah, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(tilh, 5);
      }
      else
      {
        long fral = indeksL * this.lengthInterval;
        long till = (indeksL + 1) * this.lengthInterval - 1;
        navn = StringUtil.longToStringWithFixLengthWithSpace(frab, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(tilb, 5) +
            " x " +
               StringUtil.longToStringWithFixLengthWithSpace(frah, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(tilh, 5) +
            " x " + this.lengthToString(fral) + " - " + lengthToString(till) + " s";
      }
    }
    return navn;
  }

  /** Formaterer en længde som 0,123 10,321 tekst */
  private String lengthToString(long length)
  {
    String result = "";
    String telValue = "";
    if (length >= 1000)
    {
      telValue += length / 1000;
    }
    else
    {
      telValue += "0";
    }

    result += telValue;
    result += ",";

    long lowerLength = length % 1000;
    String navn = StringUtil.longToStringWithFixLengthWith0(lowerLength, 3);
    navn = StringUtil.stringWithFixLength(result + navn, 7, ' ');

    return navn;
  }
}
