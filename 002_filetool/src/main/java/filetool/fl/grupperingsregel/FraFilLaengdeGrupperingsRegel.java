/*
 * Puts each element into a length bucket of width interval, using the element's getFraFilLaengde.
 * The value -2 becomes group "Nan" and -1 becomes "Ukendt". Any other negative length throws a
 * RuntimeException.
 */
package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class FraFilLaengdeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  private long interval;

  public FraFilLaengdeGrupperingsRegel(long iv)
  {
  
    interval = iv;
  
  }


  public String getNavn()
  {
  
    return "Fra fil l\u00e6ngde";
  
  }

   protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    long flaengde = fte.getFraFilLaengde();
  
    if (flaengde == -2L)
      return "Nan";
  
    if (flaengde == -1L)
      return "Ukendt";
  
    if (flaengde < 0)
      throw new RuntimeException("Ukendt fra fil laengde");
    
    // With interval 1000 and length 2500, nr is 2, so the label is 2000 - 2999. Both bounds are
    // formatted to width 9. An interval of 0 throws ArithmeticException here.
    long nr = flaengde / interval;
    long t = nr * interval;
    long t2 = (nr + 1) * interval - 1;
    return StringUtil.longToStringWithFixLengthWithSpace(t, 9) + " - " + StringUtil.longToStringWithFixLengthWithSpace(t2, 9);
  }

  
 

}
