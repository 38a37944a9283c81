/*
 * Dialog that lets the user enter a rename or copy pattern for one FileToolElement, previews the
 * result and stores the chosen pattern in the shared Opsaetning settings. The constructor builds
 * the fields and fills the pattern combo from the saved history. It then runs opdater once for the
 * first preview and shows the dialog. Every key release in either field and every combo item
 * change calls opdater again, which runs PatternKonverter.konverter on the input text and pattern
 * and shows either the output or the conversion error. validateDialogData reruns the conversion
 * and points out where it failed, save records the pattern as the latest one and in a history of
 * at most 25, and hentPattern returns the pattern, or null when OK was not pressed.
 */
package filetool.ui;

import arcommon.Util;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;
import filetool.fl.PatternKonverter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Pattern dialog
 */
public class GUIPatternRenameJDialog extends AbstractOKCancelSettingsJDialog {
	/** Hvor mange pattern skal controlleren gemme i listen. */
	public static final int MAX_ANTAL_I_PATTERN_LISTE = 25;
	/** FileToolElement element */
	private FileToolElement fileToolElement;
	
	/** MyJTextField inputMyJTextField */
	private MyJTextField inputMyJTextField;
	/** MyJComboBox patternMyJComboBox */
	private MyJComboBox patternMyJComboBox;
	/** JLabel outputLabel */
	private JLabel outputLabel;
	/** JLabel fejlLabel */
	private JLabel fejlLabel;

	/** serialVersionUID */
	private static final long serialVersionUID = -2399995197837596681L;

	/**
	 * Pattern dialog
	 * @param fte Element
	 * @param copy Om vi skal lave en fil-kopi, og ikke en omdøbning.
	 */
	public GUIPatternRenameJDialog(FileToolElement fte, boolean copy) {
		// The copy flag only chooses the title; nothing else in this class reads it.
		super(copy ? "Pattern copy" : "Pattern rename");
		this.fileToolElement = fte;

		// opdater reads the input field, the combo and the labels built in createCenterComponent,
		// so it must run after the components exist; this first call shows the preview for the
		// element's own file name.
		createComponents();
		opdater();
		this.setVisible(true);
	}

	/**
	 * Opret componenter.
	 * @return JPanel panel, hvor der i en GridBagLayout er samlet alle komponenter.
	 */
	protected Component createCenterComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// One GridBagConstraints is reused for every cell, so each setting stays in force until it
		// is changed. gridy is never set and stays RELATIVE, which puts each component in the
		// first free row of its column, so a label in column 0 opens a new row.
		GridBagConstraints gc = new GridBagConstraints();
		
		JLabel label;
		JButton button;

		label = new JLabel("Input");
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		// weighty is set once here and applies to every component added after it, so extra height
		// is shared by all rows.
		gc.weighty = 1;
		panel.add(label, gc);
		
