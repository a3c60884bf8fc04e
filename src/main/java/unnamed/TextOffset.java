package unnamed;

/** A box: position and size. The boxes of UI frames are relative to the screen centre. */
public class TextOffset {
    /**
     * For UI frames, (0, 0) is the screen centre, and negative values lie left of it or above it.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
