/*
 * Shows a path field and, when a list of excluded folders is given, an extra row with a label and
 * a "..." button for editing that list. Browsing opens VaelgBibliotekJDialog, where a trailing
 * file-name filter may be allowed. The exclude button opens VaelgEkskluderBibliotekerJDialog on a
 * sorted copy of the list, and only an OK result writes the choice back. The list object passed in
 * is edited in place, so the caller holding it sees every change.
 */
package filetool.util.ui;

import arcommon.FileUtil;
import arcommon.ui.component.PathJComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PathFilterJComponent extends PathJComponent {
    private static final long serialVersionUID = 5154078773761864250L;

    /**
     * Passed to VaelgBibliotekJDialog.selectAFolder to decide whether text after the last
     * separator is accepted as a filter.
     */
    private boolean filtrerTilladt;

    private JLabel excludeJLabel;
    /**
     * Held by reference: the exclude dialog's result is copied into this same list, and
     * getExcludeFolders hands the same object back.
     */
    private List<String> excludeStier;

    public PathFilterJComponent(String libPath, boolean filtrerTilladt) {
        this(libPath, filtrerTilladt, null);
    }

    public PathFilterJComponent(boolean filtrerTilladt, List<String> excludeStier) {
        this("", filtrerTilladt, excludeStier);
    }

    public PathFilterJComponent(String libPath, boolean filtrerTilladt, List<String> excludeStier) {
        super(libPath);

        this.filtrerTilladt = filtrerTilladt;

        this.excludeStier = excludeStier;
        // The exclude row is built only for a non-null list, so excludeJLabel stays null when no
        // list is given.
        if (this.excludeStier != null) {
            JPanel jPanel = new JPanel();
            add(jPanel, BorderLayout.SOUTH);
            jPanel.setLayout(new BorderLayout());

            excludeJLabel = new JLabel();
            jPanel.add(excludeJLabel, BorderLayout.CENTER);

            JButton vaelgJButton = new JButton("...");
            jPanel.add(vaelgJButton, BorderLayout.EAST);
            vaelgJButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    eventExcludeJButtonActionPerformed();
                }
            });

            updatePath();
        }
    }

    protected boolean addFileSeparator() {
        return false;
    }

    protected void eventBrowseJButtonActionPerformed() {
        // Folders must exist (last argument true); the result is the folder with any filter
        // appended, and null on cancel.
        String mappePath = VaelgBibliotekJDialog.selectAFolder(getPath(), "Select a folder", filtrerTilladt, true);
        if (mappePath == null || mappePath.equals(""))
            return;

        setPath(mappePath);
        changed(mappePath);
    }

    private void eventExcludeJButtonActionPerformed() {
        // A sorted copy goes to the dialog, so a cancel leaves the stored list and its order
        // untouched.
        List<String> stiList = new ArrayList<String>();
        stiList.addAll(excludeStier);
        Collections.sort(stiList);
        VaelgEkskluderBibliotekerJDialog vaelgEkskluderBibliotekerJDialog = new VaelgEkskluderBibliotekerJDialog(stiList, FileUtil.calculatePath(getPath()));
        if (!vaelgEkskluderBibliotekerJDialog.getOkPressed())
            return;

        // Cleared and refilled rather than replaced, so the caller's reference stays valid.
        excludeStier.clear();
        excludeStier.addAll(vaelgEkskluderBibliotekerJDialog.getEkskluderStier());

        updatePath();
    }

    private void updatePath() {
        String text = "Exclude: ";

        if (excludeStier.size() == 0)
            text += "None";
        else {
            Iterator<String> iter = excludeStier.iterator();
            for (; iter.hasNext();) {
                String excludeLib = iter.next();
                text += excludeLib;

                if (iter.hasNext())
                    text += ";";
            }

            // The 9-character "Exclude: " prefix counts toward the limit; a 70-character text
            // keeps its first 50 characters and gets "...", 53 in total.
            final int MAX_LENGTH = 50;
            if (text.length() > MAX_LENGTH)
                text = text.subSequence(0, MAX_LENGTH) + "...";
        }
        excludeJLabel.setText(text);

    }

    public List<String> getExcludeFolders() {
        return excludeStier;
    }

    public void setExcludeFolders(List<String> excludeStier) {
        this.excludeStier = excludeStier;
        updatePath();
    }

}
