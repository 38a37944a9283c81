/*
 * Builds the catalogue of grouping rules, keyed by each rule's getGrupperingsRegelId value:
 * built-in rules first in a fixed order, then whatever PluginList.hent().opretGrupperingsRegler()
 * returns. Every call creates new rule instances and a new LinkedHashMap, so callers get
 * independent objects, and the list from getGrupperingsRegler keeps registration order.
 * addGrupperingsRegel guards every insertion, so a repeated id, whether between built-ins or from
 * a plugin, throws and aborts the whole build.
 */
package filetool.ui;

import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.fl.grupperingsregel.AnimationsGrupperingsRegel;
import filetool.fl.grupperingsregel.AntalElementerGrupperingsRegel;
import filetool.fl.grupperingsregel.AntalFilerGrupperingsRegel;
import filetool.fl.grupperingsregel.AntalUnderbibliotekerGrupperingsRegel;
import filetool.fl.grupperingsregel.BiblioteksListeGrupperingsRegel;
import filetool.fl.grupperingsregel.BiblioteksTraeGrupperingsRegel;
import filetool.fl.grupperingsregel.BreddeGrupperingsRegel;
import filetool.fl.grupperingsregel.CompareGrupperingsRegel;
import filetool.fl.grupperingsregel.ContentTypeGrupperingsRegel;
import filetool.fl.grupperingsregel.DimensionsGrupperingsRegel;
import filetool.fl.grupperingsregel.DomainGrupperingsRegel;
import filetool.fl.grupperingsregel.DownloadLoopCountGrupperingsRegel;
import filetool.fl.grupperingsregel.DownloadStatusDownloadLoopCountGrupperingsRegel;
import filetool.fl.grupperingsregel.DownloadStatusGrupperingsRegel;
import filetool.fl.grupperingsregel.EndelsesGrupperingsRegel;
import filetool.fl.grupperingsregel.FindesGrupperingsRegel;
import filetool.fl.grupperingsregel.FraFilLaengdeGrupperingsRegel;
import filetool.fl.grupperingsregel.FraLastModifiedGrupperingsRegel;
import filetool.fl.grupperingsregel.FraLastModifiedTraeGrupperingsRegel;
import filetool.fl.grupperingsregel.HoejdeGrupperingsRegel;
import filetool.fl.grupperingsregel.IngenGrupperingsRegel;
import filetool.fl.grupperingsregel.KategoriGrupperingsRegel;
import filetool.fl.grupperingsregel.KategoriHierarkiGrupperingsRegel;
import filetool.fl.grupperingsregel.LastModifiedGrupperingsRegel;
import filetool.fl.grupperingsregel.LastModifiedTraeGrupperingsRegel;
import filetool.fl.grupperingsregel.LengthGrupperingsRegel;
import filetool.fl.grupperingsregel.NavnGrupperingsRegel;
import filetool.fl.grupperingsregel.PixelsGrupperingsRegel;
import filetool.fl.grupperingsregel.RefLevelGrupperingsRegel;
import filetool.fl.grupperingsregel.RefStatusGrupperingsRegel;
import filetool.fl.grupperingsregel.RefStrukturGrupperingsRegel;
import filetool.fl.grupperingsregel.SidsteBiblioteksNavnGrupperingsRegel;
import filetool.fl.grupperingsregel.SizeGrupperingsRegel;
import filetool.fl.grupperingsregel.StedGrupperingsRegel;
import filetool.fl.grupperingsregel.TilfoejetFraGrupperingsRegel;
import filetool.fl.grupperingsregel.TypeGrupperingsRegel;
import filetool.plugin.kernel.PluginList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**Giver liste over grupperingsregler. */
public class GrupperingsRegelKonfiguration {
  /**
   * @return  Liste med grupperingsregler.
   */
  public static List<AbstractGrupperingsRegel> getGrupperingsRegler() {
    // Delegates to the map, so the list has the same order and goes through the same duplicate
    // check. Because the map is rebuilt on every call, each call also creates all rules again and
    // asks the plugin list again.
    return new ArrayList<AbstractGrupperingsRegel>(getGrupperingsReglerMap().values());
  }

