package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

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

    /** The counts, in the order onEvent writes them. */
    public void readData(DataInputStream in) throws IOException {
        for (int i = 0; i < itemCounters.length; i++) {
            itemCounters[i] = in.readInt();
        }
        for (int i = 0; i < slotCounters.length; i++) {
            slotCounters[i] = in.readInt();
        }
        for (int i = 0; i < quickCounters.length; i++) {
            quickCounters[i] = in.readInt();
        }
    }

    /** Writes the counts: itemCounters, slotCounters, then quickCounters. */
    public void onEvent(GameEvent out) {
        for (int i = 0; i < itemCounters.length; i++) {
            out.writeInt(itemCounters[i]);
        }
        for (int i = 0; i < slotCounters.length; i++) {
            out.writeInt(slotCounters[i]);
        }
        for (int i = 0; i < quickCounters.length; i++) {
            out.writeInt(quickCounters[i]);
        }
    }
}
