package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws a string in the current colour; a vertical-centre anchor centres it on y. */
public final class TextDraw {
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // MIDP drawString does not accept VCENTER for text. Moving up half a font height and
            // anchoring TOP centres the text on y instead.
            y -= g.getFont().getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        if (anchor == 0) {
            // An anchor of 0 is written out as TOP | LEFT.
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawString(s, x, y, anchor);
    }

    public static void draw(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor);
    }
}
