package unnamed;

/** Something shown as a label with a count. */
public interface Labelled {
    /**
     * n is the count shown with the label.
     */
    void setQuantity(int n);
}
