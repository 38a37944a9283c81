/*
 * Runs a folder picker: a tree of folders on the left, the chosen folder's contents on the right,
 * a drive selector, and an editable path field. Any path chosen by drive, by tree selection, by
 * typing and pressing Enter, or by create, rename or delete goes through setValgtLib. That method
 * updates the field, the file list and the tree path together. Tree nodes load their subfolders
 * through the shared loadTraeTraad, created on demand by the first node that needs it, and the
 * file list is filled by a second loader thread. Text after the last separator can be kept as a
 * filter when filtering is allowed. The constructor ends by showing the dialog, and the static
 * helpers read the outcome as soon as it returns.
 */
package filetool.util.ui;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.Util;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJList;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.MyJTree;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class VaelgBibliotekJDialog extends AbstractOKCancelSettingsJDialog {

    private MyJTree biblioteksMyJTree;

    private MyJList filMyJList;

    /**
     * Package-visible so each VaelgBibliotekTreeNode can create and share this single loader on
     * first use.
     */
    VaelgBiblioteksLoadBibliotekerTraad loadTraeTraad;
    private VaelgBiblioteksLoadFilerTraad loadListTraad;

    private String valgtLib;

    private JLabel drevJLabel;
    private MyJComboBox drevMyJComboBox;
    private MyJTextField vaelgtLibMyJTextField;
    /**
     * Set by any key press in the path field and cleared once the text is applied, so OK re-checks
     * only text typed since the last Enter.
     */
    private boolean valgtLibMyJTextFieldAendret;
    private JButton omdoebButton;
    private JButton sletButton;
    /**
     * The part of the typed text after the folder, appended to the folder in the field and in the
     * two-argument-flag selectAFolder result.
     */
    private String filter;
    private boolean filterTilladt;
    /**
     * When true, a typed or built path must exist, and missing folders raise an error message.
     */
    private boolean skalFindes;

    private static final long serialVersionUID = 2773981647333602502L;

    public static String selectAFolder(String startPath, String titel) {
        VaelgBibliotekJDialog vaelgBibliotekJDialog = new VaelgBibliotekJDialog(startPath, titel);
        if (!vaelgBibliotekJDialog.getOkPressed())
            return null;

        return vaelgBibliotekJDialog.getValgtLib();
    }

    public static String selectAFolder(String startPath, String titel, boolean filtrerTilladt, boolean skalFindes) {
        VaelgBibliotekJDialog vaelgBibliotekJDialog = new VaelgBibliotekJDialog(startPath, titel, filtrerTilladt, skalFindes);
        if (!vaelgBibliotekJDialog.getOkPressed())
            return null;

        // The filter is appended directly, so a folder ending in a separator plus filter gives one
        // path string.
        return vaelgBibliotekJDialog.getValgtLib() + vaelgBibliotekJDialog.getFilter();
    }

    public VaelgBibliotekJDialog() {
        this(FileUtil.currentPath());
    }

    public VaelgBibliotekJDialog(String startPath) {
        this(startPath, "Vælg en mappe");
    }

    public VaelgBibliotekJDialog(String startPath, String titel) {
        this(startPath, titel, false, true);
    }

    public VaelgBibliotekJDialog(String startPath, String titel, boolean filtrerTilladt, boolean skalFindes) {
        super(titel);

        this.filterTilladt = filtrerTilladt;
        this.skalFindes = skalFindes;

        createComponents();

        String startPath2 = null;
        if (startPath != null)
            startPath2 = FileUtil.calculatePath(startPath);
        if (startPath2 != null && !startPath2.equals("")) {
            // The raw start path goes into the field so its filter part, if any, can be parsed out
            // by the call below.
            vaelgtLibMyJTextField.setText(startPath);
            // No error is shown here; on failure the nearest existing ancestor is used instead.
            boolean libOpdateret = opdaterLibUdfraVaelgtLibTextField(true);
            if (!libOpdateret) {
                filter = "";
                String path = FileUtil.calculatePath(vaelgtLibMyJTextField.getText());
                // Walks up one parent per loop until an existing folder is found or the path is
                // empty; an empty result is still passed to setValgtLib.
                while (!FileUtil.exists(path) && path.length() > 0) {
                    path = FileUtil.calculateParentPathFromPath(path);
                }
                setValgtLib(path);
            }
        } else {
            String path = FileUtil.currentPath();
            filter = "";
            setValgtLib(path);
        }

        // The focus request is posted two event-queue rounds later, so it runs after the events
        // queued while the dialog is built and shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        vaelgtLibMyJTextField.requestFocus();
                    }
                });
            }
        });

        setVisible(true);
    }

    public Component createCenterComponent() {
        JPanel panel = new JPanel();

        panel.setLayout(new BorderLayout());

        JPanel jPanel1 = new JPanel();
        panel.add(jPanel1, BorderLayout.NORTH);
        jPanel1.setLayout(new BorderLayout());

        JPanel jPanel3 = new JPanel();
        jPanel1.add(jPanel3, BorderLayout.WEST);

        drevJLabel = new JLabel("Drev");
        jPanel3.add(drevJLabel);
        drevMyJComboBox = new MyJComboBox();
        jPanel3.add(drevMyJComboBox);
        drevMyJComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                eventDrevItemStateChanged();
            }
        });

        JButton refreshJButton = new JButton("Refresh");
        jPanel3.add(refreshJButton);
        refreshJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventRefreshActionPerformed();
            }
        });

        JButton opretJButton = new JButton("Opret");
        jPanel3.add(opretJButton);
        opretJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventOpretActionPerformed();
            }
        });

        // Rename and delete start disabled and are switched on by setValgtLib once a folder is
        // chosen.
        omdoebButton = new JButton("Omdøb");
        jPanel3.add(omdoebButton);
        omdoebButton.setEnabled(false);
        omdoebButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventOmdoebActionPerformed();
            }
        });

        sletButton = new JButton("Slet");
        jPanel3.add(sletButton);
        sletButton.setEnabled(false);
        sletButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventSletActionPerformed();
            }
        });

        vaelgtLibMyJTextField = new MyJTextField();
        jPanel1.add(vaelgtLibMyJTextField, BorderLayout.CENTER);
        vaelgtLibMyJTextField.addKeyListener(new KeyAdapter() {
            // Every key marks the field as edited, but only Enter applies the text; other edits
            // wait for OK.
            public void keyPressed(KeyEvent evt) {
                super.keyPressed(evt);
                valgtLibMyJTextFieldAendret = true;
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    opdaterLibUdfraVaelgtLibTextField(false);
                }
            }
        });

        JPanel jPanel2 = new JPanel();
        panel.add(jPanel2, BorderLayout.CENTER);
        jPanel2.setLayout(new GridLayout(1, 2));

        biblioteksMyJTree = new MyJTree();
        jPanel2.add(biblioteksMyJTree);
        biblioteksMyJTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                eventBiblioteksTraeValueChanged(evt);
            }
        });

        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Root");
        if (Util.isWindowsOS())
            top.add(new VaelgBibliotekTreeNode(this, "A:\\", true)); // Drev A indlæses ikke automatisk
        biblioteksMyJTree.addNodes(top);

        filMyJList = new MyJList();

        // Each root is added to the drive list; every root except A:\ is also built into the tree,
        // with the flag that tolerates a missing root.
        File[] drive = File.listRoots();
        for (int i = 0; i < drive.length; i++) {
            drevMyJComboBox.addItem(drive[i].toString());

            // Drev A undgås
            if (!drive[i].toString().equals("A:\\"))
                opretTraeForLibOgSelectDet(drive[i].toString(), true);
        }

        // The drive selector is hidden when there is only one root.
        boolean skalVisesDrevJComboBox = drevMyJComboBox.getItemCount() > 1;
        drevJLabel.setVisible(skalVisesDrevJComboBox);
        drevMyJComboBox.setVisible(skalVisesDrevJComboBox);

        jPanel2.add(filMyJList);

        // One-shot: the listener removes itself on its first call, then centres the current tree
        // selection once the layout exists.
        MyTimer.addActionListener(10, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MyTimer.removeActionListener(this);

                biblioteksMyJTree.scrollSelectedToCenterVisibleInvokeLater();

            }
        });

        return panel;
    }

    private void eventDrevItemStateChanged() {
        int index = drevMyJComboBox.getSelectedIndex();
        setValgtLib(drevMyJComboBox.getStringAt(index));
    }

    private void eventRefreshActionPerformed() {
        // Marks every loaded folder node stale first, so reloading the selection and forcing the
        // update re-read them from disk.
        refreshNodes(biblioteksMyJTree.getTopNode());
        opdaterIndholdAfValgtMappe();
        biblioteksMyJTree.forceUpdate();
    }

    private void refreshNodes(DefaultMutableTreeNode node) {
        // Only folder nodes are refreshed and recursed into; "Loading..." placeholders and other
        // plain nodes are skipped.
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (child instanceof VaelgBibliotekTreeNode) {
                VaelgBibliotekTreeNode vaelgBiblioteksTreeNode = (VaelgBibliotekTreeNode) child;
                vaelgBiblioteksTreeNode.refresh();
                refreshNodes(vaelgBiblioteksTreeNode);
            }
        }
    }

    private void eventOpretActionPerformed() {
        // The second argument true opens the dialog for creating; the new folder becomes the
        // selection and the tree is reloaded.
        OpretOmdoebMappeJDialog opretOmdoebMappeJDialog = new OpretOmdoebMappeJDialog(valgtLib, true);
        if (!opretOmdoebMappeJDialog.getOkPressed())
            return;

        setValgtLib(opretOmdoebMappeJDialog.getLibNavn());
        opdaterIndholdAfValgtMappe();
    }

    private void eventOmdoebActionPerformed() {
        if (!checkForOmMappenFindes())
            return;

        // After a confirmed rename the new folder is selected. The view is refreshed either way.
        OpretOmdoebMappeJDialog opretOmdoebMappeJDialog = new OpretOmdoebMappeJDialog(valgtLib, false);
        if (opretOmdoebMappeJDialog.getOkPressed())
            setValgtLib(opretOmdoebMappeJDialog.getLibNavn() + File.separator);

        opdaterIndholdAfValgtMappe();
    }

    private void eventSletActionPerformed() {
        if (!checkForOmMappenFindes())
            return;

        // On failure an error is shown and the tree is left as it was.
        boolean sletOK = FileUtil.delete(valgtLib, false);
        if (!sletOK) {
            GUIUtil.showErrorMessage("Slet af mappen \"" + valgtLib + "\" fejlede");
            return;
        }

        opdaterIndholdAfValgtMappe();
    }

    private void opdaterIndholdAfValgtMappe() {
        DefaultMutableTreeNode[] selectedNodes = biblioteksMyJTree.getSelectedNodes();
        if (selectedNodes == null)
            selectedNodes = new DefaultMutableTreeNode[] { biblioteksMyJTree.getTopNode() };

        // Each selected folder node and its parent folder node are reloaded, so an entry that was
        // added, renamed or removed shows up in its parent's listing.
        for (int i = 0; i < selectedNodes.length; i++) {
            DefaultMutableTreeNode node = selectedNodes[i];
            if (!(node instanceof VaelgBibliotekTreeNode))
                continue;

            VaelgBibliotekTreeNode vaelgBibliotekTreeNode = (VaelgBibliotekTreeNode) node;
            vaelgBibliotekTreeNode.refreshAndUpdate();

            TreeNode parent = vaelgBibliotekTreeNode.getParent();
            if (parent instanceof VaelgBibliotekTreeNode) {
                ((VaelgBibliotekTreeNode) parent).refreshAndUpdate();
            }
        }
    }

    private boolean checkForOmMappenFindes() {
        if (!FileUtil.exists(valgtLib)) {
            GUIUtil.showErrorMessage("Mappen \"" + valgtLib + "\" findes ikke");
            return false;
        }

        return true;
    }

    private void eventBiblioteksTraeValueChanged(TreeSelectionEvent evt) {
        // Selecting the root or a placeholder changes nothing.
        Object obj = evt.getPath().getLastPathComponent();
        if (!(obj instanceof VaelgBibliotekTreeNode))
            return;
        final VaelgBibliotekTreeNode myMutableTreeNode = (VaelgBibliotekTreeNode) obj;

        // Deferred so loading the node's subfolders and moving the selection happen after the
        // selection event has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                myMutableTreeNode.opdater();
                setValgtLib(myMutableTreeNode.getLibnavn());
            }
        });
    }

    private boolean opdaterLibUdfraVaelgtLibTextField(boolean visErrorMesage) {
        String nyValgtLib = FileUtil.calculatePath(vaelgtLibMyJTextField.getText());

        // With skalFindes false, a folder that does not exist is still accepted.
        if (skalFindes && !FileUtil.exists(nyValgtLib)) {
            if (visErrorMesage)
                GUIUtil.showErrorMessage("Mappen \"" + nyValgtLib + "\" findes ikke");
            return false;
        }

        // Text ending in a separator names a folder only, so any earlier filter is dropped;
        // otherwise the part FileUtil.calculateFileName returns becomes the filter.
        if (vaelgtLibMyJTextField.getText().length() > 0 && vaelgtLibMyJTextField.getText().endsWith(File.separator)) {
            filter = "";
        } else {
            String nyFilter = FileUtil.calculateFileName(vaelgtLibMyJTextField.getText());
            if (!filterTilladt && !nyFilter.equals("")) {
                // This message is shown even when visErrorMesage is false.
                GUIUtil.showErrorMessage("Det er ikke tilladt at angive et filter (\"" + nyFilter + "\")");
                return false;
            } else
                filter = nyFilter;
        }

        // Cleared before setValgtLib so the next OK does not parse the same text again.
        valgtLibMyJTextFieldAendret = false;
        setValgtLib(nyValgtLib);

        return true;
    }

    public String getValgtLib() {
        return valgtLib;
    }

    public void setValgtLib(String valgtLib) {
        this.valgtLib = valgtLib;

        selectDrev(this.valgtLib);

        // The field shows folder plus filter, so the filter survives moving to another folder.
        vaelgtLibMyJTextField.setText(this.valgtLib + filter);

        opdaterFilListe(this.valgtLib);
        // False here means a missing folder in the path stops the walk and is reported when
        // skalFindes is set.
        opretTraeForLibOgSelectDet(this.valgtLib, false);

        omdoebButton.setEnabled(true);
        sletButton.setEnabled(true);

    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        vaelgtLibMyJTextField.setText(valgtLib + this.filter);
    }

    private void selectDrev(String lib) {
        // Case-insensitive prefix match against each root: "c:\data" selects "C:\"; with no match
        // the drive selection is left unchanged.
        lib = lib.toLowerCase();
        int selectedIndex = -1;
        for (int i = 0; i < drevMyJComboBox.getItemCount(); i++) {
            String drive = drevMyJComboBox.getStringAt(i).toLowerCase();
            if (lib.startsWith(drive)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1)
            drevMyJComboBox.setSelectedIndex(selectedIndex);
    }

    public void opdaterFilListe(String listLib) {
        // The file-list loader is started once and then reused; each call only hands it the next
        // folder.
        if (loadListTraad == null) {
            loadListTraad = new VaelgBiblioteksLoadFilerTraad(filMyJList);
            loadListTraad.start();
        }

        loadListTraad.setListLib(listLib);
    }

    /**
     * Walks the path one directory at a time from the root, reusing, inserting or appending a node
     * at each level, then selects the last one. The flag tolerates a missing first component, as
     * for an empty drive: its node is still added, but nothing is selected.
     */
    private void opretTraeForLibOgSelectDet(String lib, boolean udenEndeligTilfoejelseAfSubnoder) {
        DefaultMutableTreeNode currentNode = biblioteksMyJTree.getTopNode();

        String subDirName;
        Iterator<String> subDirNamesIterator = FileUtil.calculateAllDirectoryNames(lib).iterator();

        String totalSubDirName = "";
        boolean foersteSubDirName = true;
        while (subDirNamesIterator.hasNext()) {
            subDirName = subDirNamesIterator.next();
            // The components are joined into a growing prefix, and each prefix is checked for
            // existence on its own.
            totalSubDirName = totalSubDirName + subDirName;
            boolean libFindes = FileUtil.exists(totalSubDirName);
            // Stops at the first missing prefix, except for a tolerated first component, and
            // selects the deepest node built so far.
            if (!libFindes && (!foersteSubDirName || !udenEndeligTilfoejelseAfSubnoder)) {
                if (skalFindes && !totalSubDirName.equals(""))
                    GUIUtil.showErrorMessage("Mappen \"" + totalSubDirName + "\" findes ikke");
                biblioteksMyJTree.setSelectedNode(currentNode);
                opdater();
                return;
            }

            foersteSubDirName = false;

            boolean found = false;

            if (libFindes) {
                // Check side siblings, om subDir findes
                for (int i = 0; i < currentNode.getChildCount(); i++) {
                    TreeNode parentNode = currentNode.getChildAt(i);
                    if (!(parentNode instanceof VaelgBibliotekTreeNode))
                        continue;

                    VaelgBibliotekTreeNode childNode = (VaelgBibliotekTreeNode) parentNode;
                    String nodeSubSubDirName = childNode.toString().toLowerCase();

                    subDirName = subDirName.toLowerCase();
                    String subDirNameSimple = subDirName;
                    // The trailing separator is stripped for comparison, but not from a
                    // one-character name, so a root such as "/" stays intact.
                    if (subDirName.endsWith(File.separator) && subDirName.length() > 1) {
                        subDirNameSimple = subDirName.substring(0, subDirName.length() - 1);
                    }

                    if (nodeSubSubDirName.equals(subDirName) || nodeSubSubDirName.equals(subDirNameSimple)) {
                        // Subdir fundet, gå til dette
                        currentNode = childNode;
                        found = true;
                        break;
                    }

                    // Children are assumed to be in sorted order: for "data" among "bin" and
                    // "windows", "windows" is the first larger name, so the new node goes in at
                    // index 1, ahead of it.
                    if (nodeSubSubDirName.compareTo(subDirNameSimple) > 0) {
                        // Subdir findes ikke og dette er deres korrekte plads, indsæt denne
                        DefaultMutableTreeNode nyBiblioteksTreeNode = new VaelgBibliotekTreeNode(this, totalSubDirName);
                        currentNode.insert(nyBiblioteksTreeNode, i);
                        currentNode = nyBiblioteksTreeNode;
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                // Hvis subDir ikke er blevet tilføjet endnu, så tilføj her
                DefaultMutableTreeNode nyBiblioteksTreeNode = new VaelgBibliotekTreeNode(this, totalSubDirName);
                currentNode.add(nyBiblioteksTreeNode);
                currentNode = nyBiblioteksTreeNode;
            }

            // Reached only for a tolerated missing first component: its node is added, and the
            // method returns without selecting anything.
            if (!libFindes)
                return;
        }

        DefaultMutableTreeNode[] selectedNodes = biblioteksMyJTree.getSelectedNodes();
        // Reselects only when the display name differs, so a selection made in the tree is not set
        // again and the listener is not fired a second time.
        if (selectedNodes == null || selectedNodes.length == 0 || !selectedNodes[0].getUserObject().equals(currentNode.getUserObject())) {
            biblioteksMyJTree.setSelectedNode(currentNode);
        }
    }

    protected boolean validateDialogData() {
        // On OK, text typed but not applied with Enter is parsed now, and any error keeps the
        // dialog open.
        if (valgtLibMyJTextFieldAendret)
            return opdaterLibUdfraVaelgtLibTextField(true);
        else
            return true;
    }

    /**
     * Nothing is stored on OK; callers read getValgtLib and getFilter.
     */
    protected void save() {

    }

    public void dispose() {
        super.dispose();

        // Either loader may never have been started, hence the null checks.
        if (loadTraeTraad != null)
            loadTraeTraad.requestToStop();

        if (loadListTraad != null)
            loadListTraad.requestToStop();

        biblioteksMyJTree.dispose();
    }

    public void opdater() {
        Runnable runnable = new Runnable() {
            public void run() {
                biblioteksMyJTree.forceUpdate();
            }
        };

        // Runs at once on the event thread; from any other thread it is queued there.
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }
}
