/*
 * Defines an update operation that adds the directories found under a chosen path to the model as
 * Mappe objects, each given the operation's categories. It is built directly or from load tokens
 * whose layout depends on the load version, and toLoadString writes the newest layout, which the
 * token constructor reads back. init gathers the directory paths into the inherited stringIterator
 * and sets the maximum to their count. Each udfoerEtTrin call then turns one path into a Mappe.
 */
package filetool.en.opdater;

import arcommon.FileUtil;
import arcommon.StringUtil;

import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Mappe;
import filetool.en.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TilfoejMappeOperation extends AbstractStringIteratorOpdaterOperation {

	// Antal elementer som operationens egne data fylder, før overklassens data starter
	private static int beregnOffset(final String[] tal, final int index, final int antalTal, final int loadVersion) {
		if (loadVersion < 11)
			return 0;
		else if (loadVersion == 11) {
			// Version 11: sti, antal kategorier og kategorierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 1]);
			return antalKategorier + 2;
		} else if (loadVersion <= 36) {
			// Version 12-36: sti, under mapper, antal kategorier og kategorierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			return antalKategorier + 3;
		} else {
			// Version 37-...: som version 12-36, efterfulgt af antal
			// ekskluderede stier og stierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			final int antalEkskluderStier = StringUtil.stringToInt(tal[index + antalKategorier + 3]);
			return antalKategorier + 4 + antalEkskluderStier;
		}
	}
	/**
	 * Counter shared by all instances of this class; numbers the placeholder categories created at
	 * load for IDs not found in KategoriTrae.
	 */
	private static int oprettetVedLoadKategoriNummer = 1;
	private String sti;
	private List<String> ekskluderStier;
	private KategoriList kategorier;

	private boolean underMapper;

	public TilfoejMappeOperation(final boolean brug, final String sti, final List<String> ekskluderStier,
			final KategoriList kategorier, final boolean underMapper) {
		super(brug);
		this.sti = sti;
		this.ekskluderStier = ekskluderStier;
		this.kategorier = kategorier;
		this.underMapper = underMapper;
	}

	/**
	 * index is never shifted here; kategoriStartIndex accounts for the extra underMapper token.
	 * Example for version 37, tokens sti, false, 1, 4, 2, /a, /b: category 4, two exclusions,
	 * superclass tokens at index + 7 (1 + 4 + 2).
	 */
	public TilfoejMappeOperation(final String[] tal, final int index, final int antalTal, final int loadVersion) {
		super(tal, index + beregnOffset(tal, index, antalTal, loadVersion), antalTal, loadVersion);
		sti = tal[index];
		int antalKategorier;
		if (loadVersion >= 12) {
			underMapper = tal[index + 1].equals("true");
			antalKategorier = StringUtil.stringToInt(tal[index + 2]);
		} else {
			// Versions before 12, including those before 11, read the count from the token after
			// sti and always search subdirectories.
			antalKategorier = StringUtil.stringToInt(tal[index + 1]);
			underMapper = true;
		}
		kategorier = new KategoriList(this, "TilfoejMappeOperation");
		// Kategorierne står lige efter antallet af kategorier
		final int kategoriStartIndex = index + (loadVersion >= 12 ? 3 : 2);
		for (int i = 0; i < antalKategorier; ++i) {
			final int kategoriID = StringUtil.stringToInt(tal[kategoriStartIndex + i]);
			Kategori kategori = KategoriTrae.soegKategoriMedID(kategoriID);
			// A missing ID creates a placeholder category with that ID and registers it in
			// KategoriTrae, so the load continues.
			if (kategori == null) {
				kategori = new Kategori("Kategori oprettet ved load " + oprettetVedLoadKategoriNummer++, kategoriID);
				KategoriTrae.getAlleKategorier().add(kategori);
			}
			kategorier.add(kategori);
		}
		ekskluderStier = new ArrayList<>();
		if (loadVersion >= 37) {
			// The exclusion count sits right after the last category ID, at index + 3 +
			// antalKategorier.
			final int antalEkskluderStier = StringUtil.stringToInt(tal[index + antalKategorier + 3]);
			for (int i = 0; i < antalEkskluderStier; ++i) {
				ekskluderStier.add(tal[index + antalKategorier + 4 + i]);
			}
		}
	}

	@Override
	public void init() {
		super.init();

		final Collection<String> moduler = FileUtil.findAllDirectoriesInDirectoryAsList(sti, underMapper,
				ekskluderStier, "");
		// One step per directory: the iterator and the maximum both come from the same list.
		stringIterator = moduler.iterator();
		setMaximum(moduler.size());
	}

	@Override
	public void udfoerEtTrin() {
		final String mappeSti = stringIterator.next();
		final Mappe mappe = new Mappe(mappeSti);
		// Categories are added before Model.add and its result is ignored, unlike the file
		// operation, which tags only when add reports true.
		mappe.addKategorier(kategorier);
		Model.getModel().add(mappe);
	}

	@Override
	public String getNavn() {
		return "Tilføj mapper";
	}

	public String getSti() {
		return sti;
	}

	public void setSti(final String sti) {
		this.sti = sti;
	}

	public List<String> getEkskluderStier() {
		return ekskluderStier;
	}

	public void setEkskluderStier(final List<String> ekskluderStier) {
		this.ekskluderStier = ekskluderStier;
	}

	public KategoriList getKategorier() {
		return kategorier;
	}

	public void setKategorier(final KategoriList kategorier) {
		this.kategorier = kategorier;
	}

	public boolean getUnderMapper() {
		return underMapper;
	}

	public void setUnderMapper(final boolean underMapper) {
		this.underMapper = underMapper;
	}

	@Override
	public void dispose() {
		kategorier.dispose();
	}

	@Override
	public String toString() {
		String ekskluderBeskrivelse = "";
		if (ekskluderStier.size() > 0) {
			ekskluderBeskrivelse = " (Ekskluder: ";
			for (final Iterator<String> it = ekskluderStier.iterator(); it.hasNext();) {
				final String ekskluderSti = it.next();
				ekskluderBeskrivelse += ekskluderSti;
				if (it.hasNext())
					ekskluderBeskrivelse += ";";
			}
			ekskluderBeskrivelse += ")";
		}
		String kategorierBeskrivelse = "";
		if (kategorier.size() > 0)
			kategorierBeskrivelse = " (" + kategorier.toString() + ")";
		return getNavn() + " fra \"" + sti + "\"" + (underMapper ? " og under mapper" : "") + ekskluderBeskrivelse
				+ kategorierBeskrivelse;
	}

	@Override
	public String toLoadString() {
		// Writes the version 37 and later layout without a sted token, e.g.
		// "/m",true,0,1,"/m/tmp", then the superclass tokens.
		String s = "\"" + sti + "\"," + underMapper + "," + kategorier.size();
		for (final Kategori kategori : kategorier)
			s += "," + kategori.getID();
		s += "," + ekskluderStier.size();
		for (final String ekskluderSti : ekskluderStier) {
			s += ",\"" + ekskluderSti + "\"";
		}
		s += "," + super.toLoadString();
		return s;
	}

	@Override
	public Object clone() {
		// Copies the exclusion list so the clone has its own.
		final List<String> ekskluderStierClone = new ArrayList<>();
		ekskluderStierClone.addAll(ekskluderStier);
		return new TilfoejMappeOperation(getEnabled(), sti, ekskluderStierClone,
				kategorier.clone("TilfoejMappeOperation"), underMapper);
	}
}
