package unnamed;

/** The hero, and the hero's global state: kind, energy and the timer sheets. */
public final class Constants extends Actor {
    /** The hero kind, which is the weapon in use: 0 to 2. */
    public static int heroKind;
    public static boolean qteKind;
    public static boolean useB;
    public static int situ;
    public static SpriteSheet tm1;
    public static SpriteSheet tm2;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean centerHeld;
    public static boolean centerLatched;
    public static int centerMode;
    /** Energy, the currency abilities are bought with. */
    public static int score;

    public boolean active;
    public int posX;
    public int posY;
    public int curAction;
    /** 2 faces left, 3 faces right. */
    public int orientation = 3;
    public SpriteSheet spriteSet;
    public int stamina;
    public int staminaCost;
    public boolean climbTrigger;
    public boolean landTrigger;
    public boolean onPlatformFlag;
    public int platformIndex;
    public boolean onDown;
    public boolean qteOn;
    public boolean qteStarted;
    public boolean canQte;
    public int[] qteKeys = new int[3];
    public int[] skillCost = new int[3];
    public int[][] frames = new int[3][1];
    public int[] frameIndex = new int[3];
    public int headOffset;
    public boolean blinking;
    public int blink;
    public boolean flagA;
    public boolean jumping;
    public int tileRow;
    public int tileCol;
    public int moveMode;
    public boolean showBattleIntro;
    public boolean frozen;
    public boolean attacking;
    public int shotCount;
    public int reloadTime;
    public int cooldownTime;
    public WeaponData[][] weapon;
    public int[] weaponLevels = new int[3];
    public int weaponIndex;
    public int[][] powerTable = new int[3][2];
    public int[][] rangeTable = new int[3][2];
    public int[][] rateTable = new int[3][2];
    private final HeroMenu menu;
    private final Level level;
    private int hp = 1000;
    private int maxHp = 1000;
    private int mp = 300;
    private int maxMp = 300;

    public Constants(int kind, Object unused, HeroMenu menu, Level level) {
        this.menu = menu;
        this.level = level;
        displayName = "hero";
    }

    public static int getSeconds() {
        return score;
    }

    public static void addEnergy(int amount) {
        score += amount;
    }

    public static boolean canClimbUp(Level level) {
        return false;
    }

    public static boolean canDrop(Level level) {
        return false;
    }

    public static boolean canLand(Level level) {
        return false;
    }

    public int hp() {
        return hp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int mp() {
        return mp;
    }

    public int getMaxMp() {
        return maxMp;
    }

    /** Adds delta to HP, kept within 0 and the maximum. */
    public void changeHp(int delta) {
        hp = Math.max(0, Math.min(maxHp, hp + delta));
    }

    /** Adds delta to MP, kept within 0 and the maximum. */
    public void changeMp(int delta) {
        mp = Math.max(0, Math.min(maxMp, mp + delta));
    }

    public void setState(int state) {
        curAction = state;
    }

    public void act(Level level) {
    }

    public boolean isGrounded() {
        return true;
    }

    public boolean isBusy() {
        return false;
    }

    public void resetState(Level level) {
    }

    public void endAction() {
    }

    public void performAction() {
    }

    public void guard() {
    }

    public void dodge() {
    }

    public void climbUp(Level level) {
    }

    public void climbDown(Level level) {
    }

    public void sneak(Level level) {
    }

    public void standUp(Level level) {
    }

    public void useItem() {
    }

    public void interact(Level level) {
    }

    public void throwItem(Level level) {
    }

    public void special() {
    }

    public void select() {
    }

    public void attack2() {
    }

    public void block() {
    }

    public void setQteKey(int key) {
    }

    public boolean overlaps(int x, int y, int w, int h) {
        return false;
    }

    public void refresh() {
    }

    public void onTouch(int x, int y) {
    }

    public void tick() {
    }

    public void setPower(int power, int mode) {
    }

    public void setRange(int range, int mode) {
    }

    public void setRate(int rate, int mode) {
    }
}
