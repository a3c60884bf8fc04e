package unnamed;

/** A moving platform: GameScene moves it back and forth inside ranges[rangeIndex]. */
public final class MovingPlatform {
    /** {x0, y0, x1, y1} per range. */
    public int[][] ranges;
    /**
     * The row of ranges in use; it must be below ranges.length.
     */
    public int rangeIndex;
    public int x;
    public int y;
    public int speed_x;
    public int speed_y;
    /** True while moving towards +x. */
    public boolean movingRight;
    /** True while moving towards +y. */
    public boolean movingDown;
    public int width;
    public int height;
}
