package filetool.en;

/**
 * Read-only view of one download thread for display. Times are counted in processTid ticks.
 */
public interface DownloadStatusLinjeInterface {
    
    public String getTraadNavn();
    public String getStatusTekst();
    
    public int getProcessTid();
    
    public long getAntalManglendeBytesSkippet();

    public long getAntalBytes();
    
    /**
     * @return Filens laengde eller -1
     */
    public long getFraFilLaengde();
    
    /**
     * @return Procent hentet eller -1
     */
    public float getProcentHentet();

    /**
     * Estimerer tiden til doenlodningen er faerdig
     * @return Tiden til doenlodningen er faerdig. -1 hvis ikke mulig at estimere.
     */
    public int getBeregnetTidTilbage();

    public int getBeregnetTidTilbagePaaGns10Sec();

    public int getBeregnetTidTilbagePaaGns5Minutter();

    public long getTotalAntalBytes();

    /**
     * DownloadStatusLinje returns -1 when the total cannot be estimated.
     */
    public int getBeregnetTotalTid();
    
    public float getGns10SecAntalBytes();

    public float getGns5MinAntalBytes();

    public int getAntalFilerOK();

    public int getAntalFilerFejl();

    public int getAntalFilerChecket();
    
    public int getAntalFilerOpdateret();
    
    public float getGns5MinAntalBehandlet();

    /**
     * DownloadStatusLinje returns null for this and getURL while no page is active.
     */
    public String getFilnavn();
    
    public String getURL();
}
