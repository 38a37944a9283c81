package filetool.ui.handling;

import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;

import filetool.en.HandlingsOpsaetning;
import filetool.en.undo.UndoTrae;
import filetool.fl.FileToolElement;
import filetool.plugin.kernel.PluginList;
import filetool.ui.FileToolOperation;
import filetool.ui.GUIFunktioner;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.MoveCopyHandling;
import filetool.ui.handling.renamecopyhandling.PatternRenameCopyHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAlmostAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyAsLastHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyHandling;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Basisklasse for handlinger, der udføres på valgte {@link FileToolElement}'er.
 */
public abstract class AbstractHandling implements Cloneable
{
	/**
	 * A mutable flag that hentDataOgFiltre sets to false to cancel the action.
	 */
	protected static class Go
	{
		public Go() {}

		public boolean go = true;
	}
	
  public static final int SHORTCUT_KEY_NOT_SET = -1; 

  /**
   * Antal handlinger (specielt, hvis der er mange plugins, som kan lave handlinger)
   * 
   * @return Antal handlinger 
   */
  public static int getAntalHandlinger()
  {
    return handlinger.size();
  }
    
  /**
   * Handling med et bestemt indeks
   * 
   * @param p_indeks Indeks
   * @return Handling 
   */
  public static AbstractHandling getHandling(int p_indeks)
  {
    return handlinger.get(p_indeks);
  }
  
  /**
   * Handlinger, der skal indgå i lister
   */
  private static final AbstractHandling[] PREDEFINED_HANDLINGER = new AbstractHandling[] {
    new VisFilHandling(),
    new AabenFilHandling(),
    new AabenMappeHandling(),
    new AabenUrlHandling(),
    new VisFilReferenceHandling(),
    new RedigerFilHandling(),
    new MultiRedigerFilerHandling(),
    new RedigerWebpageHandling(),
    new MultiRedigerWebPagesHandling(),
    new RedigerKategorierHandling(),
    new DeleteHandling(),
    new FjernFraToolHandling(),
    new FjernDownloadedFilerHandling(),
    new RenameCopyHandling(false),
    new RenameCopyAlmostAsLastHandling(false),
    new RenameCopyAsLastHandling(false),
    new MoveCopyHandling(false),
    new MoveCopyAsLastHandling(false),
    new MoveCopyAlmostAsLastHandling(false),
    new PatternRenameCopyHandling(false),
    new RenameCopyHandling(true),
    new RenameCopyAlmostAsLastHandling(true),
    new RenameCopyAsLastHandling(true),
    new MoveCopyHandling(true),
    new MoveCopyAsLastHandling(true),
    new MoveCopyAlmostAsLastHandling(true),
    new PatternRenameCopyHandling(true),
    new ResetHandling(),
    new DelvistResetHandling(),
    new CheckHandling(),
    new DelvistCheckHandling(),
    new OpdaterHandling(),
    new DelvistOpdaterHandling(),
    new SorterKategorierHandling(),
    new MarkerFilIAlleMainFramesHandling(),
    new TilfoejFilerFraPodcastXMLHandling(),
  };

  /**
   * Liste over definerede handlinger
   */
  private static List<AbstractHandling> handlinger;
  
  /**
   * Opdaterer listen af handlinger til blandt andet at håndtere, at der er indlæst eller fjernet plugins
   */
  public static void init()
  {
  	// Predefined actions come first, then plugin actions. Callers see the list in that order.
  	handlinger = new ArrayList<AbstractHandling>();
    for (int i=0;i<PREDEFINED_HANDLINGER.length;i++) {
    	handlinger.add(PREDEFINED_HANDLINGER[i]);
    }
    List<AbstractHandling> ahs = PluginList.hent().opretHandlinger();
    handlinger.addAll(ahs);
    HashMap<String,AbstractHandling> h = new HashMap<String,AbstractHandling>(); 
    // Only plugin actions are checked against each other. Two with the same name fail init.
    for (AbstractHandling ah : ahs) {
    	String navn = ah.getNavn();
    	ah.checkGuiFunktioner();
    	if (h.containsKey(navn)) {
    		throw new RuntimeException("Handling \""+navn+"\" findes dobbelt ("+ah.getClass()+", "+h.get(navn).getClass()+")");
    	}
    	h.put(navn, ah);
    }
  }
    
