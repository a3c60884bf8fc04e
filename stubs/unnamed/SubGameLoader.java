package unnamed;

import cat.platform.j2me.MainLet;

/**
 * Stand-in for the SMS billing client, which cannot be had here. start() answers at once and
 * always unpaid: it puts a failure code in {@code result}, which GameMain.update polls. No key,
 * setting or saved record makes it answer paid; only a test's own call may set {@code answer}.
 */
public final class SubGameLoader {
    /** -1 while a purchase runs; 2 or 5 paid; 0, 1, 3 or 4 refused or cancelled. */
    public static int result = -1;
    /** Left for the billing client by GameMain after a refused first-run purchase. */
    public static int pendingAction;
    /** What start() answers: 1, refused. */
    static int answer = 1;

    private final MainLet midlet;
    private final javax.microedition.lcdui.Display display;
    private final GameScreen canvas;
    private final int payPoint;
    private final String code;
    private final String name;
    private final int count;
    private final int mode;

    public SubGameLoader(MainLet midlet, javax.microedition.lcdui.Display display, GameScreen canvas,
            int payPoint, String code, String name, int count, int mode) {
        this.midlet = midlet;
        this.display = display;
        this.canvas = canvas;
        this.payPoint = payPoint;
        this.code = code;
        this.name = name;
        this.count = count;
        this.mode = mode;
        result = -1;
    }

    public void start() {
        result = answer;
    }
}
