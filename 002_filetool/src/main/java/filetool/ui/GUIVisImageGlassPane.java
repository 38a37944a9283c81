/*
 * Paints its children and then, when extraText is set, draws that text at (10, 42). setExtraText
 * repaints only when the text actually changes.
 */
package filetool.ui;

import arcommon.StringUtil;

import java.awt.Graphics;

import javax.swing.JComponent;

public class GUIVisImageGlassPane extends JComponent {

	private String extraText;

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (extraText != null) {
			g.drawString(extraText, 10, 42);
		}
	}

	public void setExtraText(String text) {
		if (StringUtil.stringEquals(extraText, text)) {
			return;
		}
		this.extraText = text;
		repaint();
	}

	private static final long serialVersionUID = -2883053160363132359L;
}
