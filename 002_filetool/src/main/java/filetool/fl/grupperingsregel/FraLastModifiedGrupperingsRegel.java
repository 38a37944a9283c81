/*
 * Groups elements by their "from file" last-modified time. It gives
 * AbstractLastModifiedGrupperingsRegel the timestamp from getFraFilLastModified and its own
 * display name.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class FraLastModifiedGrupperingsRegel extends AbstractLastModifiedGrupperingsRegel
{
   
  public FraLastModifiedGrupperingsRegel()
  {
  
    // 60 * 60 * 1000 is 3,600,000 milliseconds.
    super(-1L, 60 * 60 * 1000);  // 1 time
  }

  public String getNavn()
  {
  
    return "Fra fil last modified";
  
  }

  
  protected long getLastModified(FileToolElement fte)
  {
  
    return fte.getFraFilLastModified();
  
  }

 

}
