package filetool.en.opdater;

import filetool.en.FileToolElement;

/**
 * Operationen til at udføre en opdatering af indholdsgrupperne.
 */
public class OpdaterCompareGrupperOperation extends AbstractOpdaterOperation
{
    /** Er opdateringen udført?** */
    private boolean udfoert;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * 
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public OpdaterCompareGrupperOperation(boolean enabled)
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
    public OpdaterCompareGrupperOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    @Override
    public void init()
    {
        super.init();
        // Resetting the flag lets the same instance run again in a later update.
        udfoert = false;
    }
    
    /**
     * Finishes after exactly one step. Maximum stays 0, so beregnStatus gives null for this
     * operation.
     */
    @Override
    public boolean erFaerdig()
    {
        return udfoert;
    }

    @Override
    public void udfoerEtTrin()
    {
        FileToolElement.fileToolOpdaterDataInterface.opdaterCompareGrupperIBaggrunden();
        udfoert = true;
    }

    @Override
    public String getNavn()
    {
        return "Opdater indholds grupper";
    }

    public Object clone()
    {
        return new OpdaterCompareGrupperOperation(getEnabled());
    }
}
