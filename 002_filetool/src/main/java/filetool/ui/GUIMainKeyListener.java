/*
 * Routes key presses in the main window to actions. A switch on the key code handles the fixed
 * shortcuts, then plugins and any handling bound to the key get a turn. Last, unless one of these
 * steps cleared the flag, the event goes on to the wrapped KategoriTraeKeyListener, which also
 * receives every key release. Moving categories runs in three stages: rykKategorier gets a count
 * on the event thread, rykKategorierLokal builds the ordered category list and checks there are
 * enough free categories, and udfoerRykKategorierOperation remaps the categories of every element
 * inside one undo level.
 */
package filetool.ui;

import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;

import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Model;
import filetool.en.undo.UndoTrae;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementGruppe;
import filetool.plugin.kernel.PluginList;
import filetool.ui.handling.AbstractHandling;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class GUIMainKeyListener extends KeyAdapter {
	private GUIFunktioner gUIFunktioner; 
	private KategoriTraeKeyListener kategoriTraeKeyListener;
	
	public GUIMainKeyListener(GUIFunktioner GUIFunktioner) {
		this.gUIFunktioner = GUIFunktioner;
		// The inner listener only calls back to toggle a category; the shortcut-string methods
		// below just delegate to it.
		kategoriTraeKeyListener = new KategoriTraeKeyListener() {

			@Override
			public void toggleKategori(Kategori toToggle) {
				GUIMainKeyListener.this.gUIFunktioner.toggleKategori(toToggle);
			}
		};
	}
	
	//----
	
	public boolean erShortcutKeyAktiv() {
		return kategoriTraeKeyListener.erShortcutKeyAktiv();
	}
	
	public void shortcutKeyStringTick() {
		kategoriTraeKeyListener.shortcutKeyStringTick();
	}
	
	public String getShortcutKeyString() {
		return kategoriTraeKeyListener.getShortcutKeyString();
	}
	
	//----
	
	@Override
	public void keyPressed(KeyEvent e) {
		boolean shift = ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK);
		boolean ctrl = ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK);
		boolean alt = ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK);
		
		// Stays true for most keys, even ones consumed in the switch, so the category tree
		// listener still sees them; only alt+arrows, F11/F12, a plugin that handled the key or a
		// handling that ran turn it off.
		boolean udfoerKategoriKeyListener = true; 
		
		switch(e.getKeyCode()) {
		case KeyEvent.VK_A:
			if (ctrl && !alt) {
				// selectAll receives the negated shift state: ctrl+A passes true, ctrl+shift+A
				// passes false.
				gUIFunktioner.selectAll(!shift);
				e.consume();
			}
			if (alt && !ctrl && !shift) {
				gUIFunktioner.toggleSelectAll();
				e.consume();
			}
			break;
		case KeyEvent.VK_DELETE:
			if (!ctrl && alt && !shift) {
				deleteKategori();
				e.consume();
			}
			break;
		case KeyEvent.VK_F:
			if (ctrl && !alt && !shift) {
				// Looks for a free category among the super categories collected by the tree
				// listener, and resets that collection only when one was found and added.
				Kategori kategori = KategoriList.findFriKategori(kategoriTraeKeyListener.getSuperKategorier());
				if (kategori != null) {
					gUIFunktioner.addKategori(kategori);
					kategoriTraeKeyListener.nulstilSuperKategorier();
				} else GUIUtil.showErrorMessage("Der er ikke flere frie kategorier");
				e.consume();
			}
			break;
		case KeyEvent.VK_G:
			if (ctrl && !alt && !shift) {
				gUIFunktioner.selectGruppeTrae();
				e.consume();
			}
			break;
		case KeyEvent.VK_SUBTRACT:
			if (ctrl && !alt) {
				// Ctrl+minus moves back and ctrl+plus moves forward by one; with shift held a
				// dialog asks for the count.
				rykKategorier(false, shift);
				e.consume();
			}
			break;
		case KeyEvent.VK_K:
			if (ctrl && !alt && !shift) {
				gUIFunktioner.selectKategoriComponent();
				e.consume();
			}
			break;
		case KeyEvent.VK_L:
			if (ctrl && !alt && !shift) {
				gUIFunktioner.selectFilListeComponent();
				e.consume();
			}
			break;
		case KeyEvent.VK_ADD:
			if (ctrl && !alt) {
				rykKategorier(true, shift);
				e.consume();
			}
			break;
		case KeyEvent.VK_W:
		case KeyEvent.VK_M:
			if (ctrl && !alt && !shift) {
				gUIFunktioner.selectMultiImageComponent();
				e.consume();
			}
			break;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_KP_LEFT:
			if (alt) {
				gUIFunktioner.getGUIMainFrame().getFileToolGruppeJPanel().vaelgForegaaendeValgtGruppe();
				e.consume();
				udfoerKategoriKeyListener = false;
			}
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_KP_RIGHT:
			if (alt) {
				gUIFunktioner.getGUIMainFrame().getFileToolGruppeJPanel().vaelgNaesteValgtGruppe();
				e.consume();
				udfoerKategoriKeyListener = false;
			}
			break;
		case KeyEvent.VK_F11:
		case KeyEvent.VK_F12:
			udfoerKategoriKeyListener = false;
			break;
		}
		// Plugins run even when the switch already consumed the event; a true result only keeps
		// the event away from the tree listener.
		if (PluginList.hent().udfoerGUIMainShortcutKeysFor(e, gUIFunktioner, kategoriTraeKeyListener)) {
			udfoerKategoriKeyListener = false;
		}
		AbstractHandling handling = AbstractHandling.findHandlingMedShortcutKey(e);
		// A handling bound to the key is skipped when something above consumed the event, and it
		// only counts as used when udfoerPaaValgte reports that it ran.
		if (handling != null && !e.isConsumed()) {
			if (gUIFunktioner.udfoerPaaValgte(handling)) {
				e.consume();
				udfoerKategoriKeyListener = false;
			}
		}
		if (udfoerKategoriKeyListener) kategoriTraeKeyListener.keyPressed(e);
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		kategoriTraeKeyListener.keyReleased(e);
	}
	
	//----
	
	private void deleteKategori() {
		final List valgteElementer = gUIFunktioner.getValgteElementer();
		new FileToolOperation("Remove kategori") {
			
			@Override
			public void udfoerOperation() {
				// removeKategori is called once, with the first category found on the first
				// selected element that has any.
				Kategori toDelete = null;
				for(FileToolElement element: (Collection<FileToolElement>) valgteElementer) {
					KategoriList kategoriList = element.getKategorierCloned();
					Iterator iterator = kategoriList.iterator();
					kategoriList.dispose();
					if (iterator.hasNext()) {
						toDelete = (Kategori) iterator.next();
						break;
					}	
				}
				if (toDelete == null) {
					GUIUtil.showErrorMessage("Der er ingen kategorier at fjerne");
					return;
				}
				gUIFunktioner.removeKategori(toDelete);
			}
		};
		
	}
	
	private void rykKategorier(final boolean rykFrem, final boolean shift) {
		// Runs later on the event thread, after the current key event has been handled.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				int rykAntal = 1;
				String text = rykFrem ? "Antal ryk fremad" : "Antal ryk bagud"; 
				if (shift) {
					GUIIndtastTalJDialog indtastTalJDialog = new GUIIndtastTalJDialog("Indtast ryk antal", text, 1, 1, Integer.MAX_VALUE);
					if (!indtastTalJDialog.getOkPressed()) return;
					rykAntal = (int) indtastTalJDialog.getNummer();
				}
				// The sign carries the direction; rykKategorierLokal turns a negative count back
				// into a positive one on a reversed list.
				if (!rykFrem) rykAntal = -rykAntal;
				rykKategorierLokal(rykAntal);
			}
			
		});
		
	}
	
	private void rykKategorierLokal(int rykAntal) {
		if (gUIFunktioner == null) {
			GUIUtil.showErrorMessage("gUIFunktioner == null");
			return;
		}
		FileToolElementGruppe fileToolElementGruppe = gUIFunktioner.getGUIMainFrame().getFileToolGruppeJPanel().getSelectedGruppe();
		if (fileToolElementGruppe == null) {
			GUIUtil.showErrorMessage("fileToolElementGruppe == null");
			return;
		}
		Kategori gruppeKategori = (Kategori) fileToolElementGruppe.getGruppeData();
		//----
		Kategori toCheckForParent = gruppeKategori;
		Kategori rykIgennemKategori = gruppeKategori;
		while(true) {
			if (toCheckForParent.getSoegFriIgennem() || toCheckForParent.getTilladtIFriSoegning()) {
				KategoriTrae kategoriTrae = Kategori.getAlleKategorier().soegParentKategori(toCheckForParent);
				if (kategoriTrae == null) throw new RuntimeException("Internal error");
				if (kategoriTrae == Kategori.getAlleKategorier()) {
					rykIgennemKategori = null;
					break;
				}
				if (!(kategoriTrae instanceof Kategori)) throw new RuntimeException("Internal error");
				rykIgennemKategori = (Kategori) kategoriTrae;
				toCheckForParent = rykIgennemKategori;
			}
			else break;
		}
		KategoriList kategoriList = new KategoriList(this);
		if (rykIgennemKategori == null) kategoriList.addNySuperFriFraUnderKategorier(KategoriTrae.getAlleKategorier(), true);
		else kategoriList.addNySuperFriFraUnderKategorier(rykIgennemKategori, true);
		// For a backward move the list is reversed in a clone, so the same forward scan below
		// moves categories toward the start.
		if (rykAntal < 0) {
			rykAntal = -rykAntal;
			KategoriList kategoriListReversed = kategoriList.clone("FileToolKeyListener");
			for(int i=0; i<kategoriListReversed.size() / 2; i++) kategoriListReversed.swap(i, kategoriListReversed.size() - i- 1);
			kategoriList.dispose();
			kategoriList = kategoriListReversed;
		}
		int startIndex = kategoriList.indexOf(gruppeKategori);
		if (startIndex == -1) {
			GUIUtil.showErrorMessage("Internal error: Gruppe kategori blev ikke fundet i alle kategorier");
			kategoriList.dispose();
			return;
		}
		// Counts how many of the requested steps the free categories from the start index onward
		// can absorb, leaving u as the shortfall. Example: asking for 3 with two free categories
		// after the group leaves u at 1, so the user is offered a move of 2.
		int u = rykAntal;
		KategoriList frieKategorier = KategoriList.findAlleFriKategorier(kategoriList);
		for(int i=startIndex; i<kategoriList.size() && u > 0; i++) {
			Kategori kategori = kategoriList.get(i);
			if (frieKategorier.contains(kategori)) u--;
		}
		frieKategorier.dispose();
		if (u != 0) {
			rykAntal = rykAntal - u;
			if (rykAntal == 0) {
				GUIUtil.showErrorMessage("Der er ikke frie kategorier nok. Der mangler "+u+".");
				kategoriList.dispose();
				return;
			}
			if (GUIUtil.showYesNoCancelDialog("Der er ikke frie kategorier nok. Der mangler "+u+".\nSkal der kun rykkes "+rykAntal+" i stedet for?") != GUIUtil.YesNoDialogAnswer.YES) {
				kategoriList.dispose();
				return;
			}
		}

		// kategoriList now belongs to the operation, which disposes it at the end of
		// udfoerRykKategorierOperation; each earlier return above disposes it itself.
		final KategoriList alleKategoriListFinal = kategoriList;
		final int startIndexFinal = startIndex;
		final int rykAntalFinal = rykAntal;
		
		new FileToolOperation("Ryk kategorier") {
			
			@Override
			public void udfoerOperation() {
				udfoerRykKategorierOperation(alleKategoriListFinal, startIndexFinal, rykAntalFinal);
			}
		};
	}
	
	private void udfoerRykKategorierOperation(KategoriList alleKategoriList, int startIndex, int rykAntal) {
		// Opens an undo level closed by saekUndoNiveau at the end, grouping every element change
		// in between.
		UndoTrae.haevUndoNiveau("Ryk kategorier");
		
		ProgressState progressState = ProgressThreadData.createProgressState();
		if (progressState != null) {
			progressState.setName("Ryk kategorier");
			// The maximum is the element count, matching one incCurrent per element below;
			// progress is skipped when no state was created.
			progressState.setMaximum(Model.getModel().getEntitetsElementer().size());
		}
		// Maps each non-free category to the one rykAntal places further on, where rykAntal drops
		// by one at each free category passed. Example: [A, F1, B, F2] from index 0 with count 2
		// gives A->B and B->F2, stopping at F2.
		HashMap<Kategori, Kategori> flytKategoriMap = new HashMap<Kategori, Kategori>();
		KategoriList frieKategorier = KategoriList.findAlleFriKategorier(alleKategoriList);
		for(int i=startIndex; i<alleKategoriList.size() && rykAntal > 0; i++) {
			Kategori kat1 = alleKategoriList.get(i);
			if (frieKategorier.contains(kat1)) rykAntal--;
			else {
				Kategori kat2 = alleKategoriList.get(i+rykAntal);
				if (!kat1.equals(kat2)) {
					flytKategoriMap.put(kat1, kat2);
				}
			}
		}
		frieKategorier.dispose();
		Iterator iterator = Model.getModel().getEntitetsElementer().clonedIterator(); 
		while(iterator.hasNext()) {
			filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement) iterator.next();
			// Iterating a clone keeps the loops independent of the element's own categories, which
			// they change.
			KategoriList kategorier = fileToolElement.getKategorierCloned("flytKategorier"); 
			// All moved categories are removed before the new ones are added, so with A->B and
			// B->F1 an element with A and B ends with B and F1.
			Iterator kategoriIterator = kategorier.iterator();
			while (kategoriIterator.hasNext()) {
				Kategori kategori = (Kategori) kategoriIterator.next();
				if (flytKategoriMap.get(kategori) == null) continue;
				fileToolElement.removeKategori(kategori);
			}
			kategoriIterator = kategorier.iterator();
			while (kategoriIterator.hasNext()) {
				Kategori nyKategori = flytKategoriMap.get((Kategori) kategoriIterator.next());
				if (nyKategori == null) continue;
				fileToolElement.addKategori(nyKategori);
			}
			kategorier.dispose();
			if (progressState != null) progressState.incCurrent();
		}
		ProgressThreadData.disposeProgressState(progressState);
		
		alleKategoriList.dispose();
		UndoTrae.saekUndoNiveau();
	}
	
	//----
	
	public KategoriTraeKeyListener getKategoriTraeKeyListener() {
		return kategoriTraeKeyListener;
	}

	//----
	
	public void dispose() {
		kategoriTraeKeyListener.dispose();
	}
	
}
