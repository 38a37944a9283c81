/*
 * Adds or removes one fixed Kategori on each selected element, as chosen by the constructor flag,
 * and builds its name from that choice and the category.
 */
package filetool.ui.handling;

import filetool.en.Kategori;
import filetool.fl.FileToolElement;

import java.util.List;

public class AddRemoveKategoriHandling extends AbstractHandling
{
	private Kategori kategori;
	private boolean addKategori;
	
	public AddRemoveKategoriHandling(Kategori p_kategori, boolean p_addKategori)
	{
		this.kategori = p_kategori;
		this.addKategori = p_addKategori;
	}

	@Override
	protected Object hentDataOgFiltre(List<FileToolElement> p, Go p_go)
	{
		// Cancels the run when no element would change: when adding and all already contain the
		// category, or removing and none do; the list is not filtered.
		boolean bool = false;
		for (FileToolElement e : p) {
			if (addKategori != e.getEntitet().containsKategori(kategori)) {
				bool = true;
				break;
			}
		}
		if (!bool) {
			p_go.go = false;
		}
		return null;
	}

	@Override
	public boolean udfoerHandling(FileToolElement p_fileToolElement, int p_nr, Object p_data)
	{
		if (addKategori) {
			p_fileToolElement.addKategori(kategori);
		} else {
			p_fileToolElement.removeKategori(kategori);
		}
		return true;
	}

	@Override
	public String getNavn()
	{
		return (addKategori ? "Add" : "Remove")+" \""+kategori+"\" kategori";
	}
}
