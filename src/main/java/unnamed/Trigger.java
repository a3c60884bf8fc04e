package unnamed;

/** An area of a map that runs something when the hero stands in it. */
public final class Trigger {
    public Rect area = new Rect();

    /** Runs the trigger if the hero is in its area; true if it ran. */
    public boolean check(GameScene scene) {
        return false;
    }
}
