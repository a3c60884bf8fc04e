package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something drawn over the play screen, see Display.sceneItems. */
public interface SceneItem {
    void draw(Graphics g, int x, int y);
}
