/*
 * Gives one single-element path per category of the element, so an element with three categories
 * appears in three groups. The categories are sorted before the paths are built.
 */
package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.en.Kategori;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KategoriGrupperingsRegel extends AbstractKategoriGrupperingsRegel {

	public KategoriGrupperingsRegel() {

	}

	public String getNavn() {

		return "Kategori";

	}

	public List<GrupperingsSti> beregnGrupperingsStier(FileToolElement fte) {
		List<GrupperingsSti> lst = new ArrayList<GrupperingsSti>();

		List kat = fte.getKategorierCloned();
		Collections.sort(kat);
		Iterator ik = kat.iterator();
		// harKategori becomes true only if the loop runs. With no categories, one path named
		// "<ingen>" is returned, and its id falls back to that name.
		boolean harKategori = false;
		for (; ik.hasNext();) {
			harKategori = true;
			Kategori k = (Kategori) ik.next();
			GrupperingsSti grupperingsSti = new GrupperingsSti();
			lst.add(grupperingsSti);

			GrupperingsStiElement gse = new GrupperingsStiElement();
			grupperingsSti.elementer.add(gse);

			// The id is the category ID as text, so categories with equal names stay separate. The
			// sort number comes from the category's getSortNummer.
			gse.setGruppeId("" + k.getID());
			gse.setGruppeNavn(k.getNavn());
			gse.setGruppeData(k);
			gse.setGruppeSortNummer(k.getSortNummer());
		}

		if (!harKategori) {
			GrupperingsSti grupperingsSti = new GrupperingsSti();
			lst.add(grupperingsSti);
			GrupperingsStiElement gse = new GrupperingsStiElement();
			grupperingsSti.elementer.add(gse);
			gse.setGruppeNavn("<ingen>");
		}

		return lst;
	}
}
