/*
 * Names each element's group with the string form of the object that Fil.refLevelToObject returns
 * for the element's getRefLevel.
 */
package filetool.fl.grupperingsregel;

import filetool.en.Fil;
import filetool.en.FileToolElement;

public class RefLevelGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  
  public RefLevelGrupperingsRegel()
  {
  
    
  }

  public String getNavn()
  {
  
    return "Ref level";
  
  }

  
  protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    return Fil.refLevelToObject(fte.getRefLevel()).toString();
    
  }
  

}
