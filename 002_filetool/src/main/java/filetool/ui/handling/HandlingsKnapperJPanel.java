/*
 * Builds a toolbar panel that offers the current perspective's actions in two ways. Each setup
 * marked to show as a button becomes a button in a grid in the centre, and every other setup
 * becomes an item in a combo box on the left that the Go button runs. Both paths hand the chosen
 * action to gUIFunktioner.udfoerPaaValgte. opdater rebuilds everything from the perspective's
 * setups and restores the combo selection that eventItemStateChanged keeps in the perspective, so
 * the perspective is the shared store for the selected index. The "..." button on the right asks
 * gUIFunktioner to edit the button setup.
 */
package filetool.ui.handling;

import arcommon.ui.component.MyJComboBox;

import filetool.en.HandlingsOpsaetning;
import filetool.ui.GUIFunktioner;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel med handlingsknapper
 */
public class HandlingsKnapperJPanel extends JPanel {

    private MyJComboBox handlingerMyJComboBox;
    private JButton goJButton;
    private JPanel comboBoxPanel;
    private JPanel knapPanel;
    private JButton redigerKnapperJButton;
    /**
     * Buttons built by the last opdater run, in setup order; setKnapEnabled walks this array.
     */
    private HandlingsKnap[] handlingsKnapperHandlingsKnap;
    private GUIFunktioner gUIFunktioner;

    /**
     * Item i combo-box
     */
    private class HandlingsComboBoxItem {

        /**
         * The wrapped action; it is never null once the constructor finishes.
         */
        private AbstractHandling handling;

        /**
         * Item i combo-box
         * @param handling Handling
         */
        public HandlingsComboBoxItem(AbstractHandling handling) {
            // Fails at once on a null action, then lets the action check its GUI functions before
            // the item can be added to the combo box.
            if (handling == null) {
                throw new RuntimeException("handling == null");
            }
            this.handling = handling;
            this.handling.checkGuiFunktioner();
        }

        /**
         * The text for this item is the action's display name.
         */
        public String toString() {
            return handling.getDisplayNavn();
        }

        /**
         * Udfoerer handling paa valgte
         */
        public void udfoerHandling() {
            // Runs the action on the currently selected elements through the outer panel's
            // gUIFunktioner.
            gUIFunktioner.udfoerPaaValgte(handling);
        }
    }

    /**
     * Handlings-knap
     */
    private class HandlingsKnap extends JButton {

        private AbstractHandling handling;

