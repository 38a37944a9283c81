package filetool.ui;

import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.ui.other.GUIUtil;

import filetool.en.undo.UndoTrae;
import filetool.fl.FileToolActionListener;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementListe;
import filetool.fl.FileToolPrintbarEjer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Shows a scrollable grid of FileToolElementListe elements with one focused element and mouse or
 * keyboard selection.
 */
public class MultiImageComponent extends JPanel implements FileToolPrintbarEjer {

	private static final long serialVersionUID = -8391626356971862446L;

	public static final String EVENT_HAS_FOCUS_ER_AENDRET = "Has focus er ændret";
	
	/**
	 * De ImageComponent'er, der er vist lige nu
	 */
	private ArrayList<FileToolElementJComponent> visteComponenter;
	
	/**
	 * Indeholder de elementer, der kan vises i MultiImageComponent
	 * <br><br>
	 * Sættes med metoden setIndhold
	 */
	private FileToolElementListe fileToolElementListe;		

	/**
	 * Lytter på fileToolElementListe
	 */
	private FileToolActionListener fileToolElementListActionListener;
	private MouseAdapter mouseAdapter;
	
	/**
	 * Index for det billede, der har fokus<br>
	 * Hvis -1, har intet billede fokus
	 */
	private int hasFocus;
	/**
	 * FileToolElementet, der har fokus<br>
	 * sættes til null, hvis hasFocus = -1
	 */
	private FileToolElement hasFocusFileToolElement = null;
	
	/**
	 * Index for det startBillede, som MultiImageComponent'en viser komponenter for
	 * <br><br>
	 * Hvis der er flere komponenter, end der er plads til, er positionen index for
	 * det øverst-til-venstre-komponent   
	 */
	private int position;	
	/**
	 * Hvor mange komponenter (billedeComponenter) bliver vist horisontalt<br>
	 * Større end 0, hvis indhold != null og indhold.size > 0
	 */
	private int vistVandret;
	/**
	 * Hvor mange komponenter (billedeComponenter) bliver vist vertikalt<br>
	 * Større end 0, hvis indhold != null og indhold.size > 0
	 */
	private int vistLodret;			

	/**
	 * Den container, man skal bruge til at tilføje eller fjerne komponenter med 
	 */
	private Container modifiContainer;
	
	/**
	 * Lodret scrollbar<br>
	 * Bruges til at skifte position
	 */
	private JScrollBar jscrollBar;	

	/**
	 * Antal components vist horisontalt<br>
	 * Default: 1
	 */
	private int antalVandret;
	/**
	 * Antal components vist lodret<br>
	 * Default: 1
	 */
	private int antalLodret;	
	
	/**
	 * Sæt til true, hvis man vil precache elementerne omkring dem, der bliver vist 
	 */
	private boolean preCache;

	/**
	 * Hvis false, vises imageElementer, der ikke er tilladt, som tomme<br>
	 *	 
	 * Default: false
	 */
	private boolean visIkkeTilladt;
	
	/**
	 * Hvis true, vises "Findes" nederst i ImageElementet<br> 
	 * 	 
	 * Default: false
	 */
	private boolean visFindes;
	
	/**
	 * Hvis true, vises sidste ændringstidspunkt nederst i ImageElementet<br> 
	 * 	 
	 * Default: false
	 */
	private boolean visLastModfied;

	/**
	 * Hvis true, vises "Sted" nederst i ImageElementet<br> 
	 * 	 
	 * Default: false
	 */
	private boolean visSted;

	/**
	 * Hvis true, vises billedets størrelse nederst i ImageElementet<br> 
	 * 	 
	 * Default: true
	 */
	private boolean visSize;
	
	/**
	 * Hvis true, vises sammenligningsinformation
	 */
	private boolean visCompare;
	
	/**
	 * Hvis true, vises billedets dimension
	 */
	private boolean visDimension;
	
	/**
	 * Hvis true, vises animationsinformation
	 */
	private boolean visAnimation;		
	

	/**
	 * Om kategorierne skal vises
	 * 	 
	 * Default: true
	 */	
	private boolean visKategorier;
	
	/**
	 * Om ImageComponent'erne skal vise filnavnet
	 * 	 
	 * Default: true
	 */
	private boolean visFilnavn;	
	
	/**
	 * Om stien skal vises ved hvert billedeComponent 
	 * 	 
	 * Default: true
	 */
	private boolean visPath;

	/**
	 * Om data skal vises under hvert billedeComponent 
	 * 	 
	 * Default: true
	 */
	private boolean visDataUnder;
	
	
	/**
	 * Hvis true, er der ved at blive trukket
	 */
	private boolean dragIgang;
	
