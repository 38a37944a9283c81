package filetool.en.opdater;

import filetool.en.FileToolElement;

/**
 * Operationen til at reset alle elementer.
 */
public class ResetAlleOperation extends AbstractModelIteratorOpdaterOperation
{
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * 
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public ResetAlleOperation(boolean enabled)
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
    public ResetAlleOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false. Each step resets exactly one element from the
        // iterator made in init.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        fileToolElement.reset();
        
    }

    @Override
    public String getNavn()
    {
        return "Reset alle";
    }
    
    public Object clone()
    {
        return new ResetAlleOperation(getEnabled());
    }
}
