package unnamed;

/** One animation of a sheet, asked for its frame at a time. */
public final class SpriteGroup {
    private final WeightedTable table;

    SpriteGroup(WeightedTable table) {
        this.table = table;
    }

    /** The frame shown t ticks into the animation, or null. */
    public Frame getFrame(int t) {
        // A group made without a table yields null for every t rather than throwing.
        return table == null ? null : table.pick(t);
    }
}
