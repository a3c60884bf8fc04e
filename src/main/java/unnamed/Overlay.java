package unnamed;

import javax.microedition.lcdui.Graphics;

/** Drawn over the screen while the tutorial runs. */
public final class Overlay {
    /**
     * This draws nothing, so the screen beneath is left as it is.
     */
    public void draw(Graphics g) {
    }
}
