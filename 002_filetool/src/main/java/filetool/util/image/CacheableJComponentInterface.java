/*
 * A cacheable Swing component that is released through dispose.
 */
package filetool.util.image;

import javax.swing.JComponent;

public interface CacheableJComponentInterface {
	public JComponent getJComponent();
	public void dispose();
}
