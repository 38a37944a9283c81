/*
 * Holds the progress of one download: a numeric state with a Danish display text, byte and file
 * counters, and a tick counter. Each incProcessTid call counts a tick and passes the running byte
 * and file totals to addDiff of three ring buffers, whose averages drive two of the remaining-time
 * estimates. resetAntalBytes moves the current file's bytes into the total between files. A
 * fraFilLaengde of -1 marks an unknown length, which makes the percentage and time estimates
 * return -1.
 */
package filetool.en;

import filetool.util.RingArray;

public class DownloadStatus {
    public static final int START = 0;
    public static final int SOEGER_EFTER_NAESTE = 1;
    public static final int CHECKER_FIL_FINDES = 2;
    public static final int VENTER_PAA_INTERNET_FORBINDELSE = 3;
    public static final int OPEN_CONNECTIONS = 4;
    public static final int CHECKER_ALDER = 5;
    public static final int AABER_FILER = 6;
    public static final int AABER_CONNECTION = 7;
    public static final int HENTER_CONTENT_TYPE = 8; 
    public static final int OPDATER_FRA_FIL_LAENGDE = 9; 
    public static final int SEEKER_I_FILEN = 10;
    public static final int DOWNLOADER_FILEN = 11;
    public static final int LUKKER_FILERNE = 12;
    public static final int CHECKER_FILENS_LAENGDE = 13;
    public static final int BEREGNER_REFEREREDE_FILER = 14; 
    public static final int PAUSE = 15;
    /**
     * The codes are not contiguous; statusToString throws a RuntimeException for any code without
     * a case, e.g. 16.
     */
    public static final int DONE = 19;
    public static final int VENTER = 50;
    public static final int STOPPET = 99;
    
    /**
     * Starts at 0, which is START.
     */
    protected int status;
    /**
     * Ticks since the last state change, counted by incProcessTid and cleared by setStatus.
     */
    protected int processTid;
    protected long antalManglendeBytesSkippet;
    /**
     * Bytes of the current file; totalAntalBytes holds those of finished files, added by
     * resetAntalBytes.
     */
    protected long antalBytes;
    /**
     * Length of the file being fetched, -1 while unknown.
     */
    protected long fraFilLaengde;
    protected long totalAntalBytes;
    protected int antalFilerOK;
    protected int antalFilerFejl;
    protected int antalFilerChecket;
    protected int antalFilerOpdateret;
    /**
     * Each buffer is fed once per incProcessTid, so its size is its window in ticks: 10 and 5*60 =
     * 300.
     */
    private RingArray gns10SecAntalBytes = new RingArray(10);
    private RingArray gns5MinAntalBytes = new RingArray(5*60);
    private RingArray gns5MinAntalBehandlet = new RingArray(5*60);

    public static String statusToString(int status) {
        switch (status) {
        case START:
            return "Start";
        case SOEGER_EFTER_NAESTE:
            return "S\u00f8ger efter n\u00e6ste";
        case CHECKER_FIL_FINDES:
            return "Checker om fil findes";
        case VENTER_PAA_INTERNET_FORBINDELSE:
            return "Venter p\u00e5 internet forbindelse";
        case OPEN_CONNECTIONS:
            return "Open connections";
        case CHECKER_ALDER:
            return "Checker alder";
        case AABER_FILER:
            return "\u00c5berne filer";
        case AABER_CONNECTION:
            return "\u00c5berne connection";
        case HENTER_CONTENT_TYPE:
            return "Henter content type";
        case OPDATER_FRA_FIL_LAENGDE:
            return "Opdatere fra fil l\u00e6ngden";
        case SEEKER_I_FILEN:
            return "Seeker i filen";
        case DOWNLOADER_FILEN:
            return "Downloader filen";
        case LUKKER_FILERNE:
            return "Lukker filerne";
        case CHECKER_FILENS_LAENGDE:
            return "Checker filens l\u00e6ngde";
        case BEREGNER_REFEREREDE_FILER:
            return "Beregner refererede filer";
        case PAUSE:
            return "Download pauset";
        case DONE:
            return "Done";
        case VENTER:
            return "Venter";
        case STOPPET:
            return "Stoppet";
        default:
             throw new RuntimeException("Ukendt download status "+ status);
        }
    }

