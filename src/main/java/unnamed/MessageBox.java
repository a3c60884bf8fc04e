package unnamed;

/** Front end of the messages and talks: queues short messages, and enters maps and save slots. */
public final class MessageBox {
    /** Animation of the talk portrait in GameMain.talkSheet. */
    public static int portrait;
    /** Layout of the talk; "AJ" puts the portrait beside the hero. */
    public static String mode = "";
    /** What advances the talk: the digit 0, 1, 7 or 9, or confirm for 3 and 5. */
    public static int waitKey = 5;

    /** The script value with this number; a choice keeps its entry in it. */
    public static OptionState getOption(int id) {
        // An id outside the bounds of Display.playflag throws. The stored object itself is
        // returned, so setIndex on it changes the script value.
        return Display.playflag[id];
    }

    /** Queues a message: a blocking one waits for confirm, any other shows for two seconds. */
    public static void show(String text, boolean blocking) {
        // Long.MAX_VALUE as the time keeps a blocking message up until confirm ends it.
        Display.dialogQueue.addElement(new DialogMessage(text, blocking ? Long.MAX_VALUE : 2000L, blocking));
    }

    /** Starts play on the map with the hero at tile (x, y). */
    public static void show(GameMain game, String map, int x, int y) {
        game.gameState.loadMap(map);
        // One tile is 16 units: x << 4 is x * 16, so tile 3 puts the hero at 48.
        Display.activeActor.posX = x << 4;
        Display.activeActor.posY = y << 4;
    }

    /** Continues from save slot n: play resumes on its map, where the hero was saved. */
    public static void setCurrentSlot(int n) {
        GameMain.player.select(n, false);
    }
}
