/*
 * Reads one frame from a sheet's data stream and draws it: each part is a shape element of the
 * bank placed at its own offset from the origin with its transform byte, and the frame's typed
 * rects are its boxes. drawFlipped mirrors the same offsets about the origin, and getBounds joins
 * the rects into one box.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** One picture of a sheet: shape elements placed around an origin, and its boxes. */
public final class Frame {
    private ShapeElement[] parts;
    private short[] dx;
    private short[] dy;
    private byte[] transforms;
    private Rect[] rects;

    /**
     * The bank's elements must be read before its frames, since each part is looked up by index in
     * bank.elements.
     */
    Frame(DataInputStream in, FrameBank bank) throws IOException {
        int n = in.readShort();
        parts = new ShapeElement[n];
        dx = new short[n];
        dy = new short[n];
        transforms = new byte[n];
        for (int i = 0; i < n; i++) {
            parts[i] = bank.elements[in.readShort()];
            dx[i] = in.readShort();
            dy[i] = in.readShort();
            transforms[i] = in.readByte();
        }
        rects = new Rect[in.readShort()];
        for (int i = 0; i < rects.length; i++) {
            Rect r = new Rect();
            r.x = in.readShort();
            r.y = in.readShort();
            r.width = in.readShort();
            r.height = in.readShort();
            r.type = in.readByte();
            rects[i] = r;
        }
    }

    /** Draws the parts around the origin (x, y). */
    public void draw(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            parts[i].draw(g, x + dx[i], y + dy[i], transforms[i]);
        }
    }

    /** Draws the frame mirrored left to right about x. */
    public void drawFlipped(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            // The part's offset is mirrored and its width subtracted, and the transform's value-2
            // bit toggled; with dx 4, width 10 and origin 100, the part spans 104 to 114 normally
            // and 86 to 96 flipped.
            parts[i].draw(g, x - dx[i] - parts[i].width, y + dy[i], (byte) (transforms[i] ^ 2));
        }
    }

    public void drawFrame(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public Rect[] getRects() {
        return rects;
    }

    /**
     * Returns the frame's own array, the same one getRects gives, so a change to a rect changes
     * the frame.
     */
    public Rect[] getCurrentRect() {
        return rects;
    }

    /** The box around all of the frame's rects, relative to its origin. */
    public Bounds getBounds() {
        Bounds b = new Bounds();
        // With no rects the Bounds comes back as it was constructed.
        if (rects.length == 0) {
            return b;
        }
        // Starting from the first rect avoids sentinels; rects (0,0,10,10) and (-5,4,3,20) give
        // left -5, top 0, right 10, bottom 24, so 15 by 24.
        int left = rects[0].x, top = rects[0].y;
        int right = left + rects[0].width, bottom = top + rects[0].height;
        for (int i = 1; i < rects.length; i++) {
            left = Math.min(left, rects[i].x);
            top = Math.min(top, rects[i].y);
            right = Math.max(right, rects[i].x + rects[i].width);
            bottom = Math.max(bottom, rects[i].y + rects[i].height);
        }
        b.x = left;
        b.y = top;
        b.width = right - left;
        b.height = bottom - top;
        return b;
    }
}
