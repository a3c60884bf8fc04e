package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** The system menu of play: the items the hero carries. */
public final class TitleState implements GameState2 {
    /**
     * Play's scene and the state switches go through game.
     */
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
        // id indexes quickCounters, so it must be 0 to 6; the quick slots are rebuilt after every
        // change.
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
        // The hero gets the item's value times count; a value of 50 used 3 at once gives 150.
        lastItemValue = ItemTable.getValue(id) * count;
        if (id < 3) {
            Display.activeActor.changeHp(lastItemValue);
        } else {
            Display.activeActor.changeMp(lastItemValue);
        }
        if (show) {
            Display.blinkOn = true;
            // 1 marks an HP gain and 2 an MP gain; play shows 0 and 3 for its own warnings.
            Display.condition = id < 3 ? 1 : 2;
        }
        equip();
    }

    /** Puts the strongest HP potion held in its quick slot, and the strongest MP potion in its own. */
    private void equip() {
        // Cleared first, so a kind that ran out leaves its slot empty.
        for (int i = 0; i < 3; i++) {
            itemCounters[i] = -1;
            slotCounters[i] = 0;
        }
        // Walking down from 2 finds the highest HP index held and fills only that slot: counts {3,
        // 0, 1} set slot 2 and leave slots 0 and 1 at -1.
        for (int i = 2; i >= 0; i--) {
            if (quickCounters[i] > 0) {
                itemCounters[i] = i;
                break;
            }
        }
        // The same for MP, whose counts sit at 3 to 5.
        for (int i = 2; i >= 0; i--) {
            if (quickCounters[3 + i] > 0) {
                slotCounters[i] = 3 + i;
                break;
            }
        }
    }

    /** The system menu: frame 217 of imgSprites (/UI); its rects, from the screen centre. */
    private static final int MENU = 217, CURSOR = 218, SHOP = 7, BACK = 8, TITLE = 9, TEXT = 10;
    /** The item rows, name and count; rects 0..6. */
    NamedCount[] rows;
    int cursor;

    /** Opens with the cursor on the first item. */
    public void load() {
        // Rows are built once and kept across openings; ItemTable.medicineNames needs an entry for
        // each of the 7 items.
        if (rows == null) {
            rows = new NamedCount[quickCounters.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new NamedCount(i, ItemTable.medicineNames[i]);
            }
        }
        cursor = 0;
    }

    /** imgSprites and icons belong to play's HUD, which keeps them. */
    public void release() {
    }

    /** Up and down choose an item; confirm opens the mall; back returns to play. */
    public void update() {
        if (Display.isBack()) {
            game.setGameState(game.gameState, -1, true, true, false);
        } else if (Display.isConfirm()) {
            game.setGameState(game.helpState, -1, true, true, false);
        } else if (Display.isDownTapped()) {
            // Wraps: down from the last row goes to 0, and up from 0 goes to the last.
            cursor = (cursor + 1) % rows.length;
        } else if (Display.isUpTapped()) {
            cursor = (cursor + rows.length - 1) % rows.length;
        }
        // Flushed each frame, so one press is not read again on the next.
        Display.flushInput();
    }

    /** Play beneath, then the items with their icons and counts, and the chosen one's use. */
    public void paint(Graphics g) {
        // Play is drawn first so the menu shows over the stage.
        game.gameState.level.render(g, 0, 0, true);
        int cx = Display.screenWidth / 2;
        int cy = Display.screenHeight / 2;
        Frame menu = imgSprites.getFrame(MENU);
        Rect[] r = menu.getRects();
        menu.draw(g, cx, cy);
        // cursor is 0 to 6, so the menu frame needs rects 0 to 6 for the rows, besides 7 to 10.
        imgSprites.getFrame(CURSOR).draw(g, cx + r[cursor].x, cy + r[cursor].y);
        g.setColor(0xFFFFFF);
        g.drawString("系统菜单", cx, cy + r[TITLE].y, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < rows.length; i++) {
            // Quantities are refreshed on every paint, so counts follow uses and purchases without
            // a reload.
            rows[i].setQuantity(quickCounters[i]);
            imgSprites.getFrame(i).draw(g, cx + r[i].x + 4, cy + r[i].y + 4);
            g.drawString(rows[i].toString(), cx + r[i].x + 28, cy + r[i].y + 2, Graphics.LEFT | Graphics.TOP);
        }
        // healingNames is indexed by the row, so it needs 7 entries too.
        g.drawString(ItemTable.healingNames[cursor], cx + r[TEXT].x + 4, cy + r[TEXT].y + 2, Graphics.LEFT | Graphics.TOP);
        // The text's top is set 8 above the button's middle to centre the line in it.
        g.drawString("商城", cx + r[SHOP].x + r[SHOP].width / 2, cy + r[SHOP].y + r[SHOP].height / 2 - 8,
                Graphics.HCENTER | Graphics.TOP);
        g.drawString("返回", cx + r[BACK].x + r[BACK].width / 2, cy + r[BACK].y + r[BACK].height / 2 - 8,
                Graphics.HCENTER | Graphics.TOP);
    }

    /** A row chooses its item; the two buttons act as the soft keys. */
    public void handlePointer(int x, int y) {
        // Every row is checked; if rects overlap, the last one containing the point wins.
        Rect[] r = imgSprites.getFrame(MENU).getRects();
        Point p = new Point(x, y);
        for (int i = 0; i < rows.length; i++) {
            if (Collision.contains(p, r[i])) {
                cursor = i;
            }
        }
        if (Collision.contains(p, r[SHOP])) {
            // -6 and -7 are the soft key codes the tests press as LEFT_SOFT and RIGHT_SOFT.
            game.pressKey(-6);
        }
        if (Collision.contains(p, r[BACK])) {
            game.pressKey(-7);
        }
    }

    public void stop() {
    }

    /** The counts, in the order onEvent writes them. */
    public void readData(DataInputStream in) throws IOException {
        // The order must match onEvent's: 3, 3 and 7 ints, 13 in all.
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
