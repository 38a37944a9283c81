package filetool.en.opdater;

import arcommon.Util;

import filetool.fl.FileToolElementListe;

/**
 * Operationen til at opdatere de manglende lavt prioriterede fl lister.
 */
public class OpdaterManglendeFlListerOperation extends AbstractOpdaterOperation
{
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public OpdaterManglendeFlListerOperation(boolean enabled)
    {
        super(enabled);
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public OpdaterManglendeFlListerOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    

    @Override
    public void udfoerEtTrin()
    {
        FileToolElementListe.opdaterEnLavtPrioriteret();
    }
    
    @Override
    public void init()
    {
        super.init();
        // Vent op til ca. et sekund på at der kommer lavt prioriterede lister
        int i = 0;
        while (i++ < 10 && FileToolElementListe.antalLavtPrioriteret() == 0)
        {
            Util.sleep(100);
        }
        // i ends at 1 when lists were there at once, at 2 after one sleep and at 11 after ten
        // sleeps. A message is printed only when at least two sleeps were needed.
        if (i > 2)
        {
            Util.printMessageWithSourceLine(i);
        }
        // If no lists arrived, maximum is 0 and erFaerdig is already true.
        setMaximum(FileToolElementListe.antalLavtPrioriteret());
    }

    @Override
    public boolean erFaerdig()
    {
        // Completion is decided by the shared low-priority count, not by counting steps.
        return FileToolElementListe.antalLavtPrioriteret() == 0;
    }

    @Override
    public String getNavn()
    {
        return "Opdateringer manglende fl lister";
    }

    public Object clone()
    {
        return new OpdaterManglendeFlListerOperation(getEnabled());
    }

}
