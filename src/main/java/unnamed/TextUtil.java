package unnamed;

/** Numbers as the digit font draws them. */
public final class TextUtil {
    public static String format(int v) {
        // Numbers come out in plain decimal, with a leading minus sign for negatives.
        return String.valueOf(v);
    }
}
