/*
 * Dialog for editing a list of directory paths to exclude. Each path is wrapped in a Sti that
 * records whether it existed when it was added. The create, edit and delete buttons change
 * ekskluderStier and then call opdater, which rebuilds the visible list from it and re-applies the
 * selection. Edit and delete are enabled only while a row is selected. The caller reads the final
 * plain paths back through getEkskluderStier.
 */
package filetool.util.ui;

import arcommon.FileUtil;
import arcommon.ui.component.MyJList;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VaelgEkskluderBibliotekerJDialog extends AbstractOKCancelSettingsJDialog {

    private static final long serialVersionUID = -2446942748488333677L;

    private MyJList ekskluderStierMyJList;
    private List<Sti> ekskluderStier;
    private String libnavn;
    private JButton sletJButton;
    private JButton redigerJButton;

    /**
     * Pairs a path with an existence flag. The flag is checked once, when the Sti is built, so it
     * is not refreshed while the dialog is open.
     */
    private class Sti {
        public String sti;
        public boolean missing;

        public Sti(String sti) {
            this.sti = sti;
            missing = !FileUtil.exists(sti);
        }

        public String toString() {
            return sti + (missing ? "  (MISSING!!)" : "");
        }

    }

    public VaelgEkskluderBibliotekerJDialog() {
        this(new ArrayList());
    }

    public VaelgEkskluderBibliotekerJDialog(List<String> initEkskluderStier) {
        this(initEkskluderStier, null);
    }

    public VaelgEkskluderBibliotekerJDialog(List<String> initEkskluderStier, String libnavn) {
        this(initEkskluderStier, libnavn, "V\u00e6lg ekskluder mapper");
    }

    /**
     * The start paths are wrapped before createComponents, and opdater runs after it, because
     * opdater needs the list and buttons to exist.
     */
    public VaelgEkskluderBibliotekerJDialog(List<String> initEkskluderStier, String libnavn, String title) {
        super(title);
        ekskluderStier = new ArrayList<Sti>();
        for (String sti : initEkskluderStier) {
            ekskluderStier.add(new Sti(sti));
        }
        this.libnavn = libnavn;
        createComponents();
        opdater();
        setVisible(true);
    }

    public Component createCenterComponent() {
        JPanel centerJPanel = new JPanel();
        centerJPanel.setLayout(new BorderLayout());

        ekskluderStierMyJList = new MyJList();
        centerJPanel.add(ekskluderStierMyJList, BorderLayout.CENTER);
        ekskluderStierMyJList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                updateEnabled();
            }
        });

        JPanel bundJPanel = new JPanel();
        centerJPanel.add(bundJPanel, BorderLayout.SOUTH);

        JButton opretJButton = new JButton("Opret");
        bundJPanel.add(opretJButton);
        opretJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                eventOpretActionPerformed();
            }
        });

        redigerJButton = new JButton("Rediger");
        bundJPanel.add(redigerJButton);
        redigerJButton.setEnabled(false);
        redigerJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                eventRedigerActionPerformed();
            }
        });

        sletJButton = new JButton("Slet");
        bundJPanel.add(sletJButton);
        sletJButton.setEnabled(false);
        sletJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                eventSletActionPerformed();
            }
        });

        return centerJPanel;
    }

    /**
     * Asks for a new path, starting from the last chosen one. On OK it appends the path and
     * remembers it as the start for the next create.
     */
    private void eventOpretActionPerformed() {
        VaelgBibliotekJDialog dialog = new VaelgBibliotekJDialog(this.libnavn);
        if (!dialog.getOkPressed()) {
            return;
        }

        ekskluderStier.add(new Sti(dialog.getValgtLib()));
        this.libnavn = dialog.getValgtLib();
        opdater();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Selects the appended entry, the last index; with three paths this is index 2.
                ekskluderStierMyJList.setSelectedIndex(ekskluderStier.size() - 1);
                updateEnabled();
            }
        });
    }

    private void eventRedigerActionPerformed() {
        int idx = ekskluderStierMyJList.getSelectedIndex();
        if (idx == -1) {
            return;
        }

        Sti orgSti = ekskluderStier.get(idx);

        // The chooser opens at the selected path. Cancelling leaves the entry unchanged.
        VaelgBibliotekJDialog dialog = new VaelgBibliotekJDialog(orgSti.sti);
        if (!dialog.getOkPressed()) {
            return;
        }

        // A fresh Sti re-checks whether the replacement path exists, and it keeps the entry's
        // position.
        ekskluderStier.set(idx, new Sti(dialog.getValgtLib()));
        opdater();
    }

    private void eventSletActionPerformed() {
        int idx = ekskluderStierMyJList.getSelectedIndex();
        if (idx == -1) {
            return;
        }
        ekskluderStier.remove(idx);
        opdater();
    }

    /**
     * Nothing is persisted here; the result is read through getEkskluderStier.
     */
    protected void save() {
    }

    /**
     * Returns the raw paths in list order, without the missing marker that toString adds.
     */
    public List<String> getEkskluderStier() {
        List<String> ret = new ArrayList<String>();
        for (Sti s : ekskluderStier) {
            ret.add(s.sti);
        }
        return ret;
    }

    /**
     * Rebuilds the visible rows from ekskluderStier and restores the previously selected index.
     */
    private void opdater() {
        int old = ekskluderStierMyJList.getSelectedIndex();
        ekskluderStierMyJList.removeAll();
        for (Sti s : ekskluderStier) {
            ekskluderStierMyJList.add(s.toString());
        }
        ekskluderStierMyJList.setSelectedIndex(old);
        updateEnabled();
    }

    /**
     * Edit and delete need a selected row, so both follow whether the selection index is -1.
     */
    private void updateEnabled() {
        int idx = ekskluderStierMyJList.getSelectedIndex();
        redigerJButton.setEnabled(idx != -1);
        sletJButton.setEnabled(idx != -1);
    }
}
