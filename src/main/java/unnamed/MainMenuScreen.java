/*
 * Runs the title side of the game as one integer state machine. The constructor loads the logo
 * images and builds the wrapped help and credit lines, and load must follow before any menu page
 * is painted or touched. Each frame, update reads the key flags from Display, changes state or
 * hands control to GameMain through setGameState, then ends the input frame. paint advances the
 * logo timer, the overlay animation and the text scrolling, so some progress depends on paint
 * calls rather than on update. handlePointer turns touches either into injected keys that the next
 * update handles, or into the same state changes directly. returnToStart and release hand the
 * screen over to the game and free the menu sprites.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu, logo sequence, help and credits scrollers, music prompt, save slot dialogs and quit
 * confirmations, driven by the integer state field. update handles keys, handlePointer
 * maps touches onto the same transitions, and paint draws whichever state is current.
 */
public final class MainMenuScreen implements GameStateBase {
    /**
     * Cursor of the restart-warning dialog in state 36: 0 deletes the save and restarts, 1 goes
     * back to the save menu; kept in 0..1.
     */
    private int restartChoice;
    /**
     * Cursor of the music dialog in state 33, clamped to 0..1 by the up and down keys.
     */
    private int musicChoice;
    /**
     * Selected button of the save menu in state 34: 0 is new game, 1 is load. paintArchivePanel
     * uses it to pick the rects the cursor is drawn at.
     */
    private int archiveChoice;
    /**
     * Maps the menu cursor (index 0 to 8) to the state for that page, so index 2 gives state 30
     * and index 5 gives state 4. Up and down skip indexes 3 and 4, so states 31 and 32 are only
     * reached by setting state directly.
     */
    private int[] menuStates = {
        2, 3, 30, 31, 32, 4, 5, 6, 7
    };
    /**
     * Index into menuStates. paintStartPanel also draws menuRes part number menuCursor, so the
     * cursor value doubles as the sprite part of the highlighted page.
     */
    public int menuCursor = 0;
    /**
     * Rects of UI part 139, the panel behind help and credits; element 1 is the region the
     * scrolling text is clipped to.
     */
    public TextOffset[] textRects;
    /**
     * Rects of UI_XNJP part 44, drawn over help and credits; a touch in element 0 injects key -7.
     */
    private TextOffset[] buttonRects;
    /**
     * Touch buttons of the main menu, from menu part 1; indexes 0 to 3 are handled in
     * handlePointer.
     */
    private TextOffset[] dialogButtons;
    /**
     * Buttons of the save menu from menu part 11: 0 new game, 1 load, 2 back.
     */
    private TextOffset[] archiveButtons;
    /**
     * Rects of the UI part 148 dialog: element 0 is the text area, 1 the confirm button and 2 the
     * cancel button.
     */
    private TextOffset[] confirmButtons;
    private Image[] logoImages;
    private GameMain gameHost;
    /**
     * Current screen. Besides the menu pages listed in menuStates, 0 is the logo sequence, 10 and
     * 11 the scrollers, 12 the quit prompt, 13 and 16 end screens, 14 the first music prompt, 33
     * to 36 dialogs and 99 the network prompt.
     */
    public int state;
    private int reserved = 0;
    private Sprite uiRes;
    private Sprite archiveRes;
    private Sprite dialogRes;
    private Sprite secondaryUiRes;
    private Sprite menuRes;
    private Sprite overlayRes;
    private Sprite xnjpRes;
    /**
     * Number of logo images that loaded; static, so loadLogos overwrites it for every instance.
     */
    private static int logoCount = 1;
    /**
     * Cursor of the load dialog in state 35, kept in 0..1; 0 loads, 1 goes back to the menu.
     */
    private int loadChoice;
    private static String[] creditLines;
    /**
     * Screen y of the first scrolled line in help and credits; paint lowers it by scrollSpeed each
     * frame, and closing a scroller resets it.
     */
    public int scrollY;
    public int scrollSpeed;
    public static String[] helpLines;
    /**
     * Horizontal margin on each side when wrapping help and credit text, so lines wrap at the
     * screen width minus 50.
     */
    private static int textPadding = 25;
    private static int lineSpacing = 10;
    private int logoFrameTicks;
    private int logoIndex;
    /**
     * The logo timer counts 0 to 60 before it resets, so each logo stays for 61 paints.
     */
    private static int logoHoldFrames = 60;
    /**
     * Becomes true in paintStartPanel once the overlay animation ends and is not cleared in this
     * class; menu confirm and menu touches do nothing until then.
     */
    public boolean overlayShown;
    private Image recordImage;
    /**
     * Two corner squares of 70 pixels, bottom-left and bottom-right, each as two corner points;
     * the constructor builds them from Display.bottomY and rightX.
     */
    private int[][] buttonHitRects;
    /**
     * Six touch flags; in this class they are only cleared, in stop.
     */
    private boolean[] pressedFlags;

    public MainMenuScreen(GameMain gameHost) {
        // Scrolling starts with the first line at mid-screen and moves 2 pixels per paint.
        this.scrollY = Display.height >> 1;
        this.scrollSpeed = 2;
        this.overlayShown = false;
        this.pressedFlags = new boolean[]{false, false, false, false, false, false};
        this.buttonHitRects = new int[][]{{0, Display.bottomY - 70, 70, Display.bottomY}, {Display.rightX - 70, Display.bottomY - 70, Display.rightX, Display.bottomY}};
        this.gameHost = gameHost;
        // Logos load here rather than in load, so the logo sequence in state 0 can run before the
        // menu sprites exist.
        this.loadLogos();
        // Static fields, rebuilt each time an instance is created; the height and lineSpacing
        // arguments do not affect the result.
        MainMenuScreen.helpLines = buildHelpLines(textPadding, lineSpacing, Display.width, Display.height);
        MainMenuScreen.creditLines = buildCreditLines();
    }

