package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Static helpers: hit tests, random numbers, text splitting and wrapping, resources. */
public final class Collision {
    public static Random rng = new Random();

    /** Opens a resource of the game's jar; a missing one is an IOException. */
    public static DataInputStream openResource(String path) throws IOException {
        InputStream in = Collision.class.getResourceAsStream(path);
        // getResourceAsStream gives null for a missing resource. Turning that into an IOException
        // gives callers one failure path.
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        return new DataInputStream(in);
    }

    /** Splits s at every occurrence of delim; the pieces between two delimiters may be empty. */
    public static String[] split(String s, String delim) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Example: split("a,,b,", ",") gives "a", "", "b", "". delim must not be empty, or indexOf
        // keeps finding it at start.
        while ((at = s.indexOf(delim, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + delim.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String[] splitText(String s, String delim) {
        return split(s, delim);
    }

    /** Breaks text into lines no wider than maxWidth, character by character; at least one line. */
    public static String[] wrapText(Font f, String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int w = f.charWidth(text.charAt(i));
            // i > start keeps at least one character on a line, so a character wider than maxWidth
            // gets a line to itself. Empty text gives one empty line.
            if (lineWidth + w > maxWidth && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A random int that is never negative. */
    public static int random() {
        // The shift clears the sign bit, giving 0 to 2^31 - 1. Math.abs would leave MIN_VALUE
        // negative.
        return rng.nextInt() >>> 1;
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        // n must be above 0; 0 throws ArithmeticException.
        return random() % n;
    }

    public static boolean randomBoolean() {
        return (rng.nextInt() & 1) == 0;
    }

    /** True num times in den. */
    public static boolean chance(int num, int den) {
        // den must be above 0. Example: chance(1, 4) is true about one time in four.
        return random() % den < num;
    }

    /** The image at path, or null when it cannot be read. */
    public static Image createImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadImage(String path) {
        return createImage(path);
    }

    /** True if the two boxes overlap. */
    public static boolean containsRect(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // The comparisons are strict, so boxes that only share an edge, such as (0,0,10,10) and
        // (10,0,10,10), do not overlap.
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /** True if the point lies in the box, whose position is relative to the screen centre. */
    public static boolean hit(Point p, TextOffset r) {
        // On the 640 x 360 screen the centre is (320, 180): an r.x of -50 puts the left edge at
        // 270.
        int left = (Display.screenWidth >> 1) + r.x;
        int top = (Display.screenHeight >> 1) + r.y;
        return p.x >= left && p.x < left + r.width && p.y >= top && p.y < top + r.height;
    }

    public static boolean contains(Point p, Rect r) {
        return hit(p, r);
    }

    /** The first box that holds the point, or -1. */
    public static int hitIndex(Point p, TextOffset[] rs) {
        for (int i = 0; i < rs.length; i++) {
            if (hit(p, rs[i])) {
                return i;
            }
        }
        return -1;
    }

    /** True if the point lies in the screen box {left, top, right, bottom}. */
    public static boolean hitRect(Point p, int[] box) {
        // Right and bottom are exclusive.
        return p.x >= box[0] && p.y >= box[1] && p.x < box[2] && p.y < box[3];
    }

    public static boolean inArea(Point p, int[] box) {
        return hitRect(p, box);
    }

    /** Draws s in colour fill with a one-pixel outline in colour outline. */
    public static void drawBorderedText(Graphics g, String s, int x, int y, int outline, int fill, int anchor) {
        // The outline is four copies, each one pixel off in a different direction. The fill is
        // drawn last so it lies on top.
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(fill);
        g.drawString(s, x, y, anchor);
    }
}
