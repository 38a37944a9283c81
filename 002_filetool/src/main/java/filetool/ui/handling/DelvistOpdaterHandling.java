/*
 * Updates one chosen field type on each selected element in the background; hentDataOgFiltre asks
 * for the type once and stores it in Data, which every udfoerHandling call reads.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;
import filetool.fl.OpdaterTraad;

import java.util.List;

public class DelvistOpdaterHandling extends AbstractHandling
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
		// -1 from vaelgFeltType means no type was chosen, so the run is cancelled.
		if (d.type == -1) {
			p_go.go = false;
			return d;
		}
		// A type that OpdaterTraad is not set to update is refused with an error.
		if (!OpdaterTraad.opdaterTraad.skalFeltTypeOpdateres(d.type)) {
			GUIUtil.showErrorMessage("Felt type \""+filetool.en.FileToolElement.feltTypeToString(d.type)+"\" er ikke sat til at blive opdateret");
			p_go.go = false;
		}
		return d;
	}

	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
		int type = ((Data)p_data).type;
  	OpdaterTraad.opdaterTraad.opdaterFeltTypeIBaggrunden(p.getEntitet(), type);
		return true;
	}

	@Override
	public String getNavn()
	{
		return "Delvis opdater";
	}

	@Override
	public String getDisplayNavn()
	{
		return getNavn()+"...";
	}
}
