package filetool.en.opdater;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Mappe;
import filetool.en.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Operationen til at tilføje fil og mapper til de aktive.
 */
public class TilfoejFilOgMappeOperation extends AbstractOpdaterOperation
{
    /** Stien for hvor der skal lede efter filer og mapper. */
    private String sti;
    
    /**  Stier der ikke skal medtages. */
    private List<String> ekskluderStier;

    /** Kategorierne for elementerne. */
    private KategoriList kategorier;
    
    /** Skal også underliggende mapper tages med? */
    private boolean underMapper;
    
    /** C,D ,A eller B. */
    private char sted;
    
    /** Iterator over sti strenge. */
    private Iterator<String> filerIterator;
    
    /** Iterator over mappe strenge. */
    private Iterator<String> mapperIterator;

    /**
     * Opretter en TilfoejFilOgMappeOperation med de givne værdier.
     * @param enabled operationen aktuel aktiv?
     * @param sti stien hvor der skal lede efter elementer.
     * @param ekskluderStier stier der ikke skal medtages
     * @param kategorier hvilke kategorier har elementerne
     * @param underMapper er det også under liggende mapper der hefter efter elementerne?
     * @param sted hvilket lokalsted tilhører elementerne (A, B, C eller D)
     */
    public TilfoejFilOgMappeOperation(boolean enabled,
                                      String sti,
                                      List<String> ekskluderStier,
                                      KategoriList kategorier,
                                      boolean underMapper,
                                      char sted)
    {
        super(enabled);
        this.sti = sti;
        this.ekskluderStier = ekskluderStier;
        this.kategorier = kategorier;
        this.underMapper = underMapper;
        this.sted = sted;
    }
    
    /**
     * Konstruerer en instans fra data i streng-koordinater.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public TilfoejFilOgMappeOperation(String[] s, int start, int slut, int version)
    {
        // The base constructor must run first, so the position of enabled is computed by a static
        // helper before any field is read here.
        super(s, start + beregnOffset(s, start, slut, version), slut, version);
        // The layout is sti, underMapper, category count n, n category IDs, sted (from version
        // 22), exclusion count m and m paths (from version 37), then enabled.
        this.sti = s[start];
        this.underMapper = s[start + 1].equals("true");
        int countKat = StringUtil.stringToInt(s[start + 2]);
        kategorier = new KategoriList(this, "TilfoejFilOgMappeOperation");
        for (int i = 0; i < countKat; i++)
        {
            int id = StringUtil.stringToInt(s[i + start + 3]);
            Kategori k = KategoriTrae.soegKategoriMedID(id);
            // An ID not found in the tree gets a new numbered category that is added to the tree.
            // The operation keeps that ID, and a later save writes it back.
            if (k == null)
            {
                k = new Kategori("Kategori oprettet ved load " + oprettetVedLoadKategoriNummer++, id);
                KategoriTrae.getAlleKategorier().add(k);       
            }
            kategorier.add(k); 
        }
        if (version >= 22)
        {
            sted = s[start + countKat + 3].charAt(0);
            // A letter that stedTilIndex does not know becomes ' ', the same value as data older
            // than version 22.
            if (FileToolElement.stedTilIndex(sted) == -1)
            {
                Util.printMessageWithSourceLine("Ukendt sted: " + sted);
                sted = ' ';
            }
        }
        else
        {
            sted = ' ';
        }
        ekskluderStier = new ArrayList<String>();
        // Data before version 37 has no exclusions, so the list starts empty but can still be
        // edited.
        if (version >= 37)
        {
            int count = StringUtil.stringToInt(s[start + countKat + 4]);
            for (int i = 0; i < count; i++)
            {
                ekskluderStier.add(s[start + countKat + 5 + i]);
            }
        }
    }
    
    /**
     * Beregn offset, som er antallet data felter der eksisere før disse operation data starter.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     * @return offset fra start
     */
    private static int beregnOffset(String[] s, int start, int slut, int version)
    {
        // Up to version 36, enabled follows sti, underMapper, the count, n IDs and sted (from
        // version 22), which is 4 + n fields, or 3 + n before version 22. Example: n = 2 gives offset 6.
        if (version <= 36)
        {
            return (version >= 22 ? 4 : 3) + StringUtil.stringToInt(s[start + 2]);
        }
        else // Dataformatet blev ændret i Version 37
        {
            int countKat = StringUtil.stringToInt(s[start + 2]);
            // From version 37, the exclusion count and paths come before enabled. Example: n = 2
            // and one path gives 5 + 2 + 1 = 8.
            return 5 + countKat + StringUtil.stringToInt(s[start + 4 + countKat]);
        }
    }

    /**
     * This counter is shared by all instances and never reset, so names created while loading stay
     * distinct within one run.
     */
    private static int oprettetVedLoadKategoriNummer = 1;    // Antallet af kategorier oprettet ved load.
    
    
    @Override
    public void init()
    {
        // The path for C or D is handed to the model before scanning. Other letters change nothing
        // there.
        if (sted == 'C')
        {
            Model.getModel().setStedCSti(sti);
        }
        if (sted == 'D')
        {
            Model.getModel().setStedDSti(sti);
        }
        // This must come before setMaximum below, because it sets maximum to 0.
        super.init();
        Collection<String> filer = FileUtil.findAllFilesInDirectory(sti, true, false, ekskluderStier, "");
        filerIterator = filer.iterator();
        Collection<String> mapper = FileUtil.findAllDirectoriesInDirectoryAsList(sti, underMapper, ekskluderStier, "");
        mapperIterator = mapper.iterator();
        // Example: 40 files and 5 directories give maximum 45, which matches the number of steps.
        setMaximum(mapper.size() + filer.size());
    }


