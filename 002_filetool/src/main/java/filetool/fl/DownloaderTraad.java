/*
 * Runs a downloader thread that takes web pages from a shared work list and either copies each one
 * to its local target file or only refreshes its metadata: last-modified time, content type and
 * length. The static sets, guarded by syncObject, are shared by every instance. Requests queued
 * through downloadNu are served before pages supplied by OpdaterTraad, and a page already claimed
 * by one thread is skipped by the others. Each doLoop pass runs udfoerDownload, a fixed chain of
 * steps. A step that fails sets a status on the WebPage, counts an error and returns, and doLoop
 * then closes the files and releases the page. A static timestamp of the last working connection
 * is shared by all threads, so the internet probe runs at most about once a minute.
 */
package filetool.fl;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;

import filetool.en.DownloadStatus;
import filetool.en.FileToolElement;
import filetool.en.Opsaetning;
import filetool.en.SkrallespandsElement;
import filetool.en.WebPage;
import filetool.en.undo.UndoOpretLib;
import filetool.en.undo.UndoTrae;
import filetool.en.undo.UndoWebPageFlyttetTilDownloadSkrallespand;
import filetool.fl.OpdaterTraad.WebPageHandling;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.util.image.CacheElement;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

/**
 * Instance fields hold the state of the single page being handled. udfoerDownload sets them up for
 * each page, and doLoop and lukFiler clear them again.
 */
public class DownloaderTraad extends MyThread {

    /**
     * Header name used to send the page's getTilfoejetFra value with each request.
     */
    private static final String HTTP_REFERER_PROPERTY = "Referer";
    /**
     * A download goes ahead only if the URL's protocol, lowercased, equals one of these strings;
     * any other protocol turns the request into metadata-only work.
     */
    private static final String[] DOWNLOAD_PROTOCOLS = new String[]{"http", "https", "ftp"};

    /**
     * While true, antalAktuelleDownloads reports zero whatever the set holds.
     */
    public static boolean hack = false;

    /**
     * Shared counter that the constructor pre-increments, so the first thread created gets number
     * 1.
     */
    private static int naesteTraadNummer = 0;

    /**
     * Lock for the two sets below; hentNaesteWebPage, downloadFaerdig and downloadNu all hold it
     * while touching them.
     */
    private static Object syncObject = new Object();
    /**
     * Pages currently claimed by some downloader thread. hentNaesteWebPage adds a page when it
     * hands it out, and downloadFaerdig removes it once the page is handled.
     */
    private static HashSet<WebPage> aktuelleDownload = new HashSet<WebPage>();
    /**
     * Requests queued by downloadNu; hentNaesteWebPage drains these before asking OpdaterTraad.
     * Being a HashSet, it keeps no arrival order.
     */
    private static HashSet<WebPageHandling> downloadNuWebpages = new HashSet<WebPageHandling>();

    /**
     * Separate lock for the timestamp, so the connection probe does not block the queue.
     */
    private static Object sidsteInternetForbindelseSyncObject = new Object();
    /**
     * Time the connection was last seen working. null means unknown or failed, which forces a
     * probe before the next connection is opened.
     */
    private static Date sidsteInternetForbindelseDate;

    private WebPage aktuelWebPage;
    private WebPageHandling aktuelWebPageHandling;
    private DownloadStatus downloadStatus;
    /**
     * Set from another thread by stopNu and polled between every step and inside the copy loops,
     * hence volatile.
     */
    private volatile boolean skalStopppeNu;
    /**
     * Read by downloadFilen between chunks; setPause may call it from another thread.
     */
    private volatile boolean pause;
    /**
     * raf, dis and uRLConnection belong to the current page only. lukFiler closes the first two
     * and sets them to null.
     */
    private RandomAccessFile raf;
    private DataInputStream dis;
    private URLConnection uRLConnection;
    /**
     * True once the target file has been released from CacheElement, so that lukFiler reloads it
     * exactly once.
     */
    private boolean filFrigivetFraCache;
    private int traadNummer;

    /**
     * Number of explicit requests still waiting in the queue.
     */
    public static int antalManglendeDownloadNuWebpages() {
        synchronized (syncObject) {
            return downloadNuWebpages.size();
        }
    }

    /**
     * Drops the queued requests only; pages already claimed by a thread carry on.
     */
    public static void stopDownload() {
        synchronized (syncObject) {
            downloadNuWebpages.clear();
        }
    }

    /**
     * Counts pages claimed by all threads together, not just this one.
     */
    public static int antalAktuelleDownloads() {
        if (hack) {
            return 0;
        }
        synchronized (syncObject) {
            return aktuelleDownload.size();
        }
    }

