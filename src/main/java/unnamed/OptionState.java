package unnamed;

/** A numbered value the scripts keep: a flag, a counter, or the chosen entry of a choice. */
public final class OptionState {
    public int value;

    /**
     * The index is the value itself, so a choice entry and a counter share one field.
     */
    public int getIndex() {
        return value;
    }

    public void setIndex(int index) {
        value = index;
    }
}
