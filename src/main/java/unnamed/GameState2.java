package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, driven by GameMain: load and release its resources, update and paint
 * once a frame, take touches, and write and read its part of a save.
 */
public interface GameState2 {
    void load();

    void release();

    void update();

    void paint(Graphics g);

    void handlePointer(int x, int y);

    /** The pointer was released. */
    void stop();

    /**
     * Must read exactly what onEvent wrote, in the same order, because the screens' parts of a
     * save follow one another in one stream.
     */
    void readData(DataInputStream in) throws IOException;

    void onEvent(GameEvent out);
}
