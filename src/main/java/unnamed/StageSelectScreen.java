/*
 * Stage-select screen over six areas. update moves selectedIndex with up and down. On fire it
 * saves records and, if Display.stageUnlocked allows the area, either selects player slot 0 or
 * resets the score and game state, then starts that stage; back returns to the menu state. paint
 * draws the world map, the unlocked areas, markers for the selection and Display.cursorIndex, the
 * area name and a clipped scrolling description, then a touch overlay. handlePointer turns touches
 * on four zones into key codes through game.pressKey.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class StageSelectScreen implements GameState2 {
    private GameMain   game;
    private int        status;               // 状态
    private SpriteSheet worldMap;            // 世界地图
    private SpriteSheet cityMap;
    private SpriteSheet routeMap;
    private SpriteSheet uiSprites;              // UI精灵图
    /**
     * Estimated line count of the current description, computed as pixel width / 240 + 1, so a
     * 500-pixel string gives 3. paint draws the description only when this exceeds 2.
     */
    private int        lineCount;            // 描述行数
    private int        scrollOffset;         // 滚动偏移量
    /**
     * Countdown before scrolling starts. It drops once per drawn line on each paint, and up or
     * down resets it to 20.
     */
    private int        scrollDelay = 20;     // 滚动延迟
    private Rect[]     hitAreas;             // 触摸区域
    /**
     * Index into the parallel six-entry areaNames and areaDescriptions and into the map frames;
     * kept within 0 to 5.
     */
    public int         selectedIndex;        // 选中索引
    private String[]   areaNames = new String[] {"费罗城世贸金融街", "城市中心街", "地铁站", "贫民区", "工业废墟", "军事开发区"};
    private String[]   areaDescriptions = new String[] { "墨西哥最为繁华的地段，经济、文化中心地带，如今一片死寂，烟火弥漫，黑云笼罩在上空。",
                                                   "位于金融街上的世界贸易大楼，生化袭击爆发后，很多人躲到这座设施齐全的大厦里，但是也都没能躲过一劫。",
                                                   "地下隧道可以到达墨西哥的南部，相对在街上走，如果地铁能开动的话，是比较安全的一种选择。",
                                                   "肮脏的街道，破旧的房屋，暴力、犯罪在这个地方已经成为一种习惯，然而现在也是一座死城，充斥着这些犯罪分子的死城。",
                                                   "机油味弥漫在这片区域中，生化袭击之后，更是增添了许多尸体跟污血，这个地方着实让人觉得难以忍受。",
                                                   "表面上是军方的开发区域，实际是一个军方生化实验所，传说里面充斥着各种离奇古怪的研究跟发明。"};
    private static int minIndex = 3;
    private static int maxIndex = 5;
    /**
     * One flag per touch button; at most one is set, via markPressed.
     */
    private boolean[] pressed = new boolean[4]; // 按下状态数组

    /**
     * Loads all sprites up front so paint and handlePointer never see null sheets or hitAreas.
     */
    public StageSelectScreen(GameMain mainGame) {
        this.game   = mainGame;
        load();
        this.status = 0;
    }

    /**
     * Frees only the three map sheets; uiSprites and the shared background stay loaded, and
     * load recreates only what is null.
     */
    public final void release() {
        if (this.worldMap != null) {
            this.worldMap.dispose();
            this.worldMap = null;
        }
        if (this.routeMap != null) {
            this.routeMap.dispose();
            this.routeMap = null;
        }
        if (this.cityMap != null) {
            this.cityMap.dispose();
            this.cityMap = null;
        }
    }

    public final void load() {
        if (this.worldMap == null)           { this.worldMap = new SpriteSheet("/worldmap"); }
        if (this.routeMap == null)           { this.routeMap = new SpriteSheet("/worldmap"); }
        if (this.cityMap == null)            { this.cityMap = new SpriteSheet("/worldmap"); }
        // Fills the game level's sprite sheet only while it is still null.
        if (this.game.gameState.level.spriteSheet == null) { this.game.gameState.level.spriteSheet = new SpriteSheet("/AJ"); }
        if (this.uiSprites == null)             { this.uiSprites = new SpriteSheet("/UI_XNJP"); }
        // Uses description 0, which matches the default selectedIndex of a new screen.
        this.lineCount = (Display.font.stringWidth(this.areaDescriptions[0]) / 240) + 1;
        // Touch zones come from frame 32 of the UI sheet; handlePointer reads indexes 0..3.
        this.hitAreas  = this.uiSprites.getFrame(32).getRects();
    }

    public final void update() {
        // Down stops at 5. Any move recomputes lineCount and restarts scrolling from the top after
        // the 20-count delay.
        if (Display.isDownPressed()) {
            if (this.selectedIndex < 5) this.selectedIndex++;
            this.lineCount     = (Display.font.stringWidth(this.areaDescriptions[this.selectedIndex]) / 240) + 1;
            this.scrollOffset  = 0;
            this.scrollDelay   = 20;
        } else if (Display.isUpPressed()) {
            // Index 0 is reachable only while stageUnlocked[1] is false. Once it is true, up stops
            // at 1, and from 0 it jumps to 1.
            if (Display.stageUnlocked[1]) {
                if (this.selectedIndex <= 1) this.selectedIndex = 1;
                else this.selectedIndex--;
            } else {
                if (this.selectedIndex <= 0) this.selectedIndex = 0;
                else this.selectedIndex--;
            }
            this.lineCount     = (Display.font.stringWidth(this.areaDescriptions[this.selectedIndex]) / 240) + 1;
            this.scrollOffset  = 0;
            this.scrollDelay   = 20;
        } else if (Display.isFire()) {
            // Records are saved on every fire, after an extra reload when Display.keySave is also
            // held.
            if (Display.isKeyPressed(Display.keySave)) GameMain.loadRecords();
            GameMain.saveRecords();
            if (Display.stageUnlocked[this.selectedIndex]) {
                // With save slot 0 present, player.select(0, false) runs; otherwise
                // Constants.score and the game state are reset.
                if (Display.hasSave(Display.saveKeyPrefix + 0)) {
                    GameMain.player.select(0, false);
                } else {
                    Constants.score = 0;
                    this.game.gameState.reset();
                }
                switch (this.selectedIndex) {
                    case 0:
                        // Index 0 returns to the start menu only until stage 1 is unlocked; after
                        // that it only shows a message.
                        if (!Display.stageUnlocked[1]) game.menuState.returnToStart();
                        else MessageBox.show("教学关已开启", true);
                        break;
                    case 1:
                        this.game.gameState.prepare();
                        MessageBox.show(this.game, "shineijifei.map", 12, 22);
                        break;
                    case 2:
                        this.game.gameState.prepare();
                        MessageBox.show(this.game, "ditiezhan4.map", 3, 17);
                        break;
                    case 3:
                        this.game.gameState.prepare();
                        MessageBox.show(this.game, "pingmingqu1.map", 3, 19);
                        break;
                    case 4:
                        // Stages 4 and 5 set Display.fieldMode before prepare runs.
                        Display.fieldMode = true; this.game.gameState.prepare();
                        MessageBox.show(this.game, "feixu1.map", 3, 28);
                        break;
                    case 5:
                        Display.fieldMode = true; this.game.gameState.prepare();
                        MessageBox.show(this.game, "jidi1.map", 3, 24);
                        break;
                }
                // Cleared after any unlocked choice, including index 0.
                Display.selectionActive = false;
            } else {
                MessageBox.show("关卡没有开启", true);
            }
        } else if (Display.isBack()) {
            // Back re-enters the menu state with its overlay hidden, state 2 and cursor 0.
            this.game.setGameState(this.game.menuState, -1, true, true, false);
            this.game.menuState.overlayShown = false;
            this.game.menuState.state  = 2;
            this.game.menuState.menuCursor = 0;
        }
        Display.resetKeys();
    }

    private void paintOverlays(Graphics g) {
        // Frame 32 is the idle overlay. pressed[i] shows frame 33 + i instead, so pressed[1] shows
        // frame 34.
        if (!this.pressed[0] && !this.pressed[1] && !this.pressed[2] && !this.pressed[3]) {
            uiSprites.getFrame(32).draw(g, Display.width / 2, Display.height / 2);
        }
        for (int i = 0; i < this.pressed.length; i++) {
            if (this.pressed[i]) uiSprites.getFrame(i + 33).draw(g, Display.width / 2, Display.height / 2);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        worldMap.getFrame(9).draw(g, Display.width >> 1, Display.height >> 1);
        Rect[] mapFrames = worldMap.getFrame(9).getRects();
        // Each unlocked area draws its frame i. The selected area's frame is drawn again on top,
        // whether or not it is unlocked.
        for (int i = 0; i < Display.stageUnlocked.length; i++) {
            if (Display.stageUnlocked[i]) worldMap.getFrame(i).draw(g, Display.width >> 1, Display.height >> 1);
        }
        worldMap.getFrame(this.selectedIndex).draw(g, Display.width >> 1, Display.height >> 1);
        cityMap.setFrame(7, -1);
        // Rects 6 to 11 of frame 9 position the six areas. The city marker sits at rect
        // selectedIndex + 6, and the route marker at rect Display.cursorIndex + 6, shifted 10
        // pixels right. Rect 12 places the name and rect 13 bounds the description.
        cityMap.draw(g, mapFrames[this.selectedIndex + 6].x + Display.width / 2, mapFrames[this.selectedIndex + 6].y + Display.height / 2);
        routeMap.setFrame(8, -1);
        routeMap.draw(g, mapFrames[Display.cursorIndex + 6].x + Display.width / 2 + 10, mapFrames[Display.cursorIndex + 6].y + Display.height / 2);
        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(16777215);
        g.drawString(this.areaNames[this.selectedIndex], Display.width >> 1, Display.height / 2 + mapFrames[12].y + 5, Graphics.HCENTER | Graphics.TOP);
        // Clips to rect 13 so the scrolling text stays inside the description box.
        g.setClip(Display.width / 2 + mapFrames[13].x, Display.height / 2 + mapFrames[13].y, mapFrames[13].width, mapFrames[13].height);
        for (int i = 0; i < this.lineCount; i++) {
            if (this.lineCount > 2) {
                this.scrollDelay--;
                if (this.scrollDelay <= 0) {
                    // Timing for 3 lines: scrollDelay drops by 3 per paint and reaches 0 on the
                    // seventh paint. It then stays at 0, so each drawn line lowers scrollOffset by
                    // 1. Once scrollOffset reaches minus rect 13's height, it wraps to
                    // Display.width / 2 + rect x + 1 + rect height and climbs again.
                    this.scrollOffset = this.scrollOffset > -mapFrames[13].height ? this.scrollOffset - 1 : Display.width / 2 + mapFrames[13].x + 1 + mapFrames[13].height;
                    this.scrollDelay  = 0;
                }
                // Line i sits i * 25 pixels below the first, and the text is rewrapped to rect
                // 13's width for every drawn line.
                g.drawString(Collision.wrapText(Display.font, this.areaDescriptions[this.selectedIndex], mapFrames[13].width)[i],
                         Display.width / 2 + mapFrames[13].x + 1, Display.height / 2 + mapFrames[13].y + 5 + (i * 25) + this.scrollOffset, 0);
            }
        }
        // The clip is reset so the touch overlay can draw across the whole screen.
        g.setClip(0, 0, Display.width, Display.height);
        paintOverlays(g);
    }

    public final void readData(DataInputStream dis) { }

    public final void onEvent(GameEvent event) { }

    public final void handlePointer(int x, int y) {
        // Zones 0 and 1 show a pressed button, while zones 2 and 3 send their key but clear the
        // highlight. A point inside several zones fires each one in order.
        if (Collision.contains(new Point(x, y), this.hitAreas[0])) {
            this.game.pressKey(-3); markPressed(0);
        }
        if (Collision.contains(new Point(x, y), this.hitAreas[1])) {
            this.game.pressKey(-4); markPressed(1);
        }
        if (Collision.contains(new Point(x, y), this.hitAreas[2])) {
            this.game.pressKey(-6); clearPressed();
        }
        if (Collision.contains(new Point(x, y), this.hitAreas[3])) {
            this.game.pressKey(-7); clearPressed();
        }
    }

    private void markPressed(int index) {
        clearPressed();
        this.pressed[index] = true;
    }

    private void clearPressed() {
        for (int i = 0; i < this.pressed.length; i++) this.pressed[i] = false;
    }

    public final void stop() { Display.flushInput(); }
}
