package unnamed;

/** A box with a drift (dx, dy). */
public final class Bounds extends TextOffset {
    /**
     * Position and size come from TextOffset; only the drift is held here.
     */
    public int dx;
    public int dy;
}
