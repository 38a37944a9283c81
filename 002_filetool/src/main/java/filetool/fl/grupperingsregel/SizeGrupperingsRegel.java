/*
 * Groups elements by fte.getSize(getSize) in buckets of width interval, with "Nan" for -2 and
 * "Ukendt" for -1. An interval of 1 gives one group per exact size.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class SizeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  private long interval;

  private boolean getSize;
  
  public SizeGrupperingsRegel()
  {

    this(1, true);
  }

  public SizeGrupperingsRegel(long iv)
  {

    this(iv, true);
  }
  
  public SizeGrupperingsRegel(long iv, boolean getSize)
  {

    interval = iv;
    this.getSize = getSize;
  }

  public String getNavn()
  {

    // Integer division: 5000 gives "Size 5K", but 500 gives "Size 0K".
    return interval == 1 ? "Size" : "Size " + (interval / 1000) + "K";
  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {

    long size = fte.getSize(getSize);

    if (size == -2L)
      return "Nan";

    if (size == -1L)
      return "Ukendt";

    if (interval == 1)
      return StringUtil.longToStringWithFixLengthWithSpace(size, 9);

    // With interval 1000 and size 2500, the label is 2000 - 2999. An interval of 0 throws here,
    // but an interval of 1 returns earlier.
    long nr = size / interval;
    long t = nr * interval;
    long t2 = (nr + 1) * interval - 1;
    return StringUtil.longToStringWithFixLengthWithSpace(t, 9) + " - " + StringUtil.longToStringWithFixLengthWithSpace(t2, 9);
  }

}
