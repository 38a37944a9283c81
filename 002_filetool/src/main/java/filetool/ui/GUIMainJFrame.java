/*
 * Builds and runs one main window of the file tool. The window holds an icon grid, a file table, a
 * category tree, a group tree, filter administration, a filter selector, action buttons and a
 * status line, and its current Perspektiv decides which of these are shown and how they look.
 * Perspective changes arrive as action commands in eventAktueltPerspektivActionPerformed, which
 * pushes each setting into the widgets, while widget listeners write user changes back into the
 * perspective. Selecting a group sets the shown element list, and opdater() hands that list to the
 * table and icon grid and then recomputes counts, categories and button states. A timer tick
 * rebuilds the status text and sets the shared low-memory flags, and dispose detaches the
 * listeners the window placed on shared objects.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.FrameSettings;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.FileToolMain;
import filetool.en.Filter;
import filetool.en.KategoriList;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.en.undo.UndoTrae;
import filetool.fl.AutosaveThread;
import filetool.fl.DownloaderTraad;
import filetool.fl.FileToolActionListener;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementListe;
import filetool.fl.FileToolElementRootGruppe;
import filetool.fl.FileToolPrintbarEjer;
import filetool.fl.OpdaterTraad;
import filetool.fl.PatternKonverter;
import filetool.fl.SkrallespandsTraad;
import filetool.ui.handling.HandlingsKnapperJPanel;
import filetool.util.image.CacheElement;
import filetool.util.mytimer.StopWatch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Components are created once and later only rearranged, so every perspective event updates
 * existing widgets rather than building new ones; the perspective must be set before any component
 * is built because almost every setup step reads it.
 */