  /**
   * @return  Map med mappings fra grupperingsregel id til grupperingsregel, inklusive plugins.
   */
  public static Map<String, AbstractGrupperingsRegel> getGrupperingsReglerMap() {
    // LinkedHashMap keeps insertion order, which gives both the map and the derived list the order
    // of the add calls below; a plain HashMap would not preserve it.
    Map<String, AbstractGrupperingsRegel> grupperingsRegler = new LinkedHashMap<String, AbstractGrupperingsRegel>();
    
    // IngenGrupperingsRegel is added first, so it is the first entry in both the map and the list.
    addGrupperingsRegel(grupperingsRegler, new IngenGrupperingsRegel());
    // Rule types registered more than once with different constructor arguments, such as
    // BiblioteksTraeGrupperingsRegel(false) and (true), must return different ids; otherwise
    // addGrupperingsRegel throws on every call.
    addGrupperingsRegel(grupperingsRegler, new BiblioteksTraeGrupperingsRegel(false));
    addGrupperingsRegel(grupperingsRegler, new BiblioteksTraeGrupperingsRegel(true));
    addGrupperingsRegel(grupperingsRegler, new BiblioteksListeGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new SidsteBiblioteksNavnGrupperingsRegel(false));
    addGrupperingsRegel(grupperingsRegler, new SidsteBiblioteksNavnGrupperingsRegel(true));
    // The numeric arguments are passed as they stand to each rule's constructor. Changing them
    // changes those rules but not their position in the map.
    addGrupperingsRegel(grupperingsRegler, new SizeGrupperingsRegel(10000L));
    addGrupperingsRegel(grupperingsRegler, new NavnGrupperingsRegel(true));
    addGrupperingsRegel(grupperingsRegler, new NavnGrupperingsRegel(false));
    addGrupperingsRegel(grupperingsRegler, new EndelsesGrupperingsRegel());    
    addGrupperingsRegel(grupperingsRegler, new KategoriGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new KategoriHierarkiGrupperingsRegel(false));
    addGrupperingsRegel(grupperingsRegler, new KategoriHierarkiGrupperingsRegel(true));
    addGrupperingsRegel(grupperingsRegler, new FindesGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new PixelsGrupperingsRegel(1000));
    addGrupperingsRegel(grupperingsRegler, new DimensionsGrupperingsRegel(50, 5000));
    addGrupperingsRegel(grupperingsRegler, new LengthGrupperingsRegel(5000));
    addGrupperingsRegel(grupperingsRegler, new AnimationsGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new HoejdeGrupperingsRegel(50));
    addGrupperingsRegel(grupperingsRegler, new BreddeGrupperingsRegel(50));
    addGrupperingsRegel(grupperingsRegler, new StedGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new TypeGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new AntalUnderbibliotekerGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new AntalFilerGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new AntalElementerGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new DownloadStatusGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new DownloadLoopCountGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new DownloadStatusDownloadLoopCountGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new ContentTypeGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new FraFilLaengdeGrupperingsRegel(10000L));
    addGrupperingsRegel(grupperingsRegler, new RefStatusGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new RefStrukturGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new RefLevelGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new DomainGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new LastModifiedGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new CompareGrupperingsRegel());    
    addGrupperingsRegel(grupperingsRegler, new TilfoejetFraGrupperingsRegel());
    // These four LastModifiedTraeGrupperingsRegel variants cover all four combinations of the two
    // booleans, as do the four FraLastModifiedTraeGrupperingsRegel variants below. Each
    // combination needs its own id.
    addGrupperingsRegel(grupperingsRegler, new LastModifiedTraeGrupperingsRegel(false, true));
    addGrupperingsRegel(grupperingsRegler, new LastModifiedTraeGrupperingsRegel(true, true));
    addGrupperingsRegel(grupperingsRegler, new LastModifiedTraeGrupperingsRegel(false, false));
    addGrupperingsRegel(grupperingsRegler, new LastModifiedTraeGrupperingsRegel(true, false));
    addGrupperingsRegel(grupperingsRegler, new FraLastModifiedGrupperingsRegel());
    addGrupperingsRegel(grupperingsRegler, new FraLastModifiedTraeGrupperingsRegel(false, true));
    addGrupperingsRegel(grupperingsRegler, new FraLastModifiedTraeGrupperingsRegel(true, true));
    addGrupperingsRegel(grupperingsRegler, new FraLastModifiedTraeGrupperingsRegel(false, false));
    addGrupperingsRegel(grupperingsRegler, new FraLastModifiedTraeGrupperingsRegel(true, false));
    
    // Plugin rules come last and go through the same check. A plugin id equal to a built-in id, or
    // to another plugin's id, makes this method throw rather than replace the earlier rule.
    for (AbstractGrupperingsRegel abstractGrupperingsRegel : PluginList.hent().opretGrupperingsRegler()) {
      addGrupperingsRegel(grupperingsRegler, abstractGrupperingsRegel);
    }
    
    return grupperingsRegler;
  }
  
  /**Tilføjer grupperingsregel til map; fejler hvis id allerede findes. */
  private static void addGrupperingsRegel(Map<String, AbstractGrupperingsRegel> grupperingsRegler, AbstractGrupperingsRegel abstractGrupperingsRegel) {
    // The check runs before put because Map.put would silently overwrite the earlier rule. The
    // exception message includes the clashing id.
    if (grupperingsRegler.containsKey(abstractGrupperingsRegel.getGrupperingsRegelId())) {
      throw new RuntimeException("abstractGrupperingsRegel.getGrupperingsRegelId(): " + abstractGrupperingsRegel.getGrupperingsRegelId());
    }
    // getGrupperingsRegelId is called again to get the key, so the id must return the same value
    // both times for the check to hold.
    grupperingsRegler.put(abstractGrupperingsRegel.getGrupperingsRegelId(), abstractGrupperingsRegel);
  }
  
  
}