	/** 
	 * Hvis true, er musen over ImageComponenterne under trækket
	 */
	private boolean dragIComponenter;
	
	/**
	 * Cell indices, relative to position, where the drag started and where it is now.
	 */
	private int startIndex;
	private int slutIndex;
	
	
	/**
	 * Skaber en tom MultiImageComponent<br>
	 * sæt elementer ved at kalde setIndhold
	 */
	public MultiImageComponent() {
		super();
		this.setLayout(new java.awt.BorderLayout());
		
		jscrollBar = new JScrollBar();
		this.add(jscrollBar, java.awt.BorderLayout.EAST);
		jscrollBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				eventJScrollBarAdjustmentValueChanged(e);
			}
		});
		
		JPanel containeren = new JPanel();
		this.add(containeren, java.awt.BorderLayout.CENTER);
		this.modifiContainer = containeren;
		
		antalVandret = 1;
		antalLodret = 1;
		hasFocus = -1;
		
		visSize = true;
		visKategorier = true;
		visFilnavn = true;
		visPath = true;
		visDataUnder = true;

		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				eventThisKeyPressed(e);
			}
		});		
	}
	
	private void eventThisKeyPressed(KeyEvent e) {
		// kunTaste means no modifier; kunCtrl means Ctrl alone.
		boolean kunTaste = e.getModifiersEx() == 0; 
		boolean kunCtrl = e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK;
		int keyCode = e.getKeyCode();
		switch (keyCode) {					
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_KP_LEFT:
				if (kunTaste) 	
					flytFocus(-1);					
				break;						
				
			case KeyEvent.VK_PAGE_UP:						
				if (kunTaste)
					flytFocus(-vistVandret * vistLodret);
				else if (kunCtrl)
					setHasFocus(0);
				break;

			case KeyEvent.VK_PAGE_DOWN:
				if (kunTaste)										
					flytFocus(vistVandret * vistLodret);
				else if (kunCtrl)
					setHasFocus(fileToolElementListe.size());				
				break;
				
			case KeyEvent.VK_END:
				if (kunTaste)									
					setHasFocus(fileToolElementListe.size());				
				break;
				
			case KeyEvent.VK_HOME:
				if (kunTaste)									
					setHasFocus(0);				
				break;									
											
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_KP_RIGHT:
				if (kunTaste)
					flytFocus(1);
				break;
				
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
				if (kunTaste) 	
					flytFocus(-vistVandret);										
				break;
				
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
				if (kunTaste)
					flytFocus(vistVandret);
				break;
								
			case KeyEvent.VK_SHIFT:
			case KeyEvent.VK_SPACE:
				// Toggles the focused element's selection only when no other modifier is held.
				if (hasFocus != -1 && (e.getModifiersEx() == 0 || (keyCode == KeyEvent.VK_SHIFT && e.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK))) {
					FileToolElement ite = fileToolElementListe.get(hasFocus);
					ite.setSelected(!ite.getSelected());
				}
				break;

			default:											
				break;
		}		
	}


	private void flytFocus(int offset) {				
		int nyFokus = hasFocus + offset;
		if (nyFokus < 0)
			nyFokus = 0;
		setHasFocus(nyFokus, true);
	}
	
	
	/**
	 * Skaber en MultiImageComponent
	 * @param indhold Indeholder den liste af elementer, denne MultiImageComponent skal vise 
	 */
	public MultiImageComponent(FileToolElementListe indhold) {
		this();
		setIndhold(indhold);
	}	


	private void eventJScrollBarAdjustmentValueChanged(AdjustmentEvent e) {
		// The scrollbar reports a row, so it is turned into the index of that row's first element.
		// Example: row 2 with 4 per row gives position 8.
		setPosition(e.getValue() * antalVandret);		
	}

	/**
	 * Kald denne metode for at frigøre ressourcer<br>
	 * Fjerner indholdet 
	 */
	public void dispose() {
		// Detaches the listener from the list and clears the view.
		setIndhold(null);
	}
	
		
	/**
	 * Sætter listen af elementer, der vises
	 * @param fileToolElementListe
	 */
	public void setIndhold(FileToolElementListe fileToolElementListe) {	
		// The same list is ignored. Otherwise the listener moves from the old list to the new one,
		// and one listener object is reused across lists.
		if (this.fileToolElementListe == fileToolElementListe)
			return;

		boolean oprettet = this.fileToolElementListe == null && fileToolElementListe != null; 
		
		if (this.fileToolElementListe != null) {
			this.fileToolElementListe.removeActionListener(fileToolElementListActionListener);
		}
				
		if (fileToolElementListActionListener == null) {
			fileToolElementListActionListener = new FileToolActionListener("MultiImageComponent", this) {
				@Override
				public void actionPerformed(ActionEvent event) {				
					eventFileToolElementListeActionPerform(event);
				}		
			};
		}
		
		// The list is swapped under the visteComponenter lock, which opdater and
		// opdaterModifiContainer also hold.
		if (visteComponenter != null) {
			synchronized (visteComponenter) {			
				this.fileToolElementListe = fileToolElementListe;		
			}
		} else {
			this.fileToolElementListe = fileToolElementListe;
		}
		
		if (this.fileToolElementListe != null) {
			this.fileToolElementListe.addActionListener(fileToolElementListActionListener);			
		}
		
		// Focus may have been set before any list existed. hasFocus is set to -1 first so
		// setHasFocus does not return early on an unchanged value, and the focused element gets
		// looked up.
		if (oprettet) {
			//
			// Første gang en liste sættes, sættes fokus igen, så det fokuserede element bliver fundet
			//
			int tempHasFocus = hasFocus;
			hasFocus = -1;
			setHasFocus(tempHasFocus);
		}
				
		opdater();
	}

	public FileToolElement getIndex(int index) {
		if (fileToolElementListe == null)
			return null;
		else
			return fileToolElementListe.get(index);		
	}


	/**
	 * Fordi eventet skal behandles i AWT thread
	 * @param e
	 */
	private void eventFileToolElementListeActionPerform(final ActionEvent e) {		
		// List events may come from other threads; the handling runs on the AWT event thread.
		GUIUtil.runInEventThread(new Runnable() {
			@Override
			public void run() {
				eventFileToolElementListeActionPerformInGuiThread(e);
			}
		});
	}
	
	/**
	 * Only "Update all", "Remove" and "Add" are accepted; any other command throws. For "Remove",
	 * the event id carries the removed index.
	 */
	private void eventFileToolElementListeActionPerformInGuiThread(ActionEvent e) {		
		if (e.getActionCommand().equals("Update all")) {
			opdater();
		} else if (e.getActionCommand().equals("Remove")) {
			removeFileToolElement(e.getID());			
		} else if (e.getActionCommand().equals("Add")) {
			opdater();
		} else {
			throw new RuntimeException("FEJL: Ukendt commando " + e.getActionCommand());
		}
	}


	
	/**
	* Genopretter de komponenter, som bliver vist, ud fra indhold og position<br>
	* Skal kaldes, hvis indhold, position eller antal vandret/lodret bliver ændret
	*/
	private void opdater() {
		checkPosition();
		checkHasFocus();
		
		int maxAntal = getAntalVandret() * getAntalLodret();
		int antal = 0;
		java.util.Iterator iterator = null;
		if (fileToolElementListe != null) {
			antal = fileToolElementListe.size();
			iterator = fileToolElementListe.clonedIterator();
		}

		// When everything fits on one page, the view always starts at element 0.
		if (position != 0)
			if (antal <= getAntalVandret() * getAntalLodret())
				position = 0;
		
		if (visteComponenter == null) {
			visteComponenter = new ArrayList<FileToolElementJComponent>();
		}
					
		// A nested call while the visible list is being rebuilt returns here without rebuilding.
		if (opdateringAfVisteComponenterErIgang)
			return;
		
		synchronized (visteComponenter) {		
			opdateringAfVisteComponenterErIgang = true;

			for (FileToolElementJComponent ijc : visteComponenter) 
				ijc.dispose();
			visteComponenter.clear();
			
			int gemPosition = position;
			if (iterator != null) {
				int index = 0;				
				while (iterator.hasNext() && index < gemPosition) {
					iterator.next();
					index ++;
				}
				// A short list is only logged; the loop below then adds nothing.
				if (index != gemPosition)
					Util.printMessageWithSourceLine("Fejl: index != gemPosition" + index + " != " + gemPosition);
			
				while (iterator.hasNext() && index < antal && visteComponenter.size() < maxAntal) {
					FileToolElement ite = (FileToolElement) iterator.next();
					// A null element ends the view early.
					if (ite == null) 
						break;
					
					FileToolElementJComponent ijc= opretCachedImageComponent(ite, index);
					visteComponenter.add(ijc);
					
					index ++;
				}				
			}
			
			opdateringAfVisteComponenterErIgang = false;

			if (visteComponenter.size() > maxAntal)
				Util.printMessageWithSourceLine("Fejl: visteComponenter.size > maxAntal: " + visteComponenter.size() + " " + antal + " " + maxAntal + " " + gemPosition);
		}

		//
		// Precache elementerne før og efter de viste elementer
		//
		if (preCache && fileToolElementListe != null) {
			java.util.Iterator iterator2 = fileToolElementListe.clonedIterator();
			int index = 0;
			int tal = maxAntal;
			// The precache margin is maxAntal, clamped to the range 10..50.
			if (tal < 10)
				tal = 10;
			else if (tal > 50)
				tal = 50;
			
			// Spol frem til det første element, der skal precaches
			while (iterator2.hasNext() && index < position - tal) {
				iterator2.next();
				index ++;
			}
			
			// Precache window runs from position - tal up to position + maxAntal + tal - 1,
			// exclusive. Example: maxAntal 12, position 24 gives tal 12 and indices 12..46. Each
			// component is created and disposed at once, so only its construction has an effect.
			while (iterator2.hasNext() && index < antal && index - position < maxAntal + tal - 1) {
				FileToolElement ite = (FileToolElement) iterator2.next();
				if (ite == null) { 
					break;
				} else {				
					FileToolElementJComponent ijc = new FileToolElementJComponent(ite);
					ijc.dispose();
					index ++;
				}
			}
				
		}
		
		// Container rebuilds are merged into one invokeLater. The flag is cleared before
		// rebuilding so a later opdater can schedule another.
		if (!opdaterModifiContainerIgang) {
			opdaterModifiContainerIgang = true;
						
			SwingUtilities.invokeLater(new Runnable() {		
				@Override
				public void run() {				
					opdaterModifiContainerIgang = false;
					opdaterModifiContainer();
				}
			});
		}

		//
		// Flyt fokus til det fokuserede elements nye index, hvis det er flyttet
		//
		if (fileToolElementListe != null) {
			// After the list changes, focus follows the same element to its new index.
			int tempHasFocus = fileToolElementListe.indexOf(hasFocusFileToolElement);
			if (tempHasFocus != -1 && tempHasFocus != hasFocus) {
				setHasFocus(tempHasFocus);				
			}
		}
	}
	
	private boolean opdaterModifiContainerIgang = false;
	
	private void opdaterModifiContainer() {
		synchronized (visteComponenter) {
			int maxAntal = getAntalVandret() * getAntalLodret();
			int antal = 0;
			if (fileToolElementListe != null) {
				antal = fileToolElementListe.size();
			}
			
			modifiContainer.removeAll();
			
			for (Component saet : visteComponenter) 				
				modifiContainer.add(saet);
					
			// With no components, a "TOM!" label is shown and vistVandret/vistLodret become 0.
			// Page keys then move focus by 0 and the scrollbar is hidden.
			if (modifiContainer.getComponentCount() == 0) {
				modifiContainer.setLayout(new FlowLayout());
				modifiContainer.add(new JLabel("TOM!"));
				vistVandret = 0;
				vistLodret = 0;
			} else {
				// A full page, or a list larger than one page, keeps the configured shape.
				if (maxAntal == modifiContainer.getComponentCount() || maxAntal < antal) {
					vistVandret = getAntalVandret();
					vistLodret = getAntalLodret();				
				} else {
									
					// Shrinks the configured grid by the same factor on both axes when fewer
					// elements than cells are left, so the shape roughly keeps its proportions.
					// Example: 4x3 grid (maxAntal 12) with 3 components gives scale sqrt(3/12) =
					// 0.5, so 2x1; the steps below then widen it to 3x1.
					double scale = java.lang.Math.sqrt((double) modifiContainer.getComponentCount() / maxAntal);
											
					vistVandret = (int) (getAntalVandret() * scale);
					vistLodret = (int) (getAntalLodret() * scale);
					if (vistVandret == 0)
						vistVandret = 1;
					if (vistLodret == 0)
						vistLodret = 1;
										
					// Drops the last row if the other rows already hold every component.
					if (vistVandret * (vistLodret - 1) >= modifiContainer.getComponentCount())
						vistLodret--;
					if (vistVandret * vistLodret > modifiContainer.getComponentCount() && vistLodret == 1)
						vistVandret = modifiContainer.getComponentCount();
					else if (vistVandret * vistLodret > modifiContainer.getComponentCount() && vistVandret == 1)
						vistLodret = modifiContainer.getComponentCount();
					else {
						if (vistVandret * vistLodret < modifiContainer.getComponentCount())
							vistVandret ++;
						if (vistVandret * vistLodret < modifiContainer.getComponentCount())
							vistLodret ++;
					}
										
					// After the adjustments the grid must hold every component; anything else is
					// treated as an internal error.
					if (vistVandret * vistLodret < modifiContainer.getComponentCount()) {
						throw new RuntimeException("Internal error");
					}						
				}
					
				// Fills the grid with empty labels so GridLayout keeps every cell the same size.
				// They share mouseAdapter, which is already set because at least one component
				// went through opretCachedImageComponent. Clicks on them give cell indices past
				// visteComponenter.
				while (modifiContainer.getComponentCount() < vistVandret * vistLodret) {
					JLabel lbl = new JLabel();
					modifiContainer.add(lbl);					
					lbl.addMouseListener(mouseAdapter);
				}
								
				GridLayout gridLayout = new java.awt.GridLayout(vistLodret, vistVandret); 
	
				gridLayout.setHgap(0);
				gridLayout.setVgap(0);
				modifiContainer.setLayout(gridLayout);
			}
				
			//
			// Vis kun scrollbaren, hvis der er flere elementer, end der er plads til
			//			
			if (!(antal <= 1 || vistVandret <= 0 || (position == 0 && antal <= getAntalVandret() * getAntalLodret()))) {
				jscrollBar.setVisible(true);
				// Scrollbar units are rows: value is the row of position, extent is the visible
				// rows, and max is the row count. Example: 10 elements, 4 per row gives (10 - 1) /
				// 4 + 1 = 3 rows.
				jscrollBar.setValues(position / vistVandret, vistLodret, 0, ((antal - 1) / vistVandret + 1));
				jscrollBar.setBlockIncrement(vistLodret);				
			} else
				jscrollBar.setVisible(false);
							
			modifiContainer.invalidate();
			modifiContainer.validate();
			modifiContainer.repaint();
			
			invalidate();
			validate();
			repaint();
		}		
	}
	
	
	private FileToolElementJComponent opretCachedImageComponent(FileToolElement fileToolElement, int index) {
		// Selection marks are shown only when there is more than one element.
		boolean visMarkering = fileToolElementListe.size() > 1;
		FileToolElementJComponent imageComponent = new FileToolElementJComponent(fileToolElement, visMarkering, visIkkeTilladt, visSize, visKategorier, visFilnavn, visPath, visDataUnder, fileToolElement.getSelected(), true, hasFocus == index, true) {
			
			private static final long serialVersionUID = 7589109525037425409L;

			@Override
			protected void visIkke(FileToolElement fileToolElement) {
				MultiImageComponent.this.visIkke(fileToolElement);
			}
			
			@Override
			protected void popupMenuShown(FileToolElement fileToolElement) {
				if (index == -1) return;
				
				MultiImageComponent.this.setHasFocus(index);
			}
			
			@Override
			public void paint(Graphics g) {	
				super.paint(g);
				
				// Only the component in the top-right cell draws "File: n of m". Example: 4
				// columns, position 8, element 11 shows "File: 12 of ...".
				int indexIImageComponent = index - MultiImageComponent.this.position;
												
				if (MultiImageComponent.this.fileToolElementListe != null && MultiImageComponent.this.fileToolElementListe.size() > 1 && index != -1 && MultiImageComponent.this.visFilnavn) {
					if (indexIImageComponent + 1 == MultiImageComponent.this.vistVandret) {
						String str = "File: " + (index + 1) + " of " + MultiImageComponent.this.fileToolElementListe.size();
						Rectangle2D bounds;
						bounds = GUIUtil.calculateTextBounds(g, str);
						
						g.drawString(str, (int) (getWidth() - bounds.getWidth()) - 20, 30);
					}
				}
			}						
		};
		
		// One adapter is shared by all components and filler labels.
		if (mouseAdapter == null) {
			mouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					eventElementComponentMousePressed(e);
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					eventElementComponentMouseReleased(e);
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					eventElementComponentMouseEntered(e);
				}
				@Override
				public void mouseExited(MouseEvent e) {
					eventElementComponentMouseExited(e);
				}
			};
		}		
		imageComponent.addMouseListener(mouseAdapter);	
				
		return imageComponent;
	}
	
	/**
	 * Kaldes, når en ImageComponent beder om ikke at vise et element
	 * @param iite
	 */
	protected void visIkke(FileToolElement iite) {
		//
		// Intet som default
		//
	}
	
	/**
	 * Returns the cell index in the container, filler labels included, or -1 if the source is not
	 * a child.
	 */
	private int beregnMarkeretIndex(MouseEvent e) {
		Object source = e.getSource();
			
		synchronized (modifiContainer) {			
			for (int i = 0; i < modifiContainer.getComponentCount(); i++) {
				if (modifiContainer.getComponent(i) == source) {				
					return i;
				}									
			}
		
			return -1;
		}
	}
	
	/**
	 * vistVandret must be greater than 0.
	 */
	private int beregnX(int index) {
		return index % vistVandret;
	}
	
	private int beregnY(int index) {
		return index / vistVandret;
	}
	
	private void eventElementComponentMousePressed(MouseEvent e) {		
		requestFocus();
		
		// Focus is taken for any button so keys work afterwards; only button 1 starts a drag.
		if (e.getButton() != MouseEvent.BUTTON1) return;
		
		if (!dragIgang) {
			startIndex = beregnMarkeretIndex(e);
			slutIndex = startIndex;
			
			//
			// Klik uden for komponenterne ignoreres
			//
			if (startIndex == -1 || slutIndex == -1)
				return;
			
			dragIgang = true;
			dragIComponenter = true;
		}
	}

	private void eventElementComponentMouseReleased(MouseEvent e) {
		if (dragIgang) {
			dragIgang = false;
			
			//
			// Klik uden for komponenterne ignoreres
			//
			if (startIndex == -1 || slutIndex == -1)
				return;			
			
			// Releasing outside the components ends the drag without changing selection or focus.
			if (!dragIComponenter)
				return;
					
			// The end cell is relative to the view, so position is added to get the list index.
			setHasFocus(slutIndex + position, true);
						
			int xStart = beregnX(startIndex);
			int yStart = beregnY(startIndex);

			int xSlut = beregnX(slutIndex);
			int ySlut = beregnY(slutIndex);
			
			// The rectangle is normalised, so dragging up or left works the same.
			if (xSlut < xStart) {
				int temp = xSlut; xSlut = xStart; xStart = temp;
			}
			if (ySlut < yStart) {
				int temp = ySlut; ySlut = yStart; yStart = temp;
			}
			
			// A single cell toggles its element. A dragged rectangle only selects, never
			// deselects, and is bracketed by haevUndoNiveau/saekUndoNiveau.
			boolean kunEt = xSlut == xStart && ySlut == yStart;		
				
			if (!kunEt)
				UndoTrae.haevUndoNiveau("Multi select");
			
			for (int x = xStart; x <= xSlut; x++) {
				for (int y = yStart; y <= ySlut; y++) {
					int index = (y * vistVandret + x);
					// Filler labels lie beyond visteComponenter and are skipped.
					if (index < visteComponenter.size()) {
						FileToolElement ite = visteComponenter.get(index).getFileToolElement();
						if (kunEt) {
							ite.setSelected(!ite.getSelected());
						} else {
							ite.setSelected(true);
						}
					}
				}
			}
			
			if (!kunEt)
				UndoTrae.saekUndoNiveau();
		}		
	}

	private void eventElementComponentMouseEntered(MouseEvent e) {
		if (dragIgang) {			
			// While dragging, the cell under the mouse becomes the end of the rectangle.
			slutIndex = beregnMarkeretIndex(e);
			
			dragIComponenter = true;
		}		
	}

	private void eventElementComponentMouseExited(MouseEvent e) {
		if (dragIgang) {
			dragIComponenter = false;
		}		
	}

	/**
	 * Returnerer positionen for det øverste-venstre element
	 * @return
	 */
	public int getPosition() {
		return position;
	}
	
	private void checkPosition() {
		if (position < 0)
			position = 0;
		
		// With an empty list this sets position to -1. opdater then resets it to 0, because
		// everything fits.
		if (fileToolElementListe == null)
			position = 0;
		else if (position >= fileToolElementListe.size())
			position = fileToolElementListe.size() - 1;
	}

	/**
	 * Flytter det øverste-venstre element
	 * @param position
	 */
	public void setPosition(int position) {
		int gemPosition = this.position;
		this.position = position;
		
		checkPosition();
						
		if (this.position != gemPosition)
		  opdater();		
	}

	/**
	 * Flytter det øverste-venstre element "antal" brikker
	 * @param antal Antal brikker der skal springes over
	 */
	public void skiftPosition(int antal) {
	  setPosition(position + antal);
	}

	public int getAntalVandret() {
		return antalVandret;
	}

	/**
	 * Used as a divisor in setHasFocus, so it must be greater than 0.
	 */
	public void setAntalVandret(int antalVandret) {
		this.antalVandret = antalVandret;
		opdater();
	}
	
	public int getAntalLodret() {
		return antalLodret;
	}

	public void setAntalLodret(int antalLodret) {
		this.antalLodret = antalLodret;
		opdater();
	}
	
	/**
	 * Det faktiske antal vandrette komponenter, der vises lige nu
	 * @return
	 */
	public int getVistVandret() {
		return vistVandret;
	}
	
	public int getVistLodret() {
		return vistLodret;
	}
			
	
	private FileToolElementJComponent getFileToolElementComponent(int index) {
		if (visteComponenter == null)
			return null;
		synchronized (visteComponenter) {
			// Maps a list index to its visible component; null when it is off-screen.
			if (index < position || index - position >= visteComponenter.size())
				return null;
			else
				return visteComponenter.get(index - position);
		}
	}
	
	/**
	 * @param index Indexnummeret på det element, der skal have fokus, -1 betyder intet element
	 */	
	public void setHasFocus(int index) {
		setHasFocus(index, false);		
	}
	
	/**
	 * Clamps focus to -1..size-1. Below -1 becomes 0, past the end becomes the last index, and an
	 * empty list yields -1. With no list, hasFocus is left as is.
	 */
	private void checkHasFocus() {
		if (fileToolElementListe == null) return;
		
		if (hasFocus < -1)
			hasFocus = 0;
		else if (hasFocus >= fileToolElementListe.size()) {
			hasFocus = fileToolElementListe.size() - 1;
		}
	}
	
	private void setHasFocus(int index, boolean erBrugerEvent) {
		int gemHasFocus = hasFocus;
		hasFocus = index;
		
		checkHasFocus();		
		
		// An index that is unchanged after clamping does nothing and fires no event.
		if (hasFocus == gemHasFocus)
			return;

		//
		// Sæt det "gamle" element til ikke at have fokus
		//
		if (gemHasFocus >= 0 && fileToolElementListe != null && gemHasFocus < fileToolElementListe.size()) {
			FileToolElementJComponent imageComponent = getFileToolElementComponent(gemHasFocus);
			if (imageComponent != null)
				imageComponent.setHasFocus(false);						
		}
		
		// The element is remembered so opdater can find it again after inserts or removals.
		if (hasFocus != -1 && fileToolElementListe != null)
			hasFocusFileToolElement = fileToolElementListe.get(hasFocus);
		else
			hasFocusFileToolElement = null;				
		
		//
		// Sæt det "nye" element som værende fokuseret
		//
		if (hasFocus >= position && hasFocus < position + getAntalVandret() * getAntalLodret()) {
			//
			// Elementet vises allerede, det skal sættes til at have fokus
			// 
			FileToolElementJComponent iic = getFileToolElementComponent(hasFocus);
			if (iic != null)
				iic.setHasFocus(true);
						
		} else if (hasFocus < position) {
			// When the new focus is in the row just above the view, the view scrolls one row;
			// further away, it jumps.
			if (hasFocus >= position - getAntalVandret()) {
				skiftPosition(-getAntalVandret());
			} else {
				// Jumps so the focused element's row becomes the top row. Example: hasFocus 13
				// with 4 per row gives position 12.
				setPosition((hasFocus / getAntalVandret()) * getAntalVandret());
			}
		} else {
			// When the new focus is in the row just below the view, the view scrolls one row;
			// further away, it jumps.
			if (hasFocus < position + getAntalVandret() * getAntalLodret() + getAntalVandret()) {
				skiftPosition(getAntalVandret());
			} else {
				// Scrolls so the focused element lands in the last visible row. Example: 4x3 grid,
				// hasFocus 30 gives (30 - 12 + 4) / 4 * 4 = 20, showing 20..31 with 30 in the
				// bottom row.
				setPosition(((hasFocus - getAntalVandret() * getAntalLodret() + getAntalVandret()) / getAntalVandret()) * getAntalVandret());
			}
		}
		
		// Only user-driven changes, from keys and mouse release, fire EVENT_HAS_FOCUS_ER_AENDRET,
		// with the focus index as id.
		if (erBrugerEvent)
			fireActionListeners(this, hasFocus, EVENT_HAS_FOCUS_ER_AENDRET);
	}


	/**
	 * Returnerer index på det element, der har fokus 
	 * @return Index på det element, der har fokus, hvis -1, har intet element fokus 
	 */				
	public int getHasFocus() {
		return hasFocus;
	}

	
	private boolean opdaterIgang = false;
			
	/**
	 * Fjerner det billede, der svarer til det angivne index
	 */
	public void removeFileToolElement(int index) {
		checkPosition();
		
		// Removing an element at or before the focus moves the focus back one, so it stays on the
		// same element when an earlier one goes. flytFocus stops at 0.
		if (index <= hasFocus)
			flytFocus(-1);
		
		//
		// Opdateringen udskydes, så flere fjernelser samles i én opdatering
		//
		if (!opdaterIgang) {
			opdaterIgang = true;			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {				
					opdater();
					opdaterIgang = false;
				}				
			});															
		}
	}
	
	/**
	 * Fjerner det angivne billede fra denne MultiImageComponent
	 * @param fileToolElement
	 */
	public void removeFileToolElement(FileToolElement fileToolElement) {
		int index = fileToolElementListe.indexOf(fileToolElement);
		if (index != -1)
			removeFileToolElement(index);		
		else
			skiftPosition(0);
	}

	public boolean getPreCache() {
		return preCache;
	}

	/**
	 * Takes effect on the next opdater.
	 */
	public void setPreCache(boolean preCache) {
		this.preCache = preCache;
	}


	private void opdaterVisPaaImageComponenter() {
		if (visteComponenter == null)
			return;
		synchronized (visteComponenter) {
			for (FileToolElementJComponent ijc : visteComponenter) {
				opdaterVisPaaImageComponent(ijc);
			}
		}
	}
	
	private void opdaterVisPaaImageComponent(FileToolElementJComponent ijc) {		
		ijc.setVisIkkeTilladt(visIkkeTilladt);
		ijc.setVisFindes(visFindes);
		ijc.setVisLastModified(visLastModfied);
		ijc.setVisSted(visSted);
		ijc.setVisSize(visSize);
		ijc.setVisCompare(visCompare);
		ijc.setVisDimension(visDimension);
		ijc.setVisAnimation(visAnimation);
		ijc.setVisKategorier(visKategorier);		
		ijc.setVisFilnavn(visFilnavn);
		ijc.setVisPath(visPath);
		ijc.setVisDataUnder(visDataUnder);
	}

	
	public boolean getVisIkkeTilladt() {
		return visIkkeTilladt;
	}

	public void setVisIkkeTilladt(boolean visIkkeTilladt) {
		if (this.visIkkeTilladt == visIkkeTilladt) return;
	
		this.visIkkeTilladt = visIkkeTilladt;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisFindes() {
		return visFindes;
	}

	public void setVisFindes(boolean visFindes) {
		if (this.visFindes == visFindes) return;
	
		this.visFindes = visFindes;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisLastModfied() {
		return visLastModfied;
	}

	public void setVisLastModfied(boolean visLastModfied) {
		if (this.visLastModfied == visLastModfied) return;
		
		this.visLastModfied = visLastModfied;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisSted() {
		return visSted;
	}

	public void setVisSted(boolean visSted) {
		if (this.visSted == visSted) return;
		
		this.visSted = visSted;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisSize() {
		return visSize;
	}

	public void setVisSize(boolean visSize) {
		if (this.visSize == visSize) return;
		
		this.visSize = visSize;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisCompare() {
		return visCompare;
	}

	public void setVisCompare(boolean visCompare) {
		if (this.visCompare == visCompare) return;
		
		this.visCompare = visCompare;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisDimension() {
		return visDimension;
	}

	public void setVisDimension(boolean visDimension) {
		if (this.visDimension == visDimension) return;
		this.visDimension = visDimension;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisAnimation() {
		return visAnimation;
	}

	public void setVisAnimation(boolean visAnimation) {
		if (this.visAnimation == visAnimation) return;
		
		this.visAnimation = visAnimation;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisKategorier() {
		return visKategorier;
	}

	public void setVisKategorier(boolean visKategorier) {
		if (this.visKategorier == visKategorier) return;
		
		this.visKategorier = visKategorier;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisFilnavn() {
		return visFilnavn;
	}

	public void setVisFilnavn(boolean visFilnavn) {
		if (this.visFilnavn == visFilnavn) return;
		
		this.visFilnavn = visFilnavn;
		opdaterVisPaaImageComponenter();
	}

	public boolean getVisPath() {
		return visPath;
	}

	public void setVisPath(boolean visPath) {
		if (this.visPath == visPath) return;

		this.visPath = visPath;
		opdaterVisPaaImageComponenter();		
	}

	public boolean getVisDataUnder() {
		return visDataUnder;
	}

	public void setVisDataUnder(boolean visDataUnder) {
		if (this.visDataUnder == visDataUnder) return;
		
		this.visDataUnder = visDataUnder;
		opdaterVisPaaImageComponenter();
	}

	//
	// ActionListener - Start
	//
	
	private transient ActionList actionList;

	public void addActionListener(ActionListener l) {
		if (actionList == null) {
			actionList = new ActionList();
		}
		actionList.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		if (actionList == null) return;
		
		actionList.removeActionListener(l);
		
		// The list is dropped when empty, and firing is then a no-op.
		if (actionList.isActionListenersEmpty())
			actionList = null;
	}
	
	public void fireActionListeners(Object source, int id, String command) {
		if (actionList == null) return;
		
		actionList.fireActionListeners(source, id, command);
	}

	@Override
	public String actionListenersToString(int level) {
		return "";
	}

	//
	// ActionListener - Slut
	//

	
	private boolean opdateringAfVisteComponenterErIgang;
}
