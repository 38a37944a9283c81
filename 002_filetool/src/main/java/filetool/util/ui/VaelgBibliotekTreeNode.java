/*
 * Lazily loads one folder of the picker tree. Each node starts with a "Loading..." placeholder
 * child so the tree shows it as expandable. The first isLeaf or opdater call queues the node on
 * the dialog's shared loader and marks it loaded. The loader later calls doUpdate, which reads the
 * subfolders and rebuilds the children on the event thread, reusing existing child nodes by
 * case-insensitive name. refresh puts the node back in the unloaded state for the next opdater.
 */
package filetool.util.ui;

import arcommon.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class VaelgBibliotekTreeNode extends DefaultMutableTreeNode {

    private final VaelgBibliotekJDialog vaelgBibliotekJDialog;

    /**
     * Set as soon as the node is queued, not when loading finishes, so repeated isLeaf calls queue
     * it only once.
     */
    private boolean indholdLoaded;
    /**
     * Such a node is never loaded by isLeaf and always shows its full path.
     */
    private boolean dontAutoLoad;
    private String libnavn;
    private DefaultMutableTreeNode dummyNode;

    private static final long serialVersionUID = 3790966619953924357L;

    public VaelgBibliotekTreeNode(VaelgBibliotekJDialog vaelgBibliotekJDialog, String directory) {
        this(vaelgBibliotekJDialog, directory, false);
    }

    public VaelgBibliotekTreeNode(VaelgBibliotekJDialog vaelgBibliotekJDialog, String libnavn, boolean dontAutoLoad) {
        this.vaelgBibliotekJDialog = vaelgBibliotekJDialog;
        this.libnavn = libnavn;
        this.dontAutoLoad = dontAutoLoad;

        indholdLoaded = false;

        String displayNavn = null;
        if (!dontAutoLoad)
            displayNavn = FileUtil.calculateLastDirectoryName(libnavn);
        // An empty or null last name, as for a drive root, falls back to the full path.
        if (displayNavn == null || displayNavn.equals("")) {
            // Det er et rootnode, f.eks. et drev
            displayNavn = libnavn;
        }
        setUserObject(displayNavn);

        dummyNode = new DefaultMutableTreeNode("Loading...");
        add(dummyNode);

    }

    public void refreshAndUpdate() {
        refresh();
        opdater();
    }

    public void refresh() {
        // A node that was never loaded already has its placeholder and is left alone.
        if (!indholdLoaded)
            return;

        indholdLoaded = false;
        if (dummyNode != null)
            remove(dummyNode);
        // Existing children stay until the next doUpdate replaces them; the placeholder keeps the
        // node expandable in the meantime.
        dummyNode = new DefaultMutableTreeNode("Loading...");
        add(dummyNode);
    }

    public void opdater() {
        if (indholdLoaded)
            return;

        if (vaelgBibliotekJDialog.loadTraeTraad == null) {
            vaelgBibliotekJDialog.loadTraeTraad = new VaelgBiblioteksLoadBibliotekerTraad();
            vaelgBibliotekJDialog.loadTraeTraad.start();
        }

        vaelgBibliotekJDialog.loadTraeTraad.add(this);

        indholdLoaded = true;
    }

    public void doUpdate() {
        // The listing is read on the calling thread; only the node changes are posted to the event
        // thread.
        final FileUtil.DirectoryTree parentBiblioteksTrae = FileUtil.findAllDirectoriesInDirectory(libnavn, false);
        SwingUtilities.invokeLater(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                // The placeholder goes first, so every remaining child can be cast to
                // VaelgBibliotekTreeNode.
                if (dummyNode != null) {
                    remove(dummyNode);
                    dummyNode = null;
                }

                // Lav liste over alle children
                List<VaelgBibliotekTreeNode> alleChildrenList = new ArrayList<VaelgBibliotekTreeNode>();
                for (int i = 0; i < getChildCount(); i++) {
                    alleChildrenList.add((VaelgBibliotekTreeNode) getChildAt(i));
                }

                // Fjernelse af children
                for (VaelgBibliotekTreeNode treeNode : alleChildrenList) {
                    remove(treeNode);
                }

                if (parentBiblioteksTrae != null && parentBiblioteksTrae.subdirectories != null) {
                    // Oprettelse (eller genbrug) af subchildren
                    for (FileUtil.DirectoryTree subBiblioteksTrae : (List<FileUtil.DirectoryTree>) (List) parentBiblioteksTrae.subdirectories) {
                        VaelgBibliotekTreeNode nyVaelgBiblioteksTreeNode = new VaelgBibliotekTreeNode(vaelgBibliotekJDialog, subBiblioteksTrae.fullName);
                        // Check om treenode eksisterer
                        boolean fundet = false;
                        for (Iterator<VaelgBibliotekTreeNode> iter = alleChildrenList.iterator(); iter.hasNext();) {
                            VaelgBibliotekTreeNode vaelgBiblioteksTreeNode = iter.next();
                            if (vaelgBiblioteksTreeNode.toString().toLowerCase().equals(nyVaelgBiblioteksTreeNode.toString().toLowerCase())) {
                                // Vi fandt en node, vi genbruger
                                add(vaelgBiblioteksTreeNode);
                                iter.remove();
                                fundet = true;
                                break;
                            }
                        }
                        if (!fundet) {
                            // Ny node, sæt den ind
                            add(nyVaelgBiblioteksTreeNode);
                        }
                    }
                }
                vaelgBibliotekJDialog.opdater();
            }
        });
    }

    public String getLibnavn() {
        return libnavn;
    }

    public boolean isLeaf() {
        // Asking whether the node is a leaf, as the tree does when drawing it, is what triggers
        // the first load.
        if (!indholdLoaded && !dontAutoLoad)
            opdater();
        return super.isLeaf();
    }
}
