/*
 * Groups each WebPage by the text from getTilfoejetFra. Elements that are not WebPage get "Nan".
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

public class TilfoejetFraGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  
  public TilfoejetFraGrupperingsRegel()
  {
  
    
  }

  public String getNavn()
  {
  
    return "Tilf\u00f8jet fra";
  
  }

  
  protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    if (!(fte instanceof WebPage))
      return "Nan";
    
    WebPage wp = (WebPage) fte;
    String s = wp.getTilfoejetFra();
    
    // A null or empty source also becomes "Nan", so those pages share a group with non-pages.
    return (s == null || s.length() == 0) ? "Nan" : s;
    
  }
  

}