  /**
   * Udfod en søgning i listen af handlinger, hvor der søges med
   * handlingsnavnet
   * 
   * @param p_navn Handlingsnavn 
   * @return Handling (eller null, hvis handlingen ikke fandtes)
   */
  public static AbstractHandling findHandlingMedNavn(String p_navn)
  {
    for (int i=0;i<handlinger.size();i++) {
      AbstractHandling h = handlinger.get(i);
      h.checkGuiFunktioner();
      if (h.getNavn().equals(p_navn)) {
        // A clone is returned so callers can bind their own GUIFunktioner without changing the
        // shared list entry.
        return abstractHandlingClone(h);
      }
    }
    return null;
  }
  
  public static AbstractHandling abstractHandlingClone(AbstractHandling p)
  {
	  try {
		  // AbstractHandling implements Cloneable, so this exception only gets wrapped here.
		  return (AbstractHandling)p.clone();
	  } catch (CloneNotSupportedException ce) {
		  throw new RuntimeException(ce);
	  }
  }
  
  /**
   * Udfod en søgning i listen af handlinger, hvor der søges med
   * key event'et
   * 
   * @param p_e Key event 
   * @return Handling (eller null, hvis handlingen ikke fandtes)
   */
  public static AbstractHandling findHandlingMedShortcutKey(KeyEvent p_e)
  {
    for (int i=0;i<handlinger.size();i++) {
      AbstractHandling h = handlinger.get(i);
      int keyCode = h.getShortcutKeyCode();
      int keyModifier = h.getShortcutKeyModifiers();
      // Modifiers must match exactly. For example, Ctrl+Shift does not match an action registered
      // for Ctrl alone.
      if ((p_e.getKeyCode() == keyCode) && (p_e.getModifiersEx() == keyModifier)) {
        return abstractHandlingClone(h);
      }
    }
    return null;
  }
  
  /**
   * Konvertér fra en type handling i "en" laget til en type handling i
   * "ui" laget
   * 
   * @param p_o Handling i "en" laget 
   * @return Handling i "ui" laget
   */
  public static AbstractHandling konverterTilHandling(HandlingsOpsaetning p_o)
  {
    AbstractHandling as = findHandlingMedNavn(p_o.getHandlingsNavn());
    return as;
  }
  
  /**
   * Constructor
   */
  protected AbstractHandling()
  {
  	// May be null when no GUIFunktioner has focus, as when the predefined array is built.
  	this.guiFunktioner = GUIFunktioner.getCurrentGUIFunktionerInFocus();
  }

  private GUIFunktioner guiFunktioner;

  /**
   * Skriver en advarsel og returnerer <code>true</code>, hvis guiFunktioner allerede er sat
   * 
   * @return <code>true</code>, hvis guiFunktioner er sat
   */
	public boolean checkGuiFunktioner()
	{
		if (guiFunktioner != null) {
			System.err.println("guiFunktioner != null "+guiFunktioner.getGUIMainFrame());
			return true;
		}
		return false;
	}

	public GUIFunktioner getGuiFunktioner()
	{
		if (guiFunktioner == null) {
			throw new RuntimeException("guiFunktioner == null");
		}
		return guiFunktioner;
	}

	public void setGuiFunktioner(GUIFunktioner p_guiFunktioner)
	{
		// Rebinding to the same instance is a no-op. Binding to a different one throws, and only
		// setGuiFunktionerForce can replace it.
		if (guiFunktioner == p_guiFunktioner) {
			return;
		}
		if (guiFunktioner != null) {
			throw new RuntimeException("guiFunktioner != null => \""+guiFunktioner.getGUIMainFrame()+"\" => \""+p_guiFunktioner.getGUIMainFrame()+"\"");
		}
		setGuiFunktionerForce(p_guiFunktioner);
	}

	public void setGuiFunktionerForce(GUIFunktioner p_guiFunktioner)
	{
		// Null is rejected, so once bound, getGuiFunktioner never throws.
		if (p_guiFunktioner == null) {
			throw new RuntimeException("pguiFunktioner == null");
		}
		guiFunktioner = p_guiFunktioner;
	}

	/**
	 * Fejler, hvis handlingens guiFunktioner ikke er de givne
	 * 
	 * @param p_guiFunktioner Forventede GUI funktioner
	 */
	public void validateGuiFunktioner(GUIFunktioner p_guiFunktioner)
	{
		if (guiFunktioner != p_guiFunktioner) {
			throw new RuntimeException("guiFunktioner != pguiFunktioner");
		}
	}

	/**
	 * Kan bruges til at invokere dialog før handlingen udføres
	 * 
	 * @param p Elementer, der kan filtreres
	 * @param p_go Sættes til false, hvis handlingen ikke skal udføres
	 * @return Data(eller null)
	 */
	protected Object hentDataOgFiltre(List<FileToolElement> p, Go p_go)
	{
		return null;
	}
	
