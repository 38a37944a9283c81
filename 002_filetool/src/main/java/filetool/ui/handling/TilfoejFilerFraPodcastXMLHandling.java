/*
 * Adds, for each chosen web page, the pages it includes as new web pages in the model.
 * hentDataOgFiltre drops the elements that are not WebPage and creates one Data object. That
 * object is shared by every udfoerHandling call and by efterHandling, which then reports all
 * missing source files in a single message.
 */
package filetool.ui.handling;

import arcommon.FileUtil;
import arcommon.ui.other.GUIUtil;

import filetool.en.Model;
import filetool.en.WebPage;
import filetool.fl.FileToolElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handling til tilfoejelse af filer fra Podcast XML
 */
public class TilfoejFilerFraPodcastXMLHandling extends AbstractHandling {

    public static class Data {

        /**
         * Collects the missing file names, one per line, across all elements of one run.
         */
        public String findesIkke = "";
        public List<WebPage> tilfojet = new ArrayList<WebPage>();
    }

    @Override
    protected Object hentDataOgFiltre(List<FileToolElement> fileToolElementList, Go go) {
        // Removes unwanted elements from the passed list in place. If none remain, it shows an
        // error, sets go.go to false and returns null.
        Iterator iterator = fileToolElementList.iterator();
        while (iterator.hasNext()) {
            FileToolElement ftElement = (FileToolElement) iterator.next();
            if (!(ftElement.getEntitet() instanceof WebPage)) {
                iterator.remove();
            }
        }
        if (fileToolElementList.size() == 0) {
            GUIUtil.showErrorMessage("Ingen webPages valgt");
            go.go = false;
            return null;
        }
        return new Data();
    }

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        Data data = (Data) hentet;
        if (!(fileToolElement.getEntitet() instanceof WebPage)) {
            return true;
        }
        WebPage webPage = (WebPage) fileToolElement.getEntitet();
        // A missing source file is recorded and skipped without stopping the run.
        if (!FileUtil.exists(webPage.getFilnavn())) {
            data.findesIkke += webPage.getFilnavn() + "\n";
            return true;
        }
        // ant counts only the pages actually added and is passed to addPage; a page rejected by
        // addPage or by Model.add is skipped and not counted.
        int ant = 0;
        for (String bf : webPage.getInkluderedeBilleder()) {
            WebPage nyWebPage = new WebPage(bf);
            nyWebPage.setTilfoejetFraNoUndo(webPage.getFraFilnavn().toString());
            if (!addPage(nyWebPage, ant)) {
                continue;
            }
            if (!Model.getModel().add(nyWebPage)) {
                continue;
            }
            // A new page sits one level below its source: a source at level 2 gives 3.
            nyWebPage.setRefLevel(webPage.getRefLevel() + 1);
            data.tilfojet.add(nyWebPage);
            ant++;
        }
        return true;
    }

    /**
     * A hook that accepts every page here.
     */
    public boolean addPage(WebPage page, int ant) {
        return true;
    }

    @Override
    protected void efterHandling(Object hentet) {
        Data data = (Data) hentet;
        // The message is shown only when at least one file was missing.
        if (data.findesIkke.length() > 0) {
            GUIUtil.showErrorMessage("F\u00f8lgende filer blev ikke fundet:\n" + data.findesIkke);
        }
    }

    @Override
    public String getNavn() {
        return "Tilf\u00f8j filer fra podcast XML";
    }
}
