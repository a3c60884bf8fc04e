package unnamed;

/** Where the view is, subtracted from world positions when drawing. */
public final class Camera {
    /**
     * In map pixels: a world x is drawn at x minus offsetX.
     */
    public int offsetX;
    public int offsetY;
}
