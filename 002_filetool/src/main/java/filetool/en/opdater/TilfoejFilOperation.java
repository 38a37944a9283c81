/*
 * Defines an update operation that adds the files found under a chosen directory to the model, and
 * tags each newly added file with the operation's categories and a sted code. It is built either
 * directly or from a row of load tokens whose layout depends on the load version. toLoadString
 * writes the newest layout back, so the token constructor can read it again. init collects the
 * file paths into the inherited stringIterator and sets the maximum to their count, after which
 * each udfoerEtTrin call consumes one path.
 */
package filetool.en.opdater;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TilfoejFilOperation extends AbstractStringIteratorOpdaterOperation {

	// Antal elementer som operationens egne data fylder, før overklassens data starter
	private static int beregnOffset(final String[] tal, final int index, final int antalTal, final int loadVersion) {
		if (loadVersion < 11)
			return 0;
		else if (loadVersion == 11) {
			// Version 11: sti, antal kategorier og kategorierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 1]);
			return antalKategorier + 2;
		} else if (loadVersion <= 21) {
			// Version 12-21: sti, under mapper, antal kategorier og kategorierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			return antalKategorier + 3;
		} else if (loadVersion <= 36) {
			// Version 22-36: som version 12-21, efterfulgt af sted
			final int antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			return antalKategorier + 4;
		} else {
			// Version 37-...: som version 22-36, efterfulgt af antal
			// ekskluderede stier og stierne
			final int antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			final int antalEkskluderStier = StringUtil.stringToInt(tal[index + antalKategorier + 4]);
			return antalKategorier + 5 + antalEkskluderStier;
		}
	}
	/**
	 * Shared by all instances of this class: each category ID not found in KategoriTrae at load
	 * gets a placeholder category named with the next number, so those names stay distinct within
	 * this class.
	 */
	private static int oprettetVedLoadKategoriNummer = 1;
	private String sti;
	private List<String> ekskluderStier;
	private KategoriList kategorier;
	private boolean underMapper;
	/**
	 * Sted code; ' ' when loaded from a version before 22 or when the stored code is unknown to
	 * FileToolElement.stedTilIndex.
	 */
	private char sted;

	public TilfoejFilOperation(final boolean brug, final String sti, final List<String> ekskluderStier,
			final KategoriList kategorier, final boolean underMapper, final char sted) {
		super(brug);
		this.sti = sti;
		this.ekskluderStier = ekskluderStier;
		this.kategorier = kategorier;
		this.underMapper = underMapper;
		this.sted = sted;
	}

	/**
	 * beregnOffset is static because the start of the superclass tokens must be known before super
	 * runs. Example for version 37, tokens sti, true, 2, 7, 9, C, 1, /x: categories 7 and 9, sted
	 * C, one excluded path, superclass data at index + 8.
	 */
	public TilfoejFilOperation(final String[] tal, int index, final int antalTal, final int loadVersion) {
		super(tal, index + beregnOffset(tal, index, antalTal, loadVersion), antalTal, loadVersion);
		sti = tal[index];
		final int antalKategorier;
		if (loadVersion < 11) {
			// Before version 11 there is no count token: every token but two is taken as a
			// category ID, and underMapper stays false. The IDs follow sti directly, so stepping
			// index back lets the reads below use the version 11 offsets.
			antalKategorier = antalTal - 2;
			index--;
		} else if (loadVersion >= 12) {
			underMapper = tal[index + 1].equals("true");
			antalKategorier = StringUtil.stringToInt(tal[index + 2]);
			// After this shift the category IDs (index + i + 2), sted (index + k + 2) and
			// exclusion count (index + k + 3) each land one token further on, past the underMapper
			// token.
			index++;
		} else {
			underMapper = true;
			antalKategorier = StringUtil.stringToInt(tal[index + 1]);
		}
		kategorier = new KategoriList(this, "TilfoejFilOperation");
		for (int i = 0; i < antalKategorier; ++i) {
			final int kategoriID = StringUtil.stringToInt(tal[index + i + 2]);
			Kategori kategori = KategoriTrae.soegKategoriMedID(kategoriID);
			// An unknown ID does not fail the load: a placeholder with that ID is created and
			// added to KategoriTrae's list, so later lookups of the same ID find it.
			if (kategori == null) {
				kategori = new Kategori("Kategori oprettet ved load " + oprettetVedLoadKategoriNummer++, kategoriID);
				KategoriTrae.getAlleKategorier().add(kategori);
			}
			kategorier.add(kategori);
		}
		if (loadVersion >= 22) {
			sted = tal[index + antalKategorier + 2].charAt(0);
			if (FileToolElement.stedTilIndex(sted) == -1) {
				Util.printMessageWithSourceLine("Ukendt sted: " + sted);
				sted = ' ';
			}
		} else
			sted = ' ';
		ekskluderStier = new ArrayList<>();
		if (loadVersion >= 37) {
			final int antalEkskluderStier = StringUtil.stringToInt(tal[index + antalKategorier + 3]);
			for (int i = 0; i < antalEkskluderStier; ++i) {
				ekskluderStier.add(tal[index + antalKategorier + 4 + i]);
			}
		}
	}

	@Override
	public void init() {
		// Er stedet C eller D, huskes stien som sti for det sted
		if (sted == 'C')
			Model.getModel().setStedCSti(sti);
		if (sted == 'D')
			Model.getModel().setStedDSti(sti);
		super.init();
		// setMaximum gets the number of collected paths, which is also the number of udfoerEtTrin
		// calls needed to consume the iterator.
		final Collection<String> filer = FileUtil.findAllFilesInDirectory(sti, underMapper, false, ekskluderStier, "");
		stringIterator = filer.iterator();
		setMaximum(filer.size());
	}

	@Override
	public void udfoerEtTrin() {
		// Requires init to have run, since stringIterator is filled there.
		final String filSti = stringIterator.next();
		final Fil fil = new Fil(filSti);
		// Categories and sted are applied only when Model.add reports true; on false the new Fil
		// is left untouched.
		if (Model.getModel().add(fil)) {
			fil.addKategorier(kategorier);
			fil.setSted(sted);
		}
	}

	@Override
	public String getNavn() {
		return "Tilføj filer";
	}

	public String getSti() {
		return sti;
	}

	public void setSti(final String sti) {
		this.sti = sti;
	}

	/**
	 * Returns the live list, so a caller changing it changes what toString and toLoadString
	 * produce.
	 */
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

	public char getSted() {
		return sted;
	}

	public void setSted(final char sted) {
		this.sted = sted;
	}

	@Override
	public void dispose() {
		kategorier.dispose();
	}

	@Override
	public String toString() {
		// Example: exclusions /a and /b give " (Ekskluder: /a;/b)"; an empty list adds nothing.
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
		return getNavn() + " fra \"" + sti + "\"" + (underMapper ? " fra mappe og under mapper" : "")
				+ ekskluderBeskrivelse + kategorierBeskrivelse;
	}

	@Override
	public String toLoadString() {
		// Writes the version 37 and later layout: quoted sti, underMapper, category count, IDs,
		// sted, exclusion count, quoted paths, then the superclass tokens. Example:
		// "/d",true,1,7,C,0, followed by super.toLoadString().
		String s = "\"" + sti + "\"," + underMapper + "," + kategorier.size();
		for (final Kategori kategori : kategorier) {
			s += "," + kategori.getID();
		}
		s += "," + sted;
		s += "," + ekskluderStier.size();
		for (final String ekskluderSti : ekskluderStier) {
			s += ",\"" + ekskluderSti + "\"";
		}
		s += "," + super.toLoadString();
		return s;
	}

	@Override
	public Object clone() {
		// The exclusion list is copied into a new ArrayList so the clone and this operation do not
		// share it; categories go through KategoriList.clone.
		final List<String> ekskluderStierClone = new ArrayList<>();
		ekskluderStierClone.addAll(ekskluderStier);
		return new TilfoejFilOperation(getEnabled(), sti, ekskluderStierClone,
				kategorier.clone("TilfoejFilOperation"), underMapper, sted);
	}
}
