/*
 * Shows the references of one Fil: its file name, the source and redirect URLs when it is a
 * WebPage, a frame flag, and four lists of included images, internal links, external links and
 * reference errors. A RedigerFilComponent at the bottom receives the web pages that are added. The
 * lists show decoded display strings, and the actions encode them again with
 * NetUtil.encodeUrlMyVariant before looking them up in Model or adding WebPages. A listener
 * registered on the Fil refreshes all four lists, and dispose removes that listener.
 */
package filetool.ui;

import arcommon.net.NetUtil;
import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJList;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJDialog;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.WebPage;
import filetool.ui.handling.AabenUrlHandling;
import filetool.ui.handling.MarkerFilIAlleMainFramesHandling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUIVisRefJDialog extends AbstractSettingsJDialog {

	private Fil fil;
	private GUIFunktioner guiFunktioner;
	private RedigerFilComponent redigerFilComponent;
	/**
	 * Kept in a field so that dispose can remove this exact listener from fil.
	 */
	private ActionListener actionListener;
	private MyJList inkluderedeBillederList;
	private MyJList interneLinksList;
	private MyJList externeLinksList;
	private MyJList refFejlListeList;
	private static final long serialVersionUID = -1210247781222120163L;

	public GUIVisRefJDialog(Fil fil, GUIFunktioner guiFunk) {
		super("Vis ref");

		this.fil = fil;
		this.guiFunktioner = guiFunk;

		getContentPane().setLayout(new BorderLayout());

		LabelFieldJComponent labelFieldComponent = new LabelFieldJComponent();
		getContentPane().add(labelFieldComponent, BorderLayout.NORTH);

		MyJTextField filnavnField = new MyJTextField(this.fil.getFilnavn());
		labelFieldComponent.addLabelField("Filnavn: ", filnavnField);
		filnavnField.setEditable(false);

		if (this.fil instanceof WebPage) {
			WebPage webPage = (WebPage) this.fil;

			addEnURL(labelFieldComponent, webPage, "Tilføjet fra: ", webPage.getTilfoejetFra());
			// A null redirect becomes a null url, which addEnURL shows as "<blank>" with its
			// buttons disabled.
			addEnURL(labelFieldComponent, webPage, "Redirected to: ", webPage.getRedirected() != null ? webPage.getRedirected().toString() : null);
		}

		JCheckBox frameCheckBox = new JCheckBox("Frame page");
		labelFieldComponent.addCheckBox(frameCheckBox);
		frameCheckBox.setSelected(this.fil.getFrameTag());
		frameCheckBox.setEnabled(false);

		JPanel listerPanel = new JPanel();
		getContentPane().add(listerPanel, BorderLayout.CENTER);
		listerPanel.setLayout(new BorderLayout());

		JPanel listerPanel2 = new JPanel();
		listerPanel.add(listerPanel2, BorderLayout.CENTER);
		// Four rows, one for each list added just below.
		listerPanel2.setLayout(new GridLayout(4, 1));

		inkluderedeBillederList = addEnListe(listerPanel2, "Includerede billeder", this.fil.getInkluderedeBilleder(), true);
		interneLinksList = addEnListe(listerPanel2, "Interne links", this.fil.getInterneLinks(), true);
		externeLinksList = addEnListe(listerPanel2, "Externe links", this.fil.getExterneLinks(), true);
		// The reference-error list passes false, so it gets no button panel. Its Tilføj alle
		// button is never placed on screen.
		refFejlListeList = addEnListe(listerPanel2, "Reference fejl", this.fil.getRefFejlListe(), false);

		redigerFilComponent = new RedigerFilComponent(null, null, true, this.fil.getRefLevel() + 1, this.fil.getSted());
		getContentPane().add(redigerFilComponent, BorderLayout.SOUTH);

		actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The update is posted to the Swing event thread, so the refresh runs there
				// whichever thread makes the Fil fire. The event argument is not used, which is
				// why the constructor can pass null.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						// The sort flag is read from Opsaetning on every refresh, so all lists
						// follow the last Sort choice made in any list.
						opdaterList(inkluderedeBillederList, GUIVisRefJDialog.this.fil.getInkluderedeBilleder(), Opsaetning.hent().getVisRefSort());
						opdaterList(interneLinksList, GUIVisRefJDialog.this.fil.getInterneLinks(), Opsaetning.hent().getVisRefSort());
						opdaterList(externeLinksList, GUIVisRefJDialog.this.fil.getExterneLinks(), Opsaetning.hent().getVisRefSort());
						opdaterList(refFejlListeList, GUIVisRefJDialog.this.fil.getRefFejlListe(), Opsaetning.hent().getVisRefSort());
					}
				});
			}
		};

		this.fil.addActionListener(actionListener);
		// The lists were read before the listener was added; a background computation that ended
		// in between fired no event here, so the lists are read once more.
		actionListener.actionPerformed(null);
	}

	/**
	 * Builds one label row with a read-only field and three buttons (Tilføj, Åben, Vis). The
	 * buttons are enabled only for a non-empty url. The field shows the decoded form, while the
	 * buttons act on the url exactly as it was passed in.
	 */
	private void addEnURL(LabelFieldJComponent panel, final WebPage webPage, String navn, final String url) {

		MyJTextField urlField = null;

		if (url != null && url.length() > 0) {
			String displayUrl = NetUtil.decodeUrlToDisplayString(url);
			urlField = new MyJTextField(displayUrl);
		} else
			urlField = new MyJTextField("<blank>");

		urlField.setEditable(false);

		boolean aktiv = url != null && url.length() > 0;

		// Tilføj
		JButton tilfoejButton = new JButton("Tilføj");
		tilfoejButton.setEnabled(aktiv);

		tilfoejButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!GUIFunktioner.checkDownloadBasePath())
					return;

				addWebPage(url);
			}
		});

		// Åben
		JButton aabenButton = new JButton("Åben");
		aabenButton.setEnabled(aktiv);

		aabenButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				GUIFunktioner.aabenURL(url);
			}
		});

		// Vis
		JButton visButton = new JButton("Vis");
		visButton.setEnabled(aktiv);

		visButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// If the URL is not in the model, an error is shown. Otherwise a one-element list
				// goes to vis, which also disposes the element.
				FileToolElement fil = Model.getModel().findUrl(url);

				if (fil == null) {
					GUIUtil.showErrorMessage("URL \"" + url + "\" blev ikke fundet");
					return;
				}

				List<filetool.fl.FileToolElement> liste = new ArrayList<filetool.fl.FileToolElement>();
				liste.add(new filetool.fl.FileToolElement(fil));
				vis(liste);
			}
		});

		// Tilføj components til label field
		JComponent[] components = new JComponent[] { urlField, tilfoejButton, aabenButton, visButton };

		panel.addLabelField(navn, components, 0);
	}

	/**
	 * The overridden add and removeAll keep Tilføj alle enabled only while the list has items. A
	 * property listener further down makes the Sort box follow that state. For example, a refresh
	 * with an empty urlList calls removeAll, which disables both. The list is returned so that the
	 * Fil listener can refresh it later.
	 */
	private MyJList addEnListe(JPanel panel, String titel, final List<String> urlList, boolean visButton) {

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		panel.add(listPanel);

		JLabel label = new JLabel(titel);
		listPanel.add(label, BorderLayout.NORTH);

		final JButton tilfoejAlleButton = new JButton("Tilføj alle");

		final MyJList list = new MyJList() {

			private static final long serialVersionUID = -1923710042403781475L;

			@Override
			public void removeAll() {
				super.removeAll();
				tilfoejAlleButton.setEnabled(getItemCount() > 0);
			}

			@Override
			public void add(String item) {
				super.add(item);
				tilfoejAlleButton.setEnabled(getItemCount() > 0);
			}
		};

		listPanel.add(list, BorderLayout.CENTER);

		// The first fill happens before the button listeners are attached. The overridden add
		// already keeps tilfoejAlleButton up to date.
		opdaterList(list, urlList, Opsaetning.hent().getVisRefSort());

		list.setSelectMulti(true);

		if (visButton) {

			Panel btnPanel = new Panel();
			btnPanel.setPreferredSize(new Dimension(100, 100));
			listPanel.add(btnPanel, BorderLayout.EAST);
			btnPanel.setLayout(new GridLayout(6, 1, 2, 2));

			// Marker ialle
			final JButton markerIAlleButton = new JButton("Marker i alle");
			btnPanel.add(markerIAlleButton);
			markerIAlleButton.setEnabled(false);
			markerIAlleButton.setMargin(new Insets(2, 2, 2, 2));

			markerIAlleButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					List<String> selectedEncodeUrls = getSelectedEncodeUrlList(list);
					MarkerFilIAlleMainFramesHandling markHandling = new MarkerFilIAlleMainFramesHandling();

					// Begræns til 3
					int count = 0;

					// Only the first three selected positions are tried. A URL missing from the
					// model is skipped but still uses up one of the three. Each element that is
					// found is wrapped, handled and disposed at once.
					for (int t = 0; t < selectedEncodeUrls.size() && t < 3; t++) {
						String encodeUrl = selectedEncodeUrls.get(t);
						FileToolElement fil = Model.getModel().findUrl(encodeUrl);

						if (fil != null) {
							filetool.fl.FileToolElement fileToolElement = new filetool.fl.FileToolElement(fil);
							markHandling.udfoerHandling(fileToolElement);
							fileToolElement.dispose();

							if (count++ > 3) {
								return;
							}
						}
					}
				}
			});

			// Vis
			final JButton visSelectedImages = new JButton("Vis");
			btnPanel.add(visSelectedImages);
			visSelectedImages.setEnabled(false);
			visSelectedImages.setMargin(new Insets(2, 2, 2, 2));

			visSelectedImages.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					List<String> selectedEncodeUrls = getSelectedEncodeUrlList(list);
					List<filetool.fl.FileToolElement> liste = new ArrayList<filetool.fl.FileToolElement>();
					String msg = "";

					// Missing URLs are gathered into one error message, one line each. The URLs
					// that were found are still shown afterwards.
					for (String encodeUrl : selectedEncodeUrls) {
						FileToolElement fil = Model.getModel().findUrl(encodeUrl);
						if (fil == null) {
							if (msg.length() > 0)
								msg += "\n";

							msg += "URL \"" + encodeUrl + "\" blev ikke fundet";
							continue;
						}

						liste.add(new filetool.fl.FileToolElement(fil));
					}

					if (msg.length() > 0)
						GUIUtil.showErrorMessage(msg);

					// This is called even when nothing was found. vis then opens no frame.
					vis(liste);
				}
			});

			// Åben url
			final JButton aabenUrl = new JButton("Åben URL");
			btnPanel.add(aabenUrl);
			aabenUrl.setEnabled(false);

			aabenUrl.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					List<String> selectedEncodeUrls = getSelectedEncodeUrlList(list);
					AabenUrlHandling.aabenMangeUrls(selectedEncodeUrls);
				}
			});

			// Add
			final JButton tilfoejButton = new JButton("Tilføj");
			btnPanel.add(tilfoejButton);
			tilfoejButton.setEnabled(false);
			tilfoejButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					if (!GUIFunktioner.checkDownloadBasePath())
						return;

					List<String> selectedEncodeUrls = getSelectedEncodeUrlList(list);

					for (String encodeUrl : selectedEncodeUrls) {
						addWebPage(encodeUrl);
					}
				}
			});

			// The four selection buttons start disabled and are enabled only while at least one
			// item is selected.
			list.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					markerIAlleButton.setEnabled(list.getSelectedIndex() != -1);
					visSelectedImages.setEnabled(list.getSelectedIndex() != -1);
					aabenUrl.setEnabled(list.getSelectedIndex() != -1);
					tilfoejButton.setEnabled(list.getSelectedIndex() != -1);
				}
			});

			tilfoejAlleButton.setEnabled(urlList.size() > 0);
			tilfoejAlleButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (!GUIFunktioner.checkDownloadBasePath())
						return;

					// Every item is added in display order, not just the selected ones. Each
					// display string is encoded before the page is created.
					for (int t = 0; t < list.getItemCount(); t++) {
						String displayUrl = list.getItem(t);

						// TODO: skal encoding ske her?
						String encodeUrl = NetUtil.encodeUrlMyVariant(displayUrl);
						addWebPage(encodeUrl);
					}
				}
			});

			btnPanel.add(tilfoejAlleButton);

			final JCheckBox sortJCheckBox = new JCheckBox("Sort");
			sortJCheckBox.setEnabled(urlList.size() > 0);
			// The Sort box is enabled whenever Tilføj alle is, so both depend on whether the list
			// has items.
			tilfoejAlleButton.addPropertyChangeListener("enabled", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt) {
					sortJCheckBox.setEnabled(tilfoejAlleButton.isEnabled());
				}
			});
			sortJCheckBox.setSelected(Opsaetning.hent().getVisRefSort());

			sortJCheckBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The choice is stored globally but re-sorts only this list now. The other
					// lists pick it up the next time the Fil listener refreshes them.
					Opsaetning.hent().setVisRefSort(sortJCheckBox.isSelected());
					opdaterList(list, urlList, sortJCheckBox.isSelected());
				}
			});

			btnPanel.add(sortJCheckBox);
		}

		return list;
	}

	/**
	 * Opens an image frame with the main frame's current filter, or with a new Filter when there
	 * is no guiFunktioner. In every case it then disposes each element it was given, so callers
	 * must not use them afterwards.
	 */
	private void vis(List<filetool.fl.FileToolElement> liste) {

		if (liste.size() > 0) {
			Filter filter;

			if (guiFunktioner != null)
				filter = guiFunktioner.getGUIMainFrame().getFileToolElementListe().getFilter();
			else
				filter = new Filter();

			new GUIVisImageJFrame(liste, filter);
		}

		// Frigiv billeder
		for (filetool.fl.FileToolElement fte : liste) {
			fte.dispose();
		}
	}

	/**
	 * A null urlList leaves the list unchanged. The copy keeps sorting from reordering the Fil's
	 * own list; with sort on, ["b", "a"] is shown as "a", "b". Entries that NetUtil accepts as
	 * valid URLs are shown decoded, and the rest are shown as given.
	 */
	private void opdaterList(MyJList list, List<String> urlList, boolean sort) {
		if (urlList == null)
			return;

		list.removeAll();

		// Sorter url
		ArrayList<String> sortList = new ArrayList<String>(urlList);

		if (sort)
			Collections.sort(sortList);

		for (String encodeUrl : sortList) {

			String str = encodeUrl;

			if (NetUtil.isUrlValid(encodeUrl))
				str = NetUtil.decodeUrlToDisplayString(encodeUrl);

			list.add(str);
		}
	}

	/**
	 * Turns the selected display strings back into encoded URLs, in the order
	 * getSelectedValuesList returns them.
	 */
	private List<String> getSelectedEncodeUrlList(MyJList list) {

		List selectedDisplayUrls = list.getSelectedValuesList();
		List<String> liste = new ArrayList<String>();

		for (String displayUrl : (List<String>) selectedDisplayUrls) {
			// TODO: skal encoding ske her?
			String encodeUrl = NetUtil.encodeUrlMyVariant(displayUrl);
			liste.add(encodeUrl);
		}

		return liste;
	}

	/**
	 * If Model.add returns false, nothing else happens. On success, the new page goes to
	 * redigerFilComponent, and when this dialog's fil is a WebPage, its getFraFilnavn is recorded
	 * on the new page through setTilfoejetFraNoUndo.
	 */
	private void addWebPage(String encodeUrl) {
		// Tilføj webside
		WebPage webPage = new WebPage(encodeUrl);
		boolean ok = (Model.getModel().add(webPage));

		if (ok) {
			redigerFilComponent.opdaterFil(webPage);

			if( fil instanceof WebPage) {
				webPage.setTilfoejetFraNoUndo(((WebPage)fil).getFraFilnavn().toString());
			}
		}
	}

	/**
	 * Saves the editor component's settings and disposes it. Removing the listener stops the Fil
	 * from refreshing the lists of a closed dialog.
	 */
	public void dispose() {
		super.dispose();

		redigerFilComponent.gemOpsaetning();
		redigerFilComponent.dispose();
		fil.removeActionListener(actionListener);
	}
}