    /**
     * Splits the help text at each '|' and wraps every piece to width - 2 * padding, then returns
     * all wrapped lines in order. For example, with width 240 and padding 25, pieces wrap at 190
     * pixels, and a piece that needs two lines adds two entries.
     */
    private static String[] buildHelpLines(int padding, int spacing, int width, int height) {
        final String[] parts = Collision.splitText("\u64cd\u4f5c\u8bf4\u660e|\u89e6\u6478\u5de6\u53f3\u7bad\u5934\u63a7\u5236\u4eba\u7269|\u79fb\u52a8\uff1b|\u89e6\u6478\u4e0a\u7bad\u5934\u8df3\u8dc3\uff1b|\u89e6\u6478\u653b\u51fb\u952e\u89e6\u53d1\u653b\u51fb\uff1b|\u89e6\u6478\u5207\u6362\u952e\u53ef\u5207\u6362\u6b66\u5668\uff1b|\u89e6\u6478\u659c\u4e0a\u7bad\u5934\u5de6\u4e0a\u8df3\u548c|\u53f3\u4e0a\u8df3\uff1b|\u89e6\u6478\u786e\u5b9a\u952e\u786e\u5b9a\uff1b|\u89e6\u6478\u6280\u80fd\u952e\u91ca\u653e\u5bf9|\u5e94\u6b66\u5668\u7279\u6b8a\u6280\u80fd\uff1b|\u89e6\u6478\u5207\u6362\u952e\u5207\u6362\u4f7f|\u7528\u6b66\u5668\uff1b|\u89e6\u6478\u53d8\u8eab\u952e\u5f00\u542f/|\u5173\u95ed\u53d8\u8eab\uff1b|\u89e6\u6478\u624b\u96f7\u952e\u6295\u63b7|\u624b\u96f7;|\u8fde\u7eed\u89e6\u6478\u5de6\u3001\u53f3\u7bad\u5934 |\u8fdb\u884c\u8eb2\u907f\u64cd\u4f5c |\u5f53\u654c\u4eba\u5934\u4e0a\u51fa\u73b0\u653b\u51fb|\u952e\u56fe\u6807\u65f6\uff0c|\u9760\u8fd1\u654c\u4eba\u89e6\u6478\u653b\u51fb\u952e|\u53ef\u4ee5\u89e6\u53d1QT|E\u653b\u51fb\uff0c\u79d2\u6740\u654c\u4eba\u3002|BOSS\u4e0d\u53ef\u4ee5\u88abQTE\u79d2|\u6740\uff0c\u4f46\u662f\u4f1a\u5e26\u6765\u5927\u91cf|\u4f24\u5bb3\u3002|\u9690\u85cf\u64cd\u4f5c\u8bf4\u660e\uff08\u8d2d\u4e70\u8ba1|\u8d39\u70b9\u540e\u5f00\u542f\uff09\uff1a|\u89e6\u6478\u653b\u51fb\u952e\u653b\u51fb\u540e\uff0c\u89e6|\u6478\u5411\u4e0a\u7bad\u5934\u53d1|\u52a8\u6311\u7a7a\uff1b|\u89e6\u6478\u653b\u51fb\u952e\u653b\u51fb\u540e\uff0c\u89e6|\u6478\u5de6\u3001\u53f3\u7bad\u5934|\u53d1\u52a8\u91cd\u51fb\uff1b|\u6709\u4e00\u5b9a\u51e0\u7387\u51fb\u98de\u6240\u6709|\u654c\u4eba\uff1b|\u6240\u6709\u6b66\u5668\u8fde\u51fb\u8ffd\u52a0\u7ec8\u7ed3|\u7206\u53d1\u653b\u51fb\u3002|\u5de6\u8f6f\u952e\u6253\u5f00\u5546\u57ce/\u786e\u5b9a\uff1b|\u53f3\u8f6f\u952e\u7cfb\u7edf\u83dc\u5355/\u8fd4\u56de\uff1b|", "|");
        // Collects the wrapped lines of all pieces, because their total count is only known after
        // wrapping.
        final Vector lines = new Vector();
        for (int partIndex = 0; partIndex < parts.length; ++partIndex) {
            final String[] wrapped = Collision.wrapText(Display.font, parts[partIndex], width - (padding << 1));
            for (int lineIndex = 0; lineIndex < wrapped.length; ++lineIndex) {
                lines.addElement(wrapped[lineIndex]);
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Same split-and-wrap as buildHelpLines for the credits text, using textPadding and
     * Display.width directly. Each '|' starts a new line even if the previous piece was short.
     */
    private static String[] buildCreditLines() {
        final String[] parts = Collision.splitText("\u6e38\u620f\u7248\u672c\uff1a|V1.0|\u670d\u52a1\u63d0\u4f9b\u5546\uff1a|\u661f\u821f\u4e92\u5a31\u5de5\u4f5c\u5ba4|\u5ba2\u670d\u7535\u8bdd\uff1a|000-00000000|\u5ba2\u670dEMAIL\uff1a|service@games.example|\u661f\u821f\u662f\u81f4\u529b\u4e8e\u624b\u673aAAA|\u8d28\u91cf\u6e38\u620f\u7684\u5f00\u53d1\u548c\u8fd0\u8425\uff0c|\u5728\u6e38\u620f\u4e2d\u5411\u7528\u6237\u63d0\u4f9b\u66f4\u591a|\u60c5\u611f\u548c\u5438\u5f15\u529b\uff0c\u4e3a\u624b\u673a\u7528|\u6237\u63d0\u4f9b\u5168\u65b0\u7684\u5a31\u4e50\u4e92\u52a8\u751f|\u6d3b\u65b9\u5f0f\u3002", "|");
        final Vector lines = new Vector();
        for (int partIndex = 0; partIndex < parts.length; ++partIndex) {
            final String[] wrapped = Collision.wrapText(Display.font, parts[partIndex], Display.width - (MainMenuScreen.textPadding << 1));
            for (int lineIndex = 0; lineIndex < wrapped.length; ++lineIndex) {
                lines.addElement(wrapped[lineIndex]);
            }
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Must run before paint or a touch in any menu state: the rect arrays and sprites below
     * are dereferenced without null checks there.
     */
    public final void load() {
        // The menu, overlay, save and dialog sprites are separate instances of one resource,
        // because paint gives each one its own animation with setAnim.
        this.uiRes = new Sprite("/UI");
        this.overlayRes = new Sprite("/zhucaidan");
        this.menuRes = new Sprite("/zhucaidan");
        this.archiveRes = new Sprite("/zhucaidan");
        this.dialogRes = new Sprite("/zhucaidan");
        this.xnjpRes = new Sprite("/UI_XNJP");
        this.secondaryUiRes = new Sprite("/UI");
        // Also fills the level's UI and hero sheets, so the game state finds them already loaded
        // after the menu.
        this.gameHost.gameState.level.uiSprites = new Sprite("/UI");
        this.gameHost.gameState.level.heroSprites = new Sprite("/HERO_DAO");

        // Taken from uiRes right after it is created; the rects stay valid only as long as that
        // sprite is loaded.
        this.textRects = this.uiRes.getPart(139).getRects();
        // Loaded only once, so calling load again after release reuses the
        // image.
        if (this.recordImage == null) {
            this.recordImage = Collision.loadImage("/imgRec.png");
        }
        this.dialogButtons = this.menuRes.getPart(1).getRects();
        this.archiveButtons = this.menuRes.getPart(11).getRects();
        this.confirmButtons = this.uiRes.getPart(148).getRects();
        this.buttonRects = this.xnjpRes.getPart(44).getRects();
    }

    /**
     * Loads up to three logos named by index 0, 1 and 2. A missing first logo sets state 14 so the
     * music prompt replaces the logo sequence, but the loop still tries the next two. Any later
     * missing logo stops the loop. For example, if only logos 0 and 1 exist, logoCount becomes 2.
     */
    private void loadLogos() {
        Image image;
        final Vector v = new Vector();
        for (int i = 0; i < 3; ++i) {
            image = null;
            // createImage throws IOException for a missing resource; the exception is swallowed
            // and image stays null, which the next check handles.
            try {
                image = Image.createImage("/logo_" + i + ".png");
            }
            catch (IOException ex) {}
            if (image == null) {
                if (i != 0) {
                    break;
                }
                this.state = 14;
            }
            else {
                v.addElement(image);
            }
        }
        // The vector holds only the images that loaded, so logoImages has no null gaps, and its
        // length sets logoCount.
        MainMenuScreen.logoCount = v.size();
        this.logoImages = new Image[MainMenuScreen.logoCount];
        v.copyInto(this.logoImages);
        v.removeAllElements();
    }

    /**
     * Handles one frame of key input for the current state, then ends the input frame so the same
     * press is not seen again next frame.
     */
    public final void update() {
        switch (this.state) {
            case 22:
            case 23: {
                // Confirm stops sound, asks the platform to open the fixed address and quits; if
                // the request throws, the trace is printed and the screen stays as it is.
                if (Display.okPressed()) {
                    try {
                        this.gameHost.releaseSound();
                        MainLet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        GameMain.instance.quitGame();
                    }
                    catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (Display.backPressed()) {
                    this.state = 21;
                    break;
                }
                break;
            }
            // Leaving help resets the scroll position and speed, so the next opening starts again
            // from mid-screen.
            case 10: {
                if (Display.confirmPressed() || Display.backPressed()) {
                    this.state = 5;
                    this.scrollY = Display.height >> 1;
                    this.scrollSpeed = 2;
                    break;
                }
                break;
            }
            case 11: {
                if (Display.confirmPressed() || Display.backPressed()) {
                    this.state = 6;
                    this.scrollY = Display.height >> 1;
                    this.scrollSpeed = 2;
                    break;
                }
                break;
            }
            // State 20 lasts one frame: it returns to state 2 and starts or stops music to match
            // Display.enableSound.
            case 20: {
                this.state = 2;
                if (Display.enableSound) {
                    Sound.setEnabled(true);
                    Display.musicFile = "1.mid";
                    this.gameHost.playSound();
                }
                else {
                    this.gameHost.releaseSound();
                }
                break;
            }
            // Shared key handling of all menu pages in menuStates. Up and down move the cursor and
            // switch to the matching page. Confirm opens that page's action only after the overlay
            // animation ends, and back leaves for the game centre.
            case 30:
            case 31:
            case 32:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                // Up from cursor 5 (state 4) becomes 4 and is raised... jumps to 2 (state 30),
                // skipping 3 and 4; up from 0 becomes -1 and wraps to 8 (state 7).
                if (Display.isUpPressed()) {
                    --this.menuCursor;
                    if (this.menuCursor == 4) {
                        this.menuCursor = 2;
                    }
                    if (this.menuCursor < 0) {
                        this.menuCursor = this.menuStates.length - 1;
                    }
                    this.state = this.menuStates[this.menuCursor];
                    break;
                }
                // Down from cursor 2 (state 30) becomes 3 and jumps to 5 (state 4); down from 8
                // becomes 9 and wraps to 0 (state 2).
                if (Display.isDownPressed()) {
                    ++this.menuCursor;
                    if (this.menuCursor == 3) {
                        this.menuCursor = 5;
                    }
                    if (this.menuCursor > this.menuStates.length - 1) {
                        this.menuCursor = 0;
                    }
                    this.state = this.menuStates[this.menuCursor];
                    break;
                }
                if (Display.confirmPressed() && this.overlayShown) {
                    // Confirm per page: 2 opens the save menu (34), 3 enters the world map, 4 the
                    // music dialog (33), 5 help (10), 6 credits (11), 7 the quit prompt (12) and
                    // 30 the network prompt (99). States 31 and 32 have no case here.
                    switch (this.state) {
                        case 21: {
                            this.state = 22;
                            break;
                        }
                        case 2: {
                            this.state = 34;
                            break;
                        }
                        case 3: {
                            // Existing records are read before being written back, so saveRecords
                            // stores loaded data, not just defaults.
                            if (Display.hasRecord(Display.recordFile)) {
                                GameMain.loadRecords();
                            }
                            GameMain.saveRecords();
                            // Leaves the menu for the world map. The flag arguments are passed
                            // the same way as in the other setGameState calls in this class.
                            this.gameHost.setGameState(this.gameHost.worldMapState, -1, true, true, false);
                            break;
                        }
                        case 5: {
                            this.state = 10;
                            break;
                        }
                        case 6: {
                            this.state = 11;
                            break;
                        }
                        case 7: {
                            this.state = 12;
                            break;
                        }
                        case 4: {
                            this.state = 33;
                            break;
                        }
                        case 30: {
                            this.state = 99;
                            break;
                        }
                    }
                    break;
                }
                if (Display.backPressed()) {
                    // Back from any main-menu page goes to the host's game centre.
                    this.gameHost.setGameState(this.gameHost.gameCentreState, -1, true, true, false);
                    break;
                }
                break;
            }
            case 12: {
                if (Display.confirmPressed()) {
                    this.gameHost.setGameState(this.gameHost.gameCentreState, -1, true, true, false);
                    // Set after setGameState so the flag belongs to the game centre that is now
                    // active.
                    this.gameHost.gameCentreState.exiting = true;
                    break;
                }
                if (Display.backPressed()) {
                    this.state = 7;
                    break;
                }
                break;
            }
            // Music dialog. Down and up clamp musicChoice to 0..1, confirm turns sound on and
            // restarts playback, and cancel turns it off and releases sound; both return to menu
            // page 4 with the cursor reset.
            case 33: {
                Display.enableSound = !Display.enableSound;
                if (Display.isDownPressed()) {
                    ++this.musicChoice;
                    if (this.musicChoice > 1) {
                        this.musicChoice = 1;
                    }
                    break;
                }
                if (Display.isUpPressed()) {
                    --this.musicChoice;
                    if (this.musicChoice < 0) {
                        this.musicChoice = 0;
                    }
                    break;
                }
                if (Display.confirmPressed()) {
                    Display.enableSound = true;
                    Sound.setEnabled(true);
                    this.gameHost.playSound();
                    this.musicChoice = 0;
                    this.state = 4;
                    break;
                }
                if (Display.cancelPressed()) {
                    Display.enableSound = false;
                    this.gameHost.releaseSound();
                    this.musicChoice = 0;
                    this.state = 4;
                    break;
                }
                break;
            }
            // Save menu, with left and right moving between two buttons. New game goes to the
            // restart warning (36) when the slot 0 record exists and starts at once otherwise.
            // Load goes to state 35 only when that record exists, else it shows a message box.
            case 34: {
                if (Display.isRightPressed()) {
                    ++this.archiveChoice;
                    if (this.archiveChoice > 1) {
                        this.archiveChoice = 1;
                    }
                    break;
                }
                if (Display.isLeftPressed()) {
                    --this.archiveChoice;
                    if (this.archiveChoice < 0) {
                        this.archiveChoice = 0;
                    }
                    break;
                }
                if (Display.confirmPressed()) {
                    if (this.archiveChoice == 0) {
                        // The record name is recordPrefix with "0" appended, the same name checked
                        // for load below and in handlePointer.
                        if (Display.hasRecord(Display.recordPrefix + 0)) {
                            this.state = 36;
                        }
                        else {
                            this.returnToStart();
                        }
                    }
                    else if (Display.hasRecord(Display.recordPrefix + 0)) {
                        this.state = 35;
                    }
                    else {
                        MessageBox.show("\u6ca1\u6709\u5b58\u6863", true);
                    }
                    break;
                }
                if (Display.cancelPressed()) {
                    this.state = 2;
                    break;
                }
                break;
            }
            // End screen: confirm returns to the main menu, back quits the game.
            case 13: {
                if (Display.confirmPressed()) {
                    this.state = 2;
                    break;
                }
                if (Display.backPressed()) {
                    GameMain.instance.quitGame();
                    break;
                }
                break;
            }
            case 16: {
                if (Display.confirmPressed()) {
                    this.state = 2;
                    break;
                }
                if (Display.backPressed()) {
                    GameMain.instance.quitGame();
                    break;
                }
                break;
            }
            // Load dialog. Choice 0 reads existing records, writes them back, selects save slot 0
            // and restarts music when sound is enabled; choice 1 or cancel returns to the main
            // menu.
            case 35: {
                if (Display.isDownPressed()) {
                    ++this.loadChoice;
                    if (this.loadChoice > 1) {
                        this.loadChoice = 1;
                    }
                    break;
                }
                if (Display.isUpPressed()) {
                    --this.loadChoice;
                    if (this.loadChoice < 0) {
                        this.loadChoice = 0;
                    }
                    break;
                }
                if (Display.confirmPressed()) {
                    if (this.loadChoice == 0) {
                        if (Display.hasRecord(Display.recordFile)) {
                            GameMain.loadRecords();
                        }
                        GameMain.saveRecords();
                        MessageBox.setCurrentSlot(0);
                        if (Display.enableSound) {
                            Sound.setEnabled(true);
                            this.gameHost.playSound();
                            break;
                        }
                        break;
                    }
                    else {
                        this.state = 2;
                        break;
                    }
                }
                else {
                    if (Display.cancelPressed()) {
                        this.state = 2;
                        break;
                    }
                    break;
                }
            }
            // Restart warning: choice 0 sets the player's slot to 0 and starts a new game through
            // returnToStart, while choice 1 or cancel returns to the save menu.
            case 36: {
                if (Display.isDownPressed()) {
                    ++this.restartChoice;
                    if (this.restartChoice > 1) {
                        this.restartChoice = 1;
                    }
                    break;
                }
                if (Display.isUpPressed()) {
                    --this.restartChoice;
                    if (this.restartChoice < 0) {
                        this.restartChoice = 0;
                    }
                    break;
                }
                if (Display.confirmPressed()) {
                    if (this.restartChoice == 0) {
                        GameMain.player.setSlot(0);
                        this.returnToStart();
                    }
                    else {
                        this.state = 34;
                    }
                    break;
                }
                if (Display.cancelPressed()) {
                    this.state = 34;
                    break;
                }
                break;
            }
            // First music prompt after the logos: confirm turns sound on, back turns it off, and
            // both reset Display. The loop sets state 2 whenever repeatCount is positive.
            case 14: {
                if (Display.confirmPressed()) {
                    Display.enableSound = true;
                    Sound.setEnabled(true);
                    this.gameHost.playSound();
                    Display.reset();
                    for (int i = 0; i < Display.repeatCount; ++i) {
                        this.state = 2;
                    }
                    break;
                }
                if (Display.backPressed()) {
                    Display.enableSound = false;
                    this.gameHost.releaseSound();
                    Display.reset();
                    for (int i = 0; i < Display.repeatCount; ++i) {
                        this.state = 2;
                    }
                    break;
                }
                break;
            }
            // Network prompt: confirm stops sound, asks the platform to open the address from the
            // GameCenterUrl application property and quits, printing the trace if that throws.
            // Back returns to page 30.
            case 99: {
                if (Display.confirmPressed()) {
                    try {
                        this.gameHost.releaseSound();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        GameMain.instance.quitGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (Display.backPressed()) {
                    this.state = 30;
                    break;
                }
                break;
            }
        }
        // Runs after every branch above, so each key press is handled in at most one frame.
        Display.endFrame();
    }

    /**
     * Order matters: menu sprites and the world map's sheets are released first, then score and
     * game state are reset. Records are read if present, written back and flushed before the game
     * starts.
     */
    public final void returnToStart() {
        // Releases first, so the menu sprites and world map sheets are freed before the game state
        // reloads its own resources.
        this.release();
        Constants.score = 0;
        this.gameHost.gameState.reset();
        if (Display.hasRecord(Display.recordFile)) {
            GameMain.loadRecords();
        }

        GameMain.saveRecords();
        GameMain.player.flush();
        System.out.println(GameConfig.initMap);
        this.gameHost.gameState.enterMap();
        // Cleared after enterMap returns.
        Display.gameRunning = false;
    }

    /**
     * Draws the current state. For states 0, 10 and 11 it also advances animations, so those
     * screens move only while paint is called.
     */
    public final void paint(final Graphics g) {
        switch (this.state) {
            case 0: {
                // After release sets logoImages to null, a return to state 0 loads the logos
                // again.
                if (logoImages == null) {
                    loadLogos();
                }
                // Logo 0 gets an orange background and logo 1 a white one; any other index keeps
                // whatever colour g last had.
                switch (logoIndex) {
                    case 0: {
                        g.setColor(0xFF9400); // first logo color
                        break;
                    }
                    case 1: {
                        g.setColor(0xFFFFFF); // second logo color
                        break;
                    }
                }
                g.fillRect(0, 0, Display.width, Display.height);
                g.drawImage(logoImages[logoIndex], (Display.width >> 1) , (Display.height >> 1) , Graphics.HCENTER | Graphics.VCENTER);
                // Holds each logo for logoHoldFrames + 1 paints. The current image is then nulled
                // and the index advanced, and after the last logo the array is dropped and state
                // moves to the music prompt (14).
                if (logoFrameTicks < logoHoldFrames) {
                    logoFrameTicks++;
                } else {
                    logoFrameTicks = 0;
                    if (logoIndex < logoCount - 1) {
                        logoImages[logoIndex] = null;
                        logoIndex++;
                    } else {
                        logoImages = null;
                        state = 14;
                        return;
                    }
                }
                return;
            }
            case 30:
            case 31:
            case 32:
            case 2: // main menu pages
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                paintStartPanel(g);
                return;
            }
            case 33: { // music
                paintStartPanel(g);
                uiRes.getPart(148).draw(g,  Display.width >> 1, Display.height >> 1);
                drawWrappedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", uiRes.getPart(148).getRects()[0]);

                break;
            }
            case 10: { // help page

                uiRes.getPart(139).draw(g,  Display.width >> 1, Display.height >> 1);
                // Moves the text up by scrollSpeed. Once the whole block has passed above the top
                // (below -lineHeight * line count, e.g. -600 for 30 lines of 20 pixels), it
                // restarts at the bottom edge of the textRects[1] region.
                this.scrollY -= this.scrollSpeed;
                if (this.scrollY < -Display.lineHeight * MainMenuScreen.helpLines.length) {
                    this.scrollY = (Display.height >> 1) + this.textRects[1].y + this.textRects[1].height;
                }
                g.setColor(16777215);
                // The text region's rect is relative to the screen centre, so half the screen size
                // is added before clipping.
                g.setClip((Display.width >> 1) + this.textRects[1].x, (Display.height >> 1) + this.textRects[1].y, this.textRects[1].width, this.textRects[1].height);
                int textY = this.scrollY;
                for (int i = 0; i < MainMenuScreen.helpLines.length; ++i) {
                    // Lines are drawn only while their top is on screen with room for a full line;
                    // the loop stops at the first line below that band, because later lines are
                    // lower still.
                    if (textY > 0 && textY < Display.height - Display.lineHeight) {
                        g.drawString(MainMenuScreen.helpLines[i], (Display.width >> 1)+this.textRects[1].x, textY, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (textY > Display.height - Display.lineHeight) {
                        break;
                    }
                    textY += Display.lineHeight;

                }
                // The clip is reset before the overlay part so the button sprite is not cut to the
                // text region.
                g.setClip(0, 0, Display.width, Display.height);
                this.xnjpRes.getPart(44).draw(g, Display.width / 2, Display.height / 2);
                break;
            }
            case 11: { // about page

                uiRes.getPart(139).draw(g,  Display.width >> 1, Display.height >> 1);
                this.scrollY -= this.scrollSpeed;
                // Same wrap rule as help, using the credit line count.
                if (this.scrollY < -Display.lineHeight * MainMenuScreen.creditLines.length) {
                    this.scrollY = (Display.height >> 1) + this.textRects[1].y + this.textRects[1].height;
                }
                g.setColor(16777215);
                g.setClip((Display.width >> 1) + this.textRects[1].x, (Display.height >> 1) + this.textRects[1].y, this.textRects[1].width, this.textRects[1].height);
                int textY = this.scrollY;
                for (int i = 0; i < MainMenuScreen.creditLines.length; ++i) {
                    if (textY > 0 && textY < Display.height - Display.lineHeight) {
                        g.drawString(MainMenuScreen.creditLines[i], (Display.width >> 1)+this.textRects[1].x, textY, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (textY > Display.height - Display.lineHeight) {
                        break;
                    }
                    textY += Display.lineHeight;

                }
                g.setClip(0, 0, Display.width, Display.height);
                xnjpRes.getPart(44).draw(g, Display.width / 2, Display.height / 2);
                break;
            }
            case 22:
            case 23: { // more games page
                g.setColor(16777215);
                // Fixed y positions 145, 175 and 205, not scaled to the screen height.
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", Display.width / 2, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", Display.width / 2, 175, Graphics.HCENTER | Graphics.TOP);
                g.drawString("wap.moregames.example", Display.width / 2, 205, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u786e\u5b9a", 0, Display.height, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("\u8fd4\u56de", Display.width, Display.height, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 16:
            case 13: { // game over screen
                // -16777216 is opaque black and -1 white as RGB ints. Anchor 1 | 32 is HCENTER |
                // BOTTOM, 4 | 32 LEFT | BOTTOM and 8 | 32 RIGHT | BOTTOM in the MIDP Graphics
                // constants.
                g.setColor(-16777216);
                g.fillRect(0, 0, Display.width, Display.height);
                g.setColor(-1);
                if (state == 13) {
                    TextDraw.draw(g, "\u6e38\u620f\u7ed3\u675f\uff01", Display.width >> 1, Display.height >> 1, 1 | 32);
                    TextDraw.draw(g, "\u8fd4\u56de\u83dc\u5355", 0, Display.height, 4 | 32);
                    TextDraw.draw(g, "\u9000\u51fa\u6e38\u620f", Display.width, Display.height, 8 | 32);
                }
                else {
                    TextDraw.draw(g, "\u6e38\u620f\u7ed3\u675f", Display.width / 2, Display.height / 2, 1 | 32);
                    TextDraw.draw(g, "\u8fd4\u56de\u83dc\u5355", 0, Display.height, 4 | 32);
                    TextDraw.draw(g, "\u9000\u51fa\u6e38\u620f", Display.width, Display.height, 8 | 32);
                    xnjpRes.getPart(37).draw(g, Display.width / 2, Display.height / 2);
                }
                break;
            }
            case 14: {
                g.setColor(0);
                g.fillRect(0, 0, Display.width, Display.height);
                // Red text with a white border, anchored HCENTER | BASELINE (1 | 64) at
                // mid-screen.
                Collision.drawBorderedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", Display.width >> 1, Display.height >> 1, 16711680, 16777215, 1 | 64);
                g.setColor(16711680);
                // Addition binds tighter than the shift, so y is (50 + height) / 2 + 4; for a
                // height of 320 that is 185 + 4 = 189, just under the bordered question.
                g.drawString("(\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u8ba9\u6e38\u620f\u66f4\u987a\u7545)", Display.width >> 1, (50 + Display.height >> 1) + 4, 1 | 64);
                // The two answer labels sit in the bottom corners, matching the buttonHitRects
                // squares that handlePointer maps to keys -6 and -7.
                Collision.drawBorderedText(g, "\u662f", 0, Display.height, 16711680, 16777215, 4 | 32);
                Collision.drawBorderedText(g, "\u5426", Display.width, Display.height, 16711680, 16777215, 8 | 32);
                break;
            }
            case 12: { // quit confirmation
                g.setColor(16777215);
                // Drawn without clearing the screen first, so whatever was painted last stays
                // behind the prompt.
                g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", Display.width >> 1, Display.height >> 1, 1 | 32);
                g.drawString("\u786e\u5b9a", 0, Display.height, 4 | 32);
                g.drawString("\u8fd4\u56de", Display.width, Display.height, 8 | 32);
                break;
            }
            // Save menu; the dialogs of states 35 and 36 draw over this same panel.
            case 34: { // save menu
                this.paintArchivePanel(g);
                break;
            }
            case 35: { // load save confirmation
                this.paintArchivePanel(g);

                uiRes.getPart(148).draw(g,  Display.width >> 1, Display.height >> 1);
                // The dialog frame and its text area come from UI part 148, the same rects
                // handlePointer tests for this state.
                drawWrappedText(g, "\u662f\u5426\u8bfb\u6863", uiRes.getPart(148).getRects()[0]);
                break;
            }
            case 36: {
                this.paintArchivePanel(g);

                uiRes.getPart(148).draw(g,  Display.width >> 1, Display.height >> 1);
                drawWrappedText(g, "\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u4f1a\u5220\u9664\u5b58\u6863", uiRes.getPart(148).getRects()[0]);
                break;
            }
            case 99: {
                g.setColor(-16777216);
                g.fillRect(0, 0, Display.width, Display.height);
                g.setColor(16777215);
                // Three lines anchored at the bottom, starting 50 pixels above mid-screen and
                // stepping by lineHeight.
                g.drawString("\u8fdb\u884c\u8054\u7f51\u64cd\u4f5c\u5c06", Display.width / 2, Display.height / 2 - 50, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("\u81ea\u52a8\u5173\u95ed\u6e38\u620f\u7a0b", Display.width / 2, Display.height / 2 - 50 + Display.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("\u5e8f\uff0c\u662f\u5426\u7ee7\u7eed?", Display.width / 2, Display.height / 2 - 50 + (Display.lineHeight << 1), Graphics.HCENTER | Graphics.BOTTOM);
                // Labels sit one font height above the bottom, in the same corners as the touch
                // squares.
                g.drawString("\u662f", 0, Display.height - Display.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString("\u5426", Display.width, Display.height - Display.font.getHeight(), Graphics.TOP | Graphics.RIGHT);
                break;
            }
        }
    }

    /**
     * Draws text in a rect given relative to the screen centre. Text that wraps to several lines
     * is drawn from the rect's top-left at 20-pixel steps. A single line is centred inside the
     * rect, e.g. in a 200-pixel-wide rect a 120-pixel string starts 40 pixels in.
     */
    private static void drawWrappedText(final Graphics g, final String text, final TextOffset anchor) {
        final String[] lines = Collision.wrapText(Display.font, text, anchor.width);
        if (lines.length > 1) {
            for (int i = 0; i < lines.length; ++i) {
                // Anchor 0 is treated as TOP | LEFT by MIDP drawString.
                g.drawString(lines[i], anchor.x + (Display.width >>1), anchor.y + (Display.height >>1) + i * 20, 0);
            }
        }
        else {
            g.drawString(lines[0], anchor.x + (Display.width >>1) + (anchor.width - Display.font.stringWidth(text)) / 2, anchor.y + (Display.height >>1) + (anchor.height - Display.font.getHeight()) / 2, 0);
        }
    }

    /**
     * Draws the background (part 14) and the save panel (part 11), then the cursor animation at
     * the selected button. Its x comes from rect archiveChoice + 2 and its y from rect
     * archiveChoice plus 15, so choice 1 uses rects[3].x and rects[1].y.
     */
    private void paintArchivePanel(final Graphics g) {

        menuRes.getPart(14).draw(g,  Display.width >> 1, Display.height >> 1);

        menuRes.getPart(11).draw(g,  Display.width >> 1, Display.height >> 1);
        TextOffset[] rects = menuRes.getPart(11).getRects();

        archiveRes.setAnim(11, -1);

        archiveRes.draw(g, rects[this.archiveChoice+2].x+(Display.width >>1), rects[this.archiveChoice].y+15+(Display.height >>1));
    }

    /**
     * Draws the background and the overlay animation; once the animation reports done,
     * overlayShown becomes true. From then on each paint adds the highlighted page part, the
     * dialog animation at part 0's first rect, and the record image in the bottom-right corner.
     */
    private void paintStartPanel(Graphics g) {
        menuRes.getPart(14).draw(g,  Display.width >> 1, Display.height >> 1);
        overlayRes.setAnim(13, 1);

        overlayRes.draw(g,  Display.width >> 1, Display.height >> 1);

        if(overlayRes.isAnimDone()){
            overlayShown=true;
        }
        if(overlayShown){
            menuRes.getPart(menuCursor).draw(g,  Display.width /2, Display.height /2);

            TextOffset[] rects = menuRes.getPart(0).getRects();
            dialogRes.setAnim(12, -1);

            dialogRes.draw(g, rects[0].x+(Display.width >>1), rects[0].y+(Display.height >>1));

            g.drawImage(recordImage, Display.rightX, Display.bottomY, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Drops logos and the menu sprites and releases the world map's sheets. paint and
     * touch handling need load again before use.
     */
    public final void release() {
        // Logos are dropped here too, so a later state 0 reloads them in paint.
        logoImages = null;
        if (uiRes != null) {
            uiRes.release();
            uiRes = null;
        }
        if (archiveRes != null) {
            archiveRes.release();
            archiveRes = null;
        }
        if (dialogRes != null) {
            dialogRes.release();
            dialogRes = null;
        }
        if (secondaryUiRes != null) {
            secondaryUiRes.release();
            secondaryUiRes = null;
        }
        if (menuRes != null) {
            menuRes.release();
            menuRes = null;
        }
        if (overlayRes != null) {
            overlayRes.release();
            overlayRes = null;
        }
        // Also releases the world map's sprites, which is why returnToStart can call this before
        // entering the game.
        gameHost.worldMapState.release();
    }

    public final void readData(final DataInputStream stream) {

    }

    public final void onEvent(final GameEvent event) {
    }

    @Override
    public final void handlePointer(int x, int y) {
        // Touches are ignored while Display blocks input. Injected keys take effect in the next
        // update, while the dialog cases below change state or start the game at once.
        if (!Display.inputBlocked) {
            Point pt = new Point(x, y);
            int index = -1;
            switch (state) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 13:
                case 16:
                case 30:
                case 31:
                case 32:
                    // Menu buttons react only after the overlay animation. Buttons 0 to 2 inject
                    // keys -6, -3 and -4, and button 3 goes to the game centre.
                    if (overlayShown) {
                        index = Collision.hitIndex(pt, dialogButtons);
                        switch (index) {
                            case 0:
                                gameHost.pressKey(-6);
                                break;
                            case 1:
                                gameHost.pressKey(-3);
                                break;
                            case 2:
                                gameHost.pressKey(-4);
                                break;
                            case 3:
                                gameHost.setGameState(gameHost.gameCentreState, -1, true, true, false);
                                break;
                        }
                    }
                    break;
                // The help and credits scrollers have one touch button, rect 0 of the overlay
                // part, which injects key -7.
                case 10:
                    if (Collision.hit(pt, buttonRects[0])) {
                        gameHost.pressKey(-7);
                    }
                    break;
                case 11:
                    if (Collision.hit(pt, buttonRects[0])) {
                        gameHost.pressKey(-7);
                    }
                    break;
                // The first music prompt maps the two corner squares to keys -6 and -7, which
                // update state 14 handles as its two answers.
                case 14:
                    if (Collision.hitRect(pt, buttonHitRects[0])) {
                        gameHost.pressKey(-6);
                    }
                    if (Collision.hitRect(pt, buttonHitRects[1])) {
                        gameHost.pressKey(-7);
                    }
                    break;
                case 22:
                case 23:
                    break;
                case 34:
                    // Same rules as confirm in update state 34, but the touch also sets
                    // archiveChoice so the cursor moves to the pressed button.
                    if (Collision.hit(pt, archiveButtons[0])) {
                        archiveChoice = 0;
                        if (Display.hasRecord(Display.recordPrefix + archiveChoice)) {
                            state = 36;
                        } else {
                            returnToStart();
                        }
                    } else if (Collision.hit(pt, archiveButtons[1])) {
                        this.archiveChoice=1;
                        if (Display.hasRecord(Display.recordPrefix + 0)) {
                            this.state = 35;
                        }
                        else {
                            MessageBox.show("\u6ca1\u6709\u5b58\u6863", true);
                        }
                    } else {
                        if (Collision.hit(pt, archiveButtons[2])) {
                            this.state = 2;
                        }
                    }
                    break;
                // Confirm repeats the keyboard load action for choice 0; cancel returns to the
                // main menu.
                case 35: // load save
                    if (Collision.hit(pt, confirmButtons[1])) {
                        if (Display.hasRecord(Display.recordFile)) {
                            GameMain.loadRecords();
                        }
                        GameMain.saveRecords();
                        MessageBox.setCurrentSlot(0);
                        if (Display.enableSound) {
                            Sound.setEnabled(true);
                            this.gameHost.playSound();
                        }
                    } else if (Collision.hit(pt, confirmButtons[2])) {
                        this.state = 2;
                    }
                    break;
                // A touch on cancel goes straight to the main menu (state 2), while the cancel key
                // in update returns to the save menu (34).
                case 36:
                    if (Collision.hit(pt, confirmButtons[1])) {
                        GameMain.player.setSlot(0);
                        this.returnToStart();
                    } else {
                        if (Collision.hit(pt, confirmButtons[2])) {
                            this.state = 2;
                        }
                    }
                    break;
                // Confirm and cancel are passed on as keys -6 and -7 for update state 33 to
                // handle.
                case 33: // music
                    if (Collision.hit(pt, confirmButtons[1])) {
                        gameHost.pressKey(-6);
                    } else if (Collision.hit(pt, confirmButtons[2])) {
                        gameHost.pressKey(-7);
                    }
                    break;
                case 12: // quit
                    // Corner touches map to -6 (bottom-left) and -7 (bottom-right). Key handling
                    // in update then decides what each one does.
                    if (Collision.hitRect(pt, buttonHitRects[0])) {
                        gameHost.pressKey(-6);
                    }
                    if (Collision.hitRect(pt, buttonHitRects[1])) {
                        gameHost.pressKey(-7);
                    }
                    break;
                // Same corner mapping as the quit prompt; update state 99 then handles the
                // injected key.
                case 99:
                    if (Collision.hitRect(pt, buttonHitRects[0])) {
                        gameHost.pressKey(-6);
                    }
                    if (Collision.hitRect(pt, buttonHitRects[1])) {
                        gameHost.pressKey(-7);
                    }
                    break;
            }
        }
    }

    /**
     * Clears every touch-pressed flag and ends the input frame, the same as after update.
     */
    public final void stop() {
        // The flag array has a fixed length of six, set in the constructor.
        for (int i = 0; i < pressedFlags.length; i++) {
            pressedFlags[i] = false;
        }
        Display.endFrame();
    }
}
