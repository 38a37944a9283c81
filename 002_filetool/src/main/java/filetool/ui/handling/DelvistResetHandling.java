/*
 * Partly resets each selected element for one field type chosen once in hentDataOgFiltre; unlike
 * partial check and update, any chosen type is accepted without consulting OpdaterTraad.
 */
package filetool.ui.handling;

import filetool.en.Fil;
import filetool.en.Mappe;
import filetool.en.WebPage;
import filetool.fl.FileToolElement;

import java.util.List;

public class DelvistResetHandling extends AbstractHandling
{
	private static class Data
	{
		public int type;
	}
	
	@Override
	protected Object hentDataOgFiltre(List<FileToolElement> p, Go p_go)
	{
		Data d = new Data();
		d.type = getGuiFunktioner().vaelgFeltType();
		if (d.type == -1) {
			p_go.go = false;
		}
		return d;
	}

	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
		int type = ((Data)p_data).type;
		filetool.en.FileToolElement fileToolElement = p.getEntitet();
		// delvisReset is called on the concrete Fil, Mappe or WebPage entity; any other type
		// throws, and the exception propagates out of the caller's loop.
		switch (fileToolElement.getType()) {
			case TYPE_FIL:
				((Fil)fileToolElement).delvisReset(type);
				break;
			case TYPE_MAPPE:
				((Mappe)fileToolElement).delvisReset(type);
				break;
			case TYPE_WEB_PAGE:
				((WebPage)fileToolElement).delvisReset(type);
				break;
			default:
				throw new RuntimeException("Ukendt type");
		}
		return true;
	}

	@Override
	public String getNavn()
	{
		return "Delvis reset";
	}

	@Override
	public String getDisplayNavn()
	{
		return getNavn()+"...";
	}
}
