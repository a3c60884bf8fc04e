package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A block of wrapped text shown a window of lines at a time. */
public final class TextScroller {
    /**
     * There is one shared scroller, so setText replaces the text for every user.
     */
    private static TextScroller instance;
    public int topLine;
    public int lineCount;
    public int visibleLines;
    /**
     * This is empty until setText, so paint draws no lines before it.
     */
    private String[] lines = new String[0];
    private Font font;

    public static TextScroller getInstance() {
        if (instance == null) {
            instance = new TextScroller();
        }
        return instance;
    }

    /** Wraps text, broken at each '\n', to width; height decides how many lines show. */
    public void setText(String text, Font font, int width, int height, int start) {
        this.font = font;
        Vector v = new Vector();
        // Each '\n' starts a new line, even when the text before it fits.
        String[] paragraphs = Collision.split(text, "\n");
        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = Collision.wrapText(font, paragraphs[i], width);
            for (int j = 0; j < wrapped.length; j++) {
                v.addElement(wrapped[j]);
            }
        }
        lines = new String[v.size()];
        v.copyInto(lines);
        lineCount = lines.length;
        // Only whole lines count: 50 pixels with a 12-pixel font show 4 lines.
        visibleLines = height / font.getHeight();
        topLine = start;
    }

    public void scroll(int delta) {
        // This is not clamped. paint needs topLine at 0 or more, and past lineCount it draws
        // nothing.
        topLine += delta;
    }

    /** Draws the visible lines from (x, y) down, one font height apart. */
    public void paint(Graphics g, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.setFont(font);
        // The loop stops at the last line even when the window reaches past it.
        for (int i = topLine; i < lineCount && i < topLine + visibleLines; i++) {
            g.drawString(lines[i], x, y + (i - topLine) * font.getHeight(), anchor);
        }
    }
}