        /**
         * Handlings-knap
         * @param handling Handling
         */
        public HandlingsKnap(final AbstractHandling handling) {
            // The button text and the tooltip are both the display name.
            super(handling.getDisplayNavn());
            setToolTipText(handling.getDisplayNavn());
            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    eventActionPerformed(evt);
                }
            });
            // Registers the main frame's key listener on the button, so key presses made while the
            // button has focus are handled there too.
            addKeyListener(gUIFunktioner.getGUIMainFrame().getGUIMainKeyListener());
            this.handling = handling;
        }

        /** Udfoerer handling */
        private void eventActionPerformed(ActionEvent evt) {
            gUIFunktioner.udfoerPaaValgte(handling);
        }

        private static final long serialVersionUID = 8534117443577520997L;
    }

    public HandlingsKnapperJPanel(GUIFunktioner gUIFunktioner) {
        super();
        this.gUIFunktioner = gUIFunktioner;
        // Sets a horizontal gap of 5 pixels between the west, centre and east regions.
        setLayout(new BorderLayout(5, 0));
        {
            // The combo box and the Go button sit in a wrapper panel in the west region; opdater
            // hides comboBoxPanel when every action is a button.
            JPanel tempJPanel = new JPanel();
            add(tempJPanel, BorderLayout.WEST);
            comboBoxPanel = new JPanel();
            tempJPanel.add(comboBoxPanel);
            comboBoxPanel.setLayout(new BorderLayout());
            {
                handlingerMyJComboBox = new MyJComboBox();
                comboBoxPanel.add(handlingerMyJComboBox, BorderLayout.CENTER);
                // Every selection change is written to the current perspective, so opdater can
                // restore it.
                handlingerMyJComboBox.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent event) {
                        eventItemStateChanged(event);
                    }
                });
            }
            {
                goJButton = new JButton("Go");
                comboBoxPanel.add(goJButton, BorderLayout.EAST);
                goJButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        eventGoJButtonActionPerformed(evt);
                    }
                });
            }
        }
        {
            JPanel tempJPanel = new JPanel();
            add(tempJPanel, BorderLayout.EAST);
            redigerKnapperJButton = new JButton("...");
            tempJPanel.add(redigerKnapperJButton);
            redigerKnapperJButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    eventRedigerKnapperJButtonActionPerformed(evt);
                }
            });
        }
        {
            // Left empty here; opdater fills it with the action buttons and blank fillers.
            knapPanel = new JPanel();
            add(knapPanel, BorderLayout.CENTER);
        }
        // Builds the initial buttons and combo items; this needs gUIFunktioner to be set above.
        opdater();
    }

    /** Udfoerer den valgte handling i combo-boxen */
    private void eventGoJButtonActionPerformed(ActionEvent evt) {
        ((HandlingsComboBoxItem) handlingerMyJComboBox.getSelectedItem()).udfoerHandling();
    }

    /** Redigerer knapper */
    private void eventRedigerKnapperJButtonActionPerformed(ActionEvent evt) {
        gUIFunktioner.redigerHandlingsKnapper();
    }

    /**
     * Ved aendring af valg
     */
    private void eventItemStateChanged(ItemEvent event) {
        // Saves the selected position in the current perspective; opdater later clamps it to the
        // items present then.
        int indeks = handlingerMyJComboBox.getSelectedIndex();
        gUIFunktioner.getGUIMainFrame().getAktueltPerspektiv().setHandlingsComboboxIndex(indeks);
    }

    /** Opdaterer */
    public void opdater() {
        // Clears the old buttons and marks the panel for relayout before anything else, so an
        // early return below leaves an empty button area.
        knapPanel.removeAll();
        knapPanel.invalidate();
        if (gUIFunktioner == null) {
            return;
        }
        // Works on a cloned copy of the perspective's setups.
        HandlingsOpsaetning[] handlingsOpsaetninger = gUIFunktioner.getGUIMainFrame().getAktueltPerspektiv().getHandlingsOpsaetningerCloned();
        if (handlingsOpsaetninger == null) {
            return;
        }
        // Counts the setups shown as buttons first, so the array and the grid can be sized before
        // any button is made.
        int antalKnapper = 0;
        for (int i = 0; i < handlingsOpsaetninger.length; i++) {
            if (handlingsOpsaetninger[i].getVisSomKnap()) {
                antalKnapper++;
            }
        }
        handlingsKnapperHandlingsKnap = new HandlingsKnap[antalKnapper];
        // Allows at most 7 columns; rows is the count divided by 7, rounded up. For example, 9
        // buttons give 7 columns and 2 rows (14 cells), and 3 buttons give 3 columns and 1 row.
        final int maxKnapperOverEn = 7;
        int antalKolonner = Math.min(antalKnapper, maxKnapperOverEn);
        int antalRaekker = (antalKnapper + maxKnapperOverEn - 1) / maxKnapperOverEn;
        // With no buttons both values are 0, so GridLayout is given 1 by 1 instead.
        if (antalKolonner <= 0) {
            antalKolonner = 1;
        }
        if (antalRaekker <= 0) {
            antalRaekker = 1;
        }
        knapPanel.setLayout(new GridLayout(antalRaekker, antalKolonner));
        // The combo part is shown only when at least one setup is not a button.
        comboBoxPanel.setVisible(antalKnapper != handlingsOpsaetninger.length);
        handlingerMyJComboBox.removeAll();
        int knapIndeks = 0;
        // A single pass in setup order sends each action either to a button, which takes the next
        // slot in the array, or to a combo item.
        for (int indeks = 0; indeks < handlingsOpsaetninger.length; indeks++) {
            HandlingsOpsaetning handlingsOpsaetning = handlingsOpsaetninger[indeks];
            AbstractHandling handling = AbstractHandling.konverterTilHandling(handlingsOpsaetning);
            if (handlingsOpsaetning.getVisSomKnap()) {
                handlingsKnapperHandlingsKnap[knapIndeks] = new HandlingsKnap(handling);
                Insets insets = handlingsKnapperHandlingsKnap[knapIndeks].getMargin();
                // Keeps the default top and bottom margins but narrows the left and right margins
                // to 2 pixels.
                handlingsKnapperHandlingsKnap[knapIndeks].setMargin(new Insets(insets.top, 2, insets.bottom, 2));
                knapPanel.add(handlingsKnapperHandlingsKnap[knapIndeks]);
                knapIndeks++;
            } else {
                HandlingsComboBoxItem item = new HandlingsComboBoxItem(handling);
                handlingerMyJComboBox.addItem(item);
            }
        }
        // Pads the grid with empty labels up to rows times columns: 9 buttons in 14 cells add 5
        // labels, and 0 buttons add one label to the single cell.
        int maxKnapper = antalKolonner * antalRaekker;
        while (knapIndeks < maxKnapper) {
            knapIndeks++;
            knapPanel.add(new JLabel(""));
        }
        // Clamps the stored index to the current item count: 5 with 3 items becomes 2, -1 with
        // items present becomes 0, and any value becomes -1 when the list is empty. A changed
        // value is written back to the perspective before it is selected.
        int indeks = gUIFunktioner.getGUIMainFrame().getAktueltPerspektiv().getHandlingsComboboxIndex();
        int tmpIndeks = indeks;
        if (indeks > handlingerMyJComboBox.getItemCount() - 1) {
            indeks = handlingerMyJComboBox.getItemCount() - 1;
        }
        if (indeks == -1 && handlingerMyJComboBox.getItemCount() > 0) {
            indeks = 0;
        }
        if (handlingerMyJComboBox.getItemCount() == 0) {
            indeks = -1;
        }
        if (tmpIndeks != indeks) {
            gUIFunktioner.getGUIMainFrame().getAktueltPerspektiv().setHandlingsComboboxIndex(indeks);
        }
        handlingerMyJComboBox.setSelectedIndex(indeks);
    }

    /** Saetter enabled */
    public void setKnapEnabled(boolean enabled) {
        // Enables or disables the buttons from the last opdater run together with the Go button
        // and the combo box.
        for (int indeks = 0; indeks < handlingsKnapperHandlingsKnap.length; indeks++) {
            handlingsKnapperHandlingsKnap[indeks].setEnabled(enabled);
        }
        goJButton.setEnabled(enabled);
        handlingerMyJComboBox.setEnabled(enabled);
    }
    private static final long serialVersionUID = -1601175541858841366L;
}
