/*
 * Plays a two-scene falling cutscene in which the player must press the action key four times in
 * quick succession to land. update() runs the state machine (scenes 0 and 1, and states 2 and 3
 * that reset and replay a scene), while paint() moves positions and sets the pressing and finished
 * flags that update() reads, so the two methods depend on each other from frame to frame. A missed
 * hit window sends the scene to its replay state, and resetState() restores the starting values.
 * Scene 0 fades out and then either starts sub game 0 or goes on to scene 1, and scene 1 ends by
 * loading the next map through game.gameState. Touches on keypad rectangles become key presses and
 * show one highlighted overlay frame.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameStage implements GameStateBase {
    private GameMain game;

    /**
     * Added to scrollY on each paint; it is 2 while the hit prompt shows, 30 after a miss, 1 after
     * landing in scene 0 and 0 when the fall stops.
     */
    private int scrollSpeed = 5;
    /**
     * Added to scrollX on each scene-0 paint until the cap at viewWidth - 30.
     */
    private int stepSpeed = 2;
    /**
     * How far both backdrop tiles move up on each scene-0 paint; set to 0 when the fall ends.
     */
    private int fallSpeed = 80;
    /**
     * Subtracted from spriteOffsetY on each paint; after landing it becomes -10, which moves the
     * lower sprite down 10 px per paint.
     */
    private int dropSpeed = 3;

    /**
     * Set by paint() once the hero reaches the prompt height; only then does update() count hits
     * and run the countdown.
     */
    private boolean pressing = false;
    /**
     * Scene 0 only: set on the fourth hit, it freezes the vertical movement in paint() and is
     * cleared after 5 updates.
     */
    private boolean falling = false;
    private boolean landed = false;

    /**
     * Set by paint() when the two heroes meet in scene 0; resetState() does not clear it.
     */
    private boolean finished = false;

    /**
     * Two tiles start one screen height apart, and each wraps to the bottom after passing half a
     * screen above the top.
     */
    private int backdropY1; // first backdrop tile y offset
    private int backdropY2 = Display.screenHeight; // second backdrop tile y offset
    /**
     * Counts updates after landing in scene 1; at 16 the next map loads and it returns to 0.
     */
    private int frameCounter; // frames waited before leaving the second scene
    private int spriteOffsetY; // lower hero sprite y offset
    private int scrollY; // falling hero y position
    private int scrollX; // falling hero x drift

    /**
     * Starts at 10 updates and each hit resets it to 5; it drops by one on every pressing update,
     * including the hit update, so after a hit four idle updates pass and the fifth one fails.
     */
    private int countdown = 10; // used for hit timing
    /**
     * Also sets the red bar's width at 6 px per hit.
     */
    private int hitCount; // number of successful hits
    private int landTimer; // frames until the fall stops
    /**
     * Landed heroes are drawn at viewWidth - heroXOffset.
     */
    private int heroXOffset = 415;
    private int landThreshold = 100; // hero y at which pressing starts in the second scene

    /**
     * Width of each black fade stripe, growing by 1 per paint up to screenWidth / 10.
     */
    private int fadeCount; // used for screen fade animation
    /**
     * Upward scroll of the scene-1 backdrop, grown by stepY per paint up to viewHeight + 70.
     */
    private int backdropScroll; // backdrop scroll offset in the second scene
    private int stepY = 10;

    /**
     * Sprites are created by load() and disposed by release(); powerSprite and nextButton share
     * one resource, and three sprites share another.
     */
    private Sprite heroDao;
    private Sprite transitionAnim; // scrolling backdrop
    private Sprite powerSprite; // prompt shown while pressing
    private Sprite nextButton;
    private Sprite heroSprite;
    private Sprite bottomSprite;
    private Sprite heroIdle;

    private int state; // 0: first scene, 1: second scene, 2: restart first, 3: restart second
    /**
     * Only one entry is true at a time; markPressed clears the rest before setting its index.
     */
    private boolean[] pressed = {false, false, false, false, false, false, false, false, false, false, false};

    // keypad overlay frames for each pressed button
    private int[] pressedFrames = {2, 4, 8, 6, 10, 12, 16, 14, 21, 29, 27};

    public GameStage(GameMain game) {
        this.game = game;
        // Sprites are not created here, so load() must run before the first paint().
        this.state = 0;
    }

    /**
     * Restores speeds, positions, counters and flags for a replay; state, finished, frameCounter,
     * the sprites and the key highlight are left as they are.
     */
    private void resetState() {
        scrollSpeed = 5;
        stepSpeed = 2;
        fallSpeed = 80;
        dropSpeed = 3;
        pressing = false;
        falling = false;
        landed = false;
        backdropY1 = 0;
        backdropY2 = Display.screenHeight;
        spriteOffsetY = 0;
        scrollY = 0;
        scrollX = 0;
        countdown = 10;
        hitCount = 0;
        landTimer = 0;
        fadeCount = 0;
        backdropScroll = 0;
        stepY = 10;
    }

    @Override
    public final void release() {
        // Each sprite is disposed and nulled so a later load() recreates it.
        if (transitionAnim != null) {
            transitionAnim.dispose();
            transitionAnim = null;
        }
        if (heroDao != null) {
            heroDao.dispose();
            heroDao = null;
        }
        if (bottomSprite != null) {
            bottomSprite.dispose();
            bottomSprite = null;
        }
        if (powerSprite != null) {
            powerSprite.dispose();
            powerSprite = null;
        }
        if (nextButton != null) {
            nextButton.dispose();
            nextButton = null;
        }
        if (heroSprite != null) {
            heroSprite.dispose();
            heroSprite = null;
        }
        if (heroIdle != null) {
            heroIdle.dispose();
            heroIdle = null;
        }
    }

    @Override
    public final void load() {
        // Creates only missing sprites, so it also restores any sprite nulled by release() or by
        // the finish step in update().
        if (transitionAnim == null) {
            transitionAnim = new Sprite("/xialuoguochang");
        }
        if (heroDao == null) {
            heroDao = new Sprite("/HERO_DAO");
        }
        if (bottomSprite == null) {
            bottomSprite = new Sprite("/HERO_N");
        }
        if (powerSprite == null) {
            powerSprite = new Sprite("/AJ");
        }
        if (nextButton == null) {
            nextButton = new Sprite("/AJ");
        }
        if (heroSprite == null) {
            heroSprite = new Sprite("/HERO_N");
        }
        if (heroIdle == null) {
            heroIdle = new Sprite("/HERO_N");
        }
    }

    @Override
    public final void update() {
        boolean hit;
        switch (state) {
            case 0: // first scene
                if (pressing) {
                    // The scroll slows to 2 px per paint while the player is hitting.
                    scrollSpeed = 2;
                    hit = Display.isActionPressed();
                    if (hit) {
                        countdown = 5;
                        hitCount++;
                        // The fourth hit ends pressing and starts both the short fall and the
                        // landing.
                        if (hitCount >= 4) {
                            hitCount = 4;
                            falling = true;
                            pressing = false;
                            landed = true;
                        }
                    }
                    countdown--;
                    // A miss speeds the scroll to 30 and switches to state 2, which replays scene
                    // 0 on the next update.
                    if (countdown < 0) {
                        scrollSpeed = 30;
                        state = 2; // restart
                    }
                }
                if (falling) {
                    // The freeze lasts 5 updates, after which both the scroll and the backdrop
                    // speeds drop to 0.
                    landTimer++;
                    if (landTimer >= 5) {
                        landTimer = 0;
                        scrollSpeed = 0;
                        fallSpeed = 0;
                        falling = false;
                    }
                }
                if (landed) {
                    // Runs after the falling block, so in the update where the fall ends,
                    // scrollSpeed becomes 1 and not 0.
                    scrollSpeed = 1;
                    dropSpeed = -10;
                }
                if (finished) {
                    // References to the two lower-hero sprites are dropped without disposing them,
                    // so paint() stops drawing them.
                    fallSpeed = 80;
                    pressing = false;
                    bottomSprite = null;
                    heroDao = null;
                    dropSpeed = 0;
                    return;
                }
                break;

            case 1: // second scene
                if (pressing) {
                    hit = Display.isActionPressed();
                    if (hit) {
                        countdown = 5;
                        hitCount++;
                        if (hitCount >= 4) {
                            // Clamped to 3, so the bar stays at 18 px once scene 1 is landed.
                            hitCount = 3;
                            scrollSpeed = 2;
                            landed = true;
                        }
                    }
                    // The countdown stops once landed; a miss before that switches to state 3,
                    // which replays scene 1.
                    if (!landed) {
                        countdown--;
                        if (countdown < 0) {
                            scrollSpeed = 30;
                            pressing = false;
                            state = 3; // restart second scene
                        }
                    }
                }
                if (landed) {
                    frameCounter++;
                    // frameCounter reaches 16 after 16 landed updates; the game state is then
                    // reset, the next map loaded and this stage's sprites released.
                    if (frameCounter > 15) {
                        frameCounter = 0;
                        game.gameState.reset();
                        game.gameState.loadMap("xialuojifeidian.map");
                        release();
                        return;
                    }
                }
                break;

            case 2: // restart first scene
                // The replay states apply resetState() and go straight back to their scene on the
                // next update.
                state = 0;
                resetState();
                return;

            case 3: // restart second scene
                state = 1;
                resetState();
                break;

            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        switch (state) {
            case 0: // first scene
                // The level background is drawn first so everything else sits on top of it.
                game.gameState.level.background.getFrame(0).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

                // Movement happens in paint(), so it runs once per drawn frame; the vertical
                // motion stops while falling.
                if (!falling) {
                    // scrollY goes back to 300 once it reaches twice the view height.
                    if (scrollY < (Display.viewHeight << 1)) {
                        scrollY += scrollSpeed;
                    } else {
                        scrollY = 300;
                    }
                    // With screenHeight 320 and fallSpeed 80, a tile at 0 moves to -80, -160 and
                    // -240, which is below the -160 limit, so the next paint puts it at 320.
                    if (backdropY1 >= -Display.screenHeight / 2) {
                        backdropY1 -= fallSpeed;
                    } else {
                        backdropY1 = Display.screenHeight;
                    }
                    if (backdropY2 >= -Display.screenHeight / 2) {
                        backdropY2 -= fallSpeed;
                    } else {
                        backdropY2 = Display.screenHeight;
                    }
                    if (bottomSprite != null) {
                        // The clamp only limits upward motion; after landing the negative
                        // dropSpeed moves the sprite down without a bound.
                        if (spriteOffsetY > -(Display.viewHeight << 1)) {
                            spriteOffsetY -= dropSpeed;
                        } else {
                            spriteOffsetY = -(Display.viewHeight << 1);
                        }
                    }
                }

                // The sideways drift keeps running during the fall freeze.
                if (scrollX < Display.viewWidth - 30) {
                    scrollX += stepSpeed;
                } else {
                    scrollX = Display.viewWidth - 30;
                }

                transitionAnim.getFrame(0).draw(g, Display.screenWidth / 2, (Display.screenHeight / 2) + backdropY1);
                transitionAnim.getFrame(0).draw(g, Display.screenWidth / 2, (Display.screenHeight / 2) + backdropY2);

                if (landed) {
                    // After landing heroDao plays animation 36 at the fixed landed x; before that,
                    // frame 25 follows scrollX and scrollY.
                    if (heroDao != null) {
                        heroDao.setAnimation(36, -1);
                        heroDao.paint(g, Display.viewWidth - heroXOffset, -80 + scrollY);
                    }
                } else if (heroDao != null) {
                    heroDao.getFrame(25).drawFlipped(g, 32 + scrollX, -80 + scrollY);
                }

                if (bottomSprite != null) {
                    bottomSprite.getFrame(26).drawFlipped(g, Display.viewWidth - heroXOffset - 10, (Display.viewHeight + 40) + spriteOffsetY);
                }

                // Once the hero's y, -80 + scrollY, reaches viewHeight - 90, this paint turns on
                // pressing and draws the prompt, a 20x6 outline 70 px above the hero and a red
                // fill of hitCount * 6 px.
                if (!landed && -80 + scrollY >= Display.viewHeight - 90) {
                    pressing = true;
                    powerSprite.setAnimation(5, -1);
                    powerSprite.paint(g, 32 + scrollX, -80 + scrollY);
                    g.setColor(0xFFF000);
                    g.drawRect(32 + scrollX - 10, -80 + scrollY - 70, 20, 6);
                    g.setColor(0xFF0000);
                    g.fillRect(32 + scrollX - 10 + 1, -80 + scrollY - 69, hitCount * 6, 4);
                }

                // The landing counts only when the vertical gap between the two heroes is between
                // 1 and 19 px; a gap of exactly 0 does not count.
                if (landed && Math.abs(-80 + scrollY - ((Display.viewHeight + 40) + spriteOffsetY)) > 0 &&
                        Math.abs(-80 + scrollY - ((Display.viewHeight + 40) + spriteOffsetY)) < 20) {
                    finished = true;
                }

                if (finished) {
                    heroSprite.setAnimation(13, -1);
                    heroSprite.paint(g, Display.viewWidth - heroXOffset, (Display.viewHeight + 40) + spriteOffsetY);

                    g.setColor(0x000000);
                    // Each paint widens 40 stripes spaced 16 px apart; with screenWidth 240 the
                    // fade ends after 24 paints, and every stripe is wider than its 16 px gap from
                    // 17 onward.
                    fadeCount++;
                    if (fadeCount >= Display.screenWidth / 10) {
                        fadeCount = Display.screenWidth / 10;
                        // If savedFlags[0] is false, sub game 0 starts and gameplay is marked
                        // inactive; otherwise play goes on to scene 1. Both paths then reset the
                        // values.
                        if (!GameMain.savedFlags[0]) {
                            Display.gameActive = false;
                            game.startSubGame(0);
                        } else {
                            state = 1;
                        }
                        resetState();
                    }
                    for (int i = 0; i < 40; i++) {
                        g.fillRect(i * 16, 0, fadeCount, Display.viewHeight);
                    }
                } else {
                    nextButton.setAnimation(46, -1);
                    nextButton.paint(g, 560, 250);
                }
                break;

            case 1: // second scene
                // The backdrop and the hero's scrollY both stop at viewHeight + 70, but scrollY
                // then goes back to 300.
                if (backdropScroll < Display.viewHeight + 70) {
                    backdropScroll += stepY;
                } else {
                    backdropScroll = Display.viewHeight + 70;
                }
                if (scrollY < (Display.viewHeight + 70)) {
                    scrollY += scrollSpeed;
                } else {
                    scrollY = 300;
                }

                game.gameState.level.background.getFrame(0).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
                // Frames 0 and 1 are stacked one view height apart and both scroll up by
                // backdropScroll, which stops at viewHeight + 70.
                transitionAnim.getFrame(0).draw(g, Display.viewWidth / 2, (Display.viewHeight / 2) - backdropScroll);
                transitionAnim.getFrame(1).draw(g, Display.viewWidth / 2, (Display.viewHeight / 2) + Display.viewHeight - backdropScroll);

                if (!landed) {
                    heroSprite.setAnimation(13, -1);
                    heroSprite.paint(g, Display.viewWidth - heroXOffset, scrollY);
                    // Once the hero passes landThreshold, this paint turns on pressing and draws
                    // the prompt 20 px below the hero and the bar 50 px above it.
                    if (scrollY >= landThreshold) {
                        pressing = true;
                        powerSprite.setAnimation(5, -1);
                        powerSprite.paint(g, Display.viewWidth - heroXOffset, scrollY + 20);
                        g.setColor(0xFFF000);
                        g.drawRect(Display.viewWidth - heroXOffset - 10, scrollY - 50, 20, 6);
                        g.setColor(0xFF0000);
                        g.fillRect(Display.viewWidth - heroXOffset - 10 + 1, scrollY - 49, hitCount * 6, 4);
                    }
                }

                if (landed) {
                    // After landing the view stays black while update() counts toward the map
                    // load.
                    g.setColor(0x000000);
                    g.fillRect(0, 0, Display.viewWidth, Display.viewHeight);
                } else {
                    nextButton.setAnimation(46, -1);
                    nextButton.paint(g, 560, 250);
                }
                break;

            default:
                break;
        }

        // The keypad overlay is drawn in every state, and the highlighted button's frame is drawn
        // on top of it.
        game.gameState.level.keypadSheet.getFrame(0).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
        for (int j = 0; j < pressed.length; j++) {
            if (pressed[j]) {
                int iconIndex;
                boolean draw;
                // Some highlights are drawn only when the matching keyStates entry equals 2 and,
                // for three of them, a level sheet exists; with heroKind 1, button 8 uses frame 22
                // and button 6 uses frame 18.
                if (j == 8) {
                    draw = GameMain.keyStates[3] == 2;
                    iconIndex = pressedFrames[8] + Constants.heroKind;
                } else if (j == 6) {
                    draw = GameMain.keyStates[7] == 2 && game.gameState.level.effectSheet != null;
                    iconIndex = pressedFrames[6] + (Constants.heroKind << 1);
                } else if (j == 7) {
                    draw = GameMain.keyStates[9] == 2 && game.gameState.level.magicSheet != null;
                    iconIndex = pressedFrames[7];
                } else if (j == 9) {
                    draw = GameMain.keyStates[8] == 2 && game.gameState.level.trapSheet != null;
                    iconIndex = pressedFrames[9];
                } else {
                    draw = true;
                    iconIndex = pressedFrames[j];
                }
                if (draw) {
                    game.gameState.level.keypadSheet.getFrame(iconIndex).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
                }
            }
        }
    }

    @Override
    public final void readData(DataInputStream in) {
        // no-op
    }

    @Override
    public final void onEvent(GameEvent gameEvent) {
        // no-op
    }

    @Override
    public final void handlePointer(int x, int y) {
        // Rectangles are tested one by one without else, so a touch inside several of them sends
        // several keys and only the last one stays highlighted.
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[7])) {
            game.pressKey(-1);
            markPressed(0);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[11])) {
            game.pressKey(-2);
            markPressed(1);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[9])) {
            game.pressKey(-3);
            markPressed(2);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[10])) {
            game.pressKey(-4);
            markPressed(3);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[4])) {
            game.pressKey(Canvas.KEY_NUM1);
            markPressed(4);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[8])) {
            game.pressKey(Canvas.KEY_NUM3);
            markPressed(5);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[2])) {
            game.pressKey(Canvas.KEY_NUM7);
            markPressed(6);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[12])) {
            game.pressKey(Canvas.KEY_NUM0);
            markPressed(7);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[13])) {
            game.pressKey(Canvas.KEY_NUM9);
            markPressed(8);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[14])) {
            game.pressKey(Canvas.KEY_STAR);
            markPressed(9);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[3])) {
            game.pressKey(-5);
            markPressed(10);
        }
        // The two soft-key rectangles send -6 and -7 and leave the highlight as it is.
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[0])) {
            game.pressKey(-6);
        }
        if (Collision.contains(new Point(x, y), game.gameState.level.keypadRects[1])) {
            game.pressKey(-7);
        }
    }

    private void markPressed(int index) {
        // Clearing first keeps exactly one highlighted button.
        clearPressed();
        pressed[index] = true;
    }

    private void clearPressed() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
    }

    @Override
    public final void stop() {
        // Leaving the stage removes the highlight and resets the key state.
        clearPressed();
        Display.resetKeys();
    }
}
