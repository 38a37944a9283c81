/*
 * Shows up to 16 animation components in a 4x4 grid window that opens when a component is placed
 * and closes itself after staying empty long enough. setAnimationsComponent fills a slot and calls
 * opdater, which rebuilds every panel later on the event thread. The componenter array is the lock
 * shared by these methods and the timer callback. When the last component goes, a MyTimer listener
 * counts down MAX_SKAL_LUKKET_COUNT ticks that any new component resets, and dispose removes that
 * listener again.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.Util;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.fl.OpdaterTraad;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GUIOpdaterAnimationsJFrame
		extends AbstractSettingsJFrame 
		implements OpdaterTraad.OpdaterAnimationsInterface {
	
	/**
	 * Number of consecutive empty timer ticks before the window disposes itself.
	 */
	public final static int MAX_SKAL_LUKKET_COUNT = 100; 
	
	public final static int MAX_ANTAL_COL_ROWS = 4; 

	public final static int MAX_ANTAL_COMPONENTER = MAX_ANTAL_COL_ROWS * MAX_ANTAL_COL_ROWS;
	
	private JPanel[] paneler = new JPanel[MAX_ANTAL_COMPONENTER];

	private Component[] componenter = new Component[MAX_ANTAL_COMPONENTER];
	
	private JCheckBox checkBox;
	
	/**
	 * Ensures setVisible(true) runs only for the first component after the window was created or
	 * disposed.
	 */
	private boolean visible = false;
	
	private int skalLukkesCount = MAX_SKAL_LUKKET_COUNT;
	
	private ActionListener myTimerActionListener;
	
	private static final long serialVersionUID = 3505417841703208864L;

	
	public GUIOpdaterAnimationsJFrame() {
		super("Animations");
		getContentPane().setLayout(new BorderLayout());
			JPanel topPanel = new JPanel();
			getContentPane().add(topPanel, BorderLayout.CENTER);
			topPanel.setLayout(new GridLayout(MAX_ANTAL_COL_ROWS, MAX_ANTAL_COL_ROWS));
			topPanel.setPreferredSize(new Dimension(300, 200));
				for(int i=0; i<paneler.length; i++) {
					paneler[i] = new JPanel();
					paneler[i].setLayout(new BorderLayout());
					topPanel.add(paneler[i]);
				}
				for(int i=0; i<componenter.length; i++) componenter[i] = null;
			checkBox = new JCheckBox("Stay on top");
			getContentPane().add(checkBox, BorderLayout.SOUTH);
			checkBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent arg0) {
					Object[] objects = checkBox.getSelectedObjects();
					// getSelectedObjects returns null while the box is unchecked, so unchecking
					// clears always-on-top.
					setAlwaysOnTop(objects != null);
				}
				
			});
	}
	
	//**** - ****//
	
	public Component getAnimationsComponent(int i) { 
		synchronized(componenter) {
			// An index at or past the last slot yields null; a negative one still throws.
			if (i >= componenter.length) return null;
			return componenter[i]; 
		}
	}
	
	public void setAnimationsComponent(Component component, int i) { 
		// Only logs a message when called off the event thread; the update still goes ahead.
		if (!SwingUtilities.isEventDispatchThread()) Util.printMessageWithSourceLine("!SwingUtilities.isEventDispatchThread()");
		synchronized(componenter) {
			componenter[i] = component;
			opdater();
			if (component != null) {
				skalLukkesCount = MAX_SKAL_LUKKET_COUNT;
				if (!visible) {
					visible = true;
					setVisible(true);
				}
			}
			if (visible) {
				// The countdown listener is registered once per opening;
				// eventMyTimerActionPerformed resets the count while any component is present.
				if (component == null && getAntalComponenter() == 0) {
					if (myTimerActionListener == null) {
						myTimerActionListener = new ActionListener() {
		
							public void actionPerformed(ActionEvent e) {
								eventMyTimerActionPerformed(e);
							}
							
						};
						MyTimer.addActionListener(10, myTimerActionListener);
					}
				}
			}
		}
	}
	
	/**
	 * Example: after the last component leaves, 100 consecutive empty ticks take skalLukkesCount
	 * from 100 to 0 and the window disposes; a component arriving meanwhile resets it to 100.
	 */
	private void eventMyTimerActionPerformed(ActionEvent e1) {
		synchronized(componenter) {
			if (getAntalComponenter() != 0) {
				skalLukkesCount = MAX_SKAL_LUKKET_COUNT;
				return;
			}
			skalLukkesCount--;
			if (skalLukkesCount > 0) return;
			visible = false;
		}
		dispose();
	}
	
	public void opdater() {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				synchronized(componenter) {
					for(int i=0; i<componenter.length; i++) {
						// Every panel is cleared and refilled, so a removed component disappears
						// and a moved one appears only in its new slot.
						paneler[i].removeAll();
						if (componenter[i] != null) {
							paneler[i].add(componenter[i], BorderLayout.CENTER);
						}
						paneler[i].invalidate();
						paneler[i].validate();
						paneler[i].repaint();
					}
				}
				invalidate();
				repaint();
			}
			
		});
	}
	
	public void printComponenter() {
		synchronized (componenter) {
			for(int i=0; i<componenter.length; i++) {
				if (componenter[i] != null) {
					FileToolElementJComponent component = (FileToolElementJComponent) componenter[i];
					System.out.println(component.getFileToolElement().getEntitet());
				}
			}
		}
	}
	
	public int getMaxAntalComponenter() {
		return MAX_ANTAL_COMPONENTER;
	}
	
	public int getAntalComponenter() {
		int u = 0;
		synchronized(componenter) {
			for(int i=0; i<componenter.length; i++) if (componenter[i] != null) u++;
		}
		return u;
	}
	
	//**** Override

	@Override
	public void paint(Graphics g) {
		synchronized (this.getTreeLock()) {
			super.paint(g);
		}
	}

	//**** Override
	
	@Override
	public void dispose() {
		super.dispose();
		// Clearing the field lets the next emptying register a fresh countdown listener.
		if (myTimerActionListener != null) {
			MyTimer.removeActionListener(myTimerActionListener);
			myTimerActionListener = null;
		}
		visible = false;
	}
	
}
