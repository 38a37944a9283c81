package filetool.en.opdater;

/**
 * Abstrakt superklasse for opdater operationer.
 */
public abstract class AbstractOpdaterOperation implements Cloneable
{
    /** Er operationen active og udføres den under en opdatering?.* */
    private boolean enabled;
    
    /** Index for operationen. */
    private int index;
    
    /** Antal elementer der skal udføres for operationen. */
    private int maximum;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * 
     * @param enabled true hvis operationen er af den type der udfør noget.
     */
    public AbstractOpdaterOperation(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public AbstractOpdaterOperation(String[] s, int start, int slut, int version)
    {
        // From version 11 on, enabled is stored at s[start], and only the exact text "true" gives
        // true. Older data has no such field, so those operations load as enabled.
        if (version >= 11)
        {
            enabled = s[start].equals("true");
        }
        else
        {
            enabled = true;
        }
    }
    
    /**
     * Initialiserer en operation, dvs. sætter index til 0 og maximum til
     * antallet af elemementer operationen skal udføres for. Dette kan ikke udføres
     * i konstruktøren da elementer ikke er kendt på dette tidspunkt, men kun når en opdatering starter
     * og listen over aktive operationer laves. For at 
     * simplificere håndteres egenskaberne maximum og index af superklassen.
     */
    public void init()
    {
        // Every run starts from zero. Subclasses call this first and set maximum afterwards, so
        // calling it later would wipe their count.
        maximum = 0;
        index = 0;
    }
    
    /**
     * Udfør operationen på et element. Operationer har en internelt reference til hvilke
     * elementer de skal udføres på. Afkoden fra denne metode er at operationen udføres for ét
     * element.
     */
    public abstract void udfoerEtTrin();
    
    /**
     * Hvad er operationens navn?
     * @return operationens navn
     */
    public abstract String getNavn();

    /**
     * Er operationen blevet udført for hele listen af elementer?
     * @return true hvis operationen er færdig med at blive udført
     */ 
    public abstract boolean erFaerdig();
    
    /**
     * Hvor mange elementer er der i alt at udføre for denne operation.
     * @return antal elementer i alt;
     */
    public int getMaximum()
    {
        return maximum;
    }
    
    /**
     * Sæt det maximale antal elementer operationen er udført for.
     * @param maximum antal elementer operationen er udført for.
     */
    public void setMaximum(int maximum)
    {
        this.maximum = maximum;
    }

    /**
     * Dereferer alle referencer øverst i hierakiet.
     */
    public void dispose()
    {
        
    }
    
    /**
     * Hvordan klones operationen? 
     */
    public abstract Object clone();
   
    /**
     * Er operationen aktiv og bør udføres?
     * @return Er operationen aktiv og bør udføres?
     */
    public boolean getEnabled()
    {
        return enabled;
    }
    
    /**
     * Sæt om operationen er aktiv og bør udføres?
     * @param enabled om operationen er aktiv og bør udføres
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    


    /**
     * @see Object#toString()
     */
    public String toString()
    {
        // Subclasses that override toString also change the label used by beregnStatus.
        return getNavn();
    }
    
    /**
    * Streng til gem/indlæs.
    * @return streng til gem/indlæs
    */
    public String toLoadString()
    {
        // Written as "true" or "false", the form the loading constructor reads back. Subclasses
        // put their own fields in front of it.
        return "" + enabled;
    }
    
    /**
     * Beregn antaglet af opdaterede elementer.
     * @return streng med status eller null
     */
    public String beregnStatus()
    {
        // Operations with maximum 0 report no status. The counter moves by one per call, so the
        // third call after init with maximum 50 gives "<text>: 2 / 50".
        if (getMaximum() > 0)
        {
            String s = toString() + ": " + (index++) + " / " + getMaximum();
            return s;
        }
        else
        {
            return null;
        }
    }
}