    /**
     * Returns the next page handling whose page no thread has claimed yet, or null. Candidates
     * come first from the queue and then from OpdaterTraad. Candidates whose page is busy are kept
     * in husk and put back in the queue, so they are tried again on a later call.
     */
    private static WebPageHandling hentNaesteWebPage() {
        synchronized (syncObject) {
            int loops = 0;
            HashSet<WebPageHandling> husk = new HashSet<WebPageHandling>();
            Iterator<WebPageHandling> it = downloadNuWebpages.iterator();
            WebPageHandling wpUbrugt;
            while (true) {
                if (it.hasNext()) {
                    wpUbrugt = it.next();
                    // Removed from the queue at once, so the same request cannot be handed out
                    // twice.
                    it.remove();
                } else {
                    // Once the queue is exhausted, OpdaterTraad supplies the next candidate and
                    // receives the busy set.
                    wpUbrugt = OpdaterTraad.opdaterTraad.hentNaesteWebPageHandling(aktuelleDownload);
                }
                // loops is tested before it is incremented, so the guard fires on the 1002nd
                // iteration. If that many busy candidates come up in a row, the method requeues
                // the remembered ones and gives up with null.
                if (loops++ > 1000) {
                    Util.printMessageWithSourceLine("Loop'er");
                    downloadNuWebpages.addAll(husk);
                    return null;
                }
                // The search stops at the first free candidate. A null handling or a null page
                // also ends it.
                if (wpUbrugt == null) {
                    break;
                }
                if (wpUbrugt.webPage == null) {
                    break;
                }
                if (!aktuelleDownload.contains(wpUbrugt.webPage)) {
                    break;
                }
                husk.add(wpUbrugt);
            }
            // Busy candidates go back into the queue whether or not a free one was found.
            downloadNuWebpages.addAll(husk);

            // A download request marks its page as started. If its status is not an in-progress
            // one, a forced request resets it to STATUS_HENTES_OVERSKRIV and checks again.
            // Otherwise, or if the reset does not help, the request is dropped, null is returned
            // and the page is not claimed.
            if (wpUbrugt != null) {
                if (wpUbrugt.download) {
                    wpUbrugt.webPage.setIgang();
                    if (!WebPage.erStatusUnderbehandling(wpUbrugt.webPage.getDownloadStatus())) {
                        if (wpUbrugt.downloadForce) {
                            // Forcer download.
                            wpUbrugt.webPage.setDownloadStatus(WebPage.STATUS_HENTES_OVERSKRIV);
                            if (!WebPage.erStatusUnderbehandling(wpUbrugt.webPage.getDownloadStatus())) {
                                OpdaterTraad.stopOpdateringAfDownloadKoerFor(wpUbrugt.webPage);
                                return null;
                            }
                        } else {
                            OpdaterTraad.stopOpdateringAfDownloadKoerFor(wpUbrugt.webPage);
                            return null;
                        }
                    }
                }
                // Claims the page under the lock, so the other threads skip it until
                // downloadFaerdig.
                aktuelleDownload.add(wpUbrugt.webPage);
                OpdaterTraad.stopOpdateringAfDownloadKoerFor(wpUbrugt.webPage);
            }
            return wpUbrugt;
        }
    }


    /**
     * Releases a page claimed by hentNaesteWebPage. doLoop calls it after every handled page,
     * whether the page succeeded or failed.
     */
    private static void downloadFaerdig(WebPage webPage) {
        synchronized (syncObject) {
            aktuelleDownload.remove(webPage);
            OpdaterTraad.stopOpdateringAfDownloadKoerFor(webPage);
            OpdaterTraad.opdaterTraad.resetSkippedeDownload();
        }
    }


    public static void downloadNu(WebPage webPage, boolean downloadForce) {
        // Lægger filen i download-kø, således den downloades, og flytter evt. allerede eksisterende fil i downloadskrallespanden.
        synchronized (syncObject) {
            WebPageHandling wpUbrugt = new WebPageHandling();
            wpUbrugt.webPage = webPage;
            wpUbrugt.download = true;
            wpUbrugt.downloadForce = downloadForce;
            // Type 2 means an existing target file is moved into the download trash before the new
            // copy is written; see checkFilsExists.
            wpUbrugt.downloadType = 2;
            webPage.setDownloadStatus(WebPage.STATUS_SKAL_OVERSKRIVES);
            downloadNuWebpages.add(wpUbrugt);
            // Tells the listener that work was added, after the request is already in the queue.
            OpdaterTraad.downloadWebPagesInterface.webPageTilfoejet();
        }
    }


    /**
     * Public entry point; it always releases the file from the cache around the rename.
     */
    public static int flytWebPageTilDownloadSkrallespand(WebPage webPage) {
        return flytWebPageTilDownloadSkrallespand(webPage, true);
    }


