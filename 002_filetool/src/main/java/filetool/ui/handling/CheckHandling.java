/*
 * Starts a background check of each selected element's entity through the shared OpdaterTraad
 * instance; never stops the loop.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;
import filetool.fl.OpdaterTraad;

public class CheckHandling extends AbstractHandling
{
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
  	OpdaterTraad.opdaterTraad.checkAltIBaggrunden(p.getEntitet());
		return true;
	}

	@Override
	public String getNavn()
	{
		return "Check";
	}
}
