package filetool.en.opdater;

import filetool.en.FileToolElement;
import filetool.en.Model;

import java.util.Iterator;

/**
 * Abstrakt superklasse for opdater operationer som itererer over elementer i Modellen.
 */
public abstract class AbstractModelIteratorOpdaterOperation extends AbstractOpdaterOperation
{
    /** Iterator som indeholder elementerne i modellen. */
    protected Iterator<FileToolElement> fileToolElementIterator;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * 
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public AbstractModelIteratorOpdaterOperation(boolean enabled)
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
    public AbstractModelIteratorOpdaterOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }

    @Override
    public void init()
    {
        super.init();
        // Maximum is the element count at this moment. beregnStatus reports progress against it.
        setMaximum(Model.getModel().getEntitetsElementer().size());
        fileToolElementIterator = Model.getModel().getEntitetsElementer().clonedIterator();
    }

    
    /**
     * Callers must check this before each udfoerEtTrin, because the steps call next() without
     * hasNext(). It throws until init has set the iterator.
     */
    @Override
    public boolean erFaerdig()
    {
        if (fileToolElementIterator != null)
        {
            return !fileToolElementIterator.hasNext();
        }
        else
        {
            throw new RuntimeException("Internal error");
        }
    }
}
