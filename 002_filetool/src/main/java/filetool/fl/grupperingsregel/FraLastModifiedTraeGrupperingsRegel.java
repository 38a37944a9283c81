/*
 * Tree variant of "from file" last-modified grouping. It passes its name, samlet and detaljeret to
 * AbstractLastModifiedTraeGrupperingsRegel and supplies getFraFilLastModified as the timestamp.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

public class FraLastModifiedTraeGrupperingsRegel extends AbstractLastModifiedTraeGrupperingsRegel
{
   
  public FraLastModifiedTraeGrupperingsRegel(boolean samlet, boolean detaljeret)
  {
  
    super("Fra last modfied", samlet, detaljeret, -1L);
  
  }

  
  protected long getLastModified(FileToolElement fte)
  {
  
    return fte.getFraFilLastModified();
  
  }

 

}
