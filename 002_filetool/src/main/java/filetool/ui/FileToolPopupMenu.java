/*
 * Builds the right-click menu for one FileToolElement from action objects (AbstractHandling
 * subclasses), each wrapped in a HandlingsJMenuItem. Fixed groups come first: open and view, edit,
 * removal, the Rename and Copy submenus, the Opdater submenu, and a few single items. Some items
 * are disabled when the element's entity type or the trash setting does not fit. Every placed
 * handling goes through createHandlingsJMenuItem, which records its name in a set. After the fixed
 * groups, any registered handling whose name is not yet in the set is appended as a clone. The
 * optional "Vis alene" and "Vis ikke" items depend on the constructor flags, and "Vis ikke" calls
 * visIkke, an empty protected hook a subclass can override.
 */
package filetool.ui;

import filetool.en.Fil;
import filetool.en.Opsaetning;
import filetool.en.WebPage;
import filetool.fl.FileToolElement;
import filetool.ui.handling.AabenFilHandling;
import filetool.ui.handling.AabenMappeHandling;
import filetool.ui.handling.AabenUrlHandling;
import filetool.ui.handling.AbstractHandling;
import filetool.ui.handling.CheckHandling;
import filetool.ui.handling.DelvistCheckHandling;
import filetool.ui.handling.DelvistOpdaterHandling;
import filetool.ui.handling.DelvistResetHandling;
import filetool.ui.handling.FjernDownloadedFilerHandling;
import filetool.ui.handling.FjernFraToolHandling;
import filetool.ui.handling.MarkerFilIAlleMainFramesHandling;
import filetool.ui.handling.MultiRedigerFilerHandling;
import filetool.ui.handling.MultiRedigerWebPagesHandling;
import filetool.ui.handling.OpdaterHandling;
import filetool.ui.handling.RedigerFilHandling;
import filetool.ui.handling.RedigerKategorierHandling;
import filetool.ui.handling.RedigerWebpageHandling;
import filetool.ui.handling.ResetHandling;
import filetool.ui.handling.SorterKategorierHandling;
import filetool.ui.handling.TilfoejFilerFraPodcastXMLHandling;
import filetool.ui.handling.VisFilHandling;
import filetool.ui.handling.VisFilReferenceHandling;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyHandling;
import filetool.ui.handling.renamecopyhandling.PatternRenameCopyHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyHandling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FileToolPopupMenu extends JPopupMenu
{
    /**
     * The element that every item and both extra actions act on; it is passed to each
     * HandlingsJMenuItem.
     */
    private FileToolElement fileToolElement;

    private static final long serialVersionUID = -9018343824390689691L;

    public FileToolPopupMenu(FileToolElement fileToolElement, boolean visVisAlene, boolean visVisIkke)
    {
        this.fileToolElement = fileToolElement;
        // Shared with createHandlingsJMenuItem and keyed by getNavn, so two handlings that return
        // the same name count as one when the trailing loop checks it.
        HashSet<String> handlingNavne = new HashSet<String>(); // De enkelte handlingernes navne.

        // The order of the add calls below is the order the items appear in the menu.
        if (visVisAlene)
        {
            JMenuItem visAleneJMenuItem = new JMenuItem("Vis alene...");
            add(visAleneJMenuItem);
            visAleneJMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent actionEvent)
                    {
                        eventVisAleneActionPerformed();
                    }
                });
        }

        {
            HandlingsJMenuItem handlingsJMenuItem;

            // Open-file and open-folder items are always enabled here; only the URL and reference
            // items are checked against the element.
            handlingsJMenuItem = createHandlingsJMenuItem(new AabenFilHandling(), handlingNavne);
            add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new AabenUrlHandling(), handlingNavne);
            add(handlingsJMenuItem);
            // Kraever et fra-filnavn.
            if (this.fileToolElement.getFraFilnavn() == null)
            {
                handlingsJMenuItem.setEnabled(false);
            }

            handlingsJMenuItem = createHandlingsJMenuItem(new AabenMappeHandling(), handlingNavne);
            add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new VisFilReferenceHandling(), handlingNavne);
            add(handlingsJMenuItem);
            // Kun for filer.
            if (!(this.fileToolElement.getEntitet() instanceof Fil))
            {
                handlingsJMenuItem.setEnabled(false);
            }
        }

        addSeparator();

        {
            HandlingsJMenuItem handlingsJMenuItem;

            // Editing a file needs a Fil entity, and editing a web page below needs a WebPage, so
            // at most one of the two is enabled for a given element.
            handlingsJMenuItem = createHandlingsJMenuItem(new RedigerFilHandling(), handlingNavne);
            add(handlingsJMenuItem);
            if (!(this.fileToolElement.getEntitet() instanceof Fil))
            {
                handlingsJMenuItem.setEnabled(false);
            }

            handlingsJMenuItem = createHandlingsJMenuItem(new RedigerWebpageHandling(), handlingNavne);
            add(handlingsJMenuItem);
            if (!(this.fileToolElement.getEntitet() instanceof WebPage))
            {
                handlingsJMenuItem.setEnabled(false);
            }

            // Category editing has no condition and is enabled for any element.
            handlingsJMenuItem = createHandlingsJMenuItem(new RedigerKategorierHandling(), handlingNavne);
            add(handlingsJMenuItem);
        }

        addSeparator();

        if (visVisIkke)
        {
            JMenuItem visIkkeJMenuItem = new JMenuItem("Vis ikke");
            add(visIkkeJMenuItem);
            visIkkeJMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent actionEvent)
                    {
                        eventVisIkkeActionPerformed();
                    }
                });
        }

        {
            HandlingsJMenuItem handlingsJMenuItem;

            // Both removal items are always enabled, while Delete depends on the trash setting.
            handlingsJMenuItem = createHandlingsJMenuItem(new FjernFraToolHandling(), handlingNavne);
            add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new FjernDownloadedFilerHandling(), handlingNavne);
            add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new DeleteHandling(), handlingNavne);
            add(handlingsJMenuItem);
            // The null check comes first so equals is never called on null, and both a missing and
            // an empty trash path disable Delete.
            if (Opsaetning.hent().getSkrallespandsSti() == null || Opsaetning.hent().getSkrallespandsSti().equals(""))
            {
                handlingsJMenuItem.setEnabled(false);
            }
        }

        addSeparator();

        // Rename
        {
            JMenu renameJMenu = new JMenu("Rename");
            add(renameJMenu);
            HandlingsJMenuItem handlingsJMenuItem;
            // The same seven handling classes are built with false here and with true in the Copy
            // submenu below; both sets of names go into the shared set.
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyAlmostAsLastHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyAsLastHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyAlmostAsLastHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyAsLastHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new PatternRenameCopyHandling(false), handlingNavne);
            renameJMenu.add(handlingsJMenuItem);
        }

        // Copy
        {
            JMenu copyJMenu = new JMenu("Copy");
            add(copyJMenu);
            HandlingsJMenuItem handlingsJMenuItem;
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyAlmostAsLastHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new RenameCopyAsLastHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyAlmostAsLastHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MoveCopyAsLastHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new PatternRenameCopyHandling(true), handlingNavne);
            copyJMenu.add(handlingsJMenuItem);
        }

        // Opdater
        {
            JMenu opdaterJMenu = new JMenu("Opdater");
            add(opdaterJMenu);
            HandlingsJMenuItem handlingsJMenuItem;

            // Reset, check and update each appear twice, as a plain and a Delvist variant, all
            // enabled without conditions.
            handlingsJMenuItem = createHandlingsJMenuItem(new ResetHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new DelvistResetHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new CheckHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new DelvistCheckHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new OpdaterHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);

            handlingsJMenuItem = createHandlingsJMenuItem(new DelvistOpdaterHandling(), handlingNavne);
            opdaterJMenu.add(handlingsJMenuItem);
        }

        addSeparator();

        {
            HandlingsJMenuItem handlingsJMenuItem;
            // These three items sit in the top-level menu after the Opdater submenu and are always
            // enabled.
            handlingsJMenuItem = createHandlingsJMenuItem(new SorterKategorierHandling(), handlingNavne);
            add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new MarkerFilIAlleMainFramesHandling(), handlingNavne);
            add(handlingsJMenuItem);
            handlingsJMenuItem = createHandlingsJMenuItem(new TilfoejFilerFraPodcastXMLHandling(), handlingNavne);
            add(handlingsJMenuItem);
        }

        // Saetter de navne paa handlinger som ikke skal tilfoejes nedenfor.
        handlingNavne.add((new VisFilHandling()).getNavn());
        // These instances exist only to supply names; no items are made for them, so the trailing
        // loop skips handlings with these names.
        handlingNavne.add((new MultiRedigerFilerHandling()).getNavn());
        handlingNavne.add((new MultiRedigerWebPagesHandling()).getNavn());

        // Oevrige handlinger.
        {
            // Walks the AbstractHandling registry by index, so registry order sets the order of
            // the extra items.
            int antalHandlinger = AbstractHandling.getAntalHandlinger();

            // The separator is added only before the first extra item. If every registered name is
            // already in the set, neither a separator nor items are added.
            boolean separatorIndsat = false;
            for (int i = 0; i < antalHandlinger; i++)
            {
                AbstractHandling abstractHandling = AbstractHandling.getHandling(i);
                // Hvis navnet paa denne handling allerede er tilfoejet ovenfor, skal den ikke tilfoejes.
                if (!handlingNavne.contains(abstractHandling.getNavn()))
                {
                    if (!separatorIndsat)
                    {
                        separatorIndsat = true;
                        addSeparator();
                    }
                    // Menupunktet faar sin egen klon af handlingen.
                    HandlingsJMenuItem handlingsJMenuItem = createHandlingsJMenuItem(AbstractHandling.abstractHandlingClone(abstractHandling), handlingNavne);
                    add(handlingsJMenuItem);
                }
            }
        }
    }

    /**
     * Every menu item must be built through this method; an item made directly would leave its
     * name unrecorded and could be added again by the trailing loop.
     */
    private HandlingsJMenuItem createHandlingsJMenuItem(AbstractHandling abstractHandling, HashSet<String> handlingNavne)
    {
        handlingNavne.add(abstractHandling.getNavn());
        return new HandlingsJMenuItem(fileToolElement, abstractHandling);
    }

    private void eventVisAleneActionPerformed()
    {
        // The new frame is not stored; the menu does nothing more with it.
        new GUIVisImageJFrame(fileToolElement);
    }

    private void eventVisIkkeActionPerformed()
    {
        visIkke(fileToolElement);
    }

    /**
     * Empty here, so "Vis ikke" has no effect unless a subclass overrides this method.
     */
    protected void visIkke(FileToolElement fileToolElement)
    {
    }
}
