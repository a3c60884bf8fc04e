package unnamed;

/** A box of a sprite frame with its type; type 0 is an attack box. */
public final class Rect extends TextOffset {
    /**
     * The value 0 marks an attack box; the box itself comes from TextOffset.
     */
    public int type;
}
