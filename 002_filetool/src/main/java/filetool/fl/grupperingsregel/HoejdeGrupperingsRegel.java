/*
 * Groups elements by height in buckets of width interval. -2 becomes "Nan" and -1 becomes
 * "Ukendt". An interval of 1 gives one group per height value.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class HoejdeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{


  private int interval;

  public HoejdeGrupperingsRegel(int iv)
  {
  
    interval = iv;
  
  }


  public String getNavn()
  {
  
    return "H\u00f8jde";
  
  }

   protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    String gruppeNavn = null;
    long hoejde = fte.getHoejde();
    
    // nr is computed before the sentinel checks, so an interval of 0 throws ArithmeticException
    // even for -1 and -2.
    long nr = hoejde / interval;
    
    if (hoejde == -2L)
      gruppeNavn = "Nan";
    else if (hoejde == -1L)
      gruppeNavn = "Ukendt";
    else if (interval == 1)
    {
      
      gruppeNavn = StringUtil.longToStringWithFixLengthWithSpace(nr, 5);
    }
    else
    {
      // With interval 100 and height 250, nr is 2, giving 200 - 299. Each bound is formatted to
      // width 5.
      long t = nr * interval;
      long t2 = (nr + 1) * interval - 1;
      gruppeNavn = StringUtil.longToStringWithFixLengthWithSpace(t, 5) + " - " + StringUtil.longToStringWithFixLengthWithSpace(t2, 5);
    }
    
    return gruppeNavn;
  }
  

}
