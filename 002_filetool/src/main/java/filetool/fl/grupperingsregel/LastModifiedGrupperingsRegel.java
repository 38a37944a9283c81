/*
 * Groups elements by their own last-modified time, using getLastModified, through
 * AbstractLastModifiedGrupperingsRegel.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class LastModifiedGrupperingsRegel extends AbstractLastModifiedGrupperingsRegel
{
   
  public LastModifiedGrupperingsRegel()
  {
  
    // 15 * 60 * 1000 is 900,000 milliseconds.
    super(-1L, 15 * 60 * 1000);  // 15 minutter
  }

  public String getNavn()
  {
  
    return "Last modified";
  
  }

  
  protected long getLastModified(FileToolElement fte)
  {
  
    return fte.getLastModified();
  
  }


}
