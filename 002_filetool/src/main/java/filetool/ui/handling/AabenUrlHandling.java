/*
 * Opens web-page URLs through GUIFunktioner.aabenURL, either for selected elements (reduced to web
 * pages by hentDataOgFiltre) or for a plain string list via aabenMangeUrls. A non-null data object
 * marks a multi-URL run, which adds short pauses and, on Windows, waiting for the configured open
 * command's process after the first URL.
 */
package filetool.ui.handling;

import arcommon.FileUtil;
import arcommon.ProcessUtil;
import arcommon.Util;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;
import filetool.ui.GUIFunktioner;

import java.util.Iterator;
import java.util.List;

public class AabenUrlHandling extends AbstractHandling
{
	public static void aabenMangeUrls(List<String> p_urls)
	{
		AabenUrlHandling handling = new AabenUrlHandling();
		
		// Same marker rule as hentDataOgFiltre: non-null only for two or more URLs; a false result
		// (failed open or declined prompt) stops the loop.
		Object data = (p_urls.size() > 1 ? new Object() : null);
		for (int i=0;i<p_urls.size();i++) {
			if (!handling.udfoerHandling(p_urls.get(i), i, data)) {
				break;
			}
		}
	}
	
	@Override
	protected Object hentDataOgFiltre(List<FileToolElement> p, Go p_go)
	{
		Iterator<FileToolElement> it = p.iterator();
		while (it.hasNext()) {
			FileToolElement e = it.next();
			if (e.getType() != filetool.en.FileToolElement.ElementType.TYPE_WEB_PAGE) {
				it.remove();
			}
		}
		if (p.size() == 0) {
			GUIUtil.showInformation("Ingen web pages fundet");
			p_go.go = false;
		}
		return (p.size() > 1 ? new Object() : null);
	}
	
	@Override
	public boolean udfoerHandling(FileToolElement p, int p_nr, Object p_data)
	{
		boolean bool = udfoerHandling(p.getFraFilnavn().toString(), p_nr, p_data);
		if (bool) {
			p.setSelected(false);
		}
		return bool;
	}
	
	private boolean udfoerHandling(String p_url, int p_nr, Object p_data)
	{
		boolean hentProcesStatus = false;
		boolean multi = (p_data != null);
		String processNavn = null;
		// Only the first URL of a multi run checks whether the process named after the configured
		// command is already running.
		if ((p_nr == 0) && multi) {
			if (Util.isWindowsOS() && (Opsaetning.hent().getAabenUrlCommand() != null)) {
				processNavn = FileUtil.calculateFileName(Opsaetning.hent().getAabenUrlCommand());
				if (!ProcessUtil.isProcessRunning(processNavn)) {
					hentProcesStatus = true;
				}
			}
		}
		if (GUIFunktioner.aabenURL(p_url)) {
			if ((Opsaetning.hent().getAabenUrlCommand() != null) && (Opsaetning.hent().getAabenUrlCommand().length() > 3)) {
				if (multi) {
					Util.sleep(250);
				}
				//Hvis programmet til åben URL ikke var startet
				//ventes der her til det er startet
				if (hentProcesStatus) {
					// Polls up to ten seconds for the process to appear, then waits three more
					// seconds once found, before later URLs are opened.
					for (int k=0;k<10;k++) {
						Util.sleep(1000);
						if (ProcessUtil.isProcessRunning(processNavn)) {
							Util.sleep(3000);
							break;
						}
					}
				}
			}
			// Prompts after p_nr 9, 19, 29 and so on; any answer but YES stops the run.
			if (((p_nr+1) % 10) == 0) {
				if (GUIUtil.showYesNoCancelDialog("Ikke alle filer åbnet. Kun de først "+(p_nr+1)+" åbnet. Skal der åbnes flere?") != GUIUtil.YesNoDialogAnswer.YES) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String getNavn()
	{
		return "Åben URL";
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
