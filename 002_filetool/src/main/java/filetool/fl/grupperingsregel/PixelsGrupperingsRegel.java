/*
 * Groups elements by getAntalPixels in buckets of width interval, with "Nan" for -2 and "Ukendt"
 * for -1.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class PixelsGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

   private int interval;

  public PixelsGrupperingsRegel(int iv)
  {

    interval = iv;

  }

  public String getNavn()
  {

    return "Pixels";

  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {

    String gruppeNavn = null;
    long pixels = fte.getAntalPixels();

    // Computed before the sentinel checks, so an interval of 0 throws for every element.
    long nr = pixels / interval;

    if (pixels == -2L)
      gruppeNavn = "Nan";
    else if (pixels == -1L)
      gruppeNavn = "Ukendt";
    else if (interval == 1)
    {
      gruppeNavn = StringUtil.longToStringWithFixLengthWithSpace(nr, 9);
    } else
    {
      // With interval 1000 and 2500 pixels, the label is 2000 - 2999, each bound at width 9.
      long t = nr * interval;
      long t2 = (nr + 1) * interval - 1;
      gruppeNavn = StringUtil.longToStringWithFixLengthWithSpace(t, 9) + " - " + StringUtil.longToStringWithFixLengthWithSpace(t2, 9);
    }

    return gruppeNavn;
  }

}
