package unnamed;

import java.util.Vector;

/** The save slots: every listener writes its state into slot recordPrefix + n and reads it back. */
public final class Player {
    private final GameMain game;
    public Vector listeners = new Vector();

    public Player(GameMain game) {
        this.game = game;
    }

    public void save(int slot) {
    }

    public void select(int slot, boolean flag) {
    }

    public void setSlot(int slot) {
    }

    public void setMode(int mode) {
    }

    public void flush() {
    }
}