    @Override
    public boolean erFaerdig()
    {
        // Requires init first, because until then both iterators are null.
        return !filerIterator.hasNext() && !mapperIterator.hasNext();
    }


    @Override
    public void udfoerEtTrin()
    {
        // All files are handled before any directory. Call only while erFaerdig is false, or the
        // directory iterator's next() throws.
        if (filerIterator.hasNext())
        {
            String filNavn = filerIterator.next();
            Fil fil = new Fil(filNavn);
            // Categories and sted are applied only when the model accepts the file, so a file it
            // already knows is left untouched. Directories get categories before add and never get
            // a sted.
            if (Model.getModel().add(fil))
            {
                fil.addKategorier(kategorier);
                fil.setSted(sted);
            }
        }
        else
        {
            String mappeNavn = mapperIterator.next();
            Mappe mappe = new Mappe(mappeNavn);
            mappe.addKategorier(kategorier);
            Model.getModel().add(mappe);
                
        }
    }

    
    @Override
    public String getNavn()
    {
        return "Tilføj filer og mapper";
    }

    /**
     * Hvor starter indlæsning af filer i.
     * @return stien for de indlæste filer
     */
    public String getSti()
    {
        return sti;
    }

    /**
     * Sæt hvor filer skal indlæses fra.
     * @param sti stien
     */
    public void setSti(String sti)
    {
        this.sti = sti;
    }

    /**
     * Hvilke stier skal filtreres fra.
     * @return stierne for udeladte filer
     */
    public List<String> getEkskluderStier()
    {
        return ekskluderStier;
    }

    /**
     * Sæt hvilke stier der skal filtreres fra.
     * @param ekskluderStier stierne for udeladte filer
     */
    public void setEkskluderStier(List<String> ekskluderStier)
    {
        this.ekskluderStier = ekskluderStier;
    }
    
    /**
     * Hvilke kategorier skal filerne beholde.
     * @return kategorierne for de indlæste filer
     */
    public KategoriList getKategorier()
    {
        return kategorier;
    }

    /**
     * Sæt hvilke kategorier.
     * @param kategorier hvilke kategorier fileterner skal beholde
     */
    public void setKategorier(KategoriList kategorier)
    {
        this.kategorier = kategorier;
    }

    /**
     * Skal der søges i underliggende mapper?
     * @return skal der søges i underliggende mapper
     */
    public boolean getUnderMapper()
    {
        return underMapper;
    }

    /**
     * Angiv om der skal søges i underliggende mapper.
     * @param underMapper true hvis der skal søges j underliggende mapper
     */
    public void setUnderMapper(boolean underMapper)
    {
        this.underMapper = underMapper;
    }

    /**
     * Hvilket lokalsted tilhører den givne fil (A, B eller C...) eller ' '
     * @return tegnet angivende lokal placering eller ' '
     */
    public char getSted()
    {
        return sted;
    }

    /**
     * Hvilket sted tilhører filerne (A, B eller C..) eller ' '?
     * @param sted ned lokale sted der tilhører filerne
     */
    public void setSted(char sted)
    {
        this.sted = sted;
    }

    /**
     * Only the category list holds references to release here.
     */
    @Override
    public void dispose()
    {
        kategorier.dispose();
    }

    /**
     * @see Object#toString()
     */
    public String toString()
    {
    	// Example: paths a and b give " (Ekskluder: a;b)". With no paths, this part is empty.
    	String ekskludering = "";
    	if (ekskluderStier.size() > 0)
    	{
    		String s = " (Ekskluder: ";
    		Iterator<String> it = ekskluderStier.iterator();
    		while (it.hasNext())
    		{
    			String st = it.next();
    			s += st;
    			if (it.hasNext())
    			{
    				s += ";";
    			}
    		}
    		s += ")";
    		ekskludering = s;
    	}
    	String kategorier2 = "";
    	if (kategorier.size() > 0)
    	{
    		kategorier2 = " (" + kategorier.toString() + ")";
    	}

        return getNavn() + (underMapper ? " fra mappe og under mapper" : "") + " fra \"" + sti + "\" " + ekskludering + kategorier2;
    }

    /**
     * Streng til gem/indlæs.
     * @return streng til gem/indlæs
     */
    public String toLoadString()
    {
        // The order must match the loading constructor and beregnOffset. sti and the exclusion
        // paths are written in quotes, and enabled comes last.
        String s = "\"" + sti + "\"," + underMapper + "," + kategorier.size();
        for (Iterator<Kategori> i = kategorier.iterator(); i.hasNext();)
        {
            Kategori k = i.next();
            s += "," + k.getID() ;
        }
        s += "," + sted;
        s += "," + ekskluderStier.size();
        for (String st : ekskluderStier)
        {
            s += ",\"" + st + "\"";
        }
        return s + ","  + super.toLoadString();
    }

    @Override
    public Object clone()
    {
        // The exclusion list is copied into a new list, so edits to the clone's list do not reach
        // this one. The categories go through kategorier.clone with this class name as owner, and
        // the clone needs init before it runs.
        ArrayList<String> l = new ArrayList<String>();
        l.addAll(ekskluderStier);
        return new TilfoejFilOgMappeOperation(getEnabled(), sti, l, kategorier.clone("TilfoejFilOgMappeOperation"), underMapper, sted);
    }
}
