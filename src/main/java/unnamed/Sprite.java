/*
 * Adds a position to a sprite sheet and renames four of its calls, each passing straight through,
 * so frames, animation and drawing behave as in the sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A sheet with a position. */
public class Sprite extends SpriteSheet {
    public int x;
    public int y;

    public Sprite() {
    }

    public Sprite(String path) {
        super(path);
    }

    public Frame getPart(int index) {
        return getFrame(index);
    }

    public void setAnim(int anim, int loops) {
        setAnimation(anim, loops);
    }

    /**
     * Draws at the given point rather than at x and y, and each call moves the animation one tick.
     */
    public void paint(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public boolean isAnimDone() {
        return isFinish();
    }
}
