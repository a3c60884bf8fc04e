package unnamed;

/** Something that flies up and falls, then plays its animation out, see GameScene.update. */
public final class PopupEffect {
    /**
     * GameScene.update reads and writes these fields, and this class holds no behaviour of its
     * own.
     */
    public int phase;
    public boolean onFly;
    public int power;
    public int weight;
    public int jump;
    public int x;
    public int y;
    /** 3 moves towards +x. */
    public int orientation;
    public int volume;
    public SpriteSheet spriteSet;
    public boolean active;
}