public class GUIMainJFrame extends AbstractSettingsJFrame implements
		FileToolPrintbarEjer {

	/**
	 * Upper bound for icon columns; it matches the ten entries "1" to "10" put into the horizontal
	 * combo box.
	 */
	public static final int			MAX_ANTAL_VANDRET = 10;

	/**
	 * Upper bound for icon rows; it matches the ten entries put into the vertical combo box.
	 */
	public static final int			MAX_ANTAL_LODRET = 10;

	/**
	 * How a category tree change is applied to selected elements: SET replaces their categories,
	 * ADD and REMOVE apply only the difference between the previous and the new tree selection.
	 */
	public enum OpdaterType { SET, ADD, REMOVE }

	/**
	 * Static counter shared by all frames; each new frame takes the current value for its
	 * debugNavn and then increments it, giving "Nummer 0", "Nummer 1" and so on.
	 */
	public static int					debug_nummer = 0;

	/**
	 * Root of the group tree, built on the perspective's current filter and shared with the group
	 * panel and the filter selector; the filter is swapped in place when the perspective's filter
	 * changes.
	 */
	private FileToolElementRootGruppe fileToolElementRootGruppe;

	/**
	 * Element list of the selected group, or null when no group is selected; the table and icon
	 * grid receive it only while they are shown.
	 */
	private FileToolElementListe			fileToolElementListe;

	/**
	 * Listener placed on each element of the shown list; element change events go to
	 * eventFileToolElementActionPerform.
	 */
	private FileToolActionListener		fileToolElementActionListener;

	/**
	 * Number of element change events since the batching timer last reset it; only that timer sets
	 * it back to 0, so the 21st event since the last reset starts batching however far apart the
	 * events came.
	 */
	private int fileToolElementAntalAendretCount;

	/**
	 * Non-null while the batching timer is registered on MyTimer; while it is set, element events
	 * are only counted and not drawn.
	 */
	private ActionListener opdaterActionListener;

	/**
	 * Listener on the list itself for its Add, Remove and Update all events; created lazily in
	 * setFileToolElementListe and reused so the same instance can be removed.
	 */
	private FileToolActionListener		fileToolElementListActionListener;

	/**
	 * File table; it is given null instead of the list whenever the perspective hides it.
	 */
	private FileToolElementListJComponent fileToolElementListJComponent;

	private JPanel fileToolElementListJPanel;

	private JPanel fileToolElementListButtomJPanel;

	/**
	 * Table row height control with range 5 to 200.
	 */
	private JSlider tabelRaekkeHoejdeJSlider;

	private JButton redigerSynligeKolonnerJButton;

	/**
	 * Icon grid; its size and label options mirror the perspective and are updated through the
	 * perspective event branches.
	 */
	private MultiImageComponent multiImageComponent;

	private JPanel multiImageJPanel;

	private JPanel multiImageButtomJPanel;

	/**
	 * Item index i stands for i+1 icons across, so index 0 to 9 covers 1 to 10.
	 */
	private MyJComboBox visAntalVandretJComboBox;

	private MyJComboBox visAntalLodretJComboBox;

	/**
	 * The check boxes in the icon option bar only write to the perspective; the matching
	 * perspective event then updates the grid and sets the box again.
	 */
	private JCheckBox preCacheJCheckBox;

	private JCheckBox visFilnavnJCheckBox;

	private JCheckBox visPathJCheckBox;

	private JCheckBox visSizeJCheckBox;

	private JCheckBox visKategorierJCheckBox;

	private JCheckBox visUnderJCheckBox;

	private JPanel filterJPanel;

	/**
	 * Filter administration list, kept at the same index as the filter selector.
	 */
	private FilterAdministrationsJComponent filterAdministrationsJComponent;

	// vaelgFilterJPanel filterSelectComponent
	private FilterSelectComponent filterSelectComponent;

	private JPanel valgteKategorierPanel;

	private JPanel valgteKategorierPanelPanel;

	/**
	 * Tree of categories of the selected elements; disabled when nothing is selected.
	 */
	private KategoriTraeComponent valgteKategorierComponent;

	private TreeSelectionListener valgteKategorierComponentTreeSelectionListener;

	/**
	 * Categories shown as selected in the tree at the last refresh or user edit, used as the
	 * baseline for ADD/REMOVE differences; owned by this frame and disposed when replaced and on
	 * dispose.
	 */
	private KategoriList valgteKategorierGammleSelectedKategorier;

	/**
	 * Update mode for the category tree: index 0 is "Set", index 1 is "Add/remove".
	 */
	private MyJComboBox valgteKategorierOpdateringsModeMyJCombobox;

	private JCheckBox valgteKategorierVisKunValgteJCheckBox;

	/**
	 * True while opdaterValgteKategorier writes into the tree, so that the selection events this
	 * causes are not taken as user edits.
	 */
	private boolean valgteKategorierOpdateres;

	/**
	 * Group tree panel; selecting a group sets the shown list and its action events refresh the
	 * title counts.
	 */
	private FileToolGruppeJPanel fileToolGruppeJPanel;

	/**
	 * The four split panes are nested in opdaterComponenter from the inside out: icons and table
	 * in filListSplitPane, that beside the categories, that beside the groups, and all of it above
	 * the filter administration.
	 */
	private JSplitPane filListSplitPane;

	private JSplitPane valgteKategorierSplitPane;

	private JSplitPane gruppeSplitPane;

	private JSplitPane filterSplitPane;

	/**
	 * Bottom area with the filter selector and buttons row and the status row; its content and
	 * layout are rebuilt in opdaterComponenter.
	 */
	private JPanel bundJPanel;

	private JPanel vaelgFilterJPanel;

	private HandlingsKnapperJPanel handlingsKnapperJPanel;

	private JLabel statusJLabel;

	/**
	 * Menu bar whose check box items mirror the perspective's visibility flags and whose save item
	 * follows the model's changed state.
	 */
	private FileToolJMenuBar fileToolMenuBar;

	/**
	 * Supplies the currently selected elements used for counts, categories and button states.
	 */
	private GUIFunktioner gUIFunktioner;

	/**
	 * Perspective whose settings this window shows; this window listens to it through
	 * aktueltPerspektivActionListener.
	 */
	private Perspektiv aktueltPerspektiv;

	/**
	 * Created once and moved from perspective to perspective, so removal in setAktueltPerspektiv
	 * and in dispose matches the registered instance.
	 */
	private ActionListener aktueltPerspektivActionListener;

	private ActionListener modelActionListener;

	private ActionListener alleEntitetsElementActionListener;

	/**
	 * Registered on MyTimer with 10 and removed on dispose; each tick runs
	 * eventStatusActionPerform.
	 */
	private ActionListener statusActionListener;

	private GUIMainKeyListener keyListener;

	/**
	 * While true, divider move events are not written into the perspective, because rebuilding the
	 * layout moves dividers without any user action.
	 */
	private boolean opdateringAfComponenter = false;

	/**
	 * Lock object that makes opdater() calls run one at a time.
	 */
	private Object opdaterSyncObjekt;

	/**
	 * Derived values cached by opdaterAfledteAfSelected and the focus branches, so the status tick
	 * reads plain ints instead of walking lists; afledtHasFocus is -1 when no element has focus.
	 */
	private int afledtAntalVisteFiler;
	private int afledtAntalValgteFiler;
	private int afledtHasFocus;

	/**
	 * Name returned by toString and passed to this frame's listeners for identification.
	 */
	public String debugNavn = "Nummer " + debug_nummer++;

	/**
	 * Order matters: the perspective is set first because opretComponenter and opdaterTitel read
	 * it, and because aktueltPerspektiv is still null at that point setAktueltPerspektiv skips the
	 * full refresh that would touch components not yet built.
	 */
	public GUIMainJFrame(Perspektiv perspektiv) {
		super("", false, false);
		opdaterSyncObjekt = new Object();

		// opdaterTitel() bruger aktueltPerspektiv
		setAktueltPerspektiv(perspektiv);

		// Frame geometry comes from the perspective's frame settings, so any settings stored under
		// this class name are removed and logged.
		String settingsKey = this.getClass().getName();
		AbstractSettingWithFrameDialogAndTableSettings settings = Opsaetning.hent();
		FrameSettings frameSettings = settings.getFrameSettings(settingsKey);
		if (frameSettings != null) {
			settings.removeFrameSettings(settingsKey);
			Util.printMessageWithSourceLine("WrongFrameSettings removed " + frameSettings);
		}

		// The element listener exists before any list is attached, because opdater() and
		// setFileToolElementListe add and remove this instance.
		if (fileToolElementActionListener == null) {
			fileToolElementActionListener = new FileToolActionListener(
					debugNavn, this) {
				@Override
				public void actionPerformed(ActionEvent e) {
					eventFileToolElementActionPerform(e);
				}
			};
		}

		// Each time this window gains focus, its index among the open main frames is stored in the
		// shared setup.
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent e) {
			}

			@Override
			public void windowGainedFocus(WindowEvent e) {
				int index = GUIFunktioner.getIndexOfGUIMainFrame(GUIMainJFrame.this);
				Opsaetning.hent().setGuiMainFrameHasFocusIndex(index);
			}
		});

		// Build order: the root group needs the filter, the components need the root group, the
		// title needs the menu bar and group panel, and opdater needs all components; the grouping
		// rule is set on the root before the first opdater.
		try {
			fileToolElementRootGruppe = new FileToolElementRootGruppe(
					getAktueltPerspektiv().getAktuelFilter(), debugNavn);

			opretComponenter();
			opdaterTitel();

			fileToolGruppeJPanel
					.opdaterValgteGrupperingsRegelIRoot();

			opdater();

			setVisible(true);

			// The first layout is built after the frame is shown, and the flag is then left true
			// so that divider events caused by this first layout are not saved into the
			// perspective.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					opdaterComponenter();
					opdateringAfComponenter = true;
				}
			});
			// nulstiller opdateringAfComponenter efter at opdaterComponenter er kørt
			MyTimer.addActionListener(30, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// One-shot: the listener removes itself on its first call and clears the flag
					// on the EDT, after the queued opdaterComponenter has run.
					MyTimer.removeActionListener(this);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							opdateringAfComponenter = false;
						}
					});
				}
			});
		} catch (Exception e) {
			// Any failure while building the window is rethrown unchecked to the caller of the
			// constructor.
			throw new RuntimeException(e);
		}
	}

	/* Opretter komponenter */
	private void opretComponenter() {
		// GUIFunktioner, the menu bar and the key listener come first because the table, trees,
		// filter parts and button panel take them as constructor arguments.
		gUIFunktioner = new GUIFunktioner(this);
		fileToolMenuBar = new FileToolJMenuBar(this,
				gUIFunktioner);
		setJMenuBar(fileToolMenuBar);

		getContentPane().setName("GUIMainFrame");
		getContentPane().setLayout(new BorderLayout());

		keyListener = new GUIMainKeyListener(gUIFunktioner);
		getContentPane().addKeyListener(keyListener);

		// iconer
		multiImageComponent = new MultiImageComponent();
		multiImageComponent.addKeyListener(keyListener);
		// Initial icon grid options are copied from the perspective; later changes arrive through
		// the perspective event branches.
		multiImageComponent.setAntalVandret(getAktueltPerspektiv().getAntalVandret());
		multiImageComponent.setAntalLodret(getAktueltPerspektiv().getAntalLodret());
		multiImageComponent.setPreCache(getAktueltPerspektiv().getPreCache());
		multiImageComponent.setVisFilnavn(getAktueltPerspektiv().getVisFilnavn());
		multiImageComponent.setVisPath(getAktueltPerspektiv().getVisPath());
		multiImageComponent.setVisSize(getAktueltPerspektiv().getVisSize());
		multiImageComponent.setVisKategorier(getAktueltPerspektiv().getVisKategorier());
		multiImageComponent.setVisDataUnder(getAktueltPerspektiv().getVisDataUnder());
		multiImageComponent
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						eventMultiImageJPanelActionPerformed(evt);
					}
				});

		multiImageJPanel = new JPanel();

		multiImageJPanel.setLayout(new BorderLayout());
		multiImageJPanel.add(multiImageComponent, BorderLayout.CENTER);
		multiImageJPanel.addKeyListener(keyListener);

		multiImageButtomJPanel = new JPanel();

		multiImageJPanel.add(multiImageButtomJPanel, BorderLayout.SOUTH);
		// The option bar under the icons is shown only when the perspective asks for it.
		multiImageButtomJPanel.setVisible(getAktueltPerspektiv()
				.getVisIconerPanel());

		multiImageButtomJPanel.add(new JLabel("Vandret"));
		visAntalVandretJComboBox = new MyJComboBox();

		multiImageButtomJPanel.add(visAntalVandretJComboBox);
		// Entries "1" to "10" make combo index = count - 1; for example a perspective value of 4
		// selects index 3.
		for (int i = 1; i <= 10; i = i + 1) {
			visAntalVandretJComboBox.addItem("" + i);
		}
		visAntalVandretJComboBox.setSelectedIndex(getAktueltPerspektiv()
				.getAntalVandret() - 1);
		// The item listener is added after setSelectedIndex, so the initial selection does not
		// write back into the perspective.
		visAntalVandretJComboBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisAntalVandretJComboBoxItemStateChanged();
			}
		});

		multiImageButtomJPanel.add(new JLabel("Lodret"));
		visAntalLodretJComboBox = new MyJComboBox();
		multiImageButtomJPanel.add(visAntalLodretJComboBox);

		for (int i = 1; i <= 10; i++) {
			visAntalLodretJComboBox.addItem("" + i);
		}
		visAntalLodretJComboBox.setSelectedIndex(getAktueltPerspektiv()
				.getAntalLodret() - 1);
		visAntalLodretJComboBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisAntalLodretJComboBoxItemStateChanged();
			}
		});

		preCacheJCheckBox = new JCheckBox("Pre cache");
		multiImageButtomJPanel.add(preCacheJCheckBox);
		preCacheJCheckBox.setSelected(getAktueltPerspektiv().getPreCache());
		preCacheJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventPreCacheJCheckBoxJComboBoxItemStateChanged();
			}
		});

		visFilnavnJCheckBox = new JCheckBox("Vis filnavn");
		multiImageButtomJPanel.add(visFilnavnJCheckBox);
		visFilnavnJCheckBox.setSelected(getAktueltPerspektiv().getVisFilnavn());
		visFilnavnJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisFilnavnJCheckBoxJComboBoxItemStateChanged();
			}
		});

		visPathJCheckBox = new JCheckBox("Vis path");
		multiImageButtomJPanel.add(visPathJCheckBox);
		visPathJCheckBox.setSelected(getAktueltPerspektiv().getVisPath());
		visPathJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisPathJCheckBoxJComboBoxItemStateChanged();
			}
		});

		visSizeJCheckBox = new JCheckBox("Vis size");
		multiImageButtomJPanel.add(visSizeJCheckBox);
		visSizeJCheckBox.setSelected(getAktueltPerspektiv().getVisSize());
		visSizeJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisSizeJCheckBoxJComboBoxItemStateChanged();
			}
		});

		visKategorierJCheckBox = new JCheckBox("Vis kategorier");
		multiImageButtomJPanel.add(visKategorierJCheckBox);
		visKategorierJCheckBox.setSelected(getAktueltPerspektiv().getVisKategorier());
		visKategorierJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisKategorierJCheckBoxJComboBoxItemStateChanged();
			}
		});

		visUnderJCheckBox = new JCheckBox("Vis under");
		multiImageButtomJPanel.add(visUnderJCheckBox);
		visUnderJCheckBox.setSelected(getAktueltPerspektiv().getVisDataUnder());
		visUnderJCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				eventVisUnderJCheckBoxJComboBoxItemStateChanged();
			}
		});

		// split pane multiImageJPanel, fileToolElementListJPanel
		filListSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		filListSplitPane.setOneTouchExpandable(true);
		// Resize weight 1 gives all extra space to the top component, the icons, when the window
		// grows.
		filListSplitPane.setResizeWeight(1);
		filListSplitPane.setMinimumSize(new Dimension(25, 25));
		// User divider moves are stored in the perspective unless opdateringAfComponenter is set.
		filListSplitPane
				.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener() {
					@Override
					public void propertyChange(
							java.beans.PropertyChangeEvent evt) {
						eventFilListsplitPaneDividerLocationProperty(evt);
					}
				});

		// filliste
		fileToolElementListJComponent = new FileToolElementListJComponent(
				gUIFunktioner, keyListener);
		// The table reports the index of its focused element through the event id, which is stored
		// as the perspective's hasFocus.
		fileToolElementListJComponent.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				eventFileToolElementListComponentActionPerformed(evt);
			}
		});

		fileToolElementListJPanel = new JPanel();

		fileToolElementListJPanel.setLayout(new BorderLayout());
		fileToolElementListJPanel.add(fileToolElementListJComponent,
				BorderLayout.CENTER);

		multiImageJPanel.addKeyListener(keyListener);

		fileToolElementListButtomJPanel = new JPanel();

		fileToolElementListJPanel.add(fileToolElementListButtomJPanel,
				BorderLayout.SOUTH);
		// Visibility of the table option bar follows the perspective.
		fileToolElementListButtomJPanel.setVisible(getAktueltPerspektiv()
				.getVisFilListePanel());

		fileToolElementListButtomJPanel.add(new JLabel("Række højde"));
		tabelRaekkeHoejdeJSlider = new JSlider();
		fileToolElementListButtomJPanel.add(tabelRaekkeHoejdeJSlider);
		// Row heights range from 5 to 200; the slider writes changes to the perspective, whose
		// event then sets the table row height.
		tabelRaekkeHoejdeJSlider.setMaximum(200);
		tabelRaekkeHoejdeJSlider.setMinimum(5);
		tabelRaekkeHoejdeJSlider.setValue(getAktueltPerspektiv()
				.getTabelRaekkeHoejde());
		tabelRaekkeHoejdeJSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				eventTabelRaekkeHoejdeStateChange(evt);
			}
		});

		redigerSynligeKolonnerJButton = new JButton("Rediger synlige kolonner");
		fileToolElementListButtomJPanel.add(redigerSynligeKolonnerJButton);
		redigerSynligeKolonnerJButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				eventRedigerSynligeKolonnerJButtonItemStateChanged();
			}
		});

		filterJPanel = new JPanel();

		// filterJPanel holds only the filter administration; it becomes the lower side of
		// filterSplitPane, or the whole center when nothing else is shown.
		filterJPanel.setLayout(new GridLayout(1, 2));
		filterAdministrationsJComponent = new FilterAdministrationsJComponent(this, keyListener);
		filterJPanel.add(filterAdministrationsJComponent);
		// The perspective's filter is found by its position in the global filter list; indexOf
		// gives -1 when it is not there.
		int filterIndex = Opsaetning.hent().getFiltre()
				.indexOf(getAktueltPerspektiv().getAktuelFilter());
		filterAdministrationsJComponent.setIndex(filterIndex);

		// bund panel
		bundJPanel = new JPanel();
		getContentPane().add(bundJPanel, BorderLayout.SOUTH);

		// This GridLayout is replaced by a GridBagLayout in opdaterComponenter whenever any bottom
		// row is shown.
		bundJPanel.setLayout(new GridLayout(2, 1));

		vaelgFilterJPanel = new JPanel();

		vaelgFilterJPanel.setLayout(new BorderLayout(0, 5));
		filterSelectComponent = new FilterSelectComponent(
				fileToolElementRootGruppe, this);
		vaelgFilterJPanel.add(filterSelectComponent, BorderLayout.CENTER);
		filterSelectComponent.addKeyListener(keyListener);
		// Choosing a filter in the selector only moves the administration list to the same index.
		filterSelectComponent.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				eventFilterSelectComponentItemStateChanged();
			}
		});

		JButton redigerFilterJButton = new JButton("Rediger filter");
		vaelgFilterJPanel.add(redigerFilterJButton, BorderLayout.EAST);
		redigerFilterJButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				eventRedigerFilterActionPerformed(e);
			}
		});

		// split pane center komponent, filterJPanel
		filterSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		filterSplitPane.setResizeWeight(1);
		filterSplitPane.setMinimumSize(new Dimension(25, 25));
		filterSplitPane.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener() {
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				eventFilterSplitPaneDividerLocationProperty(evt);
			}
		});

		// Valgte kategorier
		valgteKategorierPanel = new JPanel();

		valgteKategorierPanel.setLayout(new BorderLayout());
		valgteKategorierComponent = new KategoriTraeComponent(keyListener,
				"Guimain");
		valgteKategorierPanel.add(valgteKategorierComponent, BorderLayout.CENTER);
		// Disabled until opdaterValgteKategorier finds at least one selected element.
		valgteKategorierComponent.setEnabled(false);
		valgteKategorierComponent.setVisKunValgte(getAktueltPerspektiv().getValgteKategorierVisKunValgte());
		// The listener is kept in a field; user selections in the tree become category changes on
		// the selected elements through eventValgteKategorierValueChanged.
		valgteKategorierComponentTreeSelectionListener = new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				eventValgteKategorierValueChanged();
			}
		};
		valgteKategorierComponent
				.addTreeSelectionListener(valgteKategorierComponentTreeSelectionListener);

		valgteKategorierPanelPanel = new JPanel();

		valgteKategorierPanel.add(valgteKategorierPanelPanel,
				BorderLayout.SOUTH);

		valgteKategorierPanelPanel.setLayout(new GridLayout(2, 1));
		valgteKategorierPanelPanel.setVisible(getAktueltPerspektiv()
				.getVisValgteKategorierPanel());

		// Item order fixes the mode indices: 0 is "Set", 1 is "Add/remove".
		valgteKategorierOpdateringsModeMyJCombobox = new MyJComboBox();
		valgteKategorierPanelPanel.add(valgteKategorierOpdateringsModeMyJCombobox);
		valgteKategorierOpdateringsModeMyJCombobox.addItem("Set");
		valgteKategorierOpdateringsModeMyJCombobox.addItem("Add/remove");
		valgteKategorierOpdateringsModeMyJCombobox.setSelectedIndex(getAktueltPerspektiv()
				.getValgteKategorierOpdateringsModeIndex());
		valgteKategorierOpdateringsModeMyJCombobox
				.addItemListener(new java.awt.event.ItemListener() {
					@Override
					public void itemStateChanged(java.awt.event.ItemEvent evt) {
						eventValgteKategorierMyJComboboxItemStateChanged(evt);
					}
				});

		valgteKategorierVisKunValgteJCheckBox = new JCheckBox("Vis kun valgte");
		valgteKategorierPanelPanel.add(valgteKategorierVisKunValgteJCheckBox);
		valgteKategorierVisKunValgteJCheckBox.setSelected(getAktueltPerspektiv()
				.getValgteKategorierVisKunValgte());

		valgteKategorierVisKunValgteJCheckBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				eventValgteKategorierVisKunValgteJCheckBoxActionPerformed(evt);
			}
		});

		// vandret split pane
		valgteKategorierSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		valgteKategorierSplitPane.setResizeWeight(1);
		valgteKategorierSplitPane.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener() {
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				eventValgteKategoriSplitPaneDividerLocationProperty(evt);
			}
		});

		// Group tree panel built on the shared root group; tree selection changes the shown list
		// and its action events refresh the title.
		fileToolGruppeJPanel = new FileToolGruppeJPanel(
				fileToolElementRootGruppe, this, keyListener);
		fileToolGruppeJPanel
				.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
					@Override
					public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
						eventFileToolGruppeComponentValueChanged(evt);
					}
				});
		fileToolGruppeJPanel
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						opdaterTitel();
					}
				});

		// split pane fileToolGruppeJPanel, resten
		gruppeSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		gruppeSplitPane
				.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener() {
					@Override
					public void propertyChange(
							java.beans.PropertyChangeEvent evt) {
						eventFileToolGruppeSplitPaneDividerLocationProperty(evt);
					}
				});

		// Action buttons; they are enabled only while elements are selected.
		handlingsKnapperJPanel = new HandlingsKnapperJPanel(gUIFunktioner);

		statusJLabel = new JLabel("Status");
		statusJLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// action listeners action performed

		statusActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventStatusActionPerform();
			}
		};
		// The status tick runs on MyTimer with 10 until dispose removes it.
		MyTimer.addActionListener(10, statusActionListener);

		// modelActionListener
		modelActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventModelActionPerformed();
			}
		};
		// Model changes and entity list changes only refresh the title; both listeners are removed
		// in disposeUdenFjernFraGUIFunktioner.
		Model.getModel().addActionListener(modelActionListener);

		alleEntitetsElementActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventAlleEntitetsElementActionPerformed();
			}
		};
		Model.getModel().getEntitetsElementer().addActionListener(
				alleEntitetsElementActionListener);
	}

	// Titel linjen
	private void opdaterTitel() {
		// The file name and the save menu item's enabled state are only taken from the model when
		// it has a non-empty file name, so an unnamed model never enables save here.
		String filename = "";

		// Fil navn
		boolean erAendret = false;
		if (!(Model.getModel().getFilnavn() == null)
				&& !Model.getModel().getFilnavn().equals("")) {
			filename = Model.getModel().getFilnavn();
			erAendret = Model.erAendret();
		}
		fileToolMenuBar.setSaveJMenuItemEnabled(erAendret);

		// Titel pattern
		String modelKommentar = " ";
		String titelPattern = Opsaetning.hent().getTitelPattern();
		// A missing or empty pattern falls back to a default, which has the file name part only
		// when a file name exists.
		if ((titelPattern == null) || (titelPattern.length() == 0)) {
			if (Model.getModel().getFilnavn() == null
					|| Model.getModel().getFilnavn().length() <= 0) {
				titelPattern = "File Tool %a%æ%m %p";
			} else {
				titelPattern = "File Tool - %f - %a%æ%m %p";
			}
		}

		// 'a'=antal 'æ'=(*) ændret 'p'=perspektiv 'm'=model kommentar
		// '#'=vindue index
		char[] chars = new char[] { 'a', 'æ', 'p', 'm', '#' };
		// strings[i] holds the text for chars[i]; both arrays are passed together to
		// PatternKonverter along with the file name.
		String[] strings = new String[5];

		int antal = Model.getModel().getEntitetsElementer().size();
		// Example: 100 entities, 40 shown and 12 of 30 leaf groups shown give "(40/100) {12/30}";
		// with no entities the count part is empty.
		if (antal > 0) {
			long antalVist = fileToolGruppeJPanel.getAntalVist();
			strings[0] = "(" + antalVist + "/" + antal + ")";

			long antalLeafNodesVist = fileToolGruppeJPanel
					.getAntalLeafNodesVist();
			long antalLeafNodesTotal = fileToolGruppeJPanel
					.getAntalLeafNodesTotal();
			strings[0] += " {" + antalLeafNodesVist + "/"
					+ antalLeafNodesTotal + "}";
		} else {
			strings[0] = "";
		}

		if (Model.erAendret()) {
			strings[1] = "*";
		} else {
			strings[1] = "";
		}

		Perspektiv perspektiv = getAktueltPerspektiv();
		// Temporary perspectives are not named in the title.
		if (!perspektiv.getTempPerspektiv()) {
			// TODO style med { }
			strings[2] = "{" + perspektiv.toString() + "}";
		} else {
			strings[2] = "";
		}

		modelKommentar = Model.getModel().getModelKommentar();
		if ((modelKommentar != null) && (modelKommentar.length() > 0)) {
			strings[3] = " !!! ";
		} else {
			strings[3] = "";
		}

		// Position of this frame in GUIFunktioner's list of main frames.
		strings[4] = "" + GUIFunktioner.getIndexOfGUIMainFrame(this);

		String title;
		// A pattern that cannot be converted gives an error message as the title instead of an
		// exception.
		try {
			title = PatternKonverter.konverter(filename, titelPattern, chars, strings);
		} catch (PatternKonverter.PatternKonverterDataException e) {
			title = "Konverterings fejl: " + e.getMessage();
		}

		setTitle(title);
	}

	private void eventModelActionPerformed() {
		// During shutdown the model can still fire events, and the title is then left unchanged.
		if (FileToolMain.shutdownHook) {
			// titlen opdateres ikke under shutdown
			return;
		}
		opdaterTitel();
	}

	/**
	 * Entity list changes alter the counts shown in the title.
	 */
	private void eventAlleEntitetsElementActionPerformed() {
		opdaterTitel();
	}

	/**
	 * Static, so the memory figures are shared by all main frames; lastHighFreeMem takes the free
	 * memory value each time it rose since the previous tick and keeps it while free memory falls.
	 */
	private static long lastFreeMem = 0;
	private static long lastHighFreeMem = 0;
	private static final long serialVersionUID = 200985599645751946L;

	/**
	 * Runs on every status tick. It composes the status line from shortcut keys, autosave state,
	 * counts, cache size, background thread states and memory, posts the text to the label on the
	 * EDT, then updates the shared low-memory flags and frees caches when memory is low. Example:
	 * shortcut "g", empty autosave status, 3 of 40 elements selected and focus index 4 give "g."
	 * followed by "3/40[5]".
	 */
	private void eventStatusActionPerform() {

		// tick keyListener
		keyListener.shortcutKeyStringTick();
		String shortcutKeyString = keyListener.getShortcutKeyString();
		if (shortcutKeyString.length() > 0) {
			shortcutKeyString += ". ";
		}

		String status = shortcutKeyString + AutosaveThread.hentAutosaveStatus();

		if (status.length() > 0) {
			status += " ";
		}

		// vis size
		if (fileToolElementListe != null) {
			status += afledtAntalValgteFiler;
			status += "/" + afledtAntalVisteFiler;
			if (afledtHasFocus != -1) {
				status += "[" + (afledtHasFocus + 1) + "]";
			}
		}

		if (CacheElement.cacheSize() > 0) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "Cache size: " + CacheElement.cacheSize();
		}

		// SKRALLE status
		String skralleStatus = SkrallespandsTraad.status;
		if (skralleStatus.length() > 0) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "{" + skralleStatus + "}";
		}

		// maps are build
		if (Model.getModel().mapsAreBuild()) {
			if (status.length() > 0) {
				status += " ";
			}
			status += " [Maps are build]";
		}

		// OPDATER status
		if (OpdaterTraad.opdaterTraad != null) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "Status: " + OpdaterTraad.opdaterTraad.getStatus();
		}

		if (DownloaderTraad.antalManglendeDownloadNuWebpages() > 0) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "Manglende download nu: " + DownloaderTraad.antalManglendeDownloadNuWebpages();
		}

		if ((OpdaterTraad.opdaterTraad != null)
				&& (OpdaterTraad.opdaterTraad.getAntalSkippedeDownloads() > 0)) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "Skippede download: " + OpdaterTraad.opdaterTraad.getAntalSkippedeDownloads();
		}

		if (ActionList.generalDoNotNotifyLevel > 0) {
			if (status.length() > 0) {
				status += " ";
			}
			status += "(ActionList.generelDontNotify = true!!)";
		}

		if (status.length() > 0) {
			status += " ";
		}
		// Example: free memory 80 MB after 60 MB sets the high mark to 80 MB; a following 70 MB
		// keeps the mark at 80 MB and shows 70 MB as current.
		long freeMem = Runtime.getRuntime().freeMemory();
		if (freeMem > lastFreeMem) {
			lastHighFreeMem = freeMem;
		}
		lastFreeMem = freeMem;
		status += "(Free memory: " + StringUtil.longToStringWithUnit(lastHighFreeMem) + " ("
				+ StringUtil.longToStringWithUnit(freeMem) + ")";
		status += ", Total memory: " + StringUtil.longToStringWithUnit(Runtime.getRuntime().totalMemory()) + ")";

		if (CacheElement.lowMemory) {
			status += " !!!! LOW_MEMORY !!!!";
		} else if (CacheElement.closeToLowMemory) {
			status += " (close to low memory)";
		}

		final String statusFinal = status;

		// label opdateres i EDT
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				statusJLabel.setText(statusFinal);
			}
		});

		FileToolElementListe.setHoejtPrioriteretOpdater(fileToolElementListe);

		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();

		boolean gammelCloseToLowMemory = CacheElement.closeToLowMemory;
		// Close to low memory means the heap has grown past 200,000,000 bytes and is within
		// 50,000,000 bytes of its maximum; for example a maximum of 512,000,000 and a total of
		// 470,000,000 give 520,000,000 > 512,000,000, so the flag is true.
		CacheElement.closeToLowMemory = totalMemory > 200L * 1000L * 1000L && totalMemory + 50L * 1000L * 1000L > maxMemory;
		if (gammelCloseToLowMemory != CacheElement.closeToLowMemory) {
			// LOW CLOSE MEMORY
			System.out
			.println("CacheElement.closeToLowMemory changed to "
					+ CacheElement.closeToLowMemory);
		}

		boolean gammelLowMemory = CacheElement.lowMemory;
		// Low memory also needs less than 25,000,000 bytes free, so it can only be true while
		// closeToLowMemory is; changes of either flag are printed.
		CacheElement.lowMemory = freeMem < 25L * 1000L * 1000L
				&& CacheElement.closeToLowMemory;
		if (gammelLowMemory != CacheElement.lowMemory) {
			System.out.println("CacheElement.lowMemory changed to "
					+ CacheElement.lowMemory);
		}

		// Under low memory the image cache is emptied once it holds more than 20 entries, undo
		// history over 100 steps is reset, and the pattern cache is cleared on every tick.
		if (CacheElement.lowMemory && CacheElement.cacheSize() > 20) {
			// MEGET VIGTIGT LOW MEMORY
			System.out
			.println("CacheElement.LOW_MEMORY => CacheElement.toemCache()");
			CacheElement.toemCache();
		}

		if (CacheElement.lowMemory && UndoTrae.undoSize() > 100) {
			System.out.println("LOW MEMORY and UndoTrae.undoSize() ("
					+ UndoTrae.undoSize() + ") > 100 => UndoTrae.reset()");
			UndoTrae.reset();
		}

		if (CacheElement.lowMemory) {
			StringUtil.clearPatternCache();
		}
	}

	/**
	 * Rebuilds the content pane from the perspective's visibility flags: the shown parts are
	 * nested into split panes from the inside out, divider positions are restored from the
	 * perspective, the bottom rows are laid out, and keyboard focus is kept or moved to the first
	 * shown view.
	 */
	private void opdaterComponenter() {
		// opdateringAfComponenter sikrer at split pane aendringer ikke gemmes
		// i perspektivet
		opdateringAfComponenter = true;

		// Focus is sampled before removeAll, since taking components out of the pane loses it.
		boolean listFocus = fileToolElementListJComponent.isTableFocusOwner();
		boolean multiFocus = multiImageComponent.hasFocus();
		boolean kategoriFocus = valgteKategorierComponent.hasFocus();
		boolean grupperFoccus = fileToolGruppeJPanel
				.getFileToolGruppeComponent().hasFocus();

		getContentPane().removeAll();

		// skjulte komponenter skal ikke holde indhold
		if (!getAktueltPerspektiv().getVisFilListe()) {
			// A hidden table or icon grid drops its list to free memory and cannot keep focus.
			fileToolElementListJComponent.setFileToolElementListe(null);
			listFocus = false;
		}
		if (!getAktueltPerspektiv().getVisIconer()) {
			multiImageComponent.setIndhold(null);
			multiFocus = false;
		}

		// ********** File liste og iconer **********

		JComponent filListePanel = null;

		// Innermost level: icons above the table, or whichever one is shown; null when neither is.
		if (getAktueltPerspektiv().getVisIconer() && getAktueltPerspektiv().getVisFilListe()) {
			filListSplitPane.setLeftComponent(multiImageJPanel);
			filListSplitPane.setRightComponent(fileToolElementListJPanel);
			filListSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getFilListSplitPaneSize());
			filListePanel = filListSplitPane;
		} else if (getAktueltPerspektiv().getVisIconer()) {
			filListePanel = multiImageJPanel;
		} else if (getAktueltPerspektiv().getVisFilListe()) {
			filListePanel = fileToolElementListJPanel;
		}

		// ********** Kategorier og filliste og iconer **********

		JComponent kategoriPanel = filListePanel;

		// Example: table shown, icons hidden, categories and filter administration on and groups
		// off give the table beside the category panel in valgteKategorierSplitPane, and that
		// above filterJPanel in filterSplitPane.
		if (getAktueltPerspektiv().getVisValgteKategorier()) {
			if (filListePanel == null) {
				kategoriPanel = valgteKategorierPanel;
			} else {
				valgteKategorierSplitPane.setLeftComponent(filListePanel);
				valgteKategorierSplitPane
						.setRightComponent(valgteKategorierPanel);
				valgteKategorierSplitPane.setDividerLocation(getAktueltPerspektiv()
						.getValgteKategorierSplitPaneSize());
				kategoriPanel = valgteKategorierSplitPane;
			}
		} else {
			kategoriFocus = false;
		}

		JComponent grupperPanel = kategoriPanel;

		// ********** Gruppe fileToolGruppeJPanel og kategorier, filliste,
		// iconer **********
		if (getAktueltPerspektiv().getVisFileToolGrupper()) {
			// Each level uses its split pane only when there is an inner part; otherwise its own
			// panel becomes the level.
			if (kategoriPanel == null) {
				grupperPanel = fileToolGruppeJPanel;
			} else {
				gruppeSplitPane.setLeftComponent(fileToolGruppeJPanel);
				gruppeSplitPane.setRightComponent(kategoriPanel);
				gruppeSplitPane.setDividerLocation(getAktueltPerspektiv().getFileToolGrupperSplitPaneSize());
				grupperPanel = gruppeSplitPane;
			}
		} else {
			grupperFoccus = false;
		}

		// ********** center komponenter til content pane
		// **********
		if ((grupperPanel != null) && getAktueltPerspektiv().getVisFilterAdministration()) {
			filterSplitPane.setLeftComponent(grupperPanel);
			filterSplitPane.setRightComponent(filterJPanel);
			filterSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getFilterSplitPaneSize());
			getContentPane().add(filterSplitPane, BorderLayout.CENTER);
		} else if (grupperPanel != null) {
			getContentPane().add(grupperPanel, BorderLayout.CENTER);
		} else {
			getContentPane().add(filterJPanel, BorderLayout.CENTER);
		}

		// ********** bundAntal for bund komponenter
		int bundAntal = 0;

		// Filter selector and action buttons share one row and the status takes another, so
		// bundAntal is 0, 1 or 2.
		if (getAktueltPerspektiv().getVisVaelgFilter() || getAktueltPerspektiv().getVisHandlingsKnapper()) {
			bundAntal++;
		}

		if (getAktueltPerspektiv().getVisStatus()) {
			bundAntal++;
		}

		// ********** tilføj bund komponenter til bundJPanel **********
		bundJPanel.removeAll();
		GridBagConstraints bundGC = new GridBagConstraints();
		bundGC.fill = GridBagConstraints.HORIZONTAL;
		bundGC.weightx = 1;
		bundGC.anchor = GridBagConstraints.EAST;
		bundGC.gridy = 0;

		if (bundAntal > 0) {
			bundJPanel.setVisible(true);
			// GridBag rows are placed by bundGC.gridy, which goes up by one after each added row.
			bundJPanel.setLayout(new GridBagLayout());
		} else {
			bundJPanel.setVisible(false);
		}

		if (getAktueltPerspektiv().getVisVaelgFilter() || getAktueltPerspektiv().getVisHandlingsKnapper()) {
			// When both are shown they share one row: the filter selector on the left, wrapped in
			// its own panel, and the buttons filling the rest.
			if (getAktueltPerspektiv().getVisVaelgFilter() && getAktueltPerspektiv().getVisHandlingsKnapper()) {
				JPanel buttonJPanel = new JPanel();
				bundJPanel.add(buttonJPanel, bundGC);
				bundGC.gridy++;
				buttonJPanel.setLayout(new BorderLayout(5, 0));
				buttonJPanel.add(handlingsKnapperJPanel, BorderLayout.CENTER);
				JPanel wrappePanel = new JPanel();
				wrappePanel.add(vaelgFilterJPanel);
				buttonJPanel.add(wrappePanel, BorderLayout.WEST);
			} else if (getAktueltPerspektiv().getVisVaelgFilter()) {
				bundJPanel.add(vaelgFilterJPanel, bundGC);
				bundGC.gridy++;
			} else {
				bundJPanel.add(handlingsKnapperJPanel, bundGC);
				bundGC.gridy++;
			}
		}

		if (getAktueltPerspektiv().getVisStatus()) {
			bundJPanel.add(statusJLabel, bundGC);
			bundGC.gridy++;
		}

		getContentPane().add(bundJPanel, BorderLayout.SOUTH);

		// layout og divider placeringer sættes to gange
		this.invalidate();
		this.validate();
		this.repaint();

		// Dividers are set after the first layout pass and again after a second one, so the stored
		// pixel positions end up applied to the laid-out sizes; opdateringAfComponenter keeps
		// these moves out of the perspective.
		opdaterSplitPaneDividerLocaltion();
		this.invalidate();
		this.validate();
		this.repaint();
		opdaterSplitPaneDividerLocaltion();

		// Keeps the selected row in view after the table has been moved between containers.
		fileToolElementListJComponent.scrollToSelectedVisible();

		// If a shown view had focus it gets it back; otherwise focus goes to the first shown of
		// icons, table, groups and categories, in that order.
		if (listFocus || multiFocus || kategoriFocus || grupperFoccus) {
			// vi har fokus

		} else {
			// giv fokus til den første synlige komponent
			if (getAktueltPerspektiv().getVisIconer()) {
				multiFocus = true;
			} else if (getAktueltPerspektiv().getVisFilListe()) {
				listFocus = true;
			} else if (getAktueltPerspektiv().getVisFileToolGrupper()) {
				grupperFoccus = true;
			} else if (getAktueltPerspektiv().getVisValgteKategorier()) {
				kategoriFocus = true;
			}
		}

		if (listFocus) {
			fileToolElementListJComponent.selectListTable();
		}

		if (multiFocus) {
			multiImageComponent.requestFocusInWindow();
		}

		if (kategoriFocus) {
			valgteKategorierComponent.selectKategoriTrae();
		}
		if (grupperFoccus) {
			fileToolGruppeJPanel.selectGruppeTrae();
		}

		// Divider events are saved again from here on, except after the first layout, where the
		// constructor sets the flag back until its timer clears it.
		opdateringAfComponenter = false;
	}

	/**
	 * Applies all four stored divider positions, including those of panes not currently in the
	 * content pane.
	 */
	private void opdaterSplitPaneDividerLocaltion() {
		filterSplitPane.setDividerLocation(getAktueltPerspektiv().getFilterSplitPaneSize());

		gruppeSplitPane.setDividerLocation(getAktueltPerspektiv()
				.getFileToolGrupperSplitPaneSize());

		valgteKategorierSplitPane.setDividerLocation(getAktueltPerspektiv()
				.getValgteKategorierSplitPaneSize());

		filListSplitPane.setDividerLocation(getAktueltPerspektiv()
				.getFilListSplitPaneSize());

	}

	/**
	 * Keeps filter administration at the same filter index as the selector.
	 */
	private void eventFilterSelectComponentItemStateChanged() {
		filterAdministrationsJComponent.setIndex(filterSelectComponent.getSelectedIndex());
	}

	private void eventRedigerFilterActionPerformed(
			java.awt.event.ActionEvent evt) {
		// Opens the filter editor for the perspective's current filter.
		new GUIRedigerFilterJDialog(getAktueltPerspektiv().getAktuelFilter());
	}

	private void eventFilterSplitPaneDividerLocationProperty(
			java.beans.PropertyChangeEvent evt) {
		// User divider moves are stored in the perspective; skipped while the layout is being
		// rebuilt.
		if (opdateringAfComponenter) {
			return;
		}
		int newValue = ((Integer) evt.getNewValue()) .intValue();
		getAktueltPerspektiv().setFilterSplitPaneSize(newValue);
	}

	private void eventFilListsplitPaneDividerLocationProperty(
			java.beans.PropertyChangeEvent evt) {
		if (opdateringAfComponenter) {
			return;
		}
		int newValue = ((Integer) evt.getNewValue());
		getAktueltPerspektiv().setFilListSplitPaneSize(newValue);
	}

	private void eventFileToolElementListComponentActionPerformed(
			java.awt.event.ActionEvent evt) {
		// The table encodes the focused element index in the event id; storing it in the
		// perspective lets the "hasFocus ændret" branch sync both views.
		int hasF = evt.getID();
		getAktueltPerspektiv().setHasFocus(hasF);
	}

	private void eventMultiImageJPanelActionPerformed(
			java.awt.event.ActionEvent evt) {
		// The icon grid reports its focused index the same way as the table.
		int hasF = evt.getID();
		getAktueltPerspektiv().setHasFocus(hasF);
	}

	/**
	 * Pushes the current list into the views and recomputes derived state; the lock makes calls
	 * from the batching timer and from list events run one at a time. Element listeners are
	 * attached here, so this is where elements of a newly set list start reporting changes.
	 */
	void opdater() {
		synchronized (opdaterSyncObjekt) {
			StopWatch printGlobal = null;
			if (FileToolMain.printTider) {
				printGlobal = StopWatch.startNewStopWatch("GUIMainFrame.opdater()....");
			}


			if (fileToolElementListe != null) {
				Iterator<FileToolElement> iterator = fileToolElementListe
						.clonedIterator();
				while (iterator.hasNext()) {
					FileToolElement ftel = iterator.next();
					ftel.addActionListener(fileToolElementActionListener);
				}
			}

			StopWatch print = null;
			if (FileToolMain.printTider) {
				print = StopWatch.startNewStopWatch();
			}


			// Hidden views get null so they hold no elements.
			if (getAktueltPerspektiv().getVisFilListe()) {
				fileToolElementListJComponent.setFileToolElementListe(fileToolElementListe);
			} else {
				fileToolElementListJComponent.setFileToolElementListe(null); // for
				// at tage mindst muligt ram
			}
			if (FileToolMain.printTider) {
				print.printTime(" fileToolElementListComponent.setFileToolElementListe(): ");
				print = StopWatch.startNewStopWatch();
			}


			if (getAktueltPerspektiv().getVisIconer()) {
				multiImageComponent.setIndhold(fileToolElementListe);
			} else {
				multiImageComponent.setIndhold(null); // for at tage mindst
				// muligt ram
			}
			if (FileToolMain.printTider) {
				print.printTime(" multiImageComponent.setIndhold(): ");
			}


			// Counts, category tree and buttons follow the list and selection just set.
			opdaterAfledteAfSelected();

			if (FileToolMain.printTider) {
				printGlobal.printTime("...GUIMainFrame.opdater(): ");
			}
		}
	}

	/**
	 * Recomputes counts, the category tree and button states from the shown list and the selected
	 * elements reported by GUIFunktioner; an empty selection disables the buttons and the category
	 * tree.
	 */
	private void opdaterAfledteAfSelected() {
		if (this.fileToolElementListe != null) {
			afledtAntalVisteFiler = this.fileToolElementListe.size();
		} else {
			afledtAntalVisteFiler = 0;
		}

		List<FileToolElement> valgteElementer = gUIFunktioner.getValgteElementer();
		afledtAntalValgteFiler = valgteElementer.size();

		opdaterValgteKategorier(valgteElementer);

		opdaterHandlingsKnapper(valgteElementer);
	}

	/**
	 * Shows the union of categories of all selected elements in the tree. The tree gets its own
	 * clone, allKat becomes the new baseline and the previous baseline is disposed; the guard flag
	 * keeps the tree's own selection events from being taken as user edits.
	 */
	private void opdaterValgteKategorier(Collection<FileToolElement> valgteElementer) {
		if (!getAktueltPerspektiv().getVisValgteKategorier()) {
			return;
		}

		valgteKategorierOpdateres = true;

		boolean enableComponent = false;
		KategoriList allKat = new KategoriList(this);
		for (FileToolElement element : valgteElementer) {
			// Each element's categories come as a clone that is disposed as soon as it is merged.
			KategoriList katCloned = element.getKategorierCloned();
			allKat.add(katCloned);
			katCloned.dispose();
			enableComponent = true;
		}
		valgteKategorierComponent.setSelectedKategorier(allKat.clone("GUIMainFrame"));
		valgteKategorierComponent.setEnabled(enableComponent);

		if (valgteKategorierGammleSelectedKategorier != null) {
			valgteKategorierGammleSelectedKategorier.dispose();
		}
		valgteKategorierGammleSelectedKategorier = allKat;

		valgteKategorierOpdateres = false;
	}

	/**
	 * The menu bar always learns whether files are selected; the buttons only when they are shown.
	 */
	private void opdaterHandlingsKnapper(Collection<FileToolElement> valgteElementer) {
		boolean enable = valgteElementer.size() > 0;
		fileToolMenuBar.setFilerValgt(enable);
		if (!getAktueltPerspektiv().getVisHandlingsKnapper()) {
			return;
		}
		handlingsKnapperJPanel.setKnapEnabled(enable);
	}

	/**
	 * Handles a change on one element by replacing its table row and recomputing derived state.
	 * After more than 20 events since the last reset a timer starts and further events only count;
	 * each tick with a nonzero count resets it and queues one opdater(), and the first tick with
	 * count 0 removes the timer. Example: a burst of 25 events updates directly for events 1 to
	 * 21, only counts 22 to 25, and the next tick runs one opdater().
	 */
	private void eventFileToolElementActionPerform(java.awt.event.ActionEvent evt) {

		// Events arriving while no list is shown are ignored and not counted.
		if (fileToolElementListe == null) {
			return;
		}

		fileToolElementAntalAendretCount++;
		if (opdaterActionListener != null) {
			return;
		}

		// for at begrænse repaint af komponenterne
		if (fileToolElementAntalAendretCount > 20) {
			// opdaterActionListener != null betyder at vi venter med at
			// lave en opdatering
			opdaterActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The check and reset run in the MyTimer callback; the opdater() itself is
					// sent to the EDT.
					if (fileToolElementAntalAendretCount == 0) {
						if (opdaterActionListener != null) {
							MyTimer.removeActionListener(opdaterActionListener);
							opdaterActionListener = null;
						}
					} else {
						fileToolElementAntalAendretCount = 0;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								opdater();
							}
						});
					}
				}
			};
			MyTimer.addActionListener(10, opdaterActionListener);
		}

		FileToolElement source = (FileToolElement) evt.getSource();

		if (getAktueltPerspektiv().getVisFilListe()) {
			fileToolElementListJComponent.replaceItem(source);
		}

		opdaterAfledteAfSelected();
	}

	private void eventVisAntalVandretJComboBoxItemStateChanged() {
		// Combo index i is stored as i+1 in the perspective.
		getAktueltPerspektiv().setAntalVandret(visAntalVandretJComboBox
				.getSelectedIndex() + 1);
	}

	private void eventVisAntalLodretJComboBoxItemStateChanged() {
		// Same index to count mapping as the horizontal combo.
		getAktueltPerspektiv().setAntalLodret(visAntalLodretJComboBox
				.getSelectedIndex() + 1);
	}

	private void eventPreCacheJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setPreCache(preCacheJCheckBox.isSelected());
	}

	private void eventVisFilnavnJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setVisFilnavn(visFilnavnJCheckBox.isSelected());
	}

	private void eventVisPathJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setVisPath(visPathJCheckBox.isSelected());
	}

	private void eventVisSizeJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setVisSize(visSizeJCheckBox.isSelected());
	}

	private void eventVisKategorierJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setVisKategorier(visKategorierJCheckBox.isSelected());
	}

	private void eventVisUnderJCheckBoxJComboBoxItemStateChanged() {
		getAktueltPerspektiv().setVisDataUnder(visUnderJCheckBox.isSelected());
	}

	private void eventTabelRaekkeHoejdeStateChange(javax.swing.event.ChangeEvent evt) {
		// Slider values go straight into the perspective; its event then sets the table's row
		// height.
		JSlider source = (JSlider) evt.getSource();
		int raekkeHoejde = source.getValue();
		getAktueltPerspektiv().setTabelRaekkeHoejde(raekkeHoejde);
	}

	private void eventRedigerSynligeKolonnerJButtonItemStateChanged() {
		// Opens the column dialog with the current visible columns and their order; both are
		// stored only when OK was pressed.
		int[] tabelSynligeKolonner = getAktueltPerspektiv()
				.getTabelSynligeKolonner();
		int[] tabelKolonnePladsering = getAktueltPerspektiv()
				.getTabelKolonnePladsering();

		GUIRedigerSynligeKolonnerJDialog filFilterKolonner = new GUIRedigerSynligeKolonnerJDialog(
				tabelSynligeKolonner, tabelKolonnePladsering);
		if (filFilterKolonner.getOkPressed()) {
			int[] valgteKolonner = filFilterKolonner.getSynligeKolonner();
			getAktueltPerspektiv().setTabelSynligeKolonner(valgteKolonner);
			int[] localeKolonnePladsering = filFilterKolonner
					.getKolonnePladsering();
			getAktueltPerspektiv().setTabelKolonnePladsering(
					localeKolonnePladsering);
		}
	}

	/**
	 * Turns a user change in the category tree into a change on all selected elements. In Set mode
	 * the new selection replaces each element's categories; in Add/remove mode only the size
	 * change is looked at, so a larger selection adds the new categories, a smaller one removes
	 * the dropped ones and an equal size does nothing. The new selection becomes the baseline and
	 * the work runs as a FileToolOperation.
	 */
	private void eventValgteKategorierValueChanged() {
		if (valgteKategorierOpdateres) {
			// ændringen kommer fra opdaterValgteKategorier()
			return;
		}

		KategoriList selected = valgteKategorierComponent.getSelectedKategorier();
		OpdaterType opdaterType;
		KategoriList opdaterKategorier;

		if (valgteKategorierOpdateringsModeMyJCombobox.getSelectedIndex() == 0) {
			opdaterType = OpdaterType.SET;
			opdaterKategorier = selected.clone("eventValgteKategorierValueChanged 1");
		} else {
			// Example: baseline {A,B} and selection {A,B,C} give ADD {C}; baseline {A,B,C} and
			// selection {A} give REMOVE {B,C}; baseline {A,B} and selection {A,C} have equal size
			// and change nothing.
			if (valgteKategorierGammleSelectedKategorier.size() == selected.size()) {
				// intet er ændret hvis antallet er det samme
				selected.dispose();
				return;
			}
			if (valgteKategorierGammleSelectedKategorier.size() < selected.size()) {
				opdaterType = OpdaterType.ADD;
				opdaterKategorier = selected.clone("eventValgteKategorierValueChanged 2");
				opdaterKategorier.remove(valgteKategorierGammleSelectedKategorier);
			} else {
				opdaterType = OpdaterType.REMOVE;
				opdaterKategorier = valgteKategorierGammleSelectedKategorier.clone("eventValgteKategorierValueChanged 3");
				opdaterKategorier.remove(selected);
			}
		}

		if (valgteKategorierGammleSelectedKategorier != null) {
			valgteKategorierGammleSelectedKategorier.dispose();
		}
		valgteKategorierGammleSelectedKategorier = selected;

		// The selection is captured now, so later selection changes do not affect the operation.
		final List<FileToolElement> valgte = gUIFunktioner.getValgteElementer();

		new FileToolOperation("Ændre i kategori") {

			@Override
			public void udfoerOperation() {
				eventValgteKategorier(valgte, opdaterType, opdaterKategorier);
			}
		};
	}

	/**
	 * Applies one category change to each element under a progress state sized to the element
	 * count. Set gives each element its own clone, while Add and Remove pass the shared list;
	 * opdaterKategorier belongs to this method and is disposed after the loop.
	 */
	private void eventValgteKategorier(Collection<FileToolElement> valgteElementer, OpdaterType type, KategoriList opdaterKategorier) {
		ProgressState ps = ProgressThreadData.createProgressState();
		ps.setMaximum(valgteElementer.size());
		switch (type) {
		case SET:
			ps.setName("Set kategori");
			break;
		case ADD:
			ps.setName("Add kategori");
			break;
		case REMOVE:
			ps.setName("Remove kategori");
			break;
		}

		for (FileToolElement element : valgteElementer) {
			switch (type) {
			case SET:
				element.setKategorier(opdaterKategorier.clone("eventValgteKategorier"));
				break;
			case ADD:
				element.addKategorier(opdaterKategorier);
				break;
			case REMOVE:
				element.removeKategorier(opdaterKategorier);
				break;
			}
			ps.incCurrent();
		}


		opdaterKategorier.dispose();
		
		ProgressThreadData.disposeProgressState(ps);
	}

	private void eventFileToolGruppeComponentValueChanged(javax.swing.event.TreeSelectionEvent evt) {
		// Selecting a group makes its element list the shown one and stores the group's full id
		// string in the perspective; a cleared selection changes nothing.
		FileToolElementGruppe ftel = fileToolGruppeJPanel.getSelectedGruppe();

		if (ftel != null) {
			String gruppeValgtIDString = ftel.getFuldIdString();
			setFileToolElementListe(ftel.getFileToolElementListe());
			getAktueltPerspektiv().setGruppeIDString(gruppeValgtIDString);
		}
	}

	private void eventFileToolGruppeSplitPaneDividerLocationProperty(java.beans.PropertyChangeEvent evt) {
		if (opdateringAfComponenter) {
			return;
		}
		int newValue = ((Integer) evt.getNewValue());
		// User divider moves between the group tree and the rest are stored unless the layout is
		// being rebuilt.
		getAktueltPerspektiv().setFileToolGrupperSplitPaneSize(newValue);
	}

	private void eventValgteKategorierMyJComboboxItemStateChanged(ItemEvent evt) {
		// The mode index is stored in the perspective, which keeps it across sessions and windows
		// showing the same perspective.
		getAktueltPerspektiv().setValgteKategorierOpdateringsModeIndex(
				valgteKategorierOpdateringsModeMyJCombobox.getSelectedIndex());
	}

	private void eventValgteKategorierVisKunValgteJCheckBoxActionPerformed(
			java.awt.event.ActionEvent evt) {
		getAktueltPerspektiv().setValgteKategorierVisKunValgte(
				valgteKategorierVisKunValgteJCheckBox.isSelected());

	}

	private void eventValgteKategoriSplitPaneDividerLocationProperty(
			java.beans.PropertyChangeEvent evt) {
		if (opdateringAfComponenter) {
			return;
		}
		int newValue = ((Integer) evt.getNewValue());
		// User divider moves beside the category panel are stored unless the layout is being
		// rebuilt.
		getAktueltPerspektiv().setValgteKategorierSplitPaneSize(newValue);
	}

	/**
	 * Applies a perspective change, named by its action command, to this window. A null event
	 * means apply everything and runs every branch except Delete; this is how a newly set
	 * perspective is pushed into all components. Each matching branch sets virker, and a command
	 * that no branch knows ends in a RuntimeException.
	 */
	private void eventAktueltPerspektivActionPerformed(ActionEvent evt) {
		boolean virker = false;

		// Default and frame setting changes need no work here but must still be recognised.
		if (evt == null || evt.getActionCommand().equals("Default ændret")) {
			virker = true;
		}

		if (evt == null || evt.getActionCommand().equals("Navn ændret")) {
			opdaterTitel();
			virker = true;
		}

		// When the current perspective is deleted, a temporary copy takes its place in the open
		// list, so the window keeps its layout.
		if (evt != null && evt.getActionCommand().equals("Delete")) {
			Perspektiv nytPerspektiv = (Perspektiv) getAktueltPerspektiv()
					.clone();
			nytPerspektiv.setTempPerspektiv(true);
			setGUIMainFrameAktueltPerspektivMedAendringAfAabne(nytPerspektiv);

			opdaterTitel();
			virker = true;
		}

		// frameOpsaetning
		if (evt == null || evt.getActionCommand().equals("frameOpsaetning ændret")) {
			virker = true;
		}

		// gruppeIDString
		if (evt == null || evt.getActionCommand().equals("gruppeIDString ændret")) {

			// Finds the stored group in the tree, and an unknown id clears the shown list; after
			// opdater the first selected element's index, or -1, becomes the focus index in both
			// views and in the cache.
			FileToolElementGruppe valgtGruppe = fileToolElementRootGruppe.findFileToolElementListeForIDString(getAktueltPerspektiv().getGruppeIDString());
			fileToolGruppeJPanel.setSelectedFileToolElementGruppe(valgtGruppe);

			if (valgtGruppe == null) {
				setFileToolElementListe(null);
			} else {
				setFileToolElementListe(valgtGruppe.getFileToolElementListe());
			}
			opdater();

			// første valgte element
			int hasIndex = -1;
			if (fileToolElementListe != null) {
				for (int n=0;n<fileToolElementListe.size();n++) {
					FileToolElement ftel = fileToolElementListe.get(n);
					if (ftel.getSelected()) {
						hasIndex = n;
						break;
					}
				}
			}

			multiImageComponent.setHasFocus(hasIndex);
			fileToolElementListJComponent.setHasFocus(hasIndex);
			afledtHasFocus = hasIndex;

			virker = true;
		}

		// antalVandret
		if (evt == null || evt.getActionCommand().equals("antalVandret ændret")) {
			// Menu, combo (index = count - 1) and icon grid are all resynced from the perspective.
			fileToolMenuBar.opdaterVandretJMenu();
			visAntalVandretJComboBox.setSelectedIndex(getAktueltPerspektiv()
					.getAntalVandret() - 1);
			multiImageComponent.setAntalVandret(getAktueltPerspektiv()
					.getAntalVandret());
			virker = true;
		}

		// antalLodret
		if (evt == null || evt.getActionCommand().equals("antalLodret ændret")) {
			fileToolMenuBar.opdaterLodretJMenu();
			visAntalLodretJComboBox.setSelectedIndex(getAktueltPerspektiv()
					.getAntalLodret() - 1);
			multiImageComponent.setAntalLodret(getAktueltPerspektiv().getAntalLodret());
			virker = true;
		}

		// preCache
		if (evt == null || evt.getActionCommand().equals("preCache ændret")) {
			multiImageComponent.setPreCache(getAktueltPerspektiv().getPreCache());
			preCacheJCheckBox
					.setSelected(getAktueltPerspektiv().getPreCache());
			virker = true;
		}

		// visIconer
		if (evt == null || evt.getActionCommand().equals("visIconer ændret")) {
			// Turning icons on hands them the current list first; opdaterComponenter then lays out
			// the window again.
			if (getAktueltPerspektiv().getVisIconer()) {
				StopWatch print = null;
				if (FileToolMain.printTider) {
					print = StopWatch.startNewStopWatch();
				}

				multiImageComponent.setIndhold(fileToolElementListe);

				if (FileToolMain.printTider) {
					print.printTime("eventJMenuVisIconerItemStateChanged(): ");
				}
			}
			fileToolMenuBar.visIconerJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv().getVisIconer());

			opdaterComponenter();
			virker = true;
		}

		// visFilListe
		if (evt == null || evt.getActionCommand().equals("visFilListe ændret")) {
			// Turning the table on hands it the current list before the layout is rebuilt.
			if (getAktueltPerspektiv().getVisFilListe()) {
				StopWatch print = null;
				if (FileToolMain.printTider) {
					print = StopWatch.startNewStopWatch();
				}

				fileToolElementListJComponent.setFileToolElementListe(fileToolElementListe);

				if (FileToolMain.printTider) {
					print.printTime("eventJMenuVisFilListeItemStateChanged(): ");
				}
			}

			fileToolMenuBar.visFilListeJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv().getVisFilListe());

			opdaterComponenter();
			virker = true;
		}

		// visVælgFilter
		if (evt == null || evt.getActionCommand().equals("visVælgFilter ændret")) {
			fileToolMenuBar.visVaelgFilterJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv().getVisVaelgFilter());

			opdaterComponenter();
			virker = true;
		}

		// visHandlingsKnapper
		if (evt == null || evt.getActionCommand().equals("visHandlingsKnapper ændret")) {
			fileToolMenuBar.visHandlingsKnapperJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv()
							.getVisHandlingsKnapper());

			// Button states are recomputed before the buttons reappear.
			opdaterHandlingsKnapper(gUIFunktioner.getValgteElementer());
			opdaterComponenter();
			virker = true;
		}

		// visFilterAdministration
		if (evt == null
				|| evt.getActionCommand().equals(
						"visFilterAdministration ændret")) {

			fileToolMenuBar.visFilterAdministrationJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv().getVisFilterAdministration());

			opdaterComponenter();
			virker = true;
		}

		// visValgteKategorier
		if (evt == null
				|| evt.getActionCommand().equals("visValgteKategorier ændret")) {
			// The tree is filled from the current selection when it is now to be shown;
			// opdaterValgteKategorier does nothing while it is hidden.
			opdaterValgteKategorier(gUIFunktioner.getValgteElementer());
			fileToolMenuBar.visValgteKategorierJMenuItem
					.setSelected(getAktueltPerspektiv().getVisValgteKategorier());

			opdaterComponenter();
			virker = true;
		}

		// visFileToolGrupper
		if (evt == null
				|| evt.getActionCommand().equals("visFileToolGrupper ændret")) {

			fileToolMenuBar.visFileToolGrupperJMenuItem
					.setSelected(getAktueltPerspektiv().getVisFileToolGrupper());

			opdaterComponenter();
			virker = true;
		}

		// visStatus
		if (evt == null || evt.getActionCommand().equals("visStatus ændret")) {

			fileToolMenuBar.visStatusJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv().getVisStatus());

			opdaterComponenter();
			virker = true;
		}

		// hasFocus
		if (evt == null || evt.getActionCommand().equals("hasFocus ændret")) {
			// Syncs the focus index into both views and the cached value, then refreshes the
			// status line at once instead of waiting for the next tick.
			int hasIndex = getAktueltPerspektiv().getHasFocus();
			multiImageComponent.setHasFocus(hasIndex);
			fileToolElementListJComponent.setHasFocus(hasIndex);
			afledtHasFocus = hasIndex;

			eventStatusActionPerform();
			virker = true;
		}

		// grupperingsIndex
		if (evt == null
				|| evt.getActionCommand().equals("grupperingsIndex ændret")) {
			if (fileToolGruppeJPanel != null) {
				fileToolGruppeJPanel.opdaterValgteGrupperingsRegelIRoot();
			}
			virker = true;
		}

		// grupperingsRegler
		if (evt == null || evt.getActionCommand().equals("grupperingsRegler ændret")) {
			fileToolGruppeJPanel.opdaterGrupperingsRegler();
			fileToolGruppeJPanel.opdaterValgteGrupperingsRegelIRoot();
			virker = true;
		}

		// gruppeFilterIndex
		if (evt == null
				|| evt.getActionCommand().equals("gruppeFilterIndex ændret")) {
			fileToolGruppeJPanel.opdaterValgteGruppeFilter();

			virker = true;
		}

		// AktuelFilter
		if (evt == null || evt.getActionCommand().equals("aktuelFilter ændret")) {
			Filter nytFilter = getAktueltPerspektiv().getAktuelFilter();

			// The filter's position in the global filter list drives both the selector and the
			// administration list, and the root group is filtered again with the new filter.
			int filterIndex = Opsaetning.hent().getFiltre().indexOf(nytFilter);

			filterSelectComponent.setSelectedIndex(filterIndex);
			fileToolElementRootGruppe.setFilter(nytFilter);
			filterAdministrationsJComponent.setIndex(filterIndex);

			virker = true;
		}

		// filListSplitPaneSize
		if (evt == null
				|| evt.getActionCommand().equals("filListSplitPaneSize ændret")) {
			filListSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getFilListSplitPaneSize());
			virker = true;
		}

		// valgteKategorierSplitPaneSize
		if (evt == null
				|| evt
						.getActionCommand()
						.equals(
								"valgteKategorierSplitPaneSize ændret")) {

			valgteKategorierSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getValgteKategorierSplitPaneSize());
			virker = true;
		}

		// fileToolGrupperSplitPaneSize
		if (evt == null
				|| evt
						.getActionCommand()
						.equals(
								"fileToolGrupperSplitPaneSize ændret")) {
			gruppeSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getFileToolGrupperSplitPaneSize());
			virker = true;
		}

		// filterSplitPaneSize
		if (evt == null
				|| evt.getActionCommand().equals("filterSplitPaneSize ændret")) {
			filterSplitPane.setDividerLocation(getAktueltPerspektiv()
					.getFilterSplitPaneSize());
			virker = true;
		}

		// valgteKategorierOpdateringsModeIndex
		if (evt == null
				|| evt
						.getActionCommand()
						.equals(
								"valgteKategorierOpdateringsModeIndex ændret")) {

			valgteKategorierOpdateringsModeMyJCombobox
					.setSelectedIndex(getAktueltPerspektiv()
							.getValgteKategorierOpdateringsModeIndex());
			virker = true;
		}

		// valgteKategorierVisKunValgte
		if (evt == null
				|| evt
						.getActionCommand()
						.equals(
								"valgteKategorierVisKunValgte ændret")) {

			valgteKategorierComponent
					.setVisKunValgte(getAktueltPerspektiv()
							.getValgteKategorierVisKunValgte());

			valgteKategorierVisKunValgteJCheckBox
					.setSelected(getAktueltPerspektiv()
							.getValgteKategorierVisKunValgte());

			virker = true;
		}

		// tabelKolonner
		if (evt == null
				|| evt.getActionCommand().equals("tabelKolonneBredde ændret")
				|| evt == null
				|| evt.getActionCommand().equals("tabelKolonneRaekkefoelge ændret")
				|| evt == null
				|| evt.getActionCommand().equals("visibleColumns ændret")) {
			// Any of the three column commands refreshes widths, order and visibility together.
			fileToolElementListJComponent.opdaterKolonneBreddeOgPlacering();
			virker = true;
		}

		// tabelRækkeHøjde
		if (evt == null
				|| evt.getActionCommand().equals("tabelRaekkeHoejde ændret")) {
			// Both the table and the slider take the stored height.
			int raekkeHoejde = getAktueltPerspektiv().getTabelRaekkeHoejde();
			fileToolElementListJComponent.setRaekkeHoejde(raekkeHoejde);
			tabelRaekkeHoejdeJSlider.setValue(getAktueltPerspektiv()
					.getTabelRaekkeHoejde());
			virker = true;
		}

		// handlings opsætninger
		if (evt == null
				|| evt.getActionCommand().equals("handlings opsætninger ændret")) {
			handlingsKnapperJPanel.opdater();
			opdaterHandlingsKnapper(gUIFunktioner.getValgteElementer());
			virker = true;
		}

		// handling combobox index

		if (evt == null
				|| evt.getActionCommand().equals("handling combobox index ændret")) {
			if (handlingsKnapperJPanel != null) {
				handlingsKnapperJPanel.opdater();
			}
			virker = true;
		}

		// visFilnavn(Label)
		if (evt == null || evt.getActionCommand().equals("visFilnavn ændret")) {
			multiImageComponent.setVisFilnavn(getAktueltPerspektiv()
					.getVisFilnavn());
			visFilnavnJCheckBox.setSelected(getAktueltPerspektiv()
					.getVisFilnavn());
			virker = true;
		}

		// visPath
		if (evt == null || evt.getActionCommand().equals("visPath ændret")) {
			multiImageComponent.setVisPath(getAktueltPerspektiv().getVisPath());
			visPathJCheckBox
					.setSelected(getAktueltPerspektiv().getVisPath());
			virker = true;
		}

		// visSize
		if (evt == null || evt.getActionCommand().equals("visSize ændret")) {
			multiImageComponent.setVisSize(getAktueltPerspektiv().getVisSize());
			visSizeJCheckBox
					.setSelected(getAktueltPerspektiv().getVisSize());
			virker = true;
		}

		// visKategorier
		if (evt == null
				|| evt.getActionCommand().equals("visKategorier ændret")) {
			multiImageComponent.setVisKategorier(getAktueltPerspektiv().getVisKategorier());
			visKategorierJCheckBox.setSelected(getAktueltPerspektiv()
					.getVisKategorier());
			virker = true;
		}

		// visUnder
		if (evt == null
				|| evt.getActionCommand().equals("visDataUnder ændret")) {
			multiImageComponent.setVisDataUnder(getAktueltPerspektiv()
					.getVisDataUnder());
			visUnderJCheckBox.setSelected(getAktueltPerspektiv()
					.getVisDataUnder());
			virker = true;
		}

		// visIconerPanel
		if (evt == null
				|| evt.getActionCommand().equals("visIconerPanel ændret")) {
			multiImageButtomJPanel.setVisible(getAktueltPerspektiv()
					.getVisIconerPanel());
			fileToolMenuBar.visIconerPanelJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv()
							.getVisIconerPanel());
			virker = true;
		}

		// visFilListePanel
		if (evt == null
				|| evt.getActionCommand().equals("visFilListePanel ændret")) {
			fileToolElementListButtomJPanel.setVisible(getAktueltPerspektiv()
					.getVisFilListePanel());
			fileToolMenuBar.visFilListePanelJCheckBoxMenuItem
					.setSelected(getAktueltPerspektiv()
							.getVisFilListePanel());
			virker = true;
		}

		// visValgteKategorierPanel
		if (evt == null
				|| evt
						.getActionCommand()
						.equals("visValgteKategorierPanel ændret")) {
			valgteKategorierPanelPanel.setVisible(getAktueltPerspektiv()
					.getVisValgteKategorierPanel());
			fileToolMenuBar.visValgteKategorierPanelJMenuItem
					.setSelected(getAktueltPerspektiv()
							.getVisValgteKategorierPanel());
			virker = true;
		}

		// visFileToolGrupperPanel
		if (evt == null
				|| evt.getActionCommand().equals("visFileToolGrupperPanel ændret")) {
			fileToolGruppeJPanel.setGruppePanelPanelVisible(getAktueltPerspektiv().getVisFileToolGrupperPanel());

			fileToolMenuBar.visFileToolGrupperPanelJMenuItem
					.setSelected(getAktueltPerspektiv()
							.getVisFileToolGrupperPanel());
			virker = true;
		}

		// A null event always sets virker, so only an unknown command reaches the exception.
		if (!virker) {
			throw new RuntimeException("Ukendt event: "
					+ evt.getActionCommand());
		}
	}

	public FileToolElementListe getFileToolElementListe() {
		return fileToolElementListe;
	}

	/**
	 * Switches the shown element list. Passing the same instance does nothing; the old list and
	 * its elements lose this frame's listeners, the new list gets the list listener, and the icon
	 * grid returns to position 0 when shown. Listeners on the new list's elements are attached by
	 * opdater(), not here.
	 */
	private void setFileToolElementListe(
			FileToolElementListe fileToolElementListe) {

		if (this.fileToolElementListe == fileToolElementListe) {
			return;
		}

		if (this.fileToolElementListe != null
				&& fileToolElementActionListener != null) {
			this.fileToolElementListe
					.removeActionListener(fileToolElementListActionListener);
			Iterator<FileToolElement> iterator = this.fileToolElementListe
					.clonedIterator();
			while (iterator.hasNext()) {
				FileToolElement ftel = iterator.next();
				ftel
						.removeActionListener(fileToolElementActionListener);
			}
		}

		// Created on first use and reused, so the same instance can be removed when the list
		// changes again.
		if (fileToolElementListActionListener == null) {
			fileToolElementListActionListener = new FileToolActionListener(
					debugNavn, this) {
				@Override
				public void actionPerformed(ActionEvent e) {
					eventFileToolElementListeActionPerform(e);
				}
			};
		}

		this.fileToolElementListe = fileToolElementListe;
		if (this.fileToolElementListe != null) {
			this.fileToolElementListe
					.addActionListener(fileToolElementListActionListener);
		}

		if (getAktueltPerspektiv().getVisIconer()) {
			multiImageComponent.setPosition(0);
		}
	}

	/**
	 * Holder fileToolElementActionListener på de elementer der tilføjes til
	 * eller fjernes fra den viste fileToolElementListe.
	 */
	private void eventFileToolElementListeActionPerform(java.awt.event.ActionEvent evt) {
		// "Update all" redraws everything; "Add" and "Remove" only move the element listener onto
		// or off the source element; any other command is an error.
		if (evt.getActionCommand().equals("Update all")) {
			opdater();
			return;
		}

		FileToolElement source = (FileToolElement) evt.getSource();

		if (evt.getActionCommand().equals("Remove")) {
			source.removeActionListener(fileToolElementActionListener);
		} else if (evt.getActionCommand().equals("Add")) {
			source.addActionListener(fileToolElementActionListener);
		} else {
			throw new RuntimeException("FEJL: Ukendt commando "
					+ evt.getActionCommand());
		}

		// Many Add or Remove events before the EDT gets to run lead to a single recompute of
		// derived state.
		if (!opdaterIgang) {
			opdaterIgang = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					opdaterAfledteAfSelected();
					opdaterIgang = false;
				}
			});
		}
	}

	/**
	 * True while a derived-state recompute is queued on the EDT.
	 */
	private boolean opdaterIgang;

	public void setGUIMainFrameAktueltPerspektivMedAendringAfAabne(
			Perspektiv aktuelPerspektiv) {
		// det nye perspektiv erstatter det gamle på samme plads i de åbne
		int index = Opsaetning.hent().getAabnePerspektiver().indexOf(
				getAktueltPerspektiv());
		// Example: open [P0, P1, P2] with P1 current gives index 1; after removal [P0, P2], the
		// new perspective is inserted at 1 giving [P0, new, P2]. When the current one was not in
		// the open list, the new one is appended.
		Opsaetning.hent().getAabnePerspektiver().remove(
				getAktueltPerspektiv());
		if ((index == -1)
				|| (Opsaetning.hent().getAabnePerspektiver().size() == 0)) {
			Opsaetning.hent().getAabnePerspektiver().add(aktuelPerspektiv);
		} else {
			Opsaetning.hent().getAabnePerspektiver().insertElementAt(aktuelPerspektiv,
					index);
		}

		// Setting the new perspective then reapplies all its settings to this window.
		setAktueltPerspektiv(aktuelPerspektiv);
	}

	/**
	 * Moves this window's listener from the old perspective to the new one and applies the new
	 * frame settings. The full refresh runs only when an existing perspective is replaced; the
	 * first call, from the constructor, comes before any component exists.
	 */
	public void setAktueltPerspektiv(Perspektiv perspektivNyt) {
		boolean skalOpdatere = aktueltPerspektiv != null;

		// fjern den forrige action listener
		if ((aktueltPerspektiv != null)
				&& (aktueltPerspektivActionListener != null)) {
			aktueltPerspektiv
					.removeActionListener(aktueltPerspektivActionListener);
		}

		if (aktueltPerspektivActionListener == null) {
			aktueltPerspektivActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					eventAktueltPerspektivActionPerformed(e);
				}
			};
		}

		// sæt aktueltPerspektiv til det nye perspektiv
		aktueltPerspektiv = perspektivNyt;

		aktueltPerspektiv.addActionListener(aktueltPerspektivActionListener);

		// Frame geometry is kept per perspective.
		setFrameSettings(aktueltPerspektiv.getFrameOpsaetning());

		if (skalOpdatere) {
			eventAktueltPerspektivActionPerformed(null);
		}
	}

	public Perspektiv getAktueltPerspektiv() {
		return aktueltPerspektiv;
	}

	public GUIFunktioner getGUIFunktioner() {
		return gUIFunktioner;
	}

	public void selectGruppeTrae() {
		fileToolGruppeJPanel.selectGruppeTrae();
	}

	public void selectKategoriTrae() {
		valgteKategorierComponent.selectKategoriTrae();
	}

	/**
	 * If neither the icons nor the table holds focus, focus goes to the icons when shown,
	 * otherwise to the table; with neither shown nothing happens.
	 */
	public void flytFocusTilStandardComponent() {
		Component focusOwner = KeyboardFocusManager
				.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focusOwner == multiImageComponent) {
			return; // OK
		}
		if (focusOwner == fileToolElementListJComponent) {
			return; // OK
		}

		if (getAktueltPerspektiv().getVisIconer()) {
			multiImageComponent.requestFocus();
			multiImageComponent.requestFocusInWindow();
		} else if (getAktueltPerspektiv().getVisFilListe()) {
			fileToolElementListJComponent.selectListTable();
		}
	}

	protected boolean canClose() {
		// Closing depends on the shared unsaved-changes check in GUIFunktioner.
		return GUIFunktioner.checkOmGemtVedLukAfVindue();
	}

	@Override
	public void dispose() {
		// Releases everything first, then removes the frame from GUIFunktioner's list of main
		// frames; disposeUdenFjernFraGUIFunktioner on its own leaves that list as it is.
		disposeUdenFjernFraGUIFunktioner();
		GUIFunktioner.fjernGUIMainFrame(this);
	}

	/**
	 * Releases this window: listeners on the shared model, entity list, timer, perspective and
	 * element list are removed so those long-lived objects stop referring to it, child components
	 * and the root group are disposed, and a pending batching timer is cancelled. While the
	 * shutdown hook runs, the Swing frame itself is not disposed.
	 */
	public void disposeUdenFjernFraGUIFunktioner() {
		// For hukommelse sikkerhed
		Model.getModel().removeActionListener(modelActionListener);
		Model.getModel().getEntitetsElementer().removeActionListener(alleEntitetsElementActionListener);
		MyTimer.removeActionListener(statusActionListener);
		getAktueltPerspektiv().removeActionListener(aktueltPerspektivActionListener);

		if (valgteKategorierGammleSelectedKategorier != null) {
			valgteKategorierGammleSelectedKategorier.dispose();
		}

		if (fileToolElementListe != null) {
			fileToolElementListe
					.removeActionListener(fileToolElementListActionListener);
			if (fileToolElementActionListener != null) {
				Iterator<FileToolElement> iterator = fileToolElementListe
						.clonedIterator();
				while (iterator.hasNext()) {
					FileToolElement ftel = iterator.next();
					ftel
							.removeActionListener(fileToolElementActionListener);
				}
			}
		}
		fileToolMenuBar.dispose();
		multiImageComponent.dispose();

		if (fileToolGruppeJPanel != null) {
			fileToolGruppeJPanel.dispose();
		}

		fileToolElementListJComponent.toemCache(); // skal gøres før dispose
		fileToolElementListJComponent.dispose();

		filterAdministrationsJComponent.dispose();
		valgteKategorierComponent.dispose();
		keyListener.dispose();
		filterSelectComponent.dispose();
		fileToolElementRootGruppe.dispose();

		if (opdaterActionListener != null) {
			MyTimer.removeActionListener(opdaterActionListener);
			opdaterActionListener = null;
		}

		if (FileToolMain.shutdownHook) {
			return;
		}

		super.dispose();
	}

	@Override
	public String actionListenersToString(int n) {
		// ikke implementeret
		return "";
	}

	@Override
	public String toString() {
		// The debug name identifies the frame, for example in the listener objects created with
		// it.
		return debugNavn;
	}

	public FileToolGruppeJPanel getFileToolGruppeJPanel() {
		return fileToolGruppeJPanel;
	}

	public FileToolElementRootGruppe getFileToolElementRootGruppe() {
		return fileToolElementRootGruppe;
	}

	public void selectMultiImageComponent() {
		multiImageComponent.requestFocusInWindow();
	}

	public MultiImageComponent getMultiImageComponent() {
		return multiImageComponent;
	}

	public void selectFilListeComponent() {
		fileToolElementListJComponent.selectListTable();
	}

	public boolean isFilListeComponentSelected() {
		// True when the table inside the list component holds keyboard focus.
		return fileToolElementListJComponent.isTableFocusOwner();
	}

	public GUIMainKeyListener getGUIMainKeyListener() {
		return keyListener;
	}
}
