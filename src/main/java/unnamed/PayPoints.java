package unnamed;

/** The seven pay points, 0 to 6, as the billing client is asked for them. */
public final class PayPoints {
    /**
     * codes[i] and names[i] describe pay point i, so keep both arrays the same length.
     */
    public static final String[] codes = { "000", "001", "002", "003", "004", "005", "006" };
    public static final String[] names = { "激活完整游戏", "能量3000", "变身不耗体力", "手雷15个", "跳关", "复活", "收割者" };
}
