/*
 * Groups elements by file name, taken through FileUtil with or without the extension depending on
 * endelse. The name is lower-cased before firstCharUpperCase, so names that differ only in case
 * share a group.
 */
package filetool.fl.grupperingsregel;

import arcommon.FileUtil;
import arcommon.StringUtil;

import filetool.en.FileToolElement;

public class NavnGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{


  private boolean endelse;
  
  public NavnGrupperingsRegel(boolean endelse)
  {
  
    this.endelse = endelse;
  }

  public String getNavn()
  {
  
    // " (Uden endelse)" is added only when endelse is false.
    return "Navn" + (endelse ? "" : " (Uden endelse)");
  
  }

  protected String beregnGruppeNavn(FileToolElement fte)
  {
  
    String filnavn = fte.getFilnavn();
    String s;
    if (endelse) // med endelse
      s = FileUtil.calculateFileNameNoIO(filnavn);
    else // uden endelse
      s = FileUtil.calculateFileNameNoExtension(filnavn);
    
    return StringUtil.firstCharUpperCase(s.toLowerCase());
    
  }
  

  
  
  

}
