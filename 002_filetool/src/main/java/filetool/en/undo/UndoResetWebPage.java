/*
 * Keeps a web page's download values from before a reset, with an optional nested operation. When
 * resetKunLoopCount is set, only the download loop count is restored or cleared. Otherwise the
 * status, source length, source last-modified time and content type go with it. Unlike the file
 * and folder resets, the nested operation runs first in both undo and redo.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

public class UndoResetWebPage extends UndoOperation {
    private UndoOperation undoOperation;
    private boolean resetKunLoopCount;
    private int downloadStatus;
    private int downloadLoopCount;
    private long fraFilLaengde;
    private long fraFilLastModified;
    private String contentType;

    public UndoResetWebPage(FileToolElement fileToolElement,UndoOperation undoOperation,boolean resetKunLoopCount,int downloadStatus,int downloadLoopCount,long fraFilLaengde,long fraFilLastModified,String contentType) {
        super(fileToolElement);
        this.undoOperation=undoOperation;
        this.resetKunLoopCount=resetKunLoopCount;
        this.downloadStatus=downloadStatus;
        this.downloadLoopCount=downloadLoopCount;
        this.fraFilLaengde=fraFilLaengde;
        this.fraFilLastModified=fraFilLastModified;
        this.contentType=contentType;
    }

    @Override
    public void undo() throws UndoException {
        if(!erUndoMulig()) {
            return;
        }
        // Running the nested undo first means that if it throws, no web page field has been
        // touched and the state stays not undone.
        if(undoOperation!=null) {
            undoOperation.undo();
        }
        if(!resetKunLoopCount) {
            getWebPage().setDownloadStatus(downloadStatus,false);
            getWebPage().setFraFilLaengde(fraFilLaengde,false);
            getWebPage().setFraFilLastModified(fraFilLastModified,false);
            getWebPage().setContentType(contentType,false);
        }
        // The loop count is handled in both modes, so it is restored even when resetKunLoopCount
        // is true.
        getWebPage().setDownloadLoopCount(downloadLoopCount,false);
        setState(UNDOET);
    }

    @Override
    public void redo() throws UndoException {
        if(!erRedoMulig()) {
            return;
        }
        if(undoOperation!=null) {
            undoOperation.redo();
        }
        if(!resetKunLoopCount) {
            getWebPage().setDownloadStatus(WebPage.STATUS_SKAL_HENTES,false);
            getWebPage().setFraFilLaengde(WebPage.FRA_FIL_LAENGDE_UKENDT,false);
            getWebPage().setFraFilLastModified(WebPage.FRA_FIL_LAST_MODIFIED_UKENDT,false);
            // Redo puts back the reset defaults.
            getWebPage().setContentType(WebPage.CONTENT_TYPE_UKENT,false);
        }
        // Redo clears the loop count to 0 whatever the flag.
        getWebPage().setDownloadLoopCount(0,false);
        setState(IKKE_UNDOET);
    }

    /**
     * The text follows the mode: only the loop count when resetKunLoopCount is set, and all kept
     * values otherwise.
     */
    public String toInternString() {
        if(resetKunLoopCount) {
            return "download loop count: "+WebPage.downloadLoopCountToString(downloadLoopCount);
        } else {
            return "download status: "+WebPage.downloadStatusToString(downloadStatus)+", download loop count: "+WebPage.downloadLoopCountToString(downloadLoopCount)+", fra fil længde: "+WebPage.fraFilLaengdeToString(fraFilLaengde)+", fra fil last modified: "+WebPage.fraFilLastModifiedToString(fraFilLastModified)+", content type: "+contentType;
        }
    }

    public String toString() {
        String string;
        if(undoOperation!=null) {
            string=undoOperation.toInternString()+", ";
        } else {
            string="";
        }
        return super.toString()+"Reset fra "+string+toInternString()+" for \""+getFileToolElement()+"\"";
    }
}
