package unnamed;

/** The weapon pickup of a map: hitting it while attacking offers pay point 6. */
public final class Obs {
    /**
     * This starts true for every new pickup, and nothing in this class clears it.
     */
    public boolean state = true;
    public SpriteSheet spr;
    public int x;
    public int y;
}
