package filetool.util.image;

import arcommon.exception.MyLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Swing strip drawn along one edge, chosen by type, that marks selection and focus. Its preferred
 * thickness is ekstraPlads, plus 8 when visSelected and plus 2 when visHasFocus. The other
 * dimension is 1, so the layout decides the length. paint draws STOERRELSE blue lines stepping
 * inward while selected, and a black line on the outer edge while hasFocus. Top and bottom strips
 * also draw vertical lines at both ends.
 */
public class BorderComponent extends JComponent
{
    public static final int VENSTRE = 0;
    public static final int HOEJRE = 1;
    public static final int TOPPEN = 2;
    public static final int BUND = 3;
    public static final int STOERRELSE = 5;

    private int type;
    private boolean selected;
    private boolean visSelected;
    private boolean hasFocus;
    private boolean visHasFocus;
    private int ekstraPlads;

    private final static long serialVersionUID = 4256375773521046600L;

    public BorderComponent(int type, boolean selected, boolean visSelected, boolean hasFocus, boolean visHasFocus) {
       this.type  = type;
       this.selected  = selected;
       this.visSelected  = visSelected;
       this.hasFocus  = hasFocus;
       this.visHasFocus  = visHasFocus;
       this.opdaterStoerrelse();
    }

    /**
     * The thickness is recomputed from scratch, so the vis flags and ekstraPlads can be changed in
     * any order.
     */
    private void opdaterStoerrelse() {
        int extra = this.ekstraPlads;

        if (visSelected) extra += 8;
        if (visHasFocus) extra += 2;
        switch (this.type) {
            case VENSTRE:
                this.setPreferredSize( new Dimension(extra, 1) );
                break;
            case HOEJRE:
                this.setPreferredSize( new Dimension(extra, 1) );
                break;
            case TOPPEN:
                this.setPreferredSize( new Dimension(1, extra) );
                break;
            case BUND:
                this.setPreferredSize( new Dimension(1, extra) );
                break;
            default:
                MyLog.logError("Ukendt type "+this.type);
        }
    }

    @Override
    public void paint(Graphics g) {
       boolean tagFat = false;
       int w  = this.getWidth()-1;
       int h  = this.getHeight()-1;
       int x0 = 0;
       int y0 = 0;
       int x1 = 0;
       int y1 = 0;
       int dx = 0;
       int dy = 0;
       // (x0,y0)-(x1,y1) is the outer-edge line and (dx,dy) is the inward step. tagFat marks the
       // top and bottom strips, which also draw end pieces.
       switch (this.type) {
           case VENSTRE:
                x1 = 0;
                y1 = h-0;
                dx = 1;
                dy = 0;
                tagFat = false;
                break;
           case HOEJRE:
                x0 = w;
                x1 = w - 0;
                y1 = h - 0;
                dx = -1;
                dy = 0;
                tagFat = false;
                break;
           case TOPPEN:
                x0 = 0; y0 = 0; x1 = w - 0; y1 = 0; dx = 0; dy = 1; tagFat = true; break;
           case BUND:
                x0 = 0; y0 = h; x1 = w - 0; y1 = h; dx = 0; dy = -1; tagFat = true; break;
           default:
                MyLog.logError("Ukendt type "+this.type);
        }

        if (selected) {
            g.setColor(Color.blue);
            int t1 = 0;
            int t3 = 0;
            int t4 = 0;
            int t5 = 0;

            // With focus shown, the blue lines move 2 pixels inward to leave room for the focus
            // line.
            if (visHasFocus) {
                t1 = 2;
                t3 = 2 * dx; t5 = 2 * dy;
            }

            // x0 != x1 only for top and bottom, whose horizontal lines are shortened by 2 at each
            // end.
            if (visHasFocus && (x0 != x1)) t4 = 2;

            int t2 = 0;
            for (int i=0;i<BorderComponent.STOERRELSE;i++)
            {
                g.drawLine(x0 + i*dx + t3 + t4, y0 + i*dy + t5 + t2, x1 + i*dx + t3 - t4, y1 + i*dy + t5 - t2);
                if (tagFat) {
                    if (type==TOPPEN) {
                        // Vertical end lines start at t1 on the top strip and stop at h-t1 on the
                        // bottom strip, keeping clear of the focus line.
                        g.drawLine(0+i+t1, t1, i+t1, h);
                        g.drawLine(w-i-t1, t1, w-i-t1, h);
                    } else {
                        g.drawLine(0+i+t1, 0, i+t1, h - t1);
                        g.drawLine(w-i-t1, 0, w-i-t1, h - t1);
                    }
                }

            }
            // Reset so that the focus line below is drawn in black.
            g.setColor(Color.black);
        }
        if (hasFocus) {
            g.drawLine(x0, y0, x1, y1);
            if (tagFat) {
                g.drawLine(0, 0, 0, h);
                g.drawLine(w, 0, w, h);
            }
        }
    }

    public boolean getSelected() {
        return this.selected;
    }

    /**
     * Stores the flag only; the caller must repaint.
     */
    public void setSelected(boolean b) {
        this.selected = b;
    }

    public boolean getVisSelected() {
        return this.visSelected;
    }

    public void setVisSelected(boolean b) {
        this.visSelected = b;
        this.opdaterStoerrelse();
    }

    public boolean getHasFocus() {
        return this.hasFocus;
    }

    public void setHasFocus(boolean b) {
        this.hasFocus = b;
    }

    public boolean getVisHasFocus() {
        return this.visHasFocus;
    }

    public void setVisHasFocus(boolean b) {
        this.visHasFocus = b;
        this.opdaterStoerrelse();
    }

    public int getEkstraPlads() {
        return this.ekstraPlads;
    }

    /**
     * Returning early when the value is unchanged avoids a needless size update.
     */
    public void setEkstraPlads(int b) {
        if (this.ekstraPlads == b) return;

        this.ekstraPlads = b;
        this.opdaterStoerrelse();
    }
}
