package unnamed;

/** One key position of a PathSprite: where, which animation, and when. */
public final class Waypoint {
    /**
     * Each waypoint gets its own Point, starting at the origin.
     */
    public Point point = new Point(0, 0);
    public int frameIndex;
    public int time;
}