    /**
     * Moves an existing target file into the download trash folder and returns a WebPage status
     * code. A missing file counts as success. frigivCache is false when checkFilsExists calls
     * this, because udfoerDownload has already released the file with frigivFilTilOverride.
     */
    private static int flytWebPageTilDownloadSkrallespand(WebPage webPage, boolean frigivCache) {
        String tilFilnavn = webPage.getTilFilnavn();
        if (!FileUtil.exists(tilFilnavn)) {
            return WebPage.STATUS_OK;  // Hvis filen ikke findes, så sker der intet.
        }

        if (frigivCache) {
            CacheElement.frigivFilTilRename(tilFilnavn);
        }

        // nytMappeSti holds a full file path inside the trash. mappeSti, the folder that
        // FileUtil.calculatePath derives from it, is created if it is missing.
        String nytMappeSti = beregnDownloadedFilnavn(webPage);
        String mappeSti = FileUtil.calculatePath(nytMappeSti);
        if (!FileUtil.exists(mappeSti)) {
            if (!FileUtil.mkdirs(mappeSti, false)) {
                Util.printMessageWithSourceLine("mkdirs() \"" + mappeSti + "\" fejlede for: " + webPage);
                return WebPage.STATUS_FEJL_MKDIR_FEJLEDE;
            }
            // A newly created folder is recorded both as an undo step and in the trash list; a
            // folder that already exists gets neither record.
            UndoTrae.addToCurrentTraed(
                    new UndoOpretLib(mappeSti)
            );
            SkrallespandsElement.addOprettetMappe(mappeSti, 1);
        }

        // The configured auto-rename strategy chooses the final name inside the trash from the
        // current target name and the planned path.
        String nytFilnavn = Opsaetning.hent().getAutoRenameStrategy().udfoerAutoRename(webPage.getTilFilnavn(), nytMappeSti);
        if (!FileUtil.rename(tilFilnavn, nytFilnavn, false)) {
            Util.printMessageWithSourceLine("Filen \"" + webPage.getTilFilnavn() + "\" kunne ikke omdøbes til \"" + nytFilnavn + "\"");
            return WebPage.STATUS_FEJL_SLET_GAMMEL_FEJLEDE;
        }
        // These records are written only after the rename succeeds, so a failed move leaves no
        // trash entry or undo step.
        SkrallespandsElement.addDownloadedFil(webPage.getTilFilnavn(), nytFilnavn);
        UndoTrae.addToCurrentTraed(
                new UndoWebPageFlyttetTilDownloadSkrallespand(webPage, webPage.getTilFilnavn(), nytFilnavn)
        );

        if (frigivCache) {
            CacheElement.reloadFil(tilFilnavn);
        }

        return WebPage.STATUS_OK;
    }


    /**
     * Joins the trash root, the delete folder from DeleteHandling, a separator and the last name
     * part: the folder name for a folder element, the file name otherwise. Example: root "T",
     * deleteLib "D" and name "a.jpg" give "TD/a.jpg" on a '/' system. No separator is added
     * between root and deleteLib, so one of those two parts must supply it.
     */
    private static String beregnDownloadedFilnavn(FileToolElement element) {
        String deleteLib = DeleteHandling.beregnDeleteLib();
        String filnavn = element.getFilnavn();
        String navn;
        if (element.getType() == FileToolElement.ElementType.TYPE_MAPPE) {
            navn = FileUtil.calculateLastDirectoryName(filnavn);
        } else {
            navn = FileUtil.calculateFileName(filnavn);
        }
        return
                Opsaetning.hent().getDownloadedSkrallespandsSti() +
                        deleteLib +
                        File.separator +
                        navn;
    }


    /**
     * Clearing the timestamp makes the next page probe the connection again.
     */
    private static void setInternetForbindelseFejl() {
        synchronized (sidsteInternetForbindelseSyncObject) {
            sidsteInternetForbindelseDate = null;
        }
    }


    private static void setInternetForbindelseOk() {
        synchronized (sidsteInternetForbindelseSyncObject) {
            sidsteInternetForbindelseDate = new Date();
        }
    }


    /**
     * stopCount counts idle passes in vent. stopperSnart marks that the first of two idle periods
     * before the thread stops has passed.
     */
    private int stopCount;
    private boolean stopperSnart;

    /**
     * The thread name uses the pre-incremented counter, and traadNummer copies the same value.
     */
    public DownloaderTraad() {
        super(
                "Downloader traad " + (++naesteTraadNummer),
                false
        );
        stopCount = 0;
        stopperSnart = false;
        traadNummer = naesteTraadNummer;
        downloadStatus = new DownloadStatus();
        aktuelWebPage = null;
        skalStopppeNu = false;
        raf = null;
        dis = null;
        uRLConnection = null;
        setPriority(Thread.MAX_PRIORITY);
    }


    @Override
    protected void beforeLoop() {
        downloadStatus.setStatus(DownloadStatus.START);
    }


    @Override
    protected void afterLoop() {
        lukFiler();
    }


    /**
     * Sleeps 100 ms when no page was found. While OpdaterTraad still reports missing downloads,
     * the idle count is left alone. Otherwise stopCount++ > 100 first fires on the 102nd idle
     * pass, which sets stopperSnart and restarts the count. A second run of 102 passes requests
     * the stop, so at least about 20 s of idle sleep comes first. Finding a page resets stopCount
     * but not stopperSnart.
     */
    private void vent() {
        downloadStatus.setStatus(
                DownloadStatus.VENTER
        );
        Util.sleep(100);

        int antalManglendeDownloads = OpdaterTraad.opdaterTraad.getAntalManglendeDownloads();
        if (antalManglendeDownloads > 0) {
            return;
        }

        if (stopCount++ > 100) {
            if (!stopperSnart) {
                stopperSnart = true;
                stopCount = 0;
            } else {
                requestToStop();
                downloadStatus.setStatus(DownloadStatus.STOPPET);
            }
        }
    }


