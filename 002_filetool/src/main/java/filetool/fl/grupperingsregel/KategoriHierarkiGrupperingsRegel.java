/*
 * Groups elements under the path through the category tree that leads to each of their categories.
 * For a category C nested in B nested in A, the path is A, B, C. beregnGrupperingsStier makes one
 * path per sorted category. The private recursive beregnGrupperingsSti fills each path by
 * descending from KategoriTrae.getAlleKategorier(). samlet is copied into every path's
 * tilfoejTilAlleNiveauer.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.Kategori;
import filetool.en.KategoriTrae;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KategoriHierarkiGrupperingsRegel extends AbstractKategoriGrupperingsRegel
{


  /**
   * Also selects which display name getNavn returns.
   */
  private boolean samlet;
  
  public KategoriHierarkiGrupperingsRegel(boolean samlet)
  {

    this.samlet = samlet;
  }

  public String getNavn()
  {

    return samlet ? "Kate. hier. (Samlet)" : "Kategori hierarki";

  }
  
  public List<GrupperingsSti> beregnGrupperingsStier(FileToolElement fte)
  {
    List<GrupperingsSti> lst = new ArrayList<GrupperingsSti>();
    List kat = fte.getKategorierCloned();
    Collections.sort(kat);
    
    // Returns a single "<ingen>" path before the category tree is fetched.
    if (kat.size() == 0)
    {
    	GrupperingsSti grupperingsSti = new GrupperingsSti();
        lst.add(grupperingsSti);
        GrupperingsStiElement gse = new GrupperingsStiElement();
        grupperingsSti.elementer.add(gse);
        gse.setGruppeNavn("<ingen>");
        return lst;
    }
    
    KategoriTrae alleKategorier = KategoriTrae.getAlleKategorier();
    for (Iterator ik = kat.iterator(); ik.hasNext(); )
    {
      Kategori k = (Kategori)ik.next();
      GrupperingsSti grupperingsSti = new GrupperingsSti();
      grupperingsSti.tilfoejTilAlleNiveauer = samlet;
      
      beregnGrupperingsSti(grupperingsSti, k, alleKategorier);
      lst.add(grupperingsSti);
    }
    
    return lst;
  }
  
  /**
   * Scans the children of trae in order and acts on the first match. A child equal to kFund is
   * appended and the walk ends. A child for which findes(kFund, true) holds is appended, and the
   * walk recurses into it. If no child matches, the path stays as it is, which is empty at the top
   * level. The sort number is the child's index within its parent, so groups follow tree order
   * rather than getSortNummer.
   */
  private void beregnGrupperingsSti(GrupperingsSti grupperingsSti, Kategori kFund, KategoriTrae trae)
  {
    
    for(Iterator ic = trae.iterator(); ic.hasNext(); )
    {
      Kategori k = (Kategori)ic.next();
      
      if (k.equals(kFund))
      {

        GrupperingsStiElement gse = new GrupperingsStiElement();
        grupperingsSti.elementer.add(gse);
        
        gse.setGruppeId("" + k.getID());
        gse.setGruppeNavn(k.getNavn());
        gse.setGruppeData(k);
        gse.setGruppeSortNummer(trae.indexOf(k));
        
        return;
      }
      else if (k.findes(kFund, true))
      {

        GrupperingsStiElement gse = new GrupperingsStiElement();
        grupperingsSti.elementer.add(gse);
        
        gse.setGruppeId("" + k.getID());
        gse.setGruppeNavn(k.getNavn());
        gse.setGruppeData(k);
        gse.setGruppeSortNummer(trae.indexOf(k));
        
        // rekursion
        beregnGrupperingsSti(grupperingsSti, kFund, k);
        
        return;
      }
    }
  }
}
