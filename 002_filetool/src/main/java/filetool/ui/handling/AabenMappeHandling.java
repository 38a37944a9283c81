/*
 * Opens the folder of each selected element through GUIFunktioner.aabenMappe and deselects it
 * whether or not opening worked; runs directly rather than as a FileToolOperation.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;
import filetool.ui.GUIFunktioner;

import javax.swing.SwingUtilities;

public class AabenMappeHandling extends AbstractHandling
{
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
		GUIFunktioner.aabenMappe(p.getFilnavn());
		p.setSelected(false);
	
		// Checked after opening, so p_nr 9 (the tenth folder) is opened and then stops the loop.
		if ((p_nr+1) >= 10) {
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					GUIUtil.showInformation("Ikke alle mapper åbnet. Kun de først 10 åbnet");
				}});
			return false;
		}
		return true;
	}

	@Override
	public String getNavn()
	{
		return "Åben mappe";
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
