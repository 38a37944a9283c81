package filetool.en.opdater;

import java.util.Iterator;

/**
 * Abstrakt superklasse for opdater operationer som itererer over strenge. . 
 */
public abstract class AbstractStringIteratorOpdaterOperation extends AbstractOpdaterOperation
{
    /** Iterator som indeholder elementerne i den enkelte operation. */
    protected Iterator<String> stringIterator;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public AbstractStringIteratorOpdaterOperation(boolean enabled)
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
    public AbstractStringIteratorOpdaterOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    /**
     * Subclasses must assign stringIterator before this is called, because it throws while
     * stringIterator is null. Steps should only run while this returns false.
     */
    @Override
    public boolean erFaerdig()
    {
        if (stringIterator != null)
        {
            return !stringIterator.hasNext();
        }
        else
        {
            throw new RuntimeException("Internal error");
        }
    }
}
