package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/** The system menu of play: the items the hero carries. */
public final class TitleState implements GameState2 {
    private final GameMain game;
    /** HP potions in the quick slots: slot i holds item i, -1 for none. */
    public int[] itemCounters = { -1, -1, -1 };
    /** MP potions in the quick slots: slot i holds item 3 + i, 0 for none. */
    public int[] slotCounters = { 0, 0, 0 };
    /** How many of each item, by ItemTable index; 6 is the grenade. */
    public int[] quickCounters = new int[7];
    public int lastItemValue;
    public SpriteSheet imgSprites;
    public SpriteSheet icons;

    public TitleState(GameMain game) {
        this.game = game;
    }

    /** Adds count of item id. */
    public void showPage(int id, int count) {
        quickCounters[id] += count;
    }

    public void useItem(int id, int count, boolean all, boolean show) {
    }

    public void load() {
    }

    public void release() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void handlePointer(int x, int y) {
    }

    public void stop() {
    }

    public void readData(DataInputStream in) {
    }

    public void onEvent(GameEvent out) {
    }
}