		// Starts with the element's file name; the user may type another name to try the pattern
		// on, and Hent puts the original back.
		inputMyJTextField = new MyJTextField(fileToolElement.getFilnavn());
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.weightx = 1;
		panel.add(inputMyJTextField, gc);
		inputMyJTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				eventInputMyJTextFieldKeyReleased();
			}
		});
		
		button = new JButton("Hent");
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(button, gc);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventHentActionPerformed();
			}
		});
		
		label = new JLabel("Pattern");
		// fill and weightx were left at HORIZONTAL and 1 by the text field, so fill is reset for
		// the label.
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		panel.add(label, gc);
		
		patternMyJComboBox = new MyJComboBox();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		gc.weightx = 1;
		panel.add(patternMyJComboBox, gc);
		patternMyJComboBox.requestFocusInWindow();
		patternMyJComboBox.setEditable(true);
		// The last used pattern is shown first. If it is also in the history, the loop below
		// selects that entry, with n counting the position of each added item.
		patternMyJComboBox.setText(Opsaetning.hent().getPatternRenameFile());
		// The history is null until a pattern has been saved, and the combo then holds only the
		// text.
		if (Opsaetning.hent().getPatternRenameFileListe() != null) {
			int n = 0;
			for (String s : Opsaetning.hent().getPatternRenameFileListe()) {
				patternMyJComboBox.addItem(s);
				if (s.equals(Opsaetning.hent().getPatternRenameFile())) {
					patternMyJComboBox.setSelectedIndex(n);
				}
				++n;
			}
		}
		// The listeners are attached only after the combo is filled, so filling it calls no
		// opdater while outputLabel and fejlLabel, created further down, do not exist yet.
		patternMyJComboBox.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				eventPatternMyJComboBoxKeyReleased(e);
			}
		});
		patternMyJComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				eventPatternMyJComboBoxItemStateChanged();
			}
		});
		button = new JButton("Gennemse");
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(button, gc);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventGennemseActionPerformed();
			}
		});
		
		label = new JLabel("Output");
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		panel.add(label, gc);
		
		outputLabel = new JLabel();
		// The output spans both the field column and the button column.
		gc.gridwidth = 2;
		gc.gridx = 1;
		gc.weightx = 1;
		panel.add(outputLabel, gc);

		fejlLabel = new JLabel();
		// gridwidth 3 from column 0 spans the whole width; it stays set, so the help text below
		// also gets a full-width row of its own.
		gc.gridwidth = 3;
		gc.gridx = 0;
		panel.add(fejlLabel, gc);
		
		JTextArea textArea = new JTextArea(
				  "%f\t= Fuldt filnavn\n"
				+ "%n\t= Filnavn uden endelse\n"
				+ "%e\t= Endelse\n"
				+ "%s\t= Sti\n"
				+ "%(\t= Se \"Søge funktion\"\n"
				+ "%%\t= %\n"
				+ "Case (F.eks. %^s)\n"
				+ "    ^\t= Upper\n"
				+ "    _\t= Lower\n"
				+ "    w\t= Word\n"
				+ "    .\t= Sentence\n"
				+ "Interval (F.eks. %[1,4]s)\n"
				+ "    [ fra , til ]\n"
				+ "    Fra\t= <tal>\n"
				+ "    Til\t= <tal> | *\n"
				+ "Søge funktion\n"
				+ "    ( i , efter [ , stop [ , forekomst_nummer [ , start_offset [, slut_offset [, default ]]]]] )\n"
				+ "    F.eks.\n"
				+ "       Sti\t\t= " + (Util.isWindowsOS() ? "D:\\Bruger\\Java\\\n" : "/Bruger/Java/\n")
				+ "       Pattern\t= %(%s,\"" + File.separator + "\",\"" + File.separator + "\",2,1,-1,\"Fejl " + File.separator + " ikke fundet\")\n"
				+ "       Output\t= Jav\n"
				+ "Kombination eksempel\n"
				+ "    Fil\t\t= " + (Util.isWindowsOS() ? "D:\\Bruger\\java\\FileTool\\abcdef.java\n" : "/Bruger/java/FileTool/abcdef.java\n")
				+ "    Pattern\t= %_[5,10](%^s,\"" + File.separator + "J\",\"" + File.separator + "\",1,-1,7,\"Fejl " + File.separator + " ikke fundet\")#%^[3,*]n\n"
				+ "    Output\t= va\\fi#CDEF"
		);
		textArea.setTabSize(3);
		textArea.setEditable(false);
		Component c = new JLabel();
		// The background is taken from a throwaway JLabel so the read-only help text looks like
		// label text.
		textArea.setBackground(c.getBackground());
		panel.add(textArea, gc);
		
		return panel;
	}
	
	private void eventHentActionPerformed() {
		// Puts the element's current file name back into the input field.
		inputMyJTextField.setText(fileToolElement.getFilnavn());
	}
	
	private void eventGennemseActionPerformed() {
		// The chooser starts from the current pattern text; a null result means nothing was
		// chosen, and the combo is left as it is.
		String s = GUIUtil.selectAFile(patternMyJComboBox.getSelectedString(), false, "Vælg pattern navn");
		if (s == null) {
			return;
		}
		patternMyJComboBox.setText(s);
	}
	
	private void eventPatternMyJComboBoxKeyReleased(KeyEvent e) {
		opdater();
		// The preview is refreshed first; Enter then confirms the dialog as if OK had been
		// clicked.
		if (e.getKeyChar() == '\n') {
			pressOk();
		}
	}

	private void eventPatternMyJComboBoxItemStateChanged() {
		opdater();
	}

	private void eventInputMyJTextFieldKeyReleased() {
		opdater();
	}
	
	/**
	 * Hent pattern.
	 * @return String pattern, eller null hvis der ikke er trykket ok.
	 */
	public String hentPattern() {
		// A null return lets the caller tell a cancelled dialog apart from an empty pattern.
		if (! getOkPressed()) {
			return null;
		}
		return getPattern();
	}

	/** Hent pattern. */
	private String getPattern() {
		// The preview, the validation and save all read the pattern through this method.
		return patternMyJComboBox.getSelectedString();
	}
	
	/** Opdatere dialog. */
	private void opdater() {
		String input = inputMyJTextField.getText();
		String pattern = getPattern();
		String output;
		
		// The font is derived from the label's current font on each call, so only its style
		// switches: plain for valid output, italic on error.
		Font outputFont = outputLabel.getFont();
		
		try {
			// Only PatternKonverterDataException is caught here; other exceptions from the
			// conversion are not handled in this method.
			output = PatternKonverter.konverter(input, fileToolElement, pattern);

			outputLabel.setText(output);

			outputFont = outputFont.deriveFont(Font.PLAIN);

			fejlLabel.setText("Ok");
			fejlLabel.setForeground(Color.GREEN);
		} catch (PatternKonverter.PatternKonverterDataException e) {
			// On error the unconverted input is shown in italics, next to the message in red.
			outputLabel.setText(input);

			fejlLabel.setText(e.getMessage());
			fejlLabel.setForeground(Color.RED);
			outputFont = outputFont.deriveFont(Font.ITALIC);
		}
		outputLabel.setFont(outputFont);
	}

	/**
	 * Tjek data.
	 * @return boolean true hvis data i felterne er ok.
	 * @see arcommon.ui.window.AbstractOKCancelSettingsJDialog#validateDialogData
	 */
	protected boolean validateDialogData() {
		String input = inputMyJTextField.getText();
		String pattern = getPattern();
		
		try {
			// The result is discarded; the call only checks that the pattern converts for the
			// current input.
			PatternKonverter.konverter(input, fileToolElement, pattern);
		} catch (PatternKonverter.PatternKonverterDataException e) {
			PatternKonverter.PatternKonverterPos patternKonverterPos = e.getPatternKonverterPos();
			// Shows up to 3 characters on each side of the error position, clamped to the pattern
			// as far as it was converted (the position points into it and may be its end, where no
			// character is shown). For example, pos 1 in a 10-char pattern gives start -2 → 0 and
			// end 4, so characters 0–3 are shown.
			String konverteretPattern = patternKonverterPos.pattern;
			int start = patternKonverterPos.pos - 3;
			if (start < 0) {
				start = 0;
			}
			int end = patternKonverterPos.pos + 3;
			if (end > konverteretPattern.length()) {
				end = konverteretPattern.length();
			}
			GUIUtil.showErrorMessage(e.getMessage() + "\nI tegn position: " + patternKonverterPos.pos + "\nTegn: " + konverteretPattern.substring(patternKonverterPos.pos, Math.min(patternKonverterPos.pos + 1, end)) + "\nNår: " + konverteretPattern.substring(start, end));
			// false reports the field data as not valid.
			return false;
		}
		return true;
	}
	
	/**
	 * Gemme data.
	 * @see arcommon.ui.window.AbstractOKCancelSettingsJDialog#save
	 */
	protected void save() {
		String pattern = getPattern();
		
		// The pattern becomes the one shown first the next time the dialog opens, through
		// getPatternRenameFile in createCenterComponent.
		Opsaetning.hent().setPatternRenameFile(pattern);

		// The history is null until the first save creates it.
		if (Opsaetning.hent().getPatternRenameFileListe() == null) {
			Opsaetning.hent().setPatternRenameFileListe(new ArrayList<String>());
		}
		
		// Tilføj pattern til pattern historik
		if (Opsaetning.hent().getPatternRenameFileListe().indexOf(pattern) == -1) {
			// Pattern findes ikke i liste.
			// Indsæt pattern i listen.
			Opsaetning.hent().getPatternRenameFileListe().add(pattern);
		}
		// At most one pattern is added per save, so removing one entry keeps the list at 25. For
		// example, a full list of 25 that gains a new pattern has 26, and its first, oldest entry
		// is dropped. A pattern that is already in the list is neither added again nor moved.
		if (Opsaetning.hent().getPatternRenameFileListe().size() > MAX_ANTAL_I_PATTERN_LISTE) {
			// Fjern ældste pattern i listen
			Opsaetning.hent().getPatternRenameFileListe().remove(0);
		}
	}
}