    /**
     * Any exception from the page steps is caught, so one bad page does not end the thread; the
     * page is marked with an internal error. After every pass the files are closed, the byte
     * counter is reset and the page is released. OpdaterTraad is then asked to refresh the page in
     * the background.
     */
    @Override
    protected void doLoop() {
        if (skalStopppeNu) {
            return;
        }
        try {
            udfoerDownload();
        } catch (Exception e) {
            System.out.println("aktuelWebPage: " + aktuelWebPage);
            System.out.println(e.getMessage());
            e.printStackTrace();
            downloadStatus.incAntalFilerFejl();
            if (aktuelWebPage != null) {
                aktuelWebPage.setDownloadStatus(WebPage.STATUS_INTERN_FEJL_UNDER_HENTNING);
            }
        }
        lukFiler();
        downloadStatus.resetAntalBytes();
        if (aktuelWebPage != null) {
            downloadFaerdig(aktuelWebPage);
            OpdaterTraad.opdaterTraad.opdaterWebPageIBaggrunden(aktuelWebPage, 0);
        }
        aktuelWebPage = null;
    }


    /**
     * Each WebPageHandling flag chooses steps: download runs the full chain, content fetches the
     * content type, fraFilLaengde the length and fraFilLastModified the server time. Before each
     * step the DownloadStatus phase is set so observers can see progress. After each step a
     * failure returns early and skalStopppeNu is checked.
     */
    private void udfoerDownload() {
        downloadStatus.setStatus(DownloadStatus.SOEGER_EFTER_NAESTE);
        aktuelWebPageHandling = hentNaesteWebPage();
        if (aktuelWebPageHandling == null) {
            vent();
            return;
        }

        aktuelWebPage = aktuelWebPageHandling.webPage;
        filFrigivetFraCache = false;
        stopCount = 0;

        if (aktuelWebPageHandling.download) {
            // A protocol that is not allowed turns download off. If the other flags are set, the
            // page still gets metadata-only handling.
            aktuelWebPageHandling.download = skalProtocolDownloades();
        }
        // The page's status may have changed after it was handed out; a download whose status is
        // no longer in progress is abandoned here.
        if ((aktuelWebPageHandling.download) && (!WebPage.erStatusUnderbehandling(aktuelWebPage.getDownloadStatus()))) {
            // Download annulleret pga. uhensigtsmæssig status.
            return;
        }

        if ((!aktuelWebPageHandling.download) && (!aktuelWebPageHandling.content) && (!aktuelWebPageHandling.fraFilLaengde) && (!aktuelWebPageHandling.fraFilLastModified)) {
            return;
        }

        // filFrigivetFraCache makes lukFiler reload the file once the handling ends, whichever way
        // it ends.
        if (aktuelWebPageHandling.download) {
            // Frigiv filen fra cachen, specificer at den må overskrives.
            CacheElement.frigivFilTilOverride(aktuelWebPage.getTilFilnavn());
            filFrigivetFraCache = true;

            downloadStatus.setStatus(DownloadStatus.CHECKER_FIL_FINDES);
            // A false result has already set the page status and counted the error.
            if (!checkFilsExists(aktuelWebPageHandling.downloadType)) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
        }

        // The probe runs under the shared lock, so only one thread probes at a time while the
        // others wait and then see the fresh timestamp. Example: with the last success at t, a
        // page at t+30 s skips the probe and one at t+61 s runs it. The lock stays held for as
        // long as ventPaaInternetForbindelse keeps retrying.
        synchronized (sidsteInternetForbindelseSyncObject) {
            Date nu = new Date();
            if (
                    (sidsteInternetForbindelseDate == null) ||
                            (nu.getTime() > (sidsteInternetForbindelseDate.getTime() + 60000L))
            ) {
                downloadStatus.setStatus(DownloadStatus.VENTER_PAA_INTERNET_FORBINDELSE);
                if (!ventPaaInternetForbindelse()) {
                    return;
                }

                if (skalStopppeNu) {
                    return;
                }

                sidsteInternetForbindelseDate = new Date();
            }
        }

        // Follows redirects and replaces uRLConnection with the connection to the last hop.
        downloadStatus.setStatus(DownloadStatus.OPEN_CONNECTIONS);
        if (!openConnection()) {
            return;
        }

        if (skalStopppeNu) {
            return;
        }


        // Files are opened only for real downloads; metadata-only work reads the headers alone.
        if (aktuelWebPageHandling.download) {
            downloadStatus.setStatus(DownloadStatus.AABER_FILER);
            if (!aabenFiler()) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
        }

        // Last-modified is checked for downloads as well as for explicit last-modified refreshes.
        if ((aktuelWebPageHandling.fraFilLastModified) || (aktuelWebPageHandling.download)) {
            downloadStatus.setStatus(DownloadStatus.CHECKER_ALDER);
            if (!checkOgOpdaterAlder()) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
        }

        if ((aktuelWebPageHandling.download) || (aktuelWebPageHandling.content)) {
            downloadStatus.setStatus(DownloadStatus.HENTER_CONTENT_TYPE);
            if (!opdaterContentType()) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
        }


        // Length is stored before copying, so downloadStatus can show progress against it and
        // checkLaengde can compare against it afterwards.
        if ((aktuelWebPageHandling.download) || (aktuelWebPageHandling.fraFilLaengde)) {
            downloadStatus.setStatus(DownloadStatus.OPDATER_FRA_FIL_LAENGDE);
            if (skalStopppeNu) {
                return;
            }

            opdaterLaengde();
            downloadStatus.setFraFilLaengde(aktuelWebPage.getFraFilLaengde());
        }

        if (aktuelWebPageHandling.download) {
            // Type 1 resumes: the bytes already on disk are skipped in the stream before the copy
            // starts.
            if (aktuelWebPageHandling.downloadType == 1) {
                downloadStatus.setStatus(DownloadStatus.SEEKER_I_FILEN);
                if (!seekIFilen()) {
                    return;
                }

                if (skalStopppeNu) {
                    return;
                }
            }
            downloadStatus.setStatus(DownloadStatus.DOWNLOADER_FILEN);
            if (!downloadFilen()) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
            // A finished copy refreshes the connection timestamp and counts as OK. Metadata-only
            // work counts as updated instead.
            setInternetForbindelseOk();
            downloadStatus.incAntalFilerOK();
        } else {
            downloadStatus.incAntalFilerOpdateret();
        }

        // The files are closed before checkLaengde measures the file on disk; this also reloads
        // the cache entry.
        downloadStatus.setStatus(DownloadStatus.LUKKER_FILERNE);
        lukFiler();

        if (aktuelWebPageHandling.download) {
            downloadStatus.setStatus(DownloadStatus.CHECKER_FILENS_LAENGDE);
            if (!checkLaengde()) {
                return;
            }

            if (skalStopppeNu) {
                return;
            }
        }

        // Only a download that passed every step reaches STATUS_HENTET.
        if (aktuelWebPageHandling.download) {
            aktuelWebPage.resetVedFindes();
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_HENTET);
        }
        downloadStatus.setStatus(DownloadStatus.DONE);
    }


    /**
     * Example: "HTTPS" lowercases to "https" and passes, while "file" fails, marks the page
     * STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL and counts an error.
     */
    private boolean skalProtocolDownloades() {
        boolean fundet = false;
        for (int i = 0; i < DOWNLOAD_PROTOCOLS.length; i++) {
            if (aktuelWebPage.getFraFilnavn().getProtocol().toLowerCase().equals(DOWNLOAD_PROTOCOLS[i])) {
                fundet = true;
                break;
            }
        }
        if (!fundet) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL);
            downloadStatus.incAntalFilerFejl();
            return false;
        }
        return true;
    }


    /**
     * Returns true at once when the target does not exist. If it exists, type 0 refuses with
     * STATUS_FEJL_ER_ALLEREDE_HENTET, type 1 keeps the file for resuming, type 2 moves it to the
     * trash and passes on any failure status, and any other type is an internal error.
     */
    private boolean checkFilsExists(int downloadType) {
        if (FileUtil.exists(aktuelWebPage.getTilFilnavn())) {
            switch (downloadType) {
                case 0:
                    aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_ER_ALLEREDE_HENTET);
                    downloadStatus.incAntalFilerFejl();
                    return false;
                case 1:
                    // Downloaden fortsætter fra den eksisterende fil.
                    break;
                case 2:
                    // Fil skal downloades uanset om den allerede eksisterer eller ej.
                    // Filen flyttes i downloadskrallespand.
                    int resultat = flytWebPageTilDownloadSkrallespand(aktuelWebPage, false);
                    if (resultat != WebPage.STATUS_OK) {
                        aktuelWebPage.setDownloadStatus(resultat);
                        downloadStatus.incAntalFilerFejl();
                        return false;
                    }
                    break;
                default:
                    Util.printMessageWithSourceLine("Ukendt downloadType: " + downloadType + " for " + aktuelWebPage);
                    aktuelWebPage.setDownloadStatus(WebPage.STATUS_INTERN_FEJL_UNDER_HENTNING);
                    downloadStatus.incAntalFilerFejl();
                    return false;
            }
        }
        return true;
    }


    /**
     * A blank configured URL skips the check and returns true. Otherwise the method retries until
     * the probe URL opens: every 30 s for a malformed URL and every 1 s for other errors. It
     * returns false only when a stop is requested. The setting is read again on each attempt, so a
     * corrected URL takes effect without a restart.
     */
    private boolean ventPaaInternetForbindelse() {
        String downloadCheckForInternetForbindelseURL = Opsaetning.hent().getDownloadCheckForInternetForbindelseURL();
        if ((downloadCheckForInternetForbindelseURL == null) || (downloadCheckForInternetForbindelseURL.trim().length() == 0)) {
            Util.printMessageWithSourceLine("downloadCheckForInternetForbindelseURL == null || downloadCheckForInternetForbindelseURL.trim().length() == 0");
            return true;
        }

        while (true) {
            try {
                URL url = new URL(Opsaetning.hent().getDownloadCheckForInternetForbindelseURL());
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                dataInputStream.close();
                inputStream.close();
                return true;
            } catch (MalformedURLException e) {
                // Ugyldig URL til kontrol af internetforbindelsen.
                Util.printMessageWithSourceLine(e.getMessage());
                Util.sleep(30000);
            } catch (Exception e) {
                Util.sleep(1000);
            }

            if (skalStopppeNu) {
                return false;
            }
        }
    }


    public static URL modifyURL(URL url) {
        if (url.getAuthority() != null) {
            return url;
        }
        String str = url.toString();
        str = str.replaceFirst("http:/", "http://");
        System.out.println("URL ændret fra:\n" + "   \"" + url + "\"\n" + "til\n" + "   \"" + str + "\"");
        try {
            return new URL(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * A malformed URL becomes a RuntimeException, which doLoop catches and records as an internal
     * error.
     */
    private boolean openConnection() {
        String urlStreng = aktuelWebPage.getFraFilnavn().toString();
        URL url;
        try {
            url = new URL(urlStreng);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        return openConnection(url, 0);
    }


    /**
     * Reading the header fields sends the request. The redirect target is taken from getURL when
     * the library followed it, otherwise from the Location header. A target that differs after
     * modifyURL is opened recursively with redirectCount+1, so uRLConnection ends as the innermost
     * connection.
     */
    private boolean openConnection(URL url, int redirectCount) {
        try {
            uRLConnection = url.openConnection();
            if (aktuelWebPage.getTilfoejetFra() != null) {
                uRLConnection.addRequestProperty(HTTP_REFERER_PROPERTY, aktuelWebPage.getTilfoejetFra());
            }
            // A fixed browser User-Agent is sent with every request.
            uRLConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:52.0) Gecko/20100101 Firefox/52.0");
            // Failures inside this block, including the redirect limit and header errors, are
            // printed only, and the method still returns true. The outer handlers cover
            // url.openConnection itself.
            try {
                uRLConnection.getHeaderFields();
                URL urlRedirect = uRLConnection.getURL();
                if ((urlRedirect == null) || (urlRedirect.equals(url))) {
                    String header = uRLConnection.getHeaderField("location");
                    if (header != null) {
                        urlRedirect = new URL(header);
                    }
                }
                if ((urlRedirect != null) && (!urlRedirect.equals(url))) {
                    urlRedirect = modifyURL(urlRedirect);
                    if (!urlRedirect.equals(url)) {
                        // The top call passes 0, so the exception fires when a redirect is found
                        // at depth 11, after eleven nested calls.
                        if (redirectCount > 10) {
                            throw new RuntimeException("Redirec count > 10");
                        }
                        openConnection(urlRedirect, redirectCount + 1);
                    }
                    // Only the outermost call records the redirect, and it records the first hop's
                    // target as repaired by modifyURL.
                    if (redirectCount == 0) {
                        aktuelWebPage.setRedirected(urlRedirect);
                    }
                } else {
                    // No redirect at the top level clears any earlier recorded value.
                    if (redirectCount == 0) {
                        aktuelWebPage.setRedirected(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (FileNotFoundException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_FINDES_IKKE);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (UnknownHostException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_HOST_FINDES_IKKE);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (NoRouteToHostException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_NO_ROUTE_TO_HOST);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (IOException e) {
            udskrivIOException(e);
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_IOEXECEPTION);
            downloadStatus.incAntalFilerFejl();
            setInternetForbindelseFejl();
            return false;
        }
    }


    /**
     * Prints the exception unless its message starts with one of the common HTTP or connection
     * failures listed below, which stay silent. A null message prints the exception itself.
     */
    private void udskrivIOException(IOException e) {
        if (e.getMessage() == null) {
            System.out.println("IOException \"" + e + "\"");
            return;
        }
        if (e.getMessage().startsWith("Server returned HTTP response code: 400 for URL: ")) {
            return; // Bad Request
        }
        if (e.getMessage().startsWith("Server returned HTTP response code: 401 for URL: ")) {
            return; // Unauthorized
        }
        if (e.getMessage().startsWith("Server returned HTTP response code: 403 for URL: ")) {
            return; // Forbidden
        }
        if (e.getMessage().startsWith("Server returned HTTP response code: 500 for URL: ")) {
            return; // Internal Server Error
        }
        if (e.getMessage().startsWith("Server returned HTTP response code: 503 for URL: ")) {
            return;
        }
        if (e.getMessage().startsWith("Connection timed out: connect")) {
            return;
        }
        if (e.getMessage().startsWith("Connection reset")) {
            return;
        }
        if (e.getMessage().startsWith("Connection refused: connect")) {
            return;
        }
        if (e.getMessage().startsWith("Unexpected end of file from server")) {
            return;
        }
        if (e.getMessage().startsWith("Server redirected too many  times ")) {
            return;
        }
        if (e.getMessage().startsWith("Illegal character in URL")) {
            return;
        }
        System.out.println("IOException \"" + e.getMessage() + "\"");
    }


    /**
     * The input stream is opened first, and that is where HTTP errors surface as exceptions. Then
     * the parent folder is created and the target is opened in "rw" mode, which keeps any existing
     * bytes for resuming; writing starts at position 0 unless seekIFilen moves it.
     */
    private boolean aabenFiler() {
        try {
            downloadStatus.setStatus(DownloadStatus.AABER_CONNECTION);
            dis = new DataInputStream(uRLConnection.getInputStream());
            File file = new File(aktuelWebPage.getTilFilnavn());
            File parent = file.getParentFile();
            if (!FileUtil.mkdirs(parent, false)) {
                aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_MKDIR_FEJLEDE);
                Util.printMessageWithSourceLine("mkdirs() \"" + parent + "\" fejlede for: " + aktuelWebPage);
                downloadStatus.incAntalFilerFejl();
                return false;
            }
            raf = new RandomAccessFile(aktuelWebPage.getTilFilnavn(), "rw");
            return true;
        } catch (FileNotFoundException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_FINDES_IKKE);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (UnknownHostException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_HOST_FINDES_IKKE);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (NoRouteToHostException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_NO_ROUTE_TO_HOST);
            downloadStatus.incAntalFilerFejl();
            return false;
        } catch (SSLHandshakeException e) {
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_IOEXECEPTION);
            downloadStatus.incAntalFilerFejl();
            setInternetForbindelseFejl();
            return false;
        } catch (IOException e) {
            udskrivIOException(e);
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_IOEXECEPTION);
            downloadStatus.incAntalFilerFejl();
            setInternetForbindelseFejl();
            return false;
        }
    }


    /**
     * A last-modified value of 0 means the server gave none. It is stored as -2, the connection
     * timestamp is cleared, and the step still succeeds. When the stored value is a real earlier
     * reading, not the markers -1 or -2, and it differs, the page gains configured categories.
     * Example: stored 1000 and server 2000 take the older branch.
     */
    private boolean checkOgOpdaterAlder() {
        long lastModified;
        try {
            lastModified = uRLConnection.getLastModified();
        } catch (NullPointerException e) {
            lastModified = 0;
        }
        if (lastModified == 0) {
            aktuelWebPage.setFraFilLastModified(-2L);
            setInternetForbindelseFejl();
            return true;
        }


        if (
                (aktuelWebPage.getFraFilLastModified() != lastModified)
                        &&
                        (aktuelWebPage.getFraFilLastModified() != -2L)
                        &&
                        (aktuelWebPage.getFraFilLastModified() != -1L)

        ) {
            long diff = Math.abs(aktuelWebPage.getFraFilLastModified() - lastModified);
            if (aktuelWebPage.getFraFilLastModified() < lastModified) {
                Util.printMessageWithSourceLine("Er ældre (" + new Date(aktuelWebPage.getFraFilLastModified()) + ", " + new Date(lastModified) + ", Diff: " + diff + ") for: " + aktuelWebPage);
                aktuelWebPage.addKategorier(Opsaetning.hent().getTilfoejKategorierVedErAeldre());
            } else {
                Util.printMessageWithSourceLine("Er yngre (" + new Date(aktuelWebPage.getFraFilLastModified()) + "," + new Date(lastModified) + ", Diff: " + diff + ") for: " + aktuelWebPage);
                aktuelWebPage.addKategorier(Opsaetning.hent().getTilfoejKategorierVedErYngre());
            }
        }
        // The server's value replaces the stored one in every case that reaches this line.
        aktuelWebPage.setFraFilLastModified(lastModified);
        return true;
    }


    /**
     * A missing or empty content type is stored as "Nan", so the page never holds null or an empty
     * string here.
     */
    private boolean opdaterContentType() {
        String str;
        try {
            str = uRLConnection.getContentType();
            if (str == null) {
                str = "Nan";
            } else if (str.length() == 0) {
                str = "Nan";
            }
        } catch (NullPointerException e) {
            str = "Nan";
        }
        aktuelWebPage.setContentType(str);
        return true;
    }


    /**
     * Refreshes the local size first, then stores the server length. The library's -1 for an
     * unknown length is stored as -2, the marker that checkLaengde skips. Since getContentLength
     * returns an int, a length too large for an int also arrives as -1.
     */
    private void opdaterLaengde() {
        aktuelWebPage.opdaterSize();
        long l;
        try {
            l = uRLConnection.getContentLength();
        } catch (NullPointerException e) {
            l = -1;
        }
        if (l == -1) {
            aktuelWebPage.setFraFilLaengde(-2L);
            return;
        }
        aktuelWebPage.setFraFilLaengde(l);
    }


    /**
     * Uses the local file's length as the number of bytes to skip. It positions raf at the file's
     * end and discards the same number of stream bytes in chunks of at most 30000, counting down
     * in downloadStatus. Example: 70000 bytes skip as 30000, 30000 and 10000. A stop returns true,
     * and udfoerDownload's own check then ends the page.
     */
    private boolean seekIFilen() {
        downloadStatus.setAntalManglendeBytesSkippet(new File(aktuelWebPage.getTilFilnavn()).length());
        try {
            raf.seek(downloadStatus.getAntalManglendeBytesSkippet());
            while (downloadStatus.getAntalManglendeBytesSkippet() > 0) {
                if (skalStopppeNu) {
                    return true;
                }

                int antal = 30000;
                if (antal > downloadStatus.getAntalManglendeBytesSkippet()) {
                    antal = (int) downloadStatus.getAntalManglendeBytesSkippet();
                }
                downloadStatus.setAntalManglendeBytesSkippet(downloadStatus.getAntalManglendeBytesSkippet() - antal);
                dis.skipBytes(antal);
            }
            return true;
        } catch (IOException e) {
            udskrivIOException(e);
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_IOEXECEPTION);
            downloadStatus.incAntalFilerFejl();
            return false;
        }
    }


    /**
     * Copies from dis to raf in chunks of up to 1,000,000 bytes until read returns 0 or less or an
     * EOFException arrives. While paused, it waits in 1 s steps until pause clears or a stop
     * arrives. Each chunk adds to the byte count and refreshes the connection timestamp, so a long
     * download keeps the probe from running.
     */
    private boolean downloadFilen() {
        boolean eofNaaet = false;

        byte[] bytes = new byte[1000000];

        do {
            if (pause) {
                downloadStatus.setStatus(DownloadStatus.PAUSE);
                while ((pause) && (!eofNaaet) && (!skalStopppeNu)) {
                    Util.sleep(1000);
                }
                downloadStatus.setStatus(DownloadStatus.DOWNLOADER_FILEN);
            }
            try {
                int antalBytesOverforte = dis.read(bytes);
                if (antalBytesOverforte <= 0) {
                    eofNaaet = true;
                    break;
                }
                downloadStatus.incAntalBytes(antalBytesOverforte);
                raf.write(bytes, 0, antalBytesOverforte);
                setInternetForbindelseOk();
            } catch (EOFException e) {
                eofNaaet = true;
            } catch (IOException e) {
                udskrivIOException(e);
                aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_IOEXECEPTION);
                downloadStatus.incAntalFilerFejl();
                return false;
            }
        } while ((!eofNaaet) && (!skalStopppeNu));

        downloadStatus.resetAntalBytes();

        // A stop during copying leaves a partial file and marks the page
        // STATUS_FEJL_DOWNLOAD_STOPPET.
        if (skalStopppeNu) {
            System.out.println("DOWNLOAD AFBRUDT for: " + aktuelWebPage);
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_DOWNLOAD_STOPPET);
            downloadStatus.incAntalFilerFejl();
            return false;
        }

        return true;
    }


    /**
     * Can be called any number of times, because each field is set to null after closing and the
     * cache flag is cleared before the reload. Errors while closing are printed only.
     */
    private void lukFiler() {
        if (raf != null) {
            try {
                raf.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            raf = null;
        }
        if (dis != null) {
            try {
                dis.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            dis = null;
        }
        if (filFrigivetFraCache) {
            filFrigivetFraCache = false;
            CacheElement.reloadFil(aktuelWebPage.getTilFilnavn());
        }
    }


    /**
     * Compares the size on disk with the server length, skipping the check when the size is -1 or
     * -2 or the server length is -2. Example: size 500 against a server length of 800 fails with
     * STATUS_FEJL_I_LAENGDEN and clears the connection timestamp.
     */
    private boolean checkLaengde() {
        aktuelWebPage.opdaterSize();
        if (
                (aktuelWebPage.getSize() != -1L)
                        &&
                        (aktuelWebPage.getSize() != -2L)
                        &&
                        (aktuelWebPage.getSize() != aktuelWebPage.getFraFilLaengde())
                        &&
                        (aktuelWebPage.getFraFilLaengde() != -2L)
        ) {
            Util.printMessageWithSourceLine("Fejl i længde (" + aktuelWebPage.getSize() + ", " + aktuelWebPage.getFraFilLaengde() + ") for: " + aktuelWebPage);
            aktuelWebPage.setDownloadStatus(WebPage.STATUS_FEJL_I_LAENGDEN);
            downloadStatus.incAntalFilerFejl();
            setInternetForbindelseFejl();
            return false;
        }
        return true;
    }


    /**
     * The first call only sets the flag and requests the stop, and the loops notice it when they
     * next poll. A call made after the flag is already set also closes raf and dis, on a separate
     * daemon thread so the caller does not wait for the close.
     */
    public void stopNu() {
        if (skalStopppeNu) {
            Thread t = new MyThread("Stop nu Thread") {
                @Override
                public void run() {
                    try {
                        if (DownloaderTraad.this.raf != null) {
                            DownloaderTraad.this.raf.close();
                        }
                        if (DownloaderTraad.this.dis != null) {
                            DownloaderTraad.this.dis.close();
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        skalStopppeNu = true;
        requestToStop();
    }


    public void setPause(boolean pause) {
        this.pause = pause;
    }


    public boolean getPause() {
        return pause;
    }


    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }


    public WebPage getAktuelWebPage() {
        return aktuelWebPage;
    }


    /**
     * Becomes true after the first idle period in vent and stays true after that.
     */
    public boolean getStopperSnart() {
        return stopperSnart;
    }



    /**
     * The value assigned in the constructor, matching the number in the thread name.
     */
    public int getTraadNummer() {
        return traadNummer;
    }




}
