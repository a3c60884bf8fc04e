package unnamed;

import javax.microedition.lcdui.Graphics;

/** What the canvas drives: input, one update and one paint per frame, pause and resume. */
public interface Scene {
    void pause();

    void resume();

    void pressKey(int key);

    void releaseKey(int key);

    void onPointerPressed(int x, int y);

    void onPointerReleased(int x, int y);

    void update();

    void paint(Graphics g);
}
