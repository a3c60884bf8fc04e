package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The save slots. Slot n is the record store Display.recordPrefix + n with one record: what every
 * listener (a GameState2) writes with onEvent, in the order they were added, read back with
 * readData in the same order.
 */
public final class Player {
    private final GameMain game;
    /**
     * Adding, removing or reordering listeners changes the record layout, and saves written before
     * are then read by the wrong listener.
     */
    public Vector listeners = new Vector();

    public Player(GameMain game) {
        this.game = game;
    }

    /** Writes every listener's state into slot n, over what it held. */
    public void save(int slot) {
        GameEvent out = new GameEvent();
        for (int i = 0; i < listeners.size(); i++) {
            ((GameState2) listeners.elementAt(i)).onEvent(out);
        }
        byte[] buf = out.toByteArray();
        try {
            // Passing true creates the store the first time this slot is saved.
            RecordStore rs = RecordStore.openRecordStore(Display.recordPrefix + slot, true);
            // A new store has no record yet. Record 1 is the only one ever written, so later saves
            // replace it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failed write is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Continues from slot n: play starts over with a new hero, as a new game does, and every
     * listener reads its state back; the scene's part enters the saved map. Both callers pass
     * false for flag, which nothing reads.
     */
    public void select(int slot, boolean flag) {
        try {
            // Passing false means an empty slot is not created: opening it throws before anything
            // is reset.
            RecordStore rs = RecordStore.openRecordStore(Display.recordPrefix + slot, false);
            byte[] buf = rs.getRecord(1);
            // The bytes are already in buf, so the store is closed before the reset and the reads.
            rs.closeRecordStore();
            // This reset comes before any listener reads, so each read starts from a new game's
            // state.
            game.gameState.reset();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
            for (int i = 0; i < listeners.size(); i++) {
                ((GameState2) listeners.elementAt(i)).readData(in);
            }
        } catch (Exception e) {
            // A read that fails part way leaves the game reset, with only the listeners before it
            // restored.
            e.printStackTrace();
        }
    }

    /** Deletes slot n, as a new game over a save does. */
    public void setSlot(int slot) {
        try {
            // Deleting a slot that was never saved throws, and the exception is only printed.
            RecordStore.deleteRecordStore(Display.recordPrefix + slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every purchase reward: what was bought is kept in slot n at once, as a save
     * would keep it. Before play has entered a map (the full game is bought in the intro) there is
     * no play to keep.
     */
    public void setMode(int slot) {
        // A null map name means no map has been entered yet.
        if (game.gameState.level.mapName != null) {
            save(slot);
        }
    }

    /** Every write above has reached its store when it returns, so nothing is left to write. */
    public void flush() {
    }
}
