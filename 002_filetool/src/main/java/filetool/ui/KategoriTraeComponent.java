/*
 * Shows the global category tree as a selectable Swing tree and keeps it in step with
 * KategoriTrae.getAlleKategorier(). Any change event from the global tree or from a shown category
 * leads to opdaterAsynkront, which either postpones the work with MyTimer or runs opdaterLokal on
 * the event thread. opdaterLokal rebuilds every node, moves the category listeners onto the new
 * nodes and applies a pending selection list. The flags opdateringIgang and dirty, and the field
 * kategorierToBeSelected, are the state shared between these steps.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.ui.component.MyJTree;
import arcommon.ui.other.GUIUtil;

import filetool.FileToolMain;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Bruges til at selektere nul, en eller flere Kategori'er i et tr√¶. Den synkroniseres automatisk
 * med KategoriTrae.getAlleKategorier(), skriv derfor aldrig direkte til et objekt, der vises i disse komponenter,
 *  men KUN via denne GUI komponent.
 */
public class KategoriTraeComponent extends MyJTree {
	private boolean visKunValgte;
	private JPopupMenu jpopupMenu;
	/**
	 * Holds exactly the categories that got actionListener in the last rebuild, so that
	 * fjernActionListeners can remove it from them again.
	 */
	private List<Kategori> kategorier; // TODO: ret navn til noget andet. Denne liste bruges til at smide eventListeners fra.
	/**
	 * Pending selection for the next rebuild; this component owns it and disposes it when it is
	 * replaced or applied.
	 */
	private KategoriList kategorierToBeSelected; // lokal kopi
	private ActionListener actionListener;
	private String navn;
	/**
	 * When set, running file operations no longer postpone a rebuild; only a rebuild already in
	 * progress does.
	 */
	private boolean opdaterSelvOmOperationerErIgang;
	private ActionListener opdaterTimerActionListener;
	/**
	 * Checked by the queued update so that nothing is rebuilt after dispose.
	 */
	private boolean disposed;

	/**
	 * Sand mens en opdatering er lokalt i gang, anvendes til at forbyde samtidig opdatering og for at spore dirty events.
	 */
	private boolean opdateringIgang;
	/**
	 * Set when an update is requested while one is postponed or running, so a further update runs
	 * once the current one ends.
	 */
	private boolean dirty;

	private static final long serialVersionUID = -5608266383933641039L;

	/**
	 * Tjek at det er tilladt at bruge denne GUI tree fra den aktuelle thread.
	 */
	public static void validerThread() {
		// During shutdown the thread check is skipped, so cleanup may run from the shutdown
		// thread.
		if (FileToolMain.shutdownHook)
			return;
		if (!SwingUtilities.isEventDispatchThread())
			throw new RuntimeException("!SwingUtilities.isEventDispatchThread()");
	}


	public KategoriTraeComponent(String pnavn) {
		this(true, pnavn);
	}

	public KategoriTraeComponent(boolean medPopupMenu, String pnavn) {
		this(null, medPopupMenu, pnavn);
	}

	public KategoriTraeComponent(GUIMainKeyListener mainKeyListener, String pnavn) {
		this(mainKeyListener, true, pnavn);
	}

