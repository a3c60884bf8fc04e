package unnamed;

/** Labelled pair of a name and a count, printed as "name x count". */
public final class NamedCount implements Labelled {

    public int kind;
    public String name;
    public int quantity;

    public NamedCount(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public final void setQuantity(int n) {
        quantity = n;
    }

    /** Flat "name x qty" form. */
    public final String toString() {
        // There are no spaces around the "x". A name "Potion" with quantity 3 prints "Potionx3".
        return name + "x" + quantity;
    }
}
