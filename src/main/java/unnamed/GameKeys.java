/*
 * Supplies a fixed list of fourteen key names, which buildKeys builds once when the interface is
 * initialised.
 */
package unnamed;

public interface GameKeys {
    public static final String[] saveKeys =
            buildKeys();

    static String[] buildKeys() {
        return new String[]{"curMapNo", "money", "lv", "exp", "item00", "item01", "item02", "item03", "item04", "item05", "item06", "item07", "item08", "item09"};
    }
}
