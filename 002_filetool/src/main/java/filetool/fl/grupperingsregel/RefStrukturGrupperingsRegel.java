/*
 * Groups each element by the chain of files that refer to it, ordered from the farthest referrer
 * down to the nearest. init must run first. It rebuilds a static map from every Fil in the model,
 * mapping each link target's file name to the first file found linking to it.
 * beregnGrupperingsStier then follows that map upward from the element, inserting each referrer at
 * the front of the path. An unreferenced WebPage falls back to its getTilfoejetFra source. Any
 * other unreferenced element gets a "Nan" path.
 */
package filetool.fl.grupperingsregel;

import arcommon.FileUtil;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Model;
import filetool.en.WebPage;
import filetool.plugin.kernel.FlytStierMellemPlatforme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RefStrukturGrupperingsRegel extends AbstractGrupperingsRegel
{

  /**
   * Static, so every instance reads the same map. Each init call replaces it.
   */
  private static HashMap<String, String> map = new HashMap<String, String>();

  public RefStrukturGrupperingsRegel()
  {
  }

  public String getNavn()
  {

    return "Ref struktur";
  }

  public void init()
  {
    

    map = new HashMap<String, String>();
    
    for (Iterator ie = Model.getModel().getEntitetsElementer().clonedIterator(); ie.hasNext();)
    {

      FileToolElement fte = (FileToolElement) ie.next();
      if (fte instanceof Fil)
      {

        Fil fil = (Fil) fte;
        tilfoejFil(fil.getFilnavn(), fil);
      }
    }
  }

  private void tilfoejFil(String filnavn, Fil fil)
  {

    // Only the first referrer per target is kept, so within one file an internal link to a target
    // wins over an image or an external link to that same target.
    tilfoejArrayList(filnavn, fil.getInterneLinks(), "Intern ");
    tilfoejArrayList(filnavn, fil.getInkluderedeBilleder(), "Billeder ");
    tilfoejArrayList(filnavn, fil.getExterneLinks(), "Externe ");
  }

  private void tilfoejArrayList(String filnavn, List<String> list, String indskud)
  {

    for (Iterator ii = list.iterator(); ii.hasNext();)
    {

      String url = (String) ii.next();

      // A URL already in the model maps to that element's file name. Otherwise
      // WebPage.beregnTilFilnavn computes the name.
      FileToolElement fte = Model.getModel().findUrl(url);
      String tilFilnavn;
      if (fte == null)
        tilFilnavn = WebPage.beregnTilFilnavn(url, FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED);
      else
        tilFilnavn = fte.getFilnavn();

      HashMap<String, String> linkMap = map;

      Object obj = linkMap.get(tilFilnavn);
      // The first put wins. Self-links are skipped, so no file is recorded as its own referrer.
      if (obj == null)
        if (!tilFilnavn.equals(filnavn))
        {

          linkMap.put(tilFilnavn, filnavn);
        }
    }
  }

  public List<GrupperingsSti> beregnGrupperingsStier(FileToolElement fte)
  {
    
    String fnavn = fte.getFilnavn();
    List<GrupperingsSti> lst = new ArrayList<GrupperingsSti>();

    GrupperingsSti sti = new GrupperingsSti();
    lst.add(sti);
    // The walk has two limits. besoegtSet stops at a repeated referrer, for example when a and b
    // link to each other, and max caps it at 50 steps. null is recorded as well, so a second
    // failed lookup ends the loop.
    HashSet besoegtSet = new HashSet();
    int max = 50;
    HashMap<String, String> linkMap = map;

    for (boolean fundet = true; fnavn != null && fundet && max-- > 0;)
    {

      fundet = false;

      String til = (String) linkMap.get(fnavn);

      // Stop ved cirkulaere referencer
      if (besoegtSet.contains(til))
        break;
      besoegtSet.add(til);

      // Der er eksisterende ref
      if (til != null)
      {
        fundet = true;
        String til2 = til;
        fnavn = til2;
        String tilUdenEndelse = FileUtil.calculateFileNameNoExtension(til2);

        // Indsæt element
        GrupperingsStiElement gse = new GrupperingsStiElement();
        gse.setGruppeId(til2);
        gse.setGruppeNavn(tilUdenEndelse);
        // Ingen sortnummer beregnet
        
        // Få elementer i omvendt rækkefølge
        sti.elementer.add(0, gse);

      } else if (sti.elementer.size() == 0)
        // Refmap indeholded ikke filen

        if (!(fte instanceof WebPage))
        {

          // Nan
          GrupperingsStiElement gse = new GrupperingsStiElement();
          gse.setGruppeId("Nan");
          gse.setGruppeNavn("Nan");
          sti.elementer.add(gse);

          break;
        }

        else
        {

          // A WebPage adds itself as the bottom element. The walk then continues from the file
          // name of its getTilfoejetFra source, if there is one.
          String til2 = fnavn;
          String tilUdenEndelse = FileUtil.calculateFileNameNoExtension(til2);

          // Indsæt element
          GrupperingsStiElement gse = new GrupperingsStiElement();
          gse.setGruppeId(til2);
          gse.setGruppeNavn(tilUdenEndelse);
          // Ingen sortnummer beregnet

          // Tilfoej element nedefra
          sti.elementer.add(gse);

          String filnavnet = (String) ((WebPage) fte).getTilfoejetFra();
          if (filnavnet != null && filnavnet.length() > 0)
          {
            filnavnet = WebPage.beregnTilFilnavn(filnavnet, FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED);

            if (filnavnet == null)
              break;

            // Setup til ny LOOP iteration
            fnavn = filnavnet;
            fundet = true;

          } else
            break;
        }
    }

    // The path can still be empty, for example when getFilnavn returns null and the loop never
    // runs. It is returned anyway.
    if (sti.elementer.size() == 0)
      System.out.println("grupperingsSti.elementer.size() == 0");

    
    return lst;
  }
}
