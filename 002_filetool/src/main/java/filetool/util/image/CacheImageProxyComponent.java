/*
 * Paints an ImageComponent across the whole component and handles middle-button gestures itself,
 * while other mouse events go to the parent container's listeners. A middle drag draws a red
 * selection rectangle. On release, a selection of at least 5 pixels on each side turns zoom on,
 * and the next such release turns it off. Shift plus middle drag scrubs animation frames, and
 * middle presses with modifiers toggle loop, loop pause and running. The press, drag, release and
 * paint handlers share the anchor fields, where -1 means no anchor is set.
 */
package filetool.util.image;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

public class CacheImageProxyComponent extends JComponent {
	private ImageComponent imageComponent;
    private boolean zoom;
    private int zoomTopX;
    private int zoomTopY;
    private int zoomSizeX;
    private int zoomSizeY;
    private int animationImageIndexStart;
    
    private static final long serialVersionUID = 7028695891931234700L;
    
	private enum MouseType {PRESSED, RELEASED, DRAGGED, ENTERED, EXITED};
    
	public CacheImageProxyComponent(ImageComponent imageComponent) {
		this.imageComponent = imageComponent;
		clearZoom();
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
            public void mouseDragged(MouseEvent e) {
				// With no anchor recorded, the drag belongs to the parent.
				if (zoomTopX == -1 && zoomTopY == -1) {
					sendToParent(e, MouseType.DRAGGED);
					return;
				} 
				if (e.isShiftDown() && !e.isControlDown()) {
					imageComponent.setAnimationRun(false);					
					int stepsize = 10;
					// Integer division truncates toward zero: with the press at x=100 on frame 4,
					// dragging to x=135 gives frame 7, while x=40 gives -2, which is clamped to 0.
					int newIndex = animationImageIndexStart + (e.getX() - zoomTopX)/stepsize;
					if (newIndex < 0) {
						newIndex = 0;
					}					
					imageComponent.setAnimationImageIndex(newIndex);
					return;
				}
				// Once zoomed, the rectangle is frozen and later drags go to the parent.
				if (!zoom) {
					zoomSizeX = e.getX() - zoomTopX;
					zoomSizeY = e.getY() - zoomTopY;
					repaint();
				} else {
					sendToParent(e, MouseType.DRAGGED);
				}
            }
		});
		
        addMouseListener(new MouseAdapter() {
            @Override
			public void mousePressed(MouseEvent e) {
            	// Only the middle button is handled here; everything else keeps the parent's
            	// behaviour.
            	if (e.getButton() != MouseEvent.BUTTON2) {
            		sendToParent(e, MouseType.PRESSED);
            		return;
            	}
            	if (!e.isShiftDown() && e.isControlDown()) {
            		boolean animationLoop = imageComponent.getAnimationLoop();
            		imageComponent.setAnimationLoop(!animationLoop);
            		return;
            	}
            	if (e.isShiftDown() && e.isControlDown()) {
            		int animationLoopSleep = imageComponent.getAnimationLoopSleep();
            		// Any nonzero pause, not just 1500, is switched to 0.
            		imageComponent.setAnimationLoopSleep(animationLoopSleep == 0 ? 1500 : 0);
            		return;
            	}
            	// While zoomed, the anchor is kept except for a Shift press, so the next valid
            	// release finds the old size and turns zoom off.
            	if (!zoom || e.isShiftDown()) {
    				zoomTopX = e.getX();
    				zoomTopY = e.getY();
    				animationImageIndexStart = imageComponent.getAnimationImageIndex();
            	}
            	// A Shift press records the anchor and the current frame above, so a following
            	// Shift drag scrubs from that frame.
            	if (e.isShiftDown() && !e.isControlDown() ) {
            		boolean animationRun = imageComponent.getAnimationRun();
            		imageComponent.setAnimationRun(!animationRun);
            		return;
            	}
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            	super.mouseClicked(e);
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
            	if (e.getButton() != MouseEvent.BUTTON2) {
            		sendToParent(e, MouseType.RELEASED);
            		return;
            	}
            	// Upward or leftward drags give negative sizes and also fail this check; for
            	// example, 3x40 clears the selection and forwards the release.
            	if (zoomSizeX < 5 || zoomSizeY < 5) {
	        		clearZoom();
	        		sendToParent(e, MouseType.RELEASED);
	        		return;
            	}
            	zoom = !zoom;
            	if (zoom) {
				    imageComponent.setZoom(zoomTopX, zoomTopY, zoomSizeX, zoomSizeY);
				    repaint();
	        	} else {
	        		clearZoom();
	        	}
            }

            @Override
            public void mouseEntered(MouseEvent e) {
    			sendToParent(e, MouseType.ENTERED);
            }

            @Override
            public void mouseExited(MouseEvent e) {
    			sendToParent(e, MouseType.EXITED);
            }
          });
        addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.getWheelRotation() == -1) {
					imageComponent.setUseNewAnimation(true);
				} else {
					imageComponent.setUseNewAnimation(false);
				}
			}        	
        });
	}
	
	/**
	 * Resets the anchor to the -1 sentinel, which the drag handler and paint both test, and the
	 * size to 0, so a release without a new drag fails the 5-pixel check.
	 */
	private void clearZoom() {
		if (imageComponent != null) {
			imageComponent.clearZoom();
		}
		zoomTopX = -1;
		zoomTopY = -1;
		zoomSizeX = 0;
		zoomSizeY = 0;
		repaint();
	}		
	
	/**
	 * Retargets the event's source to the parent and calls the parent's listeners directly; drags
	 * use its motion listeners and return before the switch.
	 */
	private void sendToParent(MouseEvent e, MouseType mouseType) {

		Container parent = this.getParent();
		e.setSource(parent);
		if (mouseType == MouseType.DRAGGED) {
			MouseMotionListener[] mouseMotionListeners = parent.getMouseMotionListeners(); 
			for (int i = 0; i < mouseMotionListeners.length; i++) {
				mouseMotionListeners[i].mouseDragged(e);
			}
			return;
		}	    	
		MouseListener[] mouseListeners = parent.getMouseListeners(); 
		for (int i = 0; i < mouseListeners.length; i++) {
			switch (mouseType) {
			case PRESSED:
				mouseListeners[i].mousePressed(e);
				break;
			case RELEASED:
				mouseListeners[i].mouseReleased(e);
				break;
			case ENTERED:
				mouseListeners[i].mouseEntered(e);
				break;
			case EXITED:
				mouseListeners[i].mouseExited(e);
				break;
			case DRAGGED:
				throw new RuntimeException("Internal error");
			default:
				throw new RuntimeException("Unknown mouse type "+mouseType);
			}
		}
	}
	
	public void paint(Graphics g) {
		if (imageComponent == null) {
			return;
		}
		imageComponent.paint(g, getWidth() - 1, getHeight() - 1, 0, 0);
		// The rectangle shows only while a selection is in progress, not after zoom is applied.
		if (!zoom && zoomTopX != -1 && zoomTopY != -1) {
		    g.setColor(Color.red);
		    g.drawRect(zoomTopX, zoomTopY, zoomSizeX, zoomSizeY);
		}
	}
}
