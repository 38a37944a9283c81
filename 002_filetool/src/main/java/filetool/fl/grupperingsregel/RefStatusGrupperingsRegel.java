/*
 * Names each element's group with the text WebPage.refStatusToString gives for the element's
 * getRefStatus.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

public class RefStatusGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  
  public RefStatusGrupperingsRegel()
  {
  
    
  }

  public String getNavn()
  {
  
    return "Ref status";
  
  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    return WebPage.refStatusToString(fte.getRefStatus());
    
  }
  

  
  
  

}
