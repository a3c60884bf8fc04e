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
        equip();
    }

    /**
     * Uses count of potion id (0 to 5): the hero gets its value in HP (0 to 2) or MP (3 to 5),
     * lastItemValue keeps it and, with show, it floats over him as +N. The third argument is
     * the system menu's.
     */
    public void useItem(int id, int count, boolean all, boolean show) {
        quickCounters[id] -= count;
        lastItemValue = ItemTable.getValue(id) * count;
        if (id < 3) {
            Display.activeActor.changeHp(lastItemValue);
        } else {
            Display.activeActor.changeMp(lastItemValue);
        }
        if (show) {
            Display.blinkOn = true;
            Display.condition = id < 3 ? 1 : 2;
        }
        equip();
    }

    /** Puts the strongest HP potion held in its quick slot, and the strongest MP potion in its own. */
    private void equip() {
        for (int i = 0; i < 3; i++) {
            itemCounters[i] = -1;
            slotCounters[i] = 0;
        }
        for (int i = 2; i >= 0; i--) {
            if (quickCounters[i] > 0) {
                itemCounters[i] = i;
                break;
            }
        }
        for (int i = 2; i >= 0; i--) {
            if (quickCounters[3 + i] > 0) {
                slotCounters[i] = 3 + i;
                break;
            }
        }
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
