package unnamed;

/** A moving platform: GameScene moves it back and forth inside ranges[nowal]. */
public final class Mar {
    /** {x0, y0, x1, y1} per range. */
    public int[][] ranges;
    public int nowal;
    public int x;
    public int y;
    public int speed_x;
    public int speed_y;
    /** True while moving towards +x. */
    public boolean xFleft;
    /** True while moving towards +y. */
    public boolean yFdown;
    public int width;
    public int height;
}