	/**
   * Udfør hændelsen.
   * 
   * @param fileToolElementer Valgte {@link FileToolElement}'er
   * @param asOperation Udfør som operation, hvis handlingen tillader det
   * @return <code>true</code>, hvis der ikke skete en afbrydelse
   */
  public boolean udfoerHandling(final List<FileToolElement> fileToolElementer, boolean asOperation)
  {
  	if (getGuiFunktioner() == null) {
  		throw new RuntimeException("getGuiFunktioner() == null");
  	}
  	Go go = new Go();
  	// Runs before the empty check because the filter may remove elements or cancel.
  	final Object data = hentDataOgFiltre(fileToolElementer, go);
  	if (!go.go) {
  		return false;
  	}
  	if (fileToolElementer.size() == 0) {
  		return false;
  	}
    if (udfoerSomOperation() && asOperation) {
    	// Runs as a FileToolOperation. The per-element result is dropped and true is returned at
    	// once.
    	new FileToolOperation(getNavn(), skalUdfoeresModal()) {

				@Override
				public void udfoerOperation()
				{
					udfoerHandlingLocal(fileToolElementer, data);
				}};
  		return true;
    }
    return udfoerHandlingLocal(fileToolElementer, data);
  }

  private boolean udfoerHandlingLocal(List<FileToolElement> fileToolElementer, Object p_data)
  {
    ProgressState progressState;
    progressState = null;
    // Progress is tracked only for more than one element. Its counter also supplies p_nr.
    if (fileToolElementer.size() > 1) {
    	progressState = ProgressThreadData.createProgressState();
    }
    if (progressState != null) {
      progressState.setMaximum(fileToolElementer.size());
      progressState.setName(getNavn());
    }
    boolean undo = skalUndoNiveauHaeves();
    if (undo) {
    	// The whole batch shares one undo level, closed after efterHandling.
    	UndoTrae.haevUndoNiveau(getNavn());
    }
    boolean bool = true;
    for (FileToolElement p : fileToolElementer) {
      // A false return stops the remaining elements, but efterHandling and undo cleanup still run.
      if (!udfoerHandling(p, (progressState != null ? (int)progressState.getCurrent() : 0), p_data)) {
      	bool = false;
        break;
      }
      if (progressState != null) {
        progressState.incCurrent();
      }
    }
    efterHandling(p_data);
    if (undo) {
    	UndoTrae.saekUndoNiveau();
    }
    ProgressThreadData.disposeProgressState(progressState);
    return bool;
  }
  
  /**
   * Udfør hændelsen.
   * 
   * @param p_fileToolElement {@link FileToolElement}
   * @return <code>true</code>, hvis der ikke skete en afbrydelse
   */
  public final boolean udfoerHandling(FileToolElement p_fileToolElement)
  {
  	// Single-element path: no progress state and no undo level. efterHandling runs only when the
  	// element succeeds.
  	List<FileToolElement> fileToolElementer = new ArrayList<FileToolElement>();
  	fileToolElementer.add(p_fileToolElement);
  	Go go = new Go();
  	Object data = hentDataOgFiltre(fileToolElementer, go);
  	if (!go.go) {
  		return false;
  	}
    if (!udfoerHandling(p_fileToolElement, 0, data)) {
    	return false;
    }
  	efterHandling(data);
  	return true;
  }
  
  public abstract boolean udfoerHandling(FileToolElement p_fileToolElement, int p_nr, Object p_data);

  protected void efterHandling(Object p)
  {
  }
  
  /**
   * Navn på handlingen (eller handlingsgruppen)
   * 
   * @return Navn 
   */
  public abstract String getNavn();
 
  public String getDisplayNavn()
  {
  	return getNavn();
  }
  
  /**
   * Skal handlingen udføres som en operation?
   * 
   * @return Udfør som operation
   */
  protected boolean udfoerSomOperation()
  {
    return true;
  }
  
  /**
   * Skal undo niveau alligevel hæves, selvom der udføres på flere
   * elementer?
   * 
   * @return Undo niveau skal alligevel hæves
   */
  protected boolean skalUndoNiveauHaeves()
  {
    return true;
  }
  
  /**
   * Skal handlingen udføres modalt?
   * 
   * @return <code>true</code>, hvis modal
   */
  protected boolean skalUdfoeresModal()
  {
    return false;
  }
  
  /**
   * Tastatur shortcut key code
   * 
   * @return key code 
   */
  public int getShortcutKeyCode()
  {
    return SHORTCUT_KEY_NOT_SET;
  }
  
  /**
   * Tastatur shortcut key modifier
   * 
   * @return modifier 
   */
  public int getShortcutKeyModifiers()
  {
    return SHORTCUT_KEY_NOT_SET;
  }
}
