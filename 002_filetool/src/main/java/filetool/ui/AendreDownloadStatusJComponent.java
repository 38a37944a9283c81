/*
 * Combo box for choosing a download status to write into a WebPage, offering "Ingen ændring" plus
 * five fixed statuses. Callers select an item from a stored status with selectDownloadStatus, read
 * it back with getSelectedStatus, or apply it to a page with setDownloadStatusIWebPage.
 */
package filetool.ui;

import arcommon.ui.component.MyJComboBox;

import filetool.en.WebPage;

public class AendreDownloadStatusJComponent extends MyJComboBox
{
    /**
     * One choice in the combo, holding a display name and a status. statusSat false marks the
     * no-change item, whose status is -2.
     */
    private static class NyStatusVedFejl
    {
        private String navn;
        private int status;
        private boolean statusSat;
        public NyStatusVedFejl(String navn,int status)
        {
            this.navn=navn;
            this.status=status;
            this.statusSat=true;
        }
        /**
         * Ingen aendring
         */
        public NyStatusVedFejl(String navn)
        {
            this.navn=navn;
            this.status=-2;
            this.statusSat=false;
        }
        public String toString()
        {
            return this.navn;
        }
        public void setDownloadStatusIWebPage(WebPage webPage)
        {
            // Leaves the page untouched for the no-change item, and also when
            // WebPage.erStatusUnderbehandling is true for the page's current status.
            if (this.statusSat==false) return;
            if (WebPage.erStatusUnderbehandling(webPage.getDownloadStatus(false))) return;
            webPage.setDownloadStatus(this.status);
        }
        public int getStatus()
        {
            return this.status;
        }
    }

    private static final long serialVersionUID=-3666019524253780676L;

    public AendreDownloadStatusJComponent()
    {
        // Index 0 is the no-change item and is selected by default. Only NyStatusVedFejl items are
        // added, which the casts below rely on.
        this.addItem(new NyStatusVedFejl("Ingen ændring"));
        this.addItem(new NyStatusVedFejl("Skal hentes",0));
        this.addItem(new NyStatusVedFejl("Skal appendes",1));
        this.addItem(new NyStatusVedFejl("Skal overskrives",2));
        this.addItem(new NyStatusVedFejl("Ok",30));
        this.addItem(new NyStatusVedFejl("Skal ikke hentes",31));
        this.setSelectedIndex(0);
    }

    public void selectDownloadStatus(int status)
    {
        // Picks the first item whose status equals the argument. With no match, for example 7, the
        // current selection stays. Passing -2 selects the no-change item.
        for (int i=0;i<this.getItemCount();i++)
        {
            NyStatusVedFejl nyStatusVedFejl=(NyStatusVedFejl)this.getItemAt(i);
            if (nyStatusVedFejl.getStatus()==status)
            {
                this.setSelectedIndex(i);
                return;
            }
        }
    }

    public int getSelectedStatus()
    {
        NyStatusVedFejl nyStatusVedFejl=(NyStatusVedFejl)this.getSelectedItem();
        // Returning -2 when nothing is selected gives the same value as the no-change item, so
        // both read back alike.
        if (nyStatusVedFejl==null) return -2;
        return nyStatusVedFejl.getStatus();
    }

    public void setDownloadStatusIWebPage(WebPage webPage)
    {
        NyStatusVedFejl nyStatusVedFejl=(NyStatusVedFejl)this.getSelectedItem();
        // Unlike getSelectedStatus, a missing selection is an error here.
        if (nyStatusVedFejl==null) throw new RuntimeException("nyStatusVedFejl == null");
        nyStatusVedFejl.setDownloadStatusIWebPage(webPage);
    }
}
