/*
 * Coordinates the application's main windows and the commands they trigger. The static part keeps
 * one shared list of open frames, adds and removes frames together with their perspectives in
 * Opsaetning, and asks whether to save before load, new, window close or program exit. Those save
 * prompts share the static flag skalGemmesVedLukHvisAendret. Opening files, folders and URLs uses
 * commands from Opsaetning and falls back to the operating system's default handler when none is
 * set. Each instance is bound to one frame and runs handlings on that frame's elements, cloning
 * the handling object for every run.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.ProcessUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.ExceptionUtil;
import arcommon.net.NetUtil;
import arcommon.ui.other.GUIUtil;

import filetool.FileToolMain;
import filetool.en.ExtensionAabenKommando;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.Model;
import filetool.en.OffsetLib;
import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementListe;
import filetool.ui.handling.AabenUrlHandling;
import filetool.ui.handling.AbstractHandling;
import filetool.ui.handling.AddRemoveKategoriHandling;
import filetool.ui.handling.SelectHandling;
import filetool.ui.handling.ToggleSelectHandling;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAsLastHandling;
import filetool.util.mytimer.StopWatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class GUIFunktioner {

	public final static int MAX_ANTAL_AABEN_FILER = 10;
	public final static int AFBRUDT = -1;

	/**
	 * Set by the save prompts when a save is wanted at close or load; checkOmGemt resets it to
	 * false before each prompt, and checkOmGemtVedLoadEllerNew reads it to save at once.
	 */
	public static boolean skalGemmesVedLukHvisAendret = false;
	
	/**
	 * Shared by all frames in creation order; the position in this list is the frame number used
	 * by requestFocusOnGuiMainFrame and by the focus index kept in Opsaetning.
	 */
	private static ArrayList<GUIMainJFrame> gUIMainFrames = new ArrayList<GUIMainJFrame>();	
	public static void addGUIMainFrame(){
		// Opens a frame on a temporary clone of the default perspective and records it among the
		// open perspectives.
		addGUIMainFrame(Opsaetning.hent().getDefaultPerspektivCreateIfMissing(), true, true);
	}
	public static void addGUIMainFrame(Perspektiv p, boolean tilAabnePerspektiver, boolean tempPerspektiv) {

		if (tempPerspektiv) {
			// Cloning keeps changes made in the new frame off the stored perspective; the clone,
			// not p, is what gets added below.
			p = (Perspektiv)p.clone();
			p.setTempPerspektiv(true);
		}
		
		gUIMainFrames.add(new GUIMainJFrame(p));
		
		if (tilAabnePerspektiver)
			Opsaetning.hent().getAabnePerspektiver().add(p);
	}
	/**
	 * Set once the whole application starts closing, so frames disposed during shutdown do not
	 * re-enter the logic below.
	 */
	private static boolean lukIgang = false;	
	public static void fjernGUIMainFrame(GUIMainJFrame frameDispose) {
		
		// Undgaa rekursivitet
		if (lukIgang)
			return;
		
		gUIMainFrames.remove(frameDispose);

		// The last frame closing, or the option to close everything with any frame, shuts the
		// application down; otherwise only this frame's perspective is dropped.
		if ((gUIMainFrames.size() == 0) || Opsaetning.hent().getCloseApplicationOnFrameClose()) {
			lukIgang = true;
			FileToolMain.lukCheckForManglendeDownload();
		} else {
			Perspektiv toBeRemovedPerspektiv = frameDispose.getAktueltPerspektiv();		
			// The size check keeps at least one open perspective in the settings, so the last one
			// stays even after its frame is gone.
			if (Opsaetning.hent().getAabnePerspektiver().size() > 1)
				Opsaetning.hent().getAabnePerspektiver().remove(toBeRemovedPerspektiv);
		}
	}
	public static void requestFocusOnGuiMainFrame(int nr){
		
		// -1 means no frame; numbers past the end are ignored too, so a stale number does nothing.
		if (nr == -1)
			return;
		
		if (nr >= gUIMainFrames.size())
			return;
		
		GUIMainJFrame m = gUIMainFrames.get(nr);
		
		m.flytFocusTilStandardComponent();
		
		m.toFront();
	}
	public static int getIndexOfGUIMainFrame(GUIMainJFrame m) {
		return gUIMainFrames.indexOf(m);
	}
	/**
	 * Unchecked: an index outside the list throws, unlike getGUIMainFrameSafe below, which returns
	 * null.
	 */
	public static GUIMainJFrame getGUIMainFrame(int i){
		return gUIMainFrames.get(i);
	}
	private static GUIMainJFrame getGUIMainFrameSafe(int i){
		if (i < 0 || i >= gUIMainFrames.size())
			return null;
		
		return gUIMainFrames.get(i);
	}
	
	public static void closeAll(){
		
		// Dispose alle frames uden fjernelse fra gUIMainFrames
		ArrayList<GUIMainJFrame> frames = new ArrayList<GUIMainJFrame>();
		// Iterating over a copy means changes to gUIMainFrames while a frame is disposed cannot
		// disturb the loop.
		frames.addAll(gUIMainFrames);
		for(GUIMainJFrame frame : frames){
			frame.disposeUdenFjernFraGUIFunktioner();
		}
	}
	public static GUIMainJFrame getCurrentGuiMainFrameInFocus(){
		// Returns null when the stored focus index is out of range, for example -1 or an index
		// left from a closed frame.
		return getGUIMainFrameSafe(Opsaetning.hent().getGuiMainFrameHasFocusIndex());
	}
	public static GUIFunktioner getCurrentGUIFunktionerInFocus(){
		GUIMainJFrame guiMainJFrame = getCurrentGuiMainFrameInFocus(); 
		if (guiMainJFrame == null)
			return null;
		
		return guiMainJFrame.getGUIFunktioner();
	}

	
	public static boolean checkOmGemtVedLoadEllerNew(){
		
		// checkOmGemt only sets the flag; the save itself happens here, and only when a file name
		// exists to save to.
		if (!checkOmGemt())
			return false;

		if (skalGemmesVedLukHvisAendret)
			if (Model.erAendret())
				if (Model.erFilnavnSat()) {
					Model.getModel().gem();
				}
		
		return true;
	}
	public static boolean checkOmGemtVedLukAfVindue(){
		
		// Closing one of several windows needs no prompt unless closing any window ends the
		// program.
		if ((gUIMainFrames.size() != 1) && !Opsaetning.hent().getCloseApplicationOnFrameClose()){
			return true;
		}	
		
		return checkOmGemtVedLukAfProgram();
	}
	public static boolean checkOmGemtVedLukAfProgram(){
		
		// During JVM shutdown no dialog can be shown, so a save is requested without asking.
		if (FileToolMain.shutdownHook) {
			skalGemmesVedLukHvisAendret = true;
			return true;	
		}
		
		if (GUIDownloadStatusJFrame.gUIDownloadStatusFrame != null){
			// An unfinished download the user will not abandon stops the exit.
			if (!GUIDownloadStatusJFrame.gUIDownloadStatusFrame.checkForDownload())
				return false;
		}
		
		boolean gemt;
		// With autosave on and a file name set, the save is requested silently instead of asking.
		if ((Model.getModel().getFilnavn() != null) && !Model.getModel().getFilnavn().equals("") && Opsaetning.hent().getAutosave()) {
			skalGemmesVedLukHvisAendret = true;	
			gemt = true;
		} else
			 gemt = checkOmGemt();
		
		// Tells the download window that the application is no longer closing, since the user
		// cancelled.
		if (!gemt)
			GUIDownloadStatusJFrame.setApplicationLukker(false);
		
		return gemt;
	}
	public static boolean checkOmGemt(){
	
		skalGemmesVedLukHvisAendret = false;
		
		// An unchanged model returns true at once with the flag left false, so nothing gets saved.
		if (Model.getModel().getAendret()){

			GUIUtil.YesNoDialogAnswer res = GUIUtil.showYesNoCancelDialog("Ændringerne er ikke gemt. Skal de gemmes?");			
			switch(res){
				case YES:
					// YES with a known file name only requests the save; without a name the user
					// must choose one first, and cancelling that chooser cancels the whole action.
					if ((Model.getModel().getFilnavn() != null) && !Model.getModel().getFilnavn().equals("")){
						skalGemmesVedLukHvisAendret = true;
					}
					else
						if (udfoerSaveAsLokal())
							skalGemmesVedLukHvisAendret = true;
						else
							return false;
					break;
				case NO:
					break;
				case CANCEL:
					return false;
				default:
					throw new RuntimeException("Ukendt res");
			}
		}
		
		return true;
	}
	private static boolean udfoerSaveAsLokal(){		
		
		// The start location for the chooser falls back step by step: current file, last used
		// file, the user home pattern, then every file in the current directory.
		String filnavn = Model.getModel().getFilnavn();
		if ((filnavn == null) || filnavn.equals(""))
			filnavn = Opsaetning.hent().getSidsteElementFilnavn();
		if ((filnavn == null) || filnavn.equals(""))
			filnavn = Opsaetning.getUserHomePattern();
		if ((filnavn == null) || filnavn.equals(""))
			filnavn = FileUtil.currentPath() + "*.*";
		
		filnavn = GUIUtil.selectAFile(filnavn, false, "Save as");			
		if (filnavn == null)
			return false;		
		
		if (FileUtil.exists(filnavn)){
			GUIUtil.YesNoDialogAnswer res = GUIUtil.showYesNoCancelDialog("Filen \"" + filnavn + "\" findes i forvejen. Skal den overskrives?", "Save as");			
			// NO and CANCEL both abort here; only YES allows overwriting an existing file.
			switch(res){
				case YES:
					break;
				case NO:
					return false;
				case CANCEL:
					return false;
				default:
					throw new RuntimeException("Internal error");
					
			}
		}
				
		// Only the name is set here; the model is not written, which callers do themselves through
		// the flag or through udfoerSaveAs.
		Model.getModel().setFilnavn(filnavn);
		Opsaetning.hent().setElementFilnavn(filnavn);
		Opsaetning.hent().setSidsteElementFilnavn(filnavn);	
		
		return true;
	}
	
	public static void udfoerSaveAs(){	
			
		if (!udfoerSaveAsLokal())
			return;
			
		Model.getModel().gem();	
	}
	public static void udfoerLoad(final String filnavn, final boolean setSidsteElementFilnavn){
		
		// The load runs as the body of a named FileToolOperation; the anonymous instance is not
		// kept.
		new FileToolOperation("Load") {
			public void udfoerOperation() {
				eventUdfoerLoad(filnavn, setSidsteElementFilnavn);
			}			
		};
	}
	
	public static void eventUdfoerLoad(final String filnavn, final boolean setSidsteElementFilnavn){

		try {  
			StopWatch sw = null;
			// The stopwatch exists only when timing output is on, and the same flag guards its use
			// below.
			if (FileToolMain.printTider)
				sw = StopWatch.startNewStopWatch("Hent()...");
			
			// If loading throws, neither setting below is updated, so the remembered file names
			// still point at the previous file.
			Model.hent(filnavn);
			
			Opsaetning.hent().setElementFilnavn(filnavn);
			
			if (setSidsteElementFilnavn)
				Opsaetning.hent().setSidsteElementFilnavn(filnavn);
	
			if (FileToolMain.printTider)
				sw.printTime("...Hent(): ");
			
		} catch (Exception e) {
			ExceptionUtil.printLogAndShowException(e);
			return;
		}
		
	}	
	public static void opdaterAlle(){
		
		for(GUIMainJFrame m : gUIMainFrames) {
			Util.printMessageWithSourceLine("opdaterAlle kalder notifyAlleOmOpdaterAll");
			// Each frame first tells its root group to refresh all its members, then redraws
			// itself.
			m.getFileToolElementRootGruppe().notifyAlleOmOpdaterAll();
			((GUIMainJFrame)m).opdater();
		}
		
	}
	public static void opdaterUIPaaAlleFrames(){
		for(GUIMainJFrame f : gUIMainFrames){
			// Reapplies the current look and feel to every component in every open frame.
			SwingUtilities.updateComponentTreeUI(f);
		}
	}

	public static boolean aabenFil(FileToolElement e){
		return aabenFil(e.getEntitet());
	}
	public static boolean aabenFil(filetool.en.FileToolElement e){
		
		String extension = FileUtil.calculateExtension(e.getFilnavn(), false);

		ExtensionAabenKommando[] extensionAabenKommandoer = Opsaetning.hent().getExtensionAabenKommandoer();

		String defaultAabenFilCommand = Opsaetning.hent().getDefaultAabenFilCommand();
		if (extensionAabenKommandoer != null){
			for(int i = 0; i < extensionAabenKommandoer.length; i++){
				// Extensions match case-insensitively and the first match wins, so with entries
				// "JPG" and "jpg" only the first is used for "photo.jpg".
				if (extensionAabenKommandoer[i].getExtension().toLowerCase().equals(extension.toLowerCase())){
				
					// The entry supplies one command per operating system; the default command is
					// kept only when no entry matches.
					if (Util.isWindowsOS())
						defaultAabenFilCommand = extensionAabenKommandoer[i].getWindowsCommand();
					else
						defaultAabenFilCommand = extensionAabenKommandoer[i].getLinuxCommand();
				
					break;
				}				
			}
		}
		
		 return executeCommand(defaultAabenFilCommand, e);			
	}
	
	private static boolean executeCommand(String command, filetool.en.FileToolElement e){
		
		if (!FileUtil.exists(e.getFilnavn())){
			GUIUtil.showErrorMessage("Filen \"" + e.getFilnavn() + "\" findes ikke");
			return false;
		}

		// With no command configured, directories and files are handed to the system's default
		// opener.
		if ((command == null) || (command.length() == 0)){
	    	if ((new File(e.getFilnavn())).isDirectory())
	    		Util.openDirectory(e.getFilnavn());
	    	else
	    		Util.openFile(e.getFilnavn());	    	
	    	
	    	return true;
		} 
		else
			return executeCommand(command, e.getFilnavn());	
	}
	
	private static boolean executeCommand(String command, String filnavn){

		// A null result from ProcessUtil.startCommand counts as failure; the file name is passed
		// as a separate argument, not joined into the command string.
		if (ProcessUtil.startCommand(command, new String[]{filnavn}) == null){
			GUIUtil.showErrorMessage("Åbning af filen fejlede");
			return false;
		} else
			return true;
	}

	public static boolean aabenMappe(String filePath){
		try{			
			File f = new File(filePath);
			
			String cmdCommand;
			boolean hasSelect;
			// Existing files use the select command so the folder opens with the file marked;
			// directories and missing paths use the plain folder command.
			if (!f.exists() || f.isDirectory()) {
				cmdCommand = Opsaetning.hent().getAabenMappeCommand();
				hasSelect = false;
			} else {
				cmdCommand = Opsaetning.hent().getAabenMappeSelectCommand();
				hasSelect = true;
			}
			
			if (!f.exists() || ((!hasSelect) && (!f.isDirectory()))){
				
				// A missing path, or a file when no select is wanted, is replaced by the path that
				// FileUtil.calculatePath derives from it.
				filePath = FileUtil.calculatePath(f.toString());
				f = new File(filePath);
			} 	
						
			// Climbs to the nearest existing parent; for a missing path with no existing ancestor
			// f ends as null and filePath as an empty string.
			while (!f.exists()) {
				f = f.getParentFile();
				if (f == null) {
					filePath = "";
					break;
				}
				filePath = f.toString();
			}

			FileUtil.checkFileNameLengthAndWarn(filePath);			
			
			if ((cmdCommand == null) || (cmdCommand.length() == 0)){

				// f is null only when no part of the path exists.
				if (f == null) {
					GUIUtil.showErrorMessage("Mappen findes ikke");
					return false;
				}
				if (f.isDirectory())
					Util.openDirectory(filePath);
				else {

					if (hasSelect)
						Util.openContainedDirectoryAndSelectFile(filePath);
					else
						Util.openFile(filePath);
				}
				
				return true;
			}
			
			String command;
			// Without a %f placeholder the path is appended quoted; with it every %f is replaced,
			// so "explorer /select,%f" becomes "explorer /select,C:\x\a.txt".
			if (cmdCommand.indexOf("%f") == -1)
				command = cmdCommand + " \"" + filePath + "\"";
			else
				command = StringUtil.replace(cmdCommand, "%f", filePath);

			if (command.indexOf("<split>") != -1){
				
				// A <split> marker lets the configured command state the exact argument
				// boundaries, including the path already placed into it.
				String[] cmdStringArray = command.split("<split>");
								
				Runtime.getRuntime().exec(cmdStringArray);
			} else if (Util.isWindowsOS()) {
				// Windows joins the pieces into one command line again, so quotes in the command hold there.
				Runtime.getRuntime().exec(command);
			} else {
				ArrayList<String> cmdList = new ArrayList<String>();
				// The configured command is split on whitespace before %f is filled in, so a path
				// containing spaces still ends up as one argument; "nautilus %f" with "/home/a b"
				// gives the two arguments "nautilus" and "/home/a b".
				for (String s : cmdCommand.trim().split("\\s+"))
					cmdList.add(StringUtil.replace(s, "%f", filePath));
				if (cmdCommand.indexOf("%f") == -1)
					cmdList.add(filePath);
				Runtime.getRuntime().exec(cmdList.toArray(new String[0]));
			}
			
			return true;

		} catch(Exception e){
			// Any failure, including from exec, is shown as a message and reported as false.
			GUIUtil.showErrorMessage(e.getMessage());
			return false;
		}
	}
	
	public static boolean checkDownloadBasePath(){
		
		String basePath = Opsaetning.hent().getDownloadBasePath();
		if ((basePath == null) || (basePath.length() == 0)){

			// Callers use this before adding a webpage, which needs the download base path set in
			// the options.
			GUIUtil.showErrorMessage("Webpage kan ikke tilføjes, da download base path i options er ikke sat");
			return false;
		}
		return true;
	}
	
	public static boolean aabenURL(String url){

		String cmdCommand = Opsaetning.hent().getAabenUrlCommand();
		
		// A configured command only counts when longer than three characters; anything shorter
		// falls through to the browser dialog.
		if ((cmdCommand != null) && (cmdCommand.length() > 3)){
			
			String command = cmdCommand;
			
			if (command.indexOf("<split>") != -1){
				
				// The URL becomes the last piece, so "firefox<split>-new-tab" runs firefox with
				// the arguments -new-tab and the URL.
				String[] cmdStringArray = (cmdCommand + "<split>" + url).split("<split>");
				
				try {
					Runtime.getRuntime().exec(cmdStringArray);
					
				} catch (IOException e) {
					// A failing exec surfaces as an unchecked exception here instead of false.
					throw new RuntimeException(e);
				} 
			
			} else if (!executeCommand(cmdCommand, url))
				return false;
		
		} else
			NetUtil.openBrowserWithDialog(url);
		
		return true;
	}		
	
	public static void markerFilIAlleMainFrames(FileToolElement el) {
		
		for(final GUIMainJFrame frame : gUIMainFrames){
			
			boolean fundet = false;
			
			// An element can sit in several groups; every group ID holding it is collected for
			// each frame separately.
			List<String> gruppeIDStrings = frame.getFileToolElementRootGruppe().beregnAlleGruppeIDerFor(el.getEntitet());
			
			if (frame.getFileToolElementRootGruppe().getGrupperingsRegel().skalDybesteGruppeVaelgesFoerst())	
				Collections.sort(gruppeIDStrings, new Comparator<String>(){
					// IDs with more '@' characters sort first, so "a@b@c" comes before "a@b";
					// Collections.sort is stable, so IDs with equal counts keep their order.
					public int compare(String s1, String s2){
						
						int i1 = StringUtil.numberOfCharsInString(s1, "@".charAt(0));
						int i2 = StringUtil.numberOfCharsInString(s2, "@".charAt(0));
						
						if (i1 > i2)
							return -1;
						
						if (i1 < i2)
							return 1;
						
						return 0;
					}
				});
			

			for(String gruppeIDString : gruppeIDStrings){				
				
				FileToolElementGruppe gruppe = frame.getFileToolElementRootGruppe().findFileToolElementListeForIDString(gruppeIDString);
				
				// The first group that is visible in the frame's group panel is chosen, and the
				// search stops there.
				if (frame.getFileToolGruppeJPanel().erGruppeVisible(gruppe, -1)){
					
					markerFilIAlleMainFramesLocal(gruppeIDString, gruppe, el, frame.getAktueltPerspektiv());
					
					fundet = true;
					break;
				}				
			}
					
			// Ingen synlig gruppe fundet, saa brug den foerste
			if (!fundet){
				
				// Falls back to the first ID in the list, which after the sort is one with the
				// most '@' characters.
				String gruppeIDString = gruppeIDStrings.get(0);
				
				markerFilIAlleMainFramesLocal(gruppeIDString, frame.getFileToolElementRootGruppe().findFileToolElementListeForIDString(gruppeIDString), el, frame.getAktueltPerspektiv());							
			}
		}		
	}
	private static void markerFilIAlleMainFramesLocal(String gruppeIDString, FileToolElementGruppe gruppe, FileToolElement el, Perspektiv p) {
		// Only the perspective changes here: the group to show, and the element's position in that
		// group's list as the focus index.
		p.setGruppeIDString(gruppeIDString);
		p.setHasFocus(gruppe.getFileToolElementListe().indexOf(el.getEntitet()));
	}
	
	
	
	///////////////////////
	// Non static fields //
	///////////////////////
	
	private GUIMainJFrame gUIMainFrame;
	
	////////////////////////
	// Non static methods //
	////////////////////////
		
	public GUIFunktioner(GUIMainJFrame frame){
		// Each frame holds its own instance; all the instance methods below act on that frame's
		// element list.
		setGUIMainFrame(frame);		
	}

	public GUIMainJFrame getGUIMainFrame() {
		return gUIMainFrame;
	}
	public void setGUIMainFrame(GUIMainJFrame mainFrame) {
		gUIMainFrame = mainFrame;
	}
	public List<FileToolElement> getValgteElementer(){
		
		ArrayList<FileToolElement> valgteElementer = new ArrayList<FileToolElement>();
		
		// A frame with no element list yields an empty list, not null.
		if (gUIMainFrame.getFileToolElementListe() == null)
			return valgteElementer;
		
		// The cloned iterator reads a copy of the list, so the selection is a snapshot of this
		// moment.
		Iterator<FileToolElement> iter = gUIMainFrame.getFileToolElementListe().clonedIterator();
		while (iter.hasNext()){
			FileToolElement e = iter.next();
			if (e.getSelected())
				valgteElementer.add(e);
		}
		
		return valgteElementer;
	}

	public void toggleKategori(Kategori kategori){
		
		boolean addKategori = true;
		
		Iterator<FileToolElement> iter = getValgteElementer().iterator();		
		
		// The category is added unless a selected element already has it; with three selected and
		// the second already holding it, the loop stops there and it is removed from all three.
		while (iter.hasNext() && addKategori){
			FileToolElement e = iter.next();
			
			KategoriList clonedKategoriList = e.getKategorierCloned();
			if (clonedKategoriList.contains(kategori))				
				addKategori = false;
			// Each cloned category list is disposed right after the check.
			clonedKategoriList.dispose();		
		}
		
        addRemoveKategori(kategori, addKategori);

	}
	public void addKategori(Kategori kategori){
		
        addRemoveKategori(kategori, true);

	}
	public void removeKategori(Kategori kategori){
		
        addRemoveKategori(kategori, false);

	}
	private void addRemoveKategori(Kategori kategori, boolean addKategori){
        udfoerPaaValgte(new AddRemoveKategoriHandling(kategori, addKategori));   						        
	}
		
	public void vis(List<FileToolElement> valgte){
		
		gUIMainFrame.flytFocusTilStandardComponent();
		
		@SuppressWarnings("unused")
		GUIVisImageJFrame gUIVisImageFrame = new GUIVisImageJFrame(valgte, gUIMainFrame.getFileToolElementListe().getFilter());
	}
	public boolean udfoerPaaValgte(AbstractHandling origiHandling){
		
		List<FileToolElement> valgteElementer = getValgteElementer();
	
		// The handling passed in serves as a template; the clone is bound to this instance, so the
		// template is never tied to a frame.
		AbstractHandling handling = AbstractHandling.abstractHandlingClone(origiHandling);
		handling.setGuiFunktioner(this);
		handling.validateGuiFunktioner(this);
		return handling.udfoerHandling(valgteElementer, true);
	}
	public boolean udfoerPaaFlElementList(FileToolElementListe liste, AbstractHandling origiHandling, boolean fuldList){
		
		// Copies every element in the list, selected or not.
		ArrayList<FileToolElement> elementer = new ArrayList<FileToolElement>();
		Iterator<FileToolElement> iter = liste.clonedIterator();
		while (iter.hasNext()){
			elementer.add(iter.next());
		}
	
		AbstractHandling handling = AbstractHandling.abstractHandlingClone(origiHandling);
		handling.setGuiFunktioner(this);
		handling.validateGuiFunktioner(this);
		return handling.udfoerHandling(elementer, fuldList);
	}

	public int vaelgFeltType() {

		// Shows a modal choice and returns the field type picked there.
		int ret = new GUIVaelgFeltTypeJDialog().getReturnFeltType();
		
		return ret;
	}	
	
	public void selectAll(boolean select){
		udfoerPaaFlElementList(gUIMainFrame.getFileToolElementListe(), new SelectHandling(select), true);
		

	}

	public void toggleSelectAll(){
		udfoerPaaFlElementList(gUIMainFrame.getFileToolElementListe(), new ToggleSelectHandling(), true);
		

	}	
	public void aabenURLValgte(){
		
		udfoerPaaValgte(new AabenUrlHandling());
	}
	public boolean deleteValgte(){
		
		return udfoerPaaValgte(new DeleteHandling());
	}	
	public void moveAsLastValgte(){
		
		udfoerPaaValgte(new MoveCopyAsLastHandling(false));
	}

	
	public void importFiler(final boolean fladt, final boolean udenKategorier){
		
		// The start location falls back from the last import or export file to the last element
		// file, the user home pattern, and finally every file in the current directory.
		String currentPath = Opsaetning.hent().getSidsteImportExportFilnavn();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = Opsaetning.hent().getSidsteElementFilnavn();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = Opsaetning.getUserHomePattern();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = FileUtil.currentPath() + "*.*";
		
		final String filnavn = GUIUtil.selectAFile(currentPath, false, "Import") ;
		
		if (filnavn == null)
			return;
		
		// Remembered before the import runs, so a failed import still sets the next default
		// location.
		Opsaetning.hent().setSidsteImportExportFilnavn(filnavn);
		
		new FileToolOperation("Import filer") {
			public void udfoerOperation() {
				eventImportFiler(filnavn, fladt, udenKategorier);
			}			
		};
	}
	private void eventImportFiler(final String filnavn, final boolean fladt, final boolean udenKategorier){

		try {  
			Model.importFiler(filnavn, null, fladt, udenKategorier);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is reported as the file not being a File Tool file, with the exception
			// message added.
			GUIUtil.showErrorMessage("Filen er ikke en File Tool fil" + "\n(" + e.getMessage() + ")");
		}

	}
	public void exportFiler(final boolean fladt, final boolean udenKategorier, final boolean append){
		
		String currentPath = Opsaetning.hent().getSidsteImportExportFilnavn();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = Opsaetning.hent().getSidsteElementFilnavn();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = Opsaetning.getUserHomePattern();
		if ((currentPath == null) || currentPath.equals(""))
			currentPath = FileUtil.currentPath() + "*.*";
		
		String filnavn = GUIUtil.selectAFile(currentPath, false, (append ? "Append export" : "Export")) ;
		
		if (filnavn == null)
			return;
		
		// Appending never asks; overwriting asks once, and again when the existing file's size
		// exceeds 100000.
		if (!append)
			if (FileUtil.exists(filnavn)) {
				
				GUIUtil.YesNoDialogAnswer ans = GUIUtil.showYesNoCancelDialog("Filen findes allerede. Skal den overskrives?");
				if (ans != GUIUtil.YesNoDialogAnswer.YES)
					return;
				else {
					long size = FileUtil.size(filnavn);
					if (size > 100000)
						if (GUIUtil.showYesNoCancelDialog("Filen er stor (" + size + ")." + " Skal den overskrives aligevel?") != GUIUtil.YesNoDialogAnswer.YES)
							return;						
				}
			}
		
		Opsaetning.hent().setSidsteImportExportFilnavn(filnavn);		
		
		// Only the selected elements of this frame are exported.
		Model.exportFiler(filnavn, getValgteElementer(), fladt, udenKategorier, append);	
	}

	public void setOptionsRootLib() {
		
		String gammelPath = OffsetLib.hentAendret();
		
		String nyPath = GUIUtil.selectADirectory(gammelPath, true, "Vælg options root lib");
		if (nyPath == null)
			return;
		
		// Choosing the current path again changes nothing and skips the notice.
		if ((nyPath != null) && nyPath.equals(gammelPath))
			return;
				
		OffsetLib.gem(nyPath);
		
		// The new path is stored, but the running program keeps its current path until the next
		// start.
		GUIUtil.showInformation("Ændring har først betydning fra næste start af programmet");
	}
	
	public void redigerHandlingsKnapper() {
		
		// The dialog is built with this frame as its owner; the reference is not used afterwards.
		GUIRedigerHandlingsKnapperJDialog gh = new GUIRedigerHandlingsKnapperJDialog(gUIMainFrame);
		
	}
	
	public void selectGruppeTrae() {
		// The select methods below each pass the request on to this frame unchanged.
		gUIMainFrame.selectGruppeTrae();
	}
	
	public void selectMultiImageComponent() {
		gUIMainFrame.selectMultiImageComponent();
	}
	
	public void selectFilListeComponent() {
		gUIMainFrame.selectFilListeComponent();
	}
	
	public void selectKategoriComponent() {
		gUIMainFrame.selectKategoriTrae();
	}
	
	
	

}
