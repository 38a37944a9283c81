/*
 * Lists every category in the whole category tree whose group is the given group, indented by
 * depth. The constructor fills the list by a depth-first walk in tilKategorier, adds a close
 * button and shows the dialog itself, so constructing the object is enough to display it.
 */
package filetool.ui;

import arcommon.StringUtil;
import arcommon.ui.component.MyJList;
import arcommon.ui.window.AbstractSettingsJDialog;

import filetool.en.Kategori;
import filetool.en.KategoriGruppe;
import filetool.en.KategoriTrae;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

public class GUIVisKategoriGruppeKategorierJDialog extends AbstractSettingsJDialog {

	private MyJList kategorierMyJList;
	private static final long serialVersionUID = 6384411075385971971L;

	public GUIVisKategoriGruppeKategorierJDialog(KategoriGruppe katGruppe) {
		super("Vis kategorier med kategori gruppen \"" + katGruppe.getNavn() + "\"");

		getContentPane().setLayout(new BorderLayout());

		kategorierMyJList = new MyJList();
		getContentPane().add(kategorierMyJList, BorderLayout.CENTER);
		kategorierMyJList.setPreferredSize(new Dimension(540, 160));

		tilKategorier(KategoriTrae.getAlleKategorier(), katGruppe, 0);

		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		JButton lukButton = new JButton("Luk");
		bottomPanel.add(lukButton);

		lukButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		setVisible(true);
	}

	/**
	 * The group is matched by reference (==), not by equality. The walk descends into every
	 * category, matching or not, so a matching category below a non-matching parent is still
	 * listed. Each level indents by two spaces, so a category at depth 2 gets four leading spaces.
	 */
	private void tilKategorier(KategoriTrae trae, KategoriGruppe katGruppe, int niveau) {

		Iterator it = trae.iterator();

		while (it.hasNext()) {
			Kategori kategori = (Kategori) it.next();

			if (kategori.getKategoriGruppe() == katGruppe) {
				kategorierMyJList.add(StringUtil.stringWithNumberOfChar(niveau * 2, ' ') + kategori.getNavn());
			}

			tilKategorier(kategori, katGruppe, niveau + 1);
		}
	}
}
