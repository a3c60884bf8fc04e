package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * The game's global state: screen size, fonts, the key tests that read BaseScreen's held-key
 * bits, the record-store names, and the flags the screens, the dialogs and the HUD share.
 */
public final class Display {
    // ---- screen: a 640 x 360 landscape canvas under every name the screens use ----
    public static final int width = 640;
    public static final int height = 360;
    public static final int screenWidth = width;
    public static final int screenHeight = height;
    public static final int canvasWidth = width;
    public static final int canvasHeight = height;
    public static final int rightX = width;
    public static final int bottomY = height;
    public static int viewWidth = width;
    public static int viewHeight = height;

    // ---- fonts ----
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font mainFont = font;
    public static final Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Taken from the medium system font, so it can differ between devices.
     */
    public static final int lineHeight = font.getHeight();

    // ---- input: the last key pressed, and the lock that defers keys ----
    public static int currentKey;
    public static int pendingKey;
    public static boolean keysLocked;
    public static boolean inputBlocked;

    /**
     * Each bit must match the one BaseScreen sets in flags for that key.
     */
    private static final int NUM0 = 1 << 0, NUM1 = 1 << 1, NUM2 = 1 << 2, NUM3 = 1 << 3, NUM4 = 1 << 4,
            NUM5 = 1 << 5, NUM6 = 1 << 6, NUM7 = 1 << 7, NUM8 = 1 << 8, NUM9 = 1 << 9, STAR = 1 << 10,
            UP = 1 << 12, DOWN = 1 << 13, LEFT = 1 << 14, RIGHT = 1 << 15, FIRE = 1 << 16,
            RIGHT_SOFT = 1 << 17, LEFT_SOFT = 1 << 18;

    private static boolean held(int mask) {
        return (BaseScreen.flags & mask) != 0;
    }

    /** The digit of the key held now (0-9, 10 for '*'), or -1. */
    public static int pressedKey() {
        // currentKey stays after a release, so the held bit decides whether the key is still down.
        if (currentKey == Canvas.KEY_STAR && held(STAR)) {
            return 10;
        }
        if (currentKey >= Canvas.KEY_NUM0 && currentKey <= Canvas.KEY_NUM9
                && held(BaseScreen.keyToFlag(currentKey))) {
            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the difference is the digit.
            return currentKey - Canvas.KEY_NUM0;
        }
        return -1;
    }

    /**
     * The number pad doubles as arrows: 2, 8, 4 and 6.
     */
    public static boolean isUp() { return held(UP | NUM2); }
    public static boolean isDown() { return held(DOWN | NUM8); }
    public static boolean isLeft() { return held(LEFT | NUM4); }
    public static boolean isRight() { return held(RIGHT | NUM6); }
    /** Menu cursor back: up, or left as the menus' touch arrows send it. */
    public static boolean isUpPressed() { return held(UP | NUM2 | LEFT); }
    /** Menu cursor on: down, or right as the menus' touch arrows send it. */
    public static boolean isDownPressed() { return held(DOWN | NUM8 | RIGHT); }
    public static boolean isUpTapped() { return isUpPressed(); }
    public static boolean isDownTapped() { return isDownPressed(); }
    public static boolean isLeftPressed() { return isLeft(); }
    public static boolean isRightPressed() { return isRight(); }
    /** Fire or the left soft key. */
    public static boolean isConfirm() { return held(FIRE | LEFT_SOFT); }
    public static boolean confirmPressed() { return isConfirm(); }
    public static boolean okPressed() { return isConfirm(); }
    public static boolean isFire() { return isConfirm(); }
    public static boolean isDialogSkip() { return isConfirm(); }
    /** Confirm, or the up-right jump key that the tutorial's jump step asks for. */
    public static boolean isSelect() { return held(FIRE | LEFT_SOFT | NUM3); }
    public static boolean isLeftSoftPressed() { return held(LEFT_SOFT); }
    /** The right soft key. */
    public static boolean isCancel() { return held(RIGHT_SOFT); }
    public static boolean backPressed() { return isCancel(); }
    public static boolean cancelPressed() { return isCancel(); }
    public static boolean isBack() { return isCancel(); }
    public static boolean isStart() { return isCancel(); }
    public static boolean isRightSoftPressed() { return isCancel(); }
    public static boolean isCreditsSkip() { return isCancel(); }
    /** Any key. */
    public static boolean isSkip() { return BaseScreen.flags != 0; }
    public static boolean isAttackKey() { return held(NUM5); }
    /** The up-left jump key. */
    public static boolean isJumpLeftKey() { return held(NUM1); }
    public static boolean isJumpRightKey() { return held(NUM3); }
    public static boolean isSkill() { return held(NUM7); }
    public static boolean isWeaponKey() { return held(NUM9); }
    public static boolean isGrenadeKey() { return held(STAR); }
    public static boolean isTransformKey() { return held(NUM0); }

