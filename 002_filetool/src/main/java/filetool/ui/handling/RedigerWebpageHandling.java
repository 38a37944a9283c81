/*
 * Opens a GUIRedigerWebPage dialog for one element whose entity is a WebPage, and reports whether
 * OK was pressed.
 */
package filetool.ui.handling;

import filetool.en.WebPage;
import filetool.fl.FileToolElement;
import filetool.ui.GUIRedigerWebPage;

/**
 * Handling for rediger web page
 */
public class RedigerWebpageHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        filetool.en.FileToolElement fte = fileToolElement.getEntitet();
        // Entities of other types are skipped with true, so they count as handled and do not fail
        // the action.
        if (!(fte instanceof WebPage)) {
            return true;
        }
        WebPage webPage = (WebPage) fte;
        GUIRedigerWebPage guiRedigerWebPage = new GUIRedigerWebPage(webPage);
        guiRedigerWebPage.setVisible(true);
        // Once setVisible returns, getOkPressed decides the result: false when the dialog ended
        // without OK.
        if (!guiRedigerWebPage.getOkPressed()) {
            return false;
        }
        return true;
    }

    @Override
    public String getNavn() {
        return "Rediger web page";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }
}
