/*
 * Names each element's group with FileToolElement.stedToString of the element's getSted.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class StedGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  
  public StedGrupperingsRegel()
  {
  
    
  }

  public String getNavn()
  {
  
    return "Sted";
  
  }

  
  protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    return FileToolElement.stedToString(fte.getSted());
    
  }
  

}