	/**
	 * Registers with the global tree at once, so every instance must later be disposed to remove
	 * that listener again.
	 */
	public KategoriTraeComponent(GUIMainKeyListener mainKeyListener, boolean medPopupMenu, String pnavn) {
		super();
		validerThread();
		if (pnavn == null)
			throw new RuntimeException("pnavn == null");
		navn = pnavn;
		this.kategorier = new ArrayList<Kategori>();
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventKategoriActionPerformed();
			}
		};
		KategoriTrae.getAlleKategorier().addActionListener(actionListener);

		// A shared main key listener takes precedence; without one, shortcut keys toggle
		// categories in this tree only.
		if (mainKeyListener != null)
			addKeyListener(mainKeyListener);
		else
			addKeyListener(new KategoriTraeKeyListener() {
				public void toggleKategori(Kategori kategori) {
					toggleKategoriLokal(kategori);
				}
			});
		setMultiSelectionSpecial(true);
		removeFirstLetterNavigation(); // Conflicts with Shortcut Key !!!!!
		if (medPopupMenu)
			opretPopupMenu();
		opdaterAsynkront();
		setSelectedKategorierLokal(null);
	}

	public void opretPopupMenu() {
		jpopupMenu = new JPopupMenu();
		JMenuItem jmenuItem = new JMenuItem("Rediger");
		jpopupMenu.add(jmenuItem);
		jmenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new GUIKategoriAdministrationsJFrame();
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() && (jpopupMenu != null))
					jpopupMenu.show(e.getComponent(), e.getPoint().x, e.getPoint().y);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() && (jpopupMenu != null))
					jpopupMenu.show(e.getComponent(), e.getPoint().x, e.getPoint().y);
			}
		});
		this.add(jpopupMenu);
	}

	private void eventKategoriActionPerformed() {
		opdaterAsynkront();
	}

	/**
	 * True switches MyJTree to toggle selection, where a click adds or removes a node; false turns
	 * multi-selection off.
	 */
	public void setMultiSelectionSpecial(boolean pmultiSelection) {
		if (pmultiSelection)
			super.setToggleSelection(true);
		else
			super.setMultiSelection(false);
	}

	/**
	 * Wraps a single category in a new list that setSelectedKategorier takes ownership of.
	 */
	public void setSelectedKategori(Kategori kategori) {
		validerThread();
		KategoriList v = new KategoriList(this, "KategoriTraeComponent 2");
		v.add(kategori);
		setSelectedKategorier(v);
	}

	/**
	 * Ret selectionen. Kan fx bruges til select all.
	 */
	public void setSelectedKategorier(KategoriList kategorierToBeSelected) {
		synchronized(this) {
			// The earlier pending list is disposed because it will never be applied now.
			if (this.kategorierToBeSelected != null)
				this.kategorierToBeSelected.dispose();
			this.kategorierToBeSelected = kategorierToBeSelected;
		}
		// Selectionen saettes ved naeste opdatering
		opdaterAsynkront();
	}

	/**
	 * Saetter selectionen direkte og disposer listen.
	 */
	private void setSelectedKategorierLokal(KategoriList kategorier) {
		// A null list means there is no selection to apply, and the current one is left as it is.
		if (kategorier == null)
			return;
		List<Kategori> list = new ArrayList<Kategori>();
		for (Iterator iterator = kategorier.iterator(); iterator.hasNext();)
			list.add((Kategori) iterator.next());
		super.setSelectedUserObjects(list);
		kategorier.dispose();
	}

	/**
	 * Returns a new list on every call, empty rather than null when nothing is selected; the
	 * caller must dispose it.
	 */
	public KategoriList getSelectedKategorier() {
		Object[] objects = getSelectedUserObjects();
		KategoriList vKategori = new KategoriList(this, "KategoriTraeComponent 3");
		if (objects == null)
			return vKategori;
		for (int i = 0; i < objects.length; i++)
			vKategori.add((Kategori) objects[i]);
		return vKategori;
	}

	/**
	 * Returnerer den foerste valgte kategori, eller null hvis ingen er valgt.
	 */
	public Kategori getSelectedKategori() {
		KategoriList kategorier = getSelectedKategorier();
		if (kategorier.size() == 0) {
			kategorier.dispose();
			return null;
		}
		Kategori kategori = kategorier.get(0);
		kategorier.dispose();
		return kategori;
	}

	/**
	 * Adds the category if it is not selected and removes it if it is, then hands the changed list
	 * to setSelectedKategorier, which takes over its disposal.
	 */
	private void toggleKategoriLokal(final Kategori kategori) {
		KategoriList kategorier = getSelectedKategorier();
		boolean selected = false;
		if (!kategorier.contains(kategori)) {
			kategorier.add(kategori);
			selected = true;
		} else
			kategorier.remove(kategori);
		setSelectedKategorier(kategorier);
		if (selected) // HVIS en vaelger en kategori, SKAL man kunne se den,
						// derfor scroll da til den.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (TreePath treePath : getSelectedTreePath()) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
						if (node.getUserObject().equals(kategori)) {
							scrollToCenterVisible(treePath);
							break;
						}
					}
				}
			});
	}

	public void setOpdaterSelvOmOperationerErIgang() {
		opdaterSelvOmOperationerErIgang = true;
	}

	private void opdaterAsynkront() {
		// Reads as (no override and operations running) or an update already running; in either
		// case the work is only marked as dirty and postponed.
		if (!opdaterSelvOmOperationerErIgang && FileToolOperation.getNumberOfOperationsInProgress() > 0 || opdateringIgang) {
			dirty = true;
			// Only one timer listener exists at a time; further requests just keep dirty set.
			if (opdaterTimerActionListener != null)
				return;
			opdaterTimerActionListener = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Each timer tick checks again, and the listener removes itself only once no
					// operation is running and no update is in progress, then retries.
					if (FileToolOperation.getNumberOfOperationsInProgress() <= 0 && !opdateringIgang) {
						MyTimer.removeActionListener(this);
						if (opdaterTimerActionListener == this)
							opdaterTimerActionListener = null;
						opdaterAsynkront();
						return;
					}
				}
			};
			MyTimer.addActionListener(2, opdaterTimerActionListener);
			return;
		}
		// The flag is cleared before scheduling, so a request that arrives during the run sets it
		// again and triggers the follow-up update.
		dirty = false;
		opdateringIgang = true;
		GUIUtil.runInEventThread(new Runnable() {
			public void run() {
				if (disposed)
					return;
				opdaterLokal();
				opdateringIgang = false;
				if (dirty) {
					dirty = false;
					KategoriTraeComponent.this.opdaterAsynkront();
				}
			}
		});
	}

	/**
	 * Must run on the event thread. Old listeners come off before the rebuild, because tilfoej
	 * attaches new ones only to the categories that are kept.
	 */
	private void opdaterLokal() {
		validerThread();
		fjernActionListeners();
		if (kategorier != null) {
		}
		KategoriList kategorierToBeSelected;
		synchronized(this) {
			// In show-only-selected mode the current selection is taken as the filter when nothing
			// is pending, so kategorierToBeSelected is never null inside tilfoej in that mode.
			if (this.kategorierToBeSelected == null && visKunValgte)
				this.kategorierToBeSelected = getSelectedKategorier();
			kategorierToBeSelected = this.kategorierToBeSelected;
			// The pending list is taken out under the lock, so a new setSelectedKategorier during
			// the rebuild is kept for the next one.
			this.kategorierToBeSelected = null;
		}
		this.kategorier = new ArrayList<Kategori>();
		DefaultMutableTreeNode rod = new DefaultMutableTreeNode();
		KategoriTrae alleKategorier = KategoriTrae.getAlleKategorier();
		if (alleKategorier != null)
			tilfoej(rod, alleKategorier, kategorierToBeSelected);

		setNodes(rod);
		// The categories are checked after setNodes, against the global tree, to find selected
		// ones that no longer exist.
		boolean manglerKategori = false;
		if (kategorierToBeSelected != null)
			for (Iterator iterator = kategorierToBeSelected.iterator(); iterator.hasNext();)
				if (!alleKategorier.findes((Kategori) iterator.next(), true)) {
					manglerKategori = true;
					break;
				}

		// This call also disposes the list.
		setSelectedKategorierLokal(kategorierToBeSelected);

		// En eller flere valgte kategorier findes ikke laengere i traeet
		if (manglerKategori) {

			// Selection listeners are told explicitly, since a removed category silently drops out
			// of the selection.
			fireSelectionListener();

		}
	}

	/**
	 * Tilfoejer kategorierne som boern til noden. Returnerer true, hvis mindst en kategori blev tilfoejet.
	 */
	private boolean tilfoej(DefaultMutableTreeNode miny, KategoriTrae kategorier, KategoriList kategorierToBeSelected) {
		// Iterates a clone, so changes to the tree during the walk do not disturb it. Each
		// category is handled recursively before deciding whether it stays.
		Iterator iterator = kategorier.clonedIterator();
		boolean variabelDerErBlevetAndret = false;
		while (iterator.hasNext()) {
			Kategori kategori = (Kategori) iterator.next();

			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
			treeNode.setUserObject(kategori);
			boolean harKun = tilfoej(treeNode, kategori, kategorierToBeSelected);
			// In show-only-selected mode a node is kept if it is selected or has a kept
			// descendant. Example: parent A with child B where only B is selected; B is kept, so
			// harKun is true for A and A is kept too.
			if (visKunValgte && !harKun && !kategorierToBeSelected.contains(kategori))
				continue;
			miny.add(treeNode);
			kategori.addActionListener(actionListener);
			this.kategorier.add(kategori);
			variabelDerErBlevetAndret = true;
		}
		return variabelDerErBlevetAndret;
	}

	private void fjernActionListeners() {
		if (kategorier == null)
			return;
		for (Kategori kategori : kategorier)
			kategori.removeActionListener(actionListener);
	}

	@Override
	public void dispose() {
		validerThread();
		// Set first, so an update already queued to the event thread returns without rebuilding.
		disposed = true;
		if (opdaterTimerActionListener != null) {
			MyTimer.removeActionListener(opdaterTimerActionListener);
			opdaterTimerActionListener = null;
		}
		synchronized(this) {
			if (kategorierToBeSelected != null)
				kategorierToBeSelected.dispose();
			kategorierToBeSelected = null;
		}
		super.dispose();
		KategoriTrae.getAlleKategorier().removeActionListener(actionListener);
		fjernActionListeners();
		kategorier = null;
	}

	public boolean getVisKunValgte() {
		return visKunValgte;
	}

	public void setVisKunValgte(boolean visKunValgte) {
		// Rebuilds only when the value actually changes.
		if (this.visKunValgte == visKunValgte)
			return;
		this.visKunValgte = visKunValgte;
		opdaterAsynkront();
	}

	public void selectKategoriTrae() {
		requestFocusInWindow();
	}

	public String getNavn() {
		return navn;
	}

	@Override
	public String toString() {
		return getName() + " " + (kategorier == null ? "null" : kategorier.toString());
	}
}
