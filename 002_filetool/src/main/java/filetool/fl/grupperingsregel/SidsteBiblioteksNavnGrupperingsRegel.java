package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

import java.io.File;

/**
 * Groups by the name of the file's innermost directory, lowercased.
 */
public class SidsteBiblioteksNavnGrupperingsRegel extends AbstractSimpelGrupperingsRegel
{
   
  
  private boolean samlet;
  
  public SidsteBiblioteksNavnGrupperingsRegel(boolean samlet)
  {
  
    this.samlet = samlet;
  
  }

  public String getNavn()
  {
  
    return samlet ? "Sidste bib. (Samlet)" : "Sidste biblioteks navn";
  
  }

  protected GrupperingsSti beregnGrupperingsSti(FileToolElement fte)
  {
  
    GrupperingsSti sti = new GrupperingsSti();
    
    String filnavn = fte.getFilnavn().toLowerCase();
    int start = 0;
    // For "c:\a\b\f.txt" slut points at the last "\", start ends up just after the one before it,
    // and the name is "b".
    int slut = filnavn.lastIndexOf(File.separator);
    
    // Ingen separator
    if (slut == -1)
      slut = 0;
    // Der var noget paa separatoren
    else
    {
      start = filnavn.lastIndexOf(File.separator, slut - 2);
      // Der er kun noget foer separatoren
      if (start == -1)
        start = 0;
      // else der er noget foer ogsaa foer separatoren, flyt til lige efter separatoren
      else
        start++;
    }
    
    GrupperingsStiElement gse = new GrupperingsStiElement();
    sti.elementer.add(gse);
    
    gse.setGruppeNavn(filnavn.substring(start, slut));
    // Samlet uses the bare directory name as the id, merging equal names from different trees.
    // Otherwise the full parent path is the id.
    if (samlet)
      gse.setGruppeId(gse.getGruppeNavn());
    else
      gse.setGruppeId(filnavn.substring(0, slut));
    
    return sti;
  }
  

  
 

}