    public DownloadStatus() {
        this.fraFilLaengde = -1;
    }
    
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // The tick counter is kept only when old and new status are both VENTER or
        // SOEGER_EFTER_NAESTE, in either order or the same one twice; any other change, even
        // setting DOWNLOADER_FILEN again, restarts it at 0.
        if (!((this.status == VENTER || this.status == SOEGER_EFTER_NAESTE)
                    && (status == VENTER || status == SOEGER_EFTER_NAESTE))) {
            this.processTid = 0;
        }
        this.status = status;
    }

    public int getProcessTid() {
        return processTid;
    }

    public void incProcessTid() {
        processTid++;
        // The sum antalBytes + totalAntalBytes is unchanged by resetAntalBytes, so the byte
        // buffers see no drop when a new file starts.
        gns10SecAntalBytes.addDiff(antalBytes + totalAntalBytes);
        gns5MinAntalBytes.addDiff(antalBytes + totalAntalBytes);
        gns5MinAntalBehandlet.addDiff(antalFilerOK + antalFilerFejl + antalFilerChecket + antalFilerOpdateret);
    }

    public long getAntalManglendeBytesSkippet() {
        return antalManglendeBytesSkippet;
    }

    public void setAntalManglendeBytesSkippet(long antalManglendeBytesSkippet) {
        this.antalManglendeBytesSkippet = antalManglendeBytesSkippet;
    }

    public long getAntalBytes() {
        return antalBytes;
    }

    public void incAntalBytes() {
        antalBytes++;
    }

    public void incAntalBytes(int nAntalBytes) {
        antalBytes += nAntalBytes;
    }

    public void resetAntalBytes() {
        totalAntalBytes += antalBytes;
        antalBytes = 0;
        // The length is unknown again until the next file's length is set.
        fraFilLaengde = -1;
    }

    public long getFraFilLaengde() {
        return fraFilLaengde;
    }

    public void setFraFilLaengde(long fraFilLaengde) {
        this.fraFilLaengde = fraFilLaengde;
    }

    public float getProcentHentet() {
        if (fraFilLaengde <= 0)
            return -1;
        // E.g. 250 of 1000 bytes gives 25.0.
        return antalBytes * 100f / fraFilLaengde;
    }

    /**
     * Estimerer tiden til doenlodningen er faerdig
     * @return Tiden til doenlodningen er faerdig. -1 hvis ikke mulig at estimere.
     */
    public int getBeregnetTidTilbage() {
        // The rate is integer bytes per tick and must be at least 2, which also rules out dividing
        // by zero.
        if (fraFilLaengde <= 0 || processTid <= 0 || antalBytes <= 0 || (antalBytes / processTid <= 1)) {
            return -1;
        }
        try {
            // Estimated total ticks minus elapsed ticks: 200 bytes in 10 ticks is 20 per tick, so
            // 1000 bytes take 50 ticks and 40 remain.
            return (int) (fraFilLaengde / (antalBytes / processTid) - processTid);
        }
        catch (ArithmeticException ex) {
            return -1;
        }
    }

    public int getBeregnetTidTilbagePaaGns10Sec() {
        if (fraFilLaengde <= 0)
            return -1;
        // Float division: with a zero average and bytes still left, the quotient is infinite and
        // the cast gives Integer.MAX_VALUE.
        return (int) ((fraFilLaengde - antalBytes) / getGns10SecAntalBytes());
    }

    public int getBeregnetTidTilbagePaaGns5Minutter() {
        if (fraFilLaengde <= 0)
            return -1;
        return (int) ((fraFilLaengde - antalBytes) / getGns5MinAntalBytes());
    }

    public long getTotalAntalBytes() {
        return totalAntalBytes;
    }

    public int getBeregnetTotalTid() {
        if (fraFilLaengde <= 0 || processTid <= 0 || antalBytes <= 0 || (antalBytes / processTid <= 1)) {
            return -1;
        }
        // Same guard and rate as getBeregnetTidTilbage, without subtracting the elapsed ticks:
        // 1000 / 20 = 50.
        return (int) (fraFilLaengde / (antalBytes / processTid));
    }

    public void setTotalAntalBytes(long totalAntalBytes) {
        this.totalAntalBytes = totalAntalBytes;
    }

    public float getGns10SecAntalBytes() {
        return gns10SecAntalBytes.getAverage();
    }

    public float getGns5MinAntalBytes() {
        return gns5MinAntalBytes.getAverage();
    }

    public int getAntalFilerOK() {
        return antalFilerOK;
    }

    public void incAntalFilerOK() {
        this.antalFilerOK++;
    }

    public int getAntalFilerFejl() {
        return antalFilerFejl;
    }

    public void incAntalFilerFejl() {
        this.antalFilerFejl++;
    }

    public int getAntalFilerChecket() {
        return antalFilerChecket;
    }

    public void incAntalFilerChecket() {
        this.antalFilerChecket++;
    }

    public int getAntalFilerOpdateret() {
        return antalFilerOpdateret;
    }

    public void incAntalFilerOpdateret() {
        this.antalFilerOpdateret++;
    }

    public float getGns5MinAntalBehandlet() {
        return gns5MinAntalBehandlet.getAverage();
    }

}
