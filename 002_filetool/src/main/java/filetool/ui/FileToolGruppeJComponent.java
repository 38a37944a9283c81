/*
 * Shows the group hierarchy of a FileToolElementRootGruppe as a Swing tree and rebuilds that tree
 * when the model reports changes. Events from the root group and from each group are routed to
 * opdaterForskinket, which sets a dirty flag that a MyTimer listener turns into one opdater call
 * on the event thread. opdater rebuilds the nodes through tilfoejNodes, which applies the optional
 * group filter, then restores a selection, schedules a recount of shown elements and leaf groups,
 * and schedules a delayed scroll to the selection. Selected group IDs are kept in a back/forward
 * history, and listeners added through addActionListener are told when the counts change.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.ui.component.MyJTree;

import filetool.en.FileToolElement;
import filetool.en.gruppefilter.AbstractGruppeFilter;
import filetool.en.gruppefilter.GruppeInterface;
import filetool.fl.FileToolActionListener;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementRootGruppe;
import filetool.fl.FileToolPrintbarEjer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileToolGruppeJComponent extends MyJTree implements FileToolPrintbarEjer {
	private FileToolElementRootGruppe fileToolElementRootGruppe;
	private ActionListener fileToolElementGruppeActionListener;
	private FileToolActionListener fileToolElementRootGruppeActionListener;
	private ActionListener fileToolElementGruppeTimerActionListener;
	/**
	 * Set by each opdaterForskinket call and cleared by the timer listener, so several requests
	 * between two timer ticks lead to a single rebuild.
	 */
	private boolean dirty;
	private GUIMainJFrame gUIMainFrame;
	private GUIMainKeyListener keyListener;
	/**
	 * Results of opdaterAntalViste: distinct elements shown, leaf nodes shown, and leaf groups in
	 * the whole model.
	 */
	private long antalVist;
	private long antalLeafNodesVist;
	private long antalLeafNodesTotal;
	private ActionList visteActionList;
	private ActionListener visteTimerActionListener;
	private AbstractGruppeFilter gruppeFilter;
	private ActionListener gruppeFilterActionListener;
	/**
	 * Back/forward history of full group ID strings; gruppeIDIndex points at the current entry and
	 * is -1 while the list is empty.
	 */
	private ArrayList<String> gruppeIDs = new ArrayList<String>();
	private int gruppeIDIndex = -1;
	/**
	 * Countdown read by the scroll timer listener; the scroll runs only once it has counted down
	 * past zero.
	 */
	private int scrollToVisibleTid;
	private ActionListener scrollToVisibleActionListener;

	public final static String EVENT_ANTAL_VIST_AENDRET = "Antal vist ændret";

	private static final long serialVersionUID = 947975002476951540L;

	public FileToolGruppeJComponent(GUIMainJFrame gUIMainFrame, FileToolElementRootGruppe fileToolElementRootGruppe, GUIMainKeyListener kl) {
		super();
		this.gUIMainFrame = gUIMainFrame;
		this.fileToolElementRootGruppe = fileToolElementRootGruppe;
		this.keyListener = kl;

		this.fileToolElementRootGruppeActionListener = new FileToolActionListener("ui.FileToolGruppeComponent", this) {
			public void actionPerformed(ActionEvent e) {
				eventFileToolElementRootGruppeActionPerformed(e);
			}
		};
		this.fileToolElementRootGruppe.addActionListener(fileToolElementRootGruppeActionListener);
		this.addKeyListener(keyListener);
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				eventkeyPressed(e);
			}
		});

		this.removeFirstLetterNavigation();

		// While a scroll is pending, a viewport change pushes the countdown up to 15, so the
		// scroll waits until scrolling by the user has settled; otherwise the value 5 only primes
		// the next scrollToVisibleDelayed.
		getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (scrollToVisibleActionListener != null) {
					scrollToVisibleTid = 15;
				} else {
					scrollToVisibleTid = 5;
				}
			}
		});

	}

	public void eventkeyPressed(KeyEvent e) {
		if (e.getKeyChar() == '*') {
			expandSelected();
		}
	}

	/**
	 * Routes model events: with a selection, "Gruppe ændret" updates at once and "Gruppe tilføjet"
	 * schedules a rebuild; without one, "Gruppe ændret" schedules a rebuild and "Gruppe tilføjet"
	 * is ignored.
	 */
	private void eventFileToolElementRootGruppeActionPerformed(ActionEvent e) {
		if (this.getSelectedGruppe() != null) {
			if (e.getActionCommand().equals("Gruppe ændret")) {
				forceUpdate();
				return;
			}
			if (e.getActionCommand().equals("Gruppe tilføjet")) {
				opdaterForskinket();
				return;
			}
		} else {
			if (e.getActionCommand().equals("Gruppe ændret")) {
				opdaterForskinket();
				return;
			}
		}
		if (e.getActionCommand().equals("Update all")) {
			opdaterForskinket();
		}
		if (e.getActionCommand().equals("Kategori ændret")) {
			fileToolElementRootGruppe.opdaterAll();
		}

		// Commands outside the known set are only printed; "Remove and Add" is known but causes no
		// action here.
		if (!(e.getActionCommand().equals("Update all") ||
				e.getActionCommand().equals("Gruppe ændret") ||
				e.getActionCommand().equals("Gruppe tilføjet") ||
				e.getActionCommand().equals("Remove and Add") ||
				e.getActionCommand().equals("Kategori ændret"))) {
			arcommon.Util.printMessageWithSourceLine(e.getActionCommand());
		}
	}

	public FileToolElementGruppe getSelectedGruppe() {
		return (FileToolElementGruppe) getSelectedUserObject();
	}

	public void setSelectedFileToolElementGruppe(FileToolElementGruppe fileToolElementGruppe) {
		setSelectedFileToolElementGruppe(fileToolElementGruppe, false);
	}

	/**
	 * Only groups with a grouping rule go into the history, and reselecting the current entry adds
	 * nothing. Otherwise the forward entries are cut off first, as in a browser: with [A,B,C] and
	 * index 0, selecting D gives [A,D] with index 1.
	 */
	public void setSelectedFileToolElementGruppe(FileToolElementGruppe fileToolElementGruppe, boolean tjekHvisLigeOenskes) {
		setSelectedUserObject(fileToolElementGruppe, tjekHvisLigeOenskes);
		if (fileToolElementGruppe != null) {
			if (fileToolElementGruppe.getGrupperingsRegel() != null) {
				String idString = fileToolElementGruppe.getFuldIdString();
				//Giver kun mening at tilføje relevante grupper.
				if (gruppeIDs.size() == 0 || !idString.equals(gruppeIDs.get(gruppeIDIndex))) {
					while (gruppeIDIndex < gruppeIDs.size() - 1) {
						gruppeIDs.remove(gruppeIDs.size() - 1);
					}
					gruppeIDs.add(idString);
					gruppeIDIndex = gruppeIDs.size() - 1;
				}
			}
		}
		scrollToVisibleDelayed();
	}

	/**
	 * Moves back one entry, stopping at index 0, and hands the ID to the current perspective
	 * instead of selecting the group directly. Because the index moves first, a later selection of
	 * that group matches the current entry and leaves the history unchanged.
	 */
	public void vaelgForegaaendeValgtGruppe() {
		if (gruppeIDIndex < 1) {
			return;
		}
		gruppeIDIndex--;
		String gruppeIDString = gruppeIDs.get(gruppeIDIndex);

		gUIMainFrame.getAktueltPerspektiv().setGruppeIDString(gruppeIDString);
	}

	public void vaelgNaesteValgtGruppe() {
		if (gruppeIDIndex >= gruppeIDs.size() - 1) {
			return;
		}

		gruppeIDIndex++;
		String gruppeIDString = gruppeIDs.get(gruppeIDIndex);
		gUIMainFrame.getAktueltPerspektiv().setGruppeIDString(gruppeIDString);
	}

	/**
	 * The timer listener is created once and stays registered until dispose; synchronized keeps
	 * the creation check and the dirty flag consistent between callers.
	 */
	public void opdaterForskinket() {
		synchronized (this) {
			if (fileToolElementGruppeTimerActionListener == null) {
	            fileToolElementGruppeTimerActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (dirty) {
							dirty = false;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									opdater();
								}
							});
						}

					}
				};
				MyTimer.addActionListener(10, fileToolElementGruppeTimerActionListener);
			}
			dirty = true;
		}
	}

	/**
	 * Builds a new tree from scratch. The root node has no user object; the groups hang below it
	 * as its children.
	 */
	public void opdater() {
		DefaultMutableTreeNode rotNode = new DefaultMutableTreeNode();
		if (fileToolElementRootGruppe != null) {
			// Detaches the per-group listener from the current groups before tilfoejNodes attaches
			// it again to every group it visits.
			removeActionListeners(fileToolElementRootGruppe);

			// A one-shot listener: on its first tick it removes itself and clears the field, so
			// the next rebuild can schedule a fresh recount after the new nodes are set.
			if (visteTimerActionListener == null) {
				visteTimerActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						MyTimer.removeActionListener(visteTimerActionListener);
						FileToolGruppeJComponent.this.visteTimerActionListener = null;
						opdaterAntalViste();
					}
				};
				MyTimer.addActionListener(10, visteTimerActionListener);
			}
			tilfoejNodes(rotNode, fileToolElementRootGruppe, 0);
		}

		setNodes(rotNode);

		// The grouping rule can ask for every level to be unfolded.
		if (fileToolElementRootGruppe != null &&
				fileToolElementRootGruppe.getGrupperingsRegel() != null &&
				fileToolElementRootGruppe.getGrupperingsRegel().skalAlleNiveauerUdfoldes()) {
			expandAll();
		}

		FileToolElementGruppe selectedGruppe = getSelectedGruppe();

		// A rebuild can lose the selection. The group nearest to the perspective's stored ID is
		// then reselected, and the first element is selected only when no such group is found.
		if (selectedGruppe == null) {
			String kendtIDmed = gUIMainFrame.getAktueltPerspektiv().getGruppeIDString();
			FileToolElementGruppe ftenv = fileToolElementRootGruppe.findFileToolElementListeNaermestIDString(kendtIDmed);
			if (ftenv != null) {
				setSelectedFileToolElementGruppe(ftenv, true);
				selectedGruppe = ftenv;
			}

			if (selectedGruppe == null && ftenv == null) {
				selectFirstElement(true);
			}
		}

		scrollToVisibleDelayed();
	}

	/**
	 * Raises the countdown to at least 5 and registers the self-removing listener only if none is
	 * pending, so repeated calls top up the wait instead of stacking scrolls. With 5, ticks see 5,
	 * 4, 3, 2 and 1 and return, and the sixth tick scrolls.
	 */
	private void scrollToVisibleDelayed() {
		if (scrollToVisibleTid < 5) {
			scrollToVisibleTid = 5;
		}
		if (scrollToVisibleActionListener == null) {
			scrollToVisibleActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (scrollToVisibleTid-- > 0) {
						return;
					}
					if (scrollToVisibleActionListener != null) {
						MyTimer.removeActionListener(scrollToVisibleActionListener);
						scrollToVisibleActionListener = null;
					}
					scrollSelectedToCenterVisibleInvokeLater();
				}
			};
			MyTimer.addActionListener(5, scrollToVisibleActionListener);
		}
	}


	/**
	 * Counts distinct elements through a HashSet, so an element that sits in several groups is
	 * counted once. Listeners are notified on the event thread only if at least one of the three
	 * counts changed.
	 */
	private void opdaterAntalViste() {
		long gamleVist = antalVist;
		long gamleAntalLeafNodesVist = antalLeafNodesVist;

		HashSet<FileToolElement> hashSet = new HashSet<FileToolElement>();
		DefaultMutableTreeNode rodNode = getTopNode();
		// If the tree changes during the walk, the method returns before any count is assigned, so
		// all three counts keep their old values and no event fires.
		try {
			antalLeafNodesVist = opdaterAntalViste(hashSet, rodNode, true);
		} catch (ArrayIndexOutOfBoundsException ex) {
			//Træet kan blive ændret mens det gennemløbes.
			System.out.println(ex.getMessage());
			return;
		}
		long gamleAntalLeafNodesTotal = antalLeafNodesTotal;
		antalLeafNodesTotal = beregnAntalLeafGrupper(fileToolElementRootGruppe);

		antalVist = hashSet.size();

		if (visteActionList != null) {
			if (gamleVist != antalVist || gamleAntalLeafNodesVist != antalLeafNodesVist || gamleAntalLeafNodesTotal != antalLeafNodesTotal) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						visteActionList.fireActionListeners(EVENT_ANTAL_VIST_AENDRET);
					}
				});
			}
		}
	}

	/**
	 * Recursively adds the elements of every child group to the set and returns the number of
	 * displayed leaf nodes. The root itself never counts as a leaf, and its own elements are not
	 * collected.
	 */
	private long opdaterAntalViste(HashSet<FileToolElement> hashSet, DefaultMutableTreeNode dmtn, boolean erRodNode) {
		long antalLeafNodesVist = 0;
		if (dmtn.getChildCount() == 0 && !erRodNode) {
			antalLeafNodesVist++;
		}
		for (int i = 0; i < dmtn.getChildCount(); i++) {
			DefaultMutableTreeNode dmtnIndre = (DefaultMutableTreeNode) dmtn.getChildAt(i);
			FileToolElementGruppe ftegIndre = (FileToolElementGruppe) dmtnIndre.getUserObject();
			Iterator<filetool.fl.FileToolElement> iteratorIndre = ftegIndre.getFileToolElementListe().clonedIterator();
			while (iteratorIndre.hasNext()) {
				FileToolElement ftenv = iteratorIndre.next().getEntitet();
				hashSet.add(ftenv);
			}
			antalLeafNodesVist += opdaterAntalViste(hashSet, dmtnIndre, false);
		}
		return antalLeafNodesVist;
	}

	/**
	 * Counts groups in the model that have no subgroups, including the root when it has none. An
	 * empty root therefore gives a total of 1, while the displayed leaf count is 0.
	 */
	private long beregnAntalLeafGrupper(FileToolElementGruppe fileToolElementGruppe) {
		long antalLeafNodesTotal = 0;

		if (fileToolElementGruppe == null) {
			return 0;
		}
		Iterator<FileToolElementGruppe> ftegIterator = fileToolElementGruppe.clonedIterator();
		if (!ftegIterator.hasNext()) {
			antalLeafNodesTotal++;
		}
		while (ftegIterator.hasNext()) {
			FileToolElementGruppe ftegIndre = ftegIterator.next();
			antalLeafNodesTotal += beregnAntalLeafGrupper(ftegIndre);
		}
		return antalLeafNodesTotal;
	}

	/**
	 * Adapter that hands a group and its depth to the group filter. The shown count is the size of
	 * the group's list, the total is its entity size, and the not-shown count is the difference.
	 */
	private class GruppeData implements GruppeInterface {

		private FileToolElementGruppe fileToolElementGruppe;
		private int level;

		public GruppeData(FileToolElementGruppe fileToolElementGruppe, int level) {
			this.fileToolElementGruppe = fileToolElementGruppe;
			this.level = level;
		}

		public boolean isEntitetDirty() {
			return fileToolElementGruppe.getFileToolElementListe().isEntitetDirty();
		}

		public int getAntalIkkeVist() {
			return getTotalAntal() - getAntalVist();
		}

		public int getAntalVist() {
			return fileToolElementGruppe.getFileToolElementListe().size();
		}

		public int getLevel() {
			return level;
		}

		public String getNavn() {
			return fileToolElementGruppe.getGruppeNavn();
		}

		public int getTotalAntal() {
			return fileToolElementGruppe.getFileToolElementListe().getEntitetSize();
		}

		/**
		 * Yields the entity of each list entry, so the filter works with FileToolElement values
		 * rather than list entries.
		 */
		public Iterator<FileToolElement> iterator() {
			final Iterator<filetool.fl.FileToolElement> clonedIterator = fileToolElementGruppe.getFileToolElementListe().clonedIterator();
			return new Iterator<FileToolElement>() {

				public boolean hasNext() {
					return clonedIterator.hasNext();
				}

				public FileToolElement next() {
					return clonedIterator.next().getEntitet();
				}

				public void remove() {
					clonedIterator.remove();
				}

			};
		}

	}

	/**
	 * Without a filter every group is visible.
	 */
	public boolean erGruppeVisible(FileToolElementGruppe fileToolElementGruppe, int level) {
		GruppeData entitetOgDetailGruppe = new GruppeData(fileToolElementGruppe, level);
		if (gruppeFilter != null && !gruppeFilter.opfylderGruppeFilteret(entitetOgDetailGruppe)) {
			return false;
		}
		return true;
	}

	/**
	 * Depth-first build: a group gets a node if it passes the filter or if any of its descendants
	 * got one, so ancestors of matches stay visible. If A is rejected but its child B passes, A is
	 * still added with B under it. Returns whether anything was added at this level.
	 */
	private boolean tilfoejNodes(DefaultMutableTreeNode gammelNode, FileToolElementGruppe ftegrupper, int level) {
		if (fileToolElementGruppeActionListener == null) {
			fileToolElementGruppeActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					opdaterForskinket();
				}
			};
		}
		Iterator<FileToolElementGruppe> fileToolElementGrupper = ftegrupper.clonedIterator();
		boolean noderTilfoejet = false;
		while (fileToolElementGrupper.hasNext()) {
			FileToolElementGruppe fileToolElementGruppe = fileToolElementGrupper.next();
			// Attached even to groups that end up hidden, so changes to a hidden group still
			// schedule a rebuild.
			fileToolElementGruppe.addActionListener(fileToolElementGruppeActionListener);

			DefaultMutableTreeNode nyNode = new DefaultMutableTreeNode();
			nyNode.setUserObject(fileToolElementGruppe);

			boolean erNodeAktiv = true;

			if (!erGruppeVisible(fileToolElementGruppe, level)) {
				erNodeAktiv = false;
			}

			if (tilfoejNodes(nyNode, fileToolElementGruppe, level + 1)) {
				// Hvis der er noder under denne, så tilføj den
				erNodeAktiv = true;
			}

			if (erNodeAktiv) {
				gammelNode.add(nyNode);
				noderTilfoejet = true;
			}
		}
		return noderTilfoejet;
	}

	/**
	 * Walks every descendant of the given group but not the group itself; the root group has its
	 * own listener.
	 */
	private void removeActionListeners(FileToolElementGruppe ftegrupper) {
		Iterator<FileToolElementGruppe> fileToolElementGrupper = ftegrupper.clonedIterator();
		while (fileToolElementGrupper.hasNext()) {
			FileToolElementGruppe fileToolElementGruppe = fileToolElementGrupper.next();
			fileToolElementGruppe.removeActionListener(fileToolElementGruppeActionListener);

			removeActionListeners(fileToolElementGruppe);
		}
	}

	public FileToolElementRootGruppe getFileToolElementRootGruppe() {
		return fileToolElementRootGruppe;
	}

	@Override
	public String actionListenersToString(int level) {
		String besked = "";
		return besked;
	}

	public void selectGruppeTrae() {
		requestFocusInWindow();
	}

	private DefaultMutableTreeNode findNaesteNode(DefaultMutableTreeNode forrige) {
		// Uses preorder order, so the next node is the first child if there is one, and otherwise
		// the next sibling of the node or of one of its ancestors.
		DefaultMutableTreeNode naeste = forrige.getNextNode();
		return naeste;
	}

	private DefaultMutableTreeNode findForegaaendeNode(DefaultMutableTreeNode naeste) {
		DefaultMutableTreeNode forrige = naeste.getPreviousNode();
		return forrige;
	}

	/**
	 * With several nodes selected, only the first one counts.
	 */
	private DefaultMutableTreeNode getSelectedNode() {
		DefaultMutableTreeNode[] selectedNodes = getSelectedNodes();
		if (selectedNodes == null) {
			return null;
		}
		return selectedNodes[0];
	}

	public boolean harNaesteGruppe() {
		DefaultMutableTreeNode selectedNode = getSelectedNode();
		if (selectedNode == null) {
			return false;
		}
		return findNaesteNode(selectedNode) != null;
	}

	/**
	 * Expects harNaesteGruppe to be true; otherwise findNaesteNode yields null.
	 */
	public FileToolElementGruppe findNaesteGruppe() {
		DefaultMutableTreeNode naesteNode = findNaesteNode();
		return (FileToolElementGruppe) naesteNode.getUserObject();
	}

	private DefaultMutableTreeNode findNaesteNode() {
		DefaultMutableTreeNode selectedNode = getSelectedNode();
		if (selectedNode == null) {
			Util.printMessageWithSourceLine("selectedNode == null");
			return null;
		}
		DefaultMutableTreeNode naesteNode = findNaesteNode(selectedNode);
		if (naesteNode == null) {
			Util.printMessageWithSourceLine("naesteNode == null");
			return null;
		}
		return naesteNode;
	}

	public FileToolElementGruppe vaelgNaesteGruppe() {
		DefaultMutableTreeNode naesteNode = findNaesteNode();
		setSelectedNode(naesteNode, true);
		return (FileToolElementGruppe) naesteNode.getUserObject();
	}

	public boolean harForrigeGruppe() {
		DefaultMutableTreeNode selectedNode = getSelectedNode();
		if (selectedNode == null) {
			return false;
		}
		DefaultMutableTreeNode forrigeNode = findForegaaendeNode(selectedNode);
		if (forrigeNode == null) {
			return false;
		}
		// The node before the first top-level group is the root node, which carries no user
		// object, so it does not count as a group.
		if (forrigeNode.getUserObject() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Expects harForrigeGruppe to be true.
	 */
	public FileToolElementGruppe vaelgForrigeGruppe() {
		DefaultMutableTreeNode forrigeNode = findForegaaendeNode(getSelectedNode());
		setSelectedNode(forrigeNode, true);
		return (FileToolElementGruppe) forrigeNode.getUserObject();
	}

	/**
	 * Setting the same instance again does nothing. The listener moves from the old filter to the
	 * new one, and filter events call opdater directly without going through the dirty flag.
	 */
	public void setGruppeFilter(AbstractGruppeFilter nyGruppeFilter) {
		if (gruppeFilter == nyGruppeFilter) {
			return;
		}
		if (gruppeFilterActionListener == null) {
			gruppeFilterActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					opdater();
				}
			};
		}
		if (gruppeFilter != null) {
			gruppeFilter.removeActionListener(gruppeFilterActionListener);
		}
		gruppeFilter = nyGruppeFilter;

		if (gruppeFilter != null) {
			gruppeFilter.addActionListener(gruppeFilterActionListener);
		}
		opdater();
	}

	public AbstractGruppeFilter getGruppeFilter() {
		return gruppeFilter;
	}

	public long getAntalVist() {
		return antalVist;
	}

	public long getAntalLeafNodesVist() {
		return antalLeafNodesVist;
	}

	public long getAntalLeafNodesTotal() {
		return antalLeafNodesTotal;
	}

	/**
	 * The list is created on the first registration.
	 */
	public void addActionListener(ActionListener al) {
		if (visteActionList == null) {
			visteActionList = new ActionList();
		}
		visteActionList.addActionListener(al);
	}

	public boolean removeActionListener(ActionListener al) {
		return visteActionList.removeActionListener(al);
	}

	/**
	 * Detaches every listener this component added to the model, the filter and MyTimer. The
	 * per-group listener is removed only if tilfoejNodes ever created it.
	 */
	@Override
	public void dispose() {
		super.dispose();

		if (fileToolElementRootGruppe != null) {
			fileToolElementRootGruppe.removeActionListener(fileToolElementRootGruppeActionListener);
			if (fileToolElementGruppeActionListener != null) {
				removeActionListeners(fileToolElementRootGruppe);
			}
		}
		if (fileToolElementGruppeTimerActionListener != null) {
			MyTimer.removeActionListener(fileToolElementGruppeTimerActionListener);
			fileToolElementGruppeTimerActionListener = null;
		}
		if (gruppeFilterActionListener != null && gruppeFilter != null) {
			gruppeFilter.removeActionListener(gruppeFilterActionListener);
			gruppeFilterActionListener = null;
		}
		if (visteTimerActionListener != null) {
			MyTimer.removeActionListener(visteTimerActionListener);
			visteTimerActionListener = null;
		}
		if (scrollToVisibleActionListener != null) {
			MyTimer.removeActionListener(scrollToVisibleActionListener);
			scrollToVisibleActionListener = null;
		}
	}
}
