/*
 * Removes each selected element from the Model singleton and always lets the loop continue.
 */
package filetool.ui.handling;

import filetool.en.Model;
import filetool.fl.FileToolElement;

public class FjernFraToolHandling extends AbstractHandling
{
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
	  Model.getModel().remove(p);
	  return true;
	}
	
	@Override
	public String getNavn()
	{
		return "Fjern";
	}
}
