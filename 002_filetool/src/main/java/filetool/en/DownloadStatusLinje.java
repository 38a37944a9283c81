/*
 * Presents one DownloaderTraad as a status line by forwarding each DownloadStatusLinjeInterface
 * getter to the thread's DownloadStatus. The status object is fetched anew on every call, so a
 * line shows whatever the thread holds now, and values read in separate calls can come from
 * different moments. The URL and file name come from the thread's current web page.
 */
package filetool.en;

import filetool.fl.DownloaderTraad;

public class DownloadStatusLinje implements DownloadStatusLinjeInterface {
    /**
     * The only reference held; the line keeps no copy of any value.
     */
    private DownloaderTraad downloaderTraad;
    
    public DownloadStatusLinje(DownloaderTraad downloaderTraad) {
        this.downloaderTraad = downloaderTraad;
    }

    @Override
    public String getTraadNavn() {
        // E.g. thread number 3 gives "Traad 3".
        return "Traad " + downloaderTraad.getTraadNummer();
    }

    @Override
    public String getStatusTekst() {
        // Throws a RuntimeException if the thread's status code has no text in statusToString.
        return DownloadStatus.statusToString(downloaderTraad.getDownloadStatus().getStatus());
    }

    @Override
    public int getProcessTid() {
        return downloaderTraad.getDownloadStatus().getProcessTid();
    }

    @Override
    public long getAntalManglendeBytesSkippet() {
        return downloaderTraad.getDownloadStatus().getAntalManglendeBytesSkippet();
    }

    @Override
    public long getAntalBytes() {
        return downloaderTraad.getDownloadStatus().getAntalBytes();
    }

    @Override
    public long getFraFilLaengde() {
        return downloaderTraad.getDownloadStatus().getFraFilLaengde();
    }

    @Override
    public float getProcentHentet() {
        return downloaderTraad.getDownloadStatus().getProcentHentet();
    }

    @Override
    public int getBeregnetTidTilbage() {
        return downloaderTraad.getDownloadStatus().getBeregnetTidTilbage();
    }

    @Override
    public int getBeregnetTidTilbagePaaGns10Sec() {
        return downloaderTraad.getDownloadStatus().getBeregnetTidTilbagePaaGns10Sec();
    }

    @Override
    public int getBeregnetTidTilbagePaaGns5Minutter() {
        return downloaderTraad.getDownloadStatus().getBeregnetTidTilbagePaaGns5Minutter();
    }

    @Override
    public long getTotalAntalBytes() {
        return downloaderTraad.getDownloadStatus().getTotalAntalBytes();
    }

    @Override
    public float getGns5MinAntalBytes() {
        return downloaderTraad.getDownloadStatus().getGns5MinAntalBytes();
    }

    @Override
    public int getBeregnetTotalTid() {
        return downloaderTraad.getDownloadStatus().getBeregnetTotalTid();
    }

    @Override
    public int getAntalFilerOK() {
        return downloaderTraad.getDownloadStatus().getAntalFilerOK();
    }

    @Override
    public int getAntalFilerFejl() {
        return downloaderTraad.getDownloadStatus().getAntalFilerFejl();
    }

    @Override
    public int getAntalFilerChecket() {
        return downloaderTraad.getDownloadStatus().getAntalFilerChecket();
    }

    @Override
    public int getAntalFilerOpdateret() {
        return downloaderTraad.getDownloadStatus().getAntalFilerOpdateret();
    }

    @Override
    public float getGns10SecAntalBytes() {
        return downloaderTraad.getDownloadStatus().getGns10SecAntalBytes();
    }

    @Override
    public float getGns5MinAntalBehandlet() {
        return downloaderTraad.getDownloadStatus().getGns5MinAntalBehandlet();
    }
    
    @Override
    public String getURL() {
        WebPage webPage = downloaderTraad.getAktuelWebPage();
        // No page is being handled, so there is no URL to show and callers receive null.
        if (webPage == null) {
            return null;
        }
        // The source name is turned into text with toString, so its type's toString decides the
        // format.
        return webPage.getFraFilnavn().toString();
    }
    
    @Override
    public String getFilnavn() {
        WebPage webPage = downloaderTraad.getAktuelWebPage();
        // Null, as in getURL, while the thread has no current page.
        if (webPage == null) {
            return null;
        } 
        // Target name of the current page, read at call time.
        return webPage.getTilFilnavn().toString();    
    }
}
