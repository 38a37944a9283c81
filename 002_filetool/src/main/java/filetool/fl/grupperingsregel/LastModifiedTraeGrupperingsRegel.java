/*
 * Tree variant of last-modified grouping. It supplies getLastModified to
 * AbstractLastModifiedTraeGrupperingsRegel and passes samlet and detaljeret on.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class LastModifiedTraeGrupperingsRegel extends AbstractLastModifiedTraeGrupperingsRegel
{
   
  public LastModifiedTraeGrupperingsRegel(boolean samlet, boolean detaljeret)
  {
  
    super("Last modfied", samlet, detaljeret, -1L);
  
  }

  
  protected long getLastModified(FileToolElement fte)
  {
  
    return fte.getLastModified();
  
  }

 

}
