/*
 * Edits several chosen web pages at once. The list overload keeps only the entities that are
 * WebPage and picks a path by how many remain. None gives an error and false, one is edited
 * through RedigerWebpageHandling, and two or more open one GUIRedigerWebPage over the whole list.
 * The per-element overload throws, so this action works only through the list.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.en.WebPage;
import filetool.fl.FileToolElement;
import filetool.ui.GUIRedigerWebPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handling for multi rediger web pages
 */
public class MultiRedigerWebPagesHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(List<FileToolElement> fileToolElementer, boolean annulleret) {
        Iterator<FileToolElement> iterator = fileToolElementer.iterator();
        List<WebPage> webPages = new ArrayList<WebPage>();
        while (iterator.hasNext()) {
            FileToolElement fileToolElement = iterator.next();
            filetool.en.FileToolElement fte = fileToolElement.getEntitet();
            if (!(fte instanceof WebPage)) {
                continue;
            }
            WebPage wp = (WebPage) fte;
            webPages.add(wp);
        }
        if (webPages.size() == 0) {
            GUIUtil.showErrorMessage("Ingen webPages valgt");
            return false;
        }
        // A single page gets a fresh wrapper element, which is disposed after the edit. The edit's
        // result is not passed on, so this path returns true whether or not OK was pressed.
        if (webPages.size() == 1) {
            FileToolElement fue = new FileToolElement(webPages.get(0));
            new RedigerWebpageHandling().udfoerHandling(fue);
            fue.dispose();
            return true;
        }
        GUIRedigerWebPage guiRediger = new GUIRedigerWebPage(webPages);
        guiRediger.setVisible(true);
        return true;
    }

    @Override
    public boolean udfoerHandling(FileToolElement fte, int i, Object hentet) {
        throw new RuntimeException("M\u00e5 ikke blive kaldt");
    }

    @Override
    public String getNavn() {
        return "Multi rediger web pages";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }
}
