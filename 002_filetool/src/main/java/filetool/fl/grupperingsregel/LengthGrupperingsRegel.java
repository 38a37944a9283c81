/*
 * Groups elements by getLength in buckets of width interval, with "Nan" for -2 and "Ukendt" for
 * -1. Bounds are shown in thousands with a comma.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class LengthGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  private int interval;

  public LengthGrupperingsRegel(int iv)
  {

    interval = iv;

  }

  public String getNavn()
  {

    return "Length";

  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {

    String gruppeNavn = null;
    long length = fte.getLength();

    // Evaluated before the sentinel checks, so an interval of 0 throws even for -1 and -2.
    long nr = length / interval;

    if (length == -2L)
      gruppeNavn = "Nan";
    else if (length == -1L)
      gruppeNavn = "Ukendt";
    else if (interval == 1)
    {
      gruppeNavn = lengthToString(nr);
    } else
    {
      long t = nr * interval;
      long t2 = (nr + 1) * interval - 1;

      gruppeNavn = lengthToString(t) + " - " + lengthToString(t2);
    }

    return gruppeNavn;
  }

  /**
   * Splits the value at the thousands. 12345 gives "12,345" and 42 gives "0,042", because the
   * remainder is zero-filled to 3 digits. stringWithFixLength then fits the result to 7 characters
   * with spaces.
   */
  private String lengthToString(long length)
  {

    String lengthStr = "";
    if (length >= 1000)
    {

      lengthStr += (length / 1000);
    } else
    {

      lengthStr += "0";
    }

    lengthStr += ",";

    lengthStr += StringUtil.longToStringWithFixLengthWith0(length % 1000, 3);
    return StringUtil.stringWithFixLength(lengthStr, 7, ' ');
  }

}