    /** A press of fire or 5, taken once: the press is used up by this test. */
    public static boolean isActionPressed() {
        // The two bits are cleared after reading, so a second call gives false until the key is
        // pressed again.
        boolean pressed = held(FIRE | NUM5);
        BaseScreen.flags &= ~(FIRE | NUM5);
        return pressed;
    }

    /** Forgets every key press, so no press acts twice. */
    public static void clearKeys() {
        // pendingKeys is emptied too, so a deferred press cannot replay after the clear.
        BaseScreen.flags = 0;
        BaseScreen.pendingKeys.removeAllElements();
        currentKey = 0;
    }

    public static void resetKeys() { clearKeys(); }
    public static void flushInput() { clearKeys(); }
    /**
     * Forgets every key press but keeps currentKey, the last key, which GameScreen replays as
     * released when a touch ends.
     */
    public static void consumeInput() {
        BaseScreen.flags = 0;
        BaseScreen.pendingKeys.removeAllElements();
    }
    public static void resetInput() { clearKeys(); }
    public static void endFrame() { clearKeys(); }
    public static void resetMenu() { clearKeys(); }
    public static void reset() { clearKeys(); }
    /** Key releases are lost while the canvas is hidden, so no key may stay held. */
    public static void syncDisplay() { clearKeys(); }

    // ---- record stores ----
    /** The store of the purchase and stage-unlock flags. */
    public static final String recordStoreName = "flags";
    public static final String recordFile = recordStoreName;
    public static final String keySave = recordStoreName;
    /** Save slot n is the store recordPrefix + n. */
    public static final String recordPrefix = "save";
    public static final String saveKeyPrefix = recordPrefix;

    /** True if the store exists and holds a record. */
    public static boolean hasRecord(String name) {
        try {
            // listRecordStores gives null when there are no stores. Looking the name up first
            // makes a missing store a plain false, not an exception.
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(name)) {
                    // Passing false means an absent store is not created.
                    RecordStore rs = RecordStore.openRecordStore(name, false);
                    int n = rs.getNumRecords();
                    rs.closeRecordStore();
                    return n > 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasSave(String name) { return hasRecord(name); }
    public static boolean isKeyPressed(String name) { return hasRecord(name); }

    // ---- music, purchases and progress ----
    public static boolean enableSound;
    public static String musicFile = "1.mid";
    /** 1 while a purchase holds the music. */
    public static int soundState;
    /** False while a purchase runs. */
    public static boolean gameActive = true;
    public static boolean firstRun = true;
    public static boolean gameRunning;
    public static boolean weaponSelected;
    /** One flag per world-map area; area 0, the tutorial, is open from the start. */
    public static final boolean[] unlockFlags = { true, false, false, false, false, false };
    public static final boolean[] stageUnlocked = unlockFlags;
    public static int cursorIndex;
    public static boolean fieldMode;
    public static boolean selectionActive;
    public static int repeatCount = 1;
    public static int tipIndex;

    // ---- the hero ----
    public static Constants activeActor;
    public static int activeHeroIndex;

    // ---- dialogs, talk, prompts, options and credits ----
    public static Vector dialogQueue = new Vector();
    public static DialogMessage currentDialog;
    public static boolean dialogActive;
    public static long dialogDuration;
    public static long dialogStartTime;
    public static boolean talkActive;
    public static boolean promptActive;
    public static boolean optionMenuActive;
    public static boolean creditsActive;
    public static boolean typewriterActive;
    /**
     * These start as one empty line in colour 0, so drawing before any text is set still finds
     * filled arrays.
     */
    public static String[] textLines = new String[] { "" };
    public static int[] colorBreaks = new int[] { 0 };
    public static int[] colors = new int[] { ColorCodes.colors[0] };
    public static String[] options = new String[0];
    public static String leftSoftLabel = "";
    public static String rightSoftLabel = "";
    public static NamedCount[] speakers = new NamedCount[0];
    public static int speakerIndex;
    public static int creditsX;
    public static int creditsY;
    public static boolean wipeActive;
    public static boolean letterboxActive;
    public static Vector sceneItems = new Vector();

    // ---- play: scripts, HUD and prompts ----
    public static boolean actionA = true;
    public static boolean actionB;
    public static boolean actionReady;
    public static int pendingAction;
    public static boolean isAuto;
    public static boolean hideHud;
    public static boolean hudFlash;
    public static boolean blinkOn;
    public static int blink;
    public static int condition;
    public static boolean warningLocked;
    public static int warningLockTicks = 100;
    public static boolean countdownOn;
    public static int countdownTicks;
    public static int countdownNumber;
    public static boolean countdownChanged;
    public static int t4;
    public static int Twipe;
    public static int drainTicks;
    public static int slotA;
    public static int slotB;
    public static int msgX;
    public static int msgY;
    /** Script variables, cleared on each map entry. */
    public static OptionState[] playflag = table(16);

    private static OptionState[] table(int n) {
        // Every slot gets its own object, so no entry is null.
        OptionState[] t = new OptionState[n];
        for (int i = 0; i < n; i++) {
            t[i] = new OptionState();
        }
        return t;
    }
}
