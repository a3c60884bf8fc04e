package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads maps and their scripts, and runs the script of the map in play.
 *
 * A map or script file ("/init", "/jifeidian", "name.map"; a name without a slash is read from
 * the root) is a list of commands up to its end, each a byte and its data (big-endian):
 * 0 TILES: short cols, short rows, rows x cols bytes (1 solid); starts a new map, with the hero
 * as its only actor and no weather or countdown. 1 HERO: short col, short row; the hero stands
 * on top of that tile.
 * 2 PLATFORM: shorts x0, y0, x1, y1 (the range of x and y), x, y, speed_x, speed_y, width,
 * height, in pixels; a MovingPlatform. 3 PATH: a PathSprite record. 4 MAP: UTF name; enters
 * that map.
 *
 * The same list is the map's script: the commands run in order until one shows something the
 * script waits for (a talk, a choice, a blocking message, a prompt, the credits, a tutorial group
 * or a delay); update() runs the rest once it is over. Script commands:
 * 5 SCREEN: byte s; 0 the intro, 1 the world map, 2 the title, 3 the save prompt.
 * 6 TRIGGER: shorts x, y, w, h (its area in pixels), short n, n bytes: a script run once, when
 * the hero stands in the area and no script runs.
 * 7 TALK: UTF sheet (also MessageBox.mode), unsigned byte portrait, byte waitKey, UTF speaker,
 * UTF text; frame 0's rects of the sheet are the text box and the name box. In a text, '#' and a
 * ColorCodes letter start that colour.
 * 8 CHOICE: UTF question, UTF options split by '|'; the entry taken goes to script value 2. A
 * choice and a prompt take a tap as confirm.
 * 9 MESSAGE: UTF text, boolean blocking.
 * 10 PROMPT: UTF text, UTF left and right soft labels; value 2 is 0 for confirm, 1 for back.
 * 11 CREDITS: UTF sheet, UTF lines split by '|'.
 * 12 TUTORIAL: byte group (0-6).
 * 13 WEATHER: bytes kind, k, t (GameScene.startEffect).
 * 14 COUNTDOWN: short seconds.
 * 15 UNLOCK: byte area; saved at once, and the world map marks the hero there.
 * 16 IF: byte value number, byte v, short n; the next n bytes run only if the value is v.
 * 17 EFFECT: byte kind and its data; 0 shake (byte mode, short ticks), 1 flash (short ticks,
 * int colour A, int colour B), 2 wipe, 3 letterbox (boolean on), 4 curtain (shorts top, left,
 * right, bottom), 5 delay (short ticks), 6 the player's control (boolean on; keys held are dropped).
 * An unknown command or effect ends the script; so does a file cut short.
 * 20 ENEMY: short col, short row, short hp, byte marked (1: its QTE kills it); an Enemy stands on
 * top of that tile. 21 HAZARD: short col, short row; the weapon pickup 收割者 (level.hazard)
 * lies on top of that tile, unless it is bought.
 */
public final class MapState {
    private static final int TILES = 0, HERO = 1, PLATFORM = 2, PATH = 3, MAP = 4;
    private static final int SCREEN = 5, TRIGGER = 6, TALK = 7, CHOICE = 8, MESSAGE = 9, PROMPT = 10,
            CREDITS = 11, TUTORIAL = 12, WEATHER = 13, COUNTDOWN = 14, UNLOCK = 15, IF = 16, EFFECT = 17;
    private static final int ENEMY = 20, HAZARD = 21;
    /** Frames a second. */
    private static final int FPS = 1000 / GameConfig.frameMillis;
    /** The first hint (GameMain.keyStates slot) of each tutorial group, and the end of the last. */
    private static final int[] HINTS = { 0, 2, 3, 4, 7, 8, 9, 10 };
    private final GameMain game;
    /** The script running, or null. */
    MapData script;
    /** True while the script waits for what its last command shows. */
    private boolean held;

    public MapState(GameMain game) {
        this.game = game;
    }

