package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Numbers drawn from digit strips: /num0.png to /num4.png, one per style, each a row of cells
 * holding "0123456789/" and, in the 13-cell strips, "+-".
 */
public final class BitmapFont {
    private static final String GLYPHS = "0123456789/+-";
    /**
     * Each strip loads on first use and is kept. A strip that fails to load is tried again on the
     * next call. style must be 0 to 4.
     */
    private static final Image[] strips = new Image[5];

    /**
     * Draws s with its top-left corner at (x, y), or with its top-right corner there when align
     * is 1. Characters the strip does not hold are skipped.
     */
    public static void drawText(Graphics g, String s, int x, int y, int glyphW, int glyphH, int glyphCount,
            int style, int align) {
        if (strips[style] == null) {
            strips[style] = Collision.createImage("/num" + style + ".png");
            if (strips[style] == null) {
                return;
            }
        }
        if (align == 1) {
            // Right alignment moves the start back by the full width: "+12" with glyphW 8 starts
            // 24 pixels left of x.
            x -= s.length() * glyphW;
        }
        for (int i = 0; i < s.length(); i++) {
            int glyph = GLYPHS.indexOf(s.charAt(i));
            // A glyphCount of 11 hides "+" and "-". A skipped character still leaves its cell
            // blank, since positions go by i.
            if (glyph >= 0 && glyph < glyphCount) {
                g.drawRegion(strips[style], glyph * glyphW, 0, glyphW, glyphH, 0, x + i * glyphW, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
