/*
 * Opens selected files one by one through GUIFunktioner.aabenFil, directly rather than as a
 * FileToolOperation; after each successful open it deselects the element and pauses one second.
 */
package filetool.ui.handling;

import arcommon.Util;
import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;
import filetool.ui.GUIFunktioner;

import javax.swing.SwingUtilities;

public class AabenFilHandling extends AbstractHandling
{
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
		// p_nr counts from 0, so at most ten files open; the notice is queued with invokeLater,
		// and false ends the caller's loop.
		if (p_nr >= 10) {
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					GUIUtil.showInformation("Ikke alle filer åbnet. Kun de først 10 åbnet");
				}});
			return false;
		}
		if (GUIFunktioner.aabenFil(p)) {
			p.setSelected(false);
			Util.sleep(1000);
		}
		return true;
	}

	@Override
	public String getNavn()
	{
		return "Åben";
	}

	@Override
	public String getDisplayNavn()
	{
		return getNavn()+"...";
	}

	@Override
	protected boolean udfoerSomOperation()
	{
		return false;
	}
}
