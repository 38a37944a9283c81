package filetool.ui;

import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

/*
 * For each Kategori, there exists three types of keyStrings: <br/>
 * + ShortcutKey: Selected with one keypress. <br/>
 * + SuperShortcutKeyStrings: First keypress that is necessary to know, in order to press the following keypress.
 * + An empty set SuperShortcutKeyStrings, means that it is only necessary to press once. <br/>
 * + And a set with more elements in it means that many keys has to be pressed in order to select it.
 */
public abstract class KategoriTraeKeyListener extends KeyAdapter {
	/**
	 * Null means no key sequence is in progress. Otherwise it holds the candidates for the next
	 * keypress.
	 */
	private KategoriList superKategorier;
	private String superKategoriKeyStrings = "";
	private int superKategoriKeyStringsCount;

	/**
	 * Sand mens en shortcut-sekvens er i gang.
	 */
	public boolean erShortcutKeyAktiv() {
		return superKategorier != null;
	}

	public void shortcutKeyStringTick() {
		calculateShortcutKeyString(true);
	}

	public String getShortcutKeyString() {
		return calculateShortcutKeyString(false);
	}

	/**
	 * Ved tick forkortes den viste tekst med et tegn, naar ingen sekvens er i gang.
	 */
	private String calculateShortcutKeyString(boolean tick) {
		// While a sequence is active, shows the keys typed and the candidates. Otherwise each tick
		// drops the first character, so a message fades out, e.g. "ab" becomes "b", then "".
		if (erShortcutKeyAktiv())
			return (superKategoriKeyStringsCount == 1 ? "Key pressed: " : "Keys pressed: ") + superKategoriKeyStrings + " " + this.superKategorier;
		else {
			if (superKategoriKeyStrings.length() == 0)
				return superKategoriKeyStrings;
			if (tick)
				superKategoriKeyStrings = superKategoriKeyStrings.substring(1);
			return superKategoriKeyStrings;
		}
	}

	public KategoriList getSuperKategorier() {
		return superKategorier;
	}

	public void setSuperKategorier(KategoriList superKategorier) {
		if (this.superKategorier != null)
			this.superKategorier.dispose();
		this.superKategorier = superKategorier;
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// Modifier keys alone are ignored
		if (ke.getKeyCode() == KeyEvent.VK_SHIFT)
			return;
		if (ke.getKeyCode() == KeyEvent.VK_CONTROL)
			return;
		if (ke.getKeyCode() == KeyEvent.VK_ALT)
			return;

		// A new sequence starts with an empty key text.
		if (!erShortcutKeyAktiv()) {
			superKategoriKeyStrings = "";
			superKategoriKeyStringsCount = 0;
		}
		if (superKategoriKeyStrings.length() > 0)
			superKategoriKeyStrings += ", ";
		superKategoriKeyStrings += ShortcutKeyJComponent.keyEventToString(ke);
		superKategoriKeyStringsCount++;
		Iterator iterator;
		// The first key searches all categories of the global tree. Later keys search only the
		// candidates left by the previous key.
		if (superKategorier == null) {
			superKategorier = new KategoriList(this);
			iterator = KategoriTrae.getAlleKategorier().iterator();
		} else
			iterator = superKategorier.clonedIterator();

		// 1-A) Hent super-kategorier
		while (iterator.hasNext()) {
			Kategori kategori = (Kategori) iterator.next();
			superKategorier.addNySuperShortcutKategori(kategori);
		}
		// 1-B) Find kategorier der passer til tasten, ellers super-kategorier der passer
		KategoriList madeshortcutKeySuperKategorier;
		KategoriList endelige = null;
		iterator = superKategorier.iterator();
		{
			madeshortcutKeySuperKategorier = null;
			while (iterator.hasNext()) {
				Kategori kategori = (Kategori) iterator.next();
				// Every candidate matching the shortcut key is toggled, not only the first. After
				// the first match, super-shortcut matches are no longer collected.
				if (ShortcutKeyJComponent.shortcutStringEqualsKeyEvent(kategori.getShortcutKey(), ke)) {
					if (endelige == null)
						endelige = new KategoriList(this);
					endelige.add(kategori);
					toggleKategori(kategori);
				}
				if (endelige == null && ShortcutKeyJComponent.shortcutStringEqualsKeyEvent(kategori.getSuperShortcutKey(), ke)) {

					if (madeshortcutKeySuperKategorier == null)
						madeshortcutKeySuperKategorier = new KategoriList(this);
					for (Iterator iterator2 = kategori.iterator(); iterator2.hasNext();) {
						Kategori superKategori = (Kategori) iterator2.next();
						madeshortcutKeySuperKategorier.addNySuperShortcutKategori(superKategori);
					}
				}
			}
		}
		// 2) Set sup-kategorierne eller den fundete kategori
		if (endelige != null) {
			if (madeshortcutKeySuperKategorier != null)
				madeshortcutKeySuperKategorier.dispose();
			madeshortcutKeySuperKategorier = null;
			superKategoriKeyStrings = "  Kategori selected: " + endelige.toString();
			endelige.dispose();
		} else if (madeshortcutKeySuperKategorier == null)
			// Ingen super-kategori og ingen kategori
			superKategoriKeyStrings = "  " + superKategoriKeyStrings + " => mis";
		// The old candidates are disposed. The sequence ends (null) when a Kategori was selected
		// or nothing matched; otherwise the children of the matched super-categories become the
		// next candidates.
		nulstilSuperKategorier();
		superKategorier = madeshortcutKeySuperKategorier;
	}

	public void nulstilSuperKategorier() {
		if (superKategorier != null)
			superKategorier.dispose();
		superKategorier = null;
	}

	public abstract void toggleKategori(Kategori kategori);

	public void dispose() {
		nulstilSuperKategorier();
	}
}
