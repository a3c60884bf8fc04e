package unnamed;

/** Numbers of the script values in Display.playflag; entry 2 holds the last choice. */
public final class Ids {
    /**
     * MapState reads and sets entry 2 for a choice or a prompt.
     */
    public static final int[] values = { 0, 1, 2 };
}
