/*
 * Edits several chosen files at once. The list overload keeps only the entities that are Fil and
 * picks a path by how many remain. None gives an error and false, one is edited through
 * RedigerFilHandling, and two or more open one GUIRedigerFiler over the whole list. The
 * per-element overload throws, so this action works only through the list.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.en.Fil;
import filetool.fl.FileToolElement;
import filetool.ui.GUIRedigerFiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handling for multi rediger filer
 */
public class MultiRedigerFilerHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(List<FileToolElement> fileToolElementer, boolean annulleret) {
        Iterator<FileToolElement> iterator = fileToolElementer.iterator();
        List<Fil> filer = new ArrayList<Fil>();
        while (iterator.hasNext()) {
            FileToolElement fileToolElement = iterator.next();
            filetool.en.FileToolElement fte = fileToolElement.getEntitet();
            if (!(fte instanceof Fil)) {
                continue;
            }
            Fil fi = (Fil) fte;
            filer.add(fi);
        }
        if (filer.size() == 0) {
            GUIUtil.showErrorMessage("Ingen filer valgt");
            return false;
        }
        // A single file gets a fresh wrapper element, which is disposed after the edit. The edit's
        // own result is not passed on, so this path always returns true.
        if (filer.size() == 1) {
            FileToolElement fue = new FileToolElement(filer.get(0));
            new RedigerFilHandling().udfoerHandling(fue);
            fue.dispose();
            return true;
        }
        GUIRedigerFiler guiRediger = new GUIRedigerFiler(filer);
        guiRediger.setVisible(true);
        return true;
    }

    @Override
    public boolean udfoerHandling(FileToolElement fte, int i, Object hentet) {
        throw new RuntimeException("M\u00e5 ikke blive kaldt");
    }

    @Override
    public String getNavn() {
        return "Multi rediger filer";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }
}