    /** Reads the commands of the file at path; they will place hero. */
    public static MapData load(String path, Constants hero, boolean start) {
        MapData data = new MapData();
        data.hero = hero;
        data.name = path;
        try {
            // "init" is read as "/init"; a name with its leading slash is kept.
            DataInputStream in = Collision.openResource(path.charAt(0) == '/' ? path : "/" + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is kept in memory, so apply can stop and resume later.
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
            data.commands = out.toByteArray();
        } catch (IOException e) {
            System.out.println("map " + path + ": " + e);
        }
        return data;
    }

    /** Runs the commands of data in order, up to one the script waits for; update runs the rest. */
    public static void apply(MapData data) {
        GameMain game = GameMain.instance;
        Level level = game.gameState.level;
        Constants hero = data.hero;
        MapState runner = game.mapState;
        // The first apply of this data makes it the running script. Later calls resume where it
        // stopped.
        if (data.in == null) {
            data.in = new DataInputStream(new ByteArrayInputStream(data.commands));
            runner.script = data;
            runner.held = false;
        }
        DataInputStream in = data.in;
        int code;
        try {
            // The loop stops when the script waits, or when another script, reset or an unknown
            // command replaces it.
            while (runner.script == data && !runner.waiting()) {
                // A ByteArrayInputStream gives the exact number of bytes left.
                if (in.available() == 0) {
                    runner.script = null;
                    break;
                }
                switch (code = in.readByte()) {
                case TILES:
                    // Columns come before rows in the file.
                    int cols = in.readShort();
                    level.tiles = new int[in.readShort()][cols];
                    level.mapName = data.name;
                    for (int row = 0; row < level.tiles.length; row++) {
                        for (int col = 0; col < cols; col++) {
                            level.tiles[row][col] = in.readByte();
                        }
                    }
                    // Each path sprite is released before the list drops it.
                    for (int i = 0; i < level.pathSprites.size(); i++) {
                        ((PathSprite) level.pathSprites.elementAt(i)).release();
                    }
                    level.pathSprites.removeAllElements();
                    level.triggers.removeAllElements();
                    level.movingPlatforms = null;
                    level.hazard = null;
                    // The old map's enemies are dropped with the rest; only the hero stays.
                    level.actorList.head = hero;
                    hero.nextActor = null;
                    hero.onPlatformFlag = false;
                    hero.tileRow = 0;
                    hero.tileCol = 0;
                    level.cameraX = 0;
                    level.cameraY = 0;
                    game.timeline.progress = 0;
                    game.gameState.startEffect(0, 0, 0);
                    Display.countdownOn = false;
                    GameConfig.drawMap = true;
                    GameConfig.showTriggers = GameConfig.debugMode;
                    break;
                case HERO:
                    hero.posX = in.readShort() << 4;
                    hero.posY = in.readShort() << 4;
                    hero.setState(0);
                    break;
                case PLATFORM:
                    MovingPlatform p = new MovingPlatform();
                    // Java evaluates the initializer left to right, so the four shorts are read in
                    // file order.
                    p.ranges = new int[][] {
                        { in.readShort(), in.readShort(), in.readShort(), in.readShort() } };
                    p.x = in.readShort();
                    p.y = in.readShort();
                    p.speed_x = in.readShort();
                    p.speed_y = in.readShort();
                    p.width = in.readShort();
                    p.height = in.readShort();
                    // The array grows by one for each PLATFORM, keeping file order.
                    MovingPlatform[] all = new MovingPlatform[level.movingPlatforms == null ? 1 : level.movingPlatforms.length + 1];
                    if (level.movingPlatforms != null) {
                        System.arraycopy(level.movingPlatforms, 0, all, 0, all.length - 1);
                    }
                    all[all.length - 1] = p;
                    level.movingPlatforms = all;
                    break;
                case PATH:
                    PathSprite s = new PathSprite(0, game.timeline);
                    s.load(in);
                    level.pathSprites.addElement(s);
                    break;
                case MAP:
                    // If entering the map starts another script, the loop test ends this one.
                    game.gameState.loadMap(in.readUTF());
                    break;
                case ENEMY:
                    // Java evaluates arguments left to right, so col, row, hp and marked are read
                    // in file order.
                    level.actorList.add(new Enemy(in.readShort(), in.readShort(), in.readShort(),
                            in.readByte() == 1));
                    break;
                case HAZARD:
                    Obs o = new Obs();
                    o.x = in.readShort() << 4;
                    o.y = in.readShort() << 4;
                    // The pickup is read and built even when savedFlags[6] leaves it out.
                    o.spr = new SpriteSheet("/ITEM");
                    o.spr.setAnimation(0, -1);
                    level.hazard = GameMain.savedFlags[6] ? null : o;
                    break;
                default:
                    // Codes below 5 and 20 or 21 are handled above; step takes the rest and ends
                    // the script on an unknown one.
                    runner.step(code, in);
                    break;
                }
            }
        } catch (IOException e) {
            System.out.println("map: " + e);
            runner.script = null;
        }
    }

    /** Runs script command code, 5 and up. */
    private void step(int code, DataInputStream in) throws IOException {
        switch (code) {
        case SCREEN:
            // An unknown screen number does nothing.
            switch (in.readByte()) {
            case 0:
                // the intro draws play's backdrop and keypad; a new one each time, since an intro
                // once finished stays finished
                game.gameState.load();
                game.introState = new GameStage(game);
                game.setGameState(game.introState, -1, true, true, false);
                break;
            case 1:
                game.setGameState(game.worldMapState, -1, false, true, false);
                break;
            case 2:
                Display.pendingAction = 2;
                Display.actionReady = true;
                break;
            case 3:
                game.gameState.mode = 3;
                break;
            }
            break;
        case TRIGGER:
            Trigger t = new Trigger();
            t.area.x = in.readShort();
            t.area.y = in.readShort();
            t.area.width = in.readShort();
            t.area.height = in.readShort();
            // The trigger keeps its own copy of the bytes; n must match them or the commands after
            // it are misread.
            t.script = new byte[in.readShort()];
            in.readFully(t.script);
            game.gameState.level.triggers.addElement(t);
            break;
        case TALK:
            MessageBox.mode = in.readUTF();
            // Read unsigned, so portraits 0-255.
            MessageBox.portrait = in.readUnsignedByte();
            MessageBox.waitKey = in.readByte();
            Display.speakers = new NamedCount[] { new NamedCount(MessageBox.portrait, in.readUTF()) };
            Display.speakerIndex = 0;
            GameMain.talkSheet = new SpriteSheet("/" + MessageBox.mode);
            GameMain.textOffsets = GameMain.talkSheet.getFrame(0).getRects();
            // Wrapped to the width of the text box, the sheet's first rect.
            setText(in.readUTF(), GameMain.textOffsets[0].width);
            Display.talkActive = held = true;
            break;
        case CHOICE:
            setText(in.readUTF(), Display.screenWidth / 2);
            Display.options = Collision.split(in.readUTF(), "|");
            // The choice starts on its first entry.
            MessageBox.getOption(Ids.values[2]).setIndex(0);
            // a tap confirms
            MessageBox.waitKey = 5;
            Display.optionMenuActive = held = true;
            break;
        case MESSAGE:
            String text = in.readUTF();
            // The script waits only for a blocking message.
            MessageBox.show(text, held = in.readBoolean());
            break;
        case PROMPT:
            // Leaves textBaseX free on each side.
            setText(in.readUTF(), Display.screenWidth - (GameMain.textBaseX << 1));
            Display.leftSoftLabel = in.readUTF();
            Display.rightSoftLabel = in.readUTF();
            MessageBox.waitKey = 5;
            Display.promptActive = held = true;
            break;
        case CREDITS:
            game.creditsSheet = new SpriteSheet("/" + in.readUTF());
            Display.textLines = Collision.split(in.readUTF(), "|");
            Display.creditsX = Display.screenWidth / 4;
            // The credits start just below the screen.
            Display.creditsY = Display.screenHeight;
            Display.creditsActive = held = true;
            break;
        case TUTORIAL:
            int group = in.readByte();
            // A group above 6 runs past HINTS; that is not an IOException.
            for (int i = HINTS[group]; i < HINTS[group + 1]; i++) {
                game.hintSheets[i] = new SpriteSheet("/jiaoxue");
            }
            game.tutorialGroups[group] = true;
            game.overlay = new Overlay();
            game.tutorialActive = held = true;
            break;
        case WEATHER:
            game.gameState.startEffect(in.readByte(), in.readByte(), in.readByte());
            break;
        case COUNTDOWN:
            if (Constants.countdownIntro == null) {
                Constants.countdownIntro = new SpriteSheet("/daojishi");
                Constants.countdownIcon = new SpriteSheet("/daojishi");
            }
            Display.countdownNumber = in.readShort();
            // 30 seconds at 20 frames a second is 600 ticks.
            Display.countdownTicks = Display.countdownNumber * FPS;
            Display.countdownOn = true;
            game.gameState.displayCountdown = true;
            break;
        case UNLOCK:
            // the hero goes on to the area opened, where the world map marks him
            Display.cursorIndex = in.readByte();
            Display.unlockFlags[Display.cursorIndex] = true;
            // Saved at once, so the unlock is kept even if the game ends before the next save.
            GameMain.saveRecords();
            break;
        case IF:
            int value = Display.playflag[in.readByte()].value;
            int v = in.readByte();
            int n = in.readShort();
            // Compared as ints after sign extension, so a v byte read as -1 never matches a value
            // of 255.
            if (value != v) {
                // A false test skips the whole block, including any IF nested in it.
                in.skipBytes(n);
            }
            break;
        case EFFECT:
            int kind = in.readByte();
            switch (kind) {
            case 0:
                GameMain.shakeMode = in.readByte();
                GameMain.shakeTicks = in.readShort();
                break;
            case 1:
                GameMain.flashTicks = in.readShort();
                GameMain.flashColorA = in.readInt();
                GameMain.flashColorB = in.readInt();
                break;
            case 2:
                Display.wipeActive = true;
                break;
            case 3:
                Display.letterboxActive = in.readBoolean();
                break;
            case 4:
                game.scrollTargetX = in.readShort();
                game.scrollTargetY = in.readShort();
                game.targetWidth = in.readShort();
                game.targetHeight = in.readShort();
                break;
            case 5:
                GameMain.delayTicks = in.readShort();
                // waiting lets the script go on once delayTicks reaches 0.
                held = true;
                break;
            case 6:
                // no key held through the handover acts
                Display.actionA = in.readBoolean();
                Display.consumeInput();
                break;
            default:
                System.out.println("script: no effect " + kind);
                // Clearing script ends apply's loop. The stream stays where it stopped.
                script = null;
                break;
            }
            break;
        default:
            System.out.println("script: no command " + code);
            script = null;
            break;
        }
    }

    /**
     * Shows text without its colour marks in lines no wider than width, from the first
     * character; each '#' and ColorCodes letter becomes a colour break.
     */
    static void setText(String text, int width) {
        StringBuffer plain = new StringBuffer();
        // Sized for at most one break per character, plus the default colour in entry 0.
        int[] at = new int[text.length() + 1];
        int[] colour = new int[text.length() + 1];
        colour[0] = ColorCodes.colors[0];
        int n = 1;
        for (int i = 0; i < text.length(); i++) {
            // A '#' as the last character, or one followed by something indexOfCode does not map
            // to a code, stays as text.
            int code = text.charAt(i) == '#' && i + 1 < text.length() ? ColorCodes.indexOfCode(text.charAt(i + 1)) : -1;
            if (code < 0) {
                plain.append(text.charAt(i));
            } else {
                // a break where the last one is replaces it
                if (at[n - 1] == plain.length()) {
                    n--;
                }
                at[n] = plain.length();
                colour[n++] = ColorCodes.colors[code];
                // Skips the colour letter.
                i++;
            }
        }
        Display.colorBreaks = new int[n];
        Display.colors = new int[n];
        System.arraycopy(at, 0, Display.colorBreaks, 0, n);
        System.arraycopy(colour, 0, Display.colors, 0, n);
        // Breaks count characters of the plain text, not of the marked one.
        Display.textLines = Collision.wrapText(Display.font, plain.toString(), width);
        // The text is typed out again from the start.
        GameMain.charsShown = 0;
    }

    /**
     * True while the script waits: a prompt takes confirm or back here, and keeps every other key
     * from play.
     */
    private boolean waiting() {
        if (!held) {
            return false;
        }
        if (Display.promptActive) {
            if (Display.isCancel() || Display.isConfirm()) {
                // Back wins if both are pressed; back sets 1, confirm 0.
                MessageBox.getOption(Ids.values[2]).setIndex(Display.isCancel() ? 1 : 0);
                Display.promptActive = false;
            }
            // Keys are dropped every frame the prompt shows, so none reach play.
            Display.consumeInput();
            // The script still waits this frame; the next call finds promptActive off and clears
            // held unless something else still waits.
            return true;
        }
        boolean blocking = false;
        for (int i = 0; i < Display.dialogQueue.size(); i++) {
            blocking |= ((DialogMessage) Display.dialogQueue.elementAt(i)).blocking;
        }
        // held only ever clears here; a new command must set it again.
        held &= blocking || Display.talkActive || Display.optionMenuActive || Display.creditsActive
                || game.tutorialActive || GameMain.delayTicks > 0;
        return held;
    }

    /**
     * Ends the script in play, what it shows and the tutorial group it started, and the loading
     * screen of a map entered before, as each entry into play does.
     */
    public static void reset() {
        GameMain game = GameMain.instance;
        game.mapState.script = null;
        Display.talkActive = Display.optionMenuActive = Display.promptActive = Display.letterboxActive = false;
        GameMain.delayTicks = 0;
        // 100 ends the loading screen.
        GameMain.loadProgress = 100;
        for (int i = 0; i < game.tutorialGroups.length; i++) {
            game.tutorialGroups[i] = false;
        }
        game.endTutorial();
    }

    /** Runs the script in play on, and counts the countdown's seconds down. */
    public void update() {
        // Rounds the seconds up: at 20 frames a second, 599 ticks show 30 and 580 show 29, so 0
        // shows only at 0 ticks. countdownChanged is set only on a change.
        if (Display.countdownOn && (Display.countdownTicks + FPS - 1) / FPS != Display.countdownNumber) {
            Display.countdownNumber = (Display.countdownTicks + FPS - 1) / FPS;
            Display.countdownChanged = true;
        }
        if (script != null) {
            apply(script);
        }
    }
}
