/*
 * Moves the downloaded files of selected web pages to the download trash through DownloaderTraad.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.en.WebPage;
import filetool.fl.DownloaderTraad;
import filetool.fl.FileToolElement;

import java.util.Iterator;
import java.util.List;

public class FjernDownloadedFilerHandling extends AbstractHandling
{
	@Override
	protected Object hentDataOgFiltre(List<FileToolElement> p, Go p_go)
	{
		// Drops every element whose entity is not a WebPage, so the cast in udfoerHandling holds;
		// an empty result shows a notice and cancels the run.
		Iterator<FileToolElement> it = p.iterator();
		while (it.hasNext()) {
			FileToolElement fileToolElement = it.next();
			if (!(fileToolElement.getEntitet() instanceof WebPage)) {
				it.remove();
			}
		}
		if (p.size() == 0) {
			GUIUtil.showInformation("Ingen web pages fundet");
			p_go.go = false;
		}
		return null;
	}
	
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
  	DownloaderTraad.flytWebPageTilDownloadSkrallespand((WebPage)p.getEntitet());
		return true;
	}
	
	@Override
	public String getNavn()
	{
		return "Fjern downloaded filer";
	}
}
