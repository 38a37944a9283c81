/*
 * Puts every element into one group, "Alle". It also answers false to
 * skalEntitetsElementFjernesFraGruppe, so no element is removed from its group.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class IngenGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   
  
  public IngenGrupperingsRegel()
  {
  
   
  }

  public String getNavn()
  {
  
    return "Ingen gruppering";
    
  }
  
  public boolean skalEntitetsElementFjernesFraGruppe(FileToolElement fte)
  {
    return false;
  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {

    return "Alle";
    
  }

  
 

}
