/*
 * Menu screen with four entries. In state 0, update moves selectedIndex between 1 and 4, switches
 * to game.gameState on start, and on fire moves state to the chosen entry if that entry's
 * GameMain.savedFlags bit is false; update then calls game.startSubGame with that entry. paint
 * draws the level, the cursor, a marker on flagged entries and a touch overlay. handlePointer
 * turns touches into key codes through game.pressKey and records which button to show as pressed.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2 implements GameState2 {
    private GameMain     game;               // 游戏主类
    private SpriteSheet  cursorFrame;
    private SpriteSheet  highlight;          // 高亮
    private SpriteSheet  frame;
    private SpriteSheet  uiSprites;          // UI精灵图
    /**
     * 0 means choosing; 1 to 4 name the entry whose sub-game update starts.
     */
    public int           state = 0;         // 状态
    /**
     * Kept within 1..4. paint reads buttonRects[selectedIndex - 1], so entry 1 uses rect 0.
     */
    private int          selectedIndex = 1; // 选中索引
    private Rect[]       hitAreas;           // 触摸区域
    /**
     * Overlay flags indexed by button, not by hit area; markPressed leaves at most one set.
     */
    private boolean[]    pressed = new boolean[6]; // 按下状态数组

    public MainMenuScreen2(GameMain mainGame) {
        this.game         = mainGame;
        load();
        this.state        = 0;
    }

    public final void release() { }

    public final void load() {
        this.cursorFrame = new SpriteSheet("/UI");
        this.highlight   = new SpriteSheet("/UI");
        this.frame       = new SpriteSheet("/UI");
        this.uiSprites   = new SpriteSheet("/UI_XNJP");
        // Frame 37 supplies the touch zones, and handlePointer reads indexes 0 to 5 of them.
        this.hitAreas    = this.uiSprites.getFrame(37).getRects();
    }

    public final void update() {
        switch (this.state) {
            case 0:
                if (Display.isStart())                   this.game.setGameState(this.game.gameState, -1, true, true, false);
                else if (Display.isDownTapped())            { this.selectedIndex++; if (this.selectedIndex > 4) this.selectedIndex = 4; }
                else if (Display.isUpTapped())            { this.selectedIndex--; if (this.selectedIndex < 1) this.selectedIndex = 1; }
                else if (Display.isFire() && !GameMain.savedFlags[this.selectedIndex]) this.state = this.selectedIndex;
                Display.flushInput();
                break;
            case 1: this.game.startSubGame(1); break;
            case 2: this.game.startSubGame(2); break;
            case 3: this.game.startSubGame(3); break;
            case 4: this.game.startSubGame(4); break;
        }
    }

    public final void paint(Graphics g) {
        this.game.gameState.level.render(g, 0, 0, true);
        this.cursorFrame.setFrame(31, -1);
        this.cursorFrame.draw(g, Display.viewWidth / 2, Display.viewHeight / 2);
        Rect[] buttonRects = this.cursorFrame.getBank().getRects();
        this.highlight.setFrame(2, -1);
        this.highlight.draw(g, Display.viewWidth / 2 + buttonRects[this.selectedIndex - 1].x, Display.viewHeight / 2 + buttonRects[this.selectedIndex - 1].y);
        // Only entries 2 to 4 can carry the saved marker. It is drawn from frame 216, just right
        // of the button rect and 5 pixels down.
        for (int i = 2; i < 5; i++) {
            if (GameMain.savedFlags[i]) this.frame.getFrame(216).drawFrame(g,
                Display.viewWidth / 2 + buttonRects[i - 1].x + buttonRects[i - 1].width,
                Display.viewHeight / 2 + buttonRects[i - 1].y + 5);
        }
        // Frame 37 is the idle overlay. A pressed button i draws frame 38 + i instead, so
        // pressed[3] shows frame 41.
        if (!this.pressed[0] && !this.pressed[1] && !this.pressed[2] && !this.pressed[3] && !this.pressed[4] && !this.pressed[5]) {
            this.uiSprites.getFrame(37).draw(g, Display.width / 2, Display.height / 2);
        }
        for (int i = 0; i < this.pressed.length; i++) {
            if (this.pressed[i]) this.uiSprites.getFrame(i + 38).draw(g, Display.width / 2, Display.height / 2);
        }
    }

    public final void readData(DataInputStream dis) { }

    public final void onEvent(GameEvent event) { }

    public final void handlePointer(int x, int y) {
        // Zones map crosswise to flags: zone 1 sets pressed[3] and zone 3 sets pressed[1]. A point
        // inside several zones sends each key in order, and the last match keeps the highlight.
        if (Collision.contains(new Point(x, y), this.hitAreas[0])) { this.game.pressKey(-1); markPressed(0); }
        if (Collision.contains(new Point(x, y), this.hitAreas[1])) { this.game.pressKey(-4); markPressed(3); }
        if (Collision.contains(new Point(x, y), this.hitAreas[2])) { this.game.pressKey(-3); markPressed(2); }
        if (Collision.contains(new Point(x, y), this.hitAreas[3])) { this.game.pressKey(-2); markPressed(1); }
        if (Collision.contains(new Point(x, y), this.hitAreas[4])) { this.game.pressKey(-6); markPressed(4); }
        if (Collision.contains(new Point(x, y), this.hitAreas[5])) { this.game.pressKey(-7); markPressed(5); }
    }

    private void markPressed(int index) {
        clearPressed();
        this.pressed[index] = true;
    }

    private void clearPressed() {
        for (int i = 0; i < this.pressed.length; i++) this.pressed[i] = false;
    }

    public final void stop() {
        clearPressed();
        Display.flushInput();
    }
}
