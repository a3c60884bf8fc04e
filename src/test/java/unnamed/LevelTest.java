/*
 * Helpers shared with the other test classes, and tests of the world map, a stage's map and HUD,
 * movement by keys and keypad zones, a pit and a moving platform. toMenu and toArea bring the one
 * running game to a known screen whatever an earlier test left. enterStage unlocks and saves the
 * area before entering, and closeAreas undoes it after the class. Tile coordinates convert to
 * pixels by shifting 4, so tiles are 16 pixels.
 */
package unnamed;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The world map, a stage in play, the hero's moves and the touch keypad. */
public class LevelTest {
    /** Returns to the main menu from the music prompt, play or the world map, answering what shows. */
    static void toMenu(GameMain game) {
        MainMenuScreen menu = game.menuState;
        // Each poll answers whatever screen shows, then checks for the opened main menu, so the
        // steps below run in any order the screens come.
        await("the main menu", () -> {
            if (Display.talkActive && MessageBox.waitKey != 3 && MessageBox.waitKey != 5) {
                // The character '0' plus waitKey is that digit key's code, so the press answers a
                // talk waiting for a number key. Keys 3 and 5 fall through to fire.
                press('0' + MessageBox.waitKey);
            } else if (Display.dialogActive && Display.currentDialog.blocking || Display.talkActive
                    || Display.optionMenuActive || Display.promptActive) {
                press(FIRE);
            } else if (GameMain.loadProgress == 100 && (game.currentState == game.gameState || menu.state == 14)) {
                press(LEFT_SOFT);
            } else if (game.currentState == game.worldMapState) {
                press(RIGHT_SOFT);
            }
            return game.currentState == menu && menu.overlayShown && menu.state == 2;
        });
    }

    /** Goes from the main menu to the world map and moves its cursor to area. */
    static StageSelectScreen toArea(GameMain game, int area) {
        toMenu(game);
        press(DOWN);
        press(FIRE);
        await("the world map", () -> game.currentState == game.worldMapState);
        // Steps one row at a time toward area; down raises selectedIndex and up lowers it.
        while (game.worldMapState.selectedIndex != area) {
            press(game.worldMapState.selectedIndex < area ? DOWN : UP);
        }
        return game.worldMapState;
    }

    /** Opens area and enters its stage through the world map; returns the hero. */
    static Constants enterStage(GameMain game, int area) {
        toArea(game, area);
        // Unlocked and saved before fire, so the map lets the stage open whatever an earlier test
        // left.
        Display.unlockFlags[area] = true;
        GameMain.saveRecords();
        press(FIRE);
        await("play", () -> game.currentState == game.gameState && GameMain.loadProgress == 100);
        return Display.activeActor;
    }

    static void tapZone(Level level, int zone) {
        // Keypad rects are offsets from the screen centre; the tap goes to the middle of the zone.
        Rect r = level.keypadRects[zone];
        tap(Display.screenWidth / 2 + r.x + r.width / 2, Display.screenHeight / 2 + r.y + r.height / 2);
    }

    @AfterClass
    public static void closeAreas() {
        // Starts at 1, so area 0 stays open.
        for (int i = 1; i < Display.unlockFlags.length; i++) {
            Display.unlockFlags[i] = false;
        }
        GameMain.saveRecords();
    }

    @Test
    public void worldMapEntersOnlyOpenAreasAndGoesBack() {
        GameMain game = game();
        toArea(game, 2);
        // Area 2 is locked again after the cursor reaches it, so fire shows the 关卡没有开启 message and
        // stays on the map.
        Display.unlockFlags[2] = false;
        GameMain.saveRecords();
        press(FIRE);
        await("the message", () -> Display.dialogActive
                && "关卡没有开启".equals(Display.currentDialog.text));
        press(FIRE);
        assertSame(game.worldMapState, game.currentState);
        tap(35, 325); // the left arrow moves the cursor as up does
        assertEquals(1, game.worldMapState.selectedIndex);
        Constants hero = enterStage(game, 1);
        // Area 1 starts the hero at tile column 12, row 22.
        assertEquals(12 << 4, hero.posX);
        assertEquals(22 << 4, hero.posY);
        assertEquals("area 1 is open: the tutorial's keys are known", 2, GameMain.keyStates[9]);
        // The left soft key returns from play to the map, and the right soft key from the map to
        // the menu.
        press(LEFT_SOFT);
        assertSame(game.worldMapState, game.currentState);
        press(RIGHT_SOFT);
        assertSame(game.menuState, game.currentState);
    }

    @Test
    public void aStageShowsItsMapHeroHudKeypadAndPathSpriteAndTheCameraFollows() {
        GameMain game = game();
        Constants hero = enterStage(game, 1);
        Level level = game.gameState.level;
        // 30 rows by 70 columns, indexed by row first; tile 1 is the ground under the hero.
        assertEquals(30, level.tiles.length);
        assertEquals(70, level.tiles[0].length);
        assertEquals(1, level.tiles[hero.posY >> 4][hero.posX >> 4]);
        assertTrue(level.keypadRects.length >= 16 && level.overlay != null && level.keypadSheet != null);
        PathSprite path = (PathSprite) level.pathSprites.elementAt(0);
        int x = path.x;
        await("the path sprite moves", () -> path.x != x);
        canvas().keyPressed(RIGHT);
        await("the camera follows", () -> level.cameraX > 0);
        canvas().keyReleased(RIGHT);
        // The camera keeps the hero within 12 pixels of the horizontal centre and 100 to 300
        // pixels below its top.
        assertTrue(Math.abs(hero.posX - level.cameraX - Display.screenWidth / 2) <= 12);
        assertTrue(hero.posY - level.cameraY >= 100 && hero.posY - level.cameraY <= 300);
    }

    @Test
    public void keypadZonesMoveTheHeroAsTheirKeys() {
        GameMain game = game();
        Constants hero = enterStage(game, 2);
        Level level = game.gameState.level;
        int y = hero.posY;
        int x = hero.posX;
        // Zones 10 and 9 move right and left. Zone 7 jumps up, and 8 and 4 jump up and right or
        // left, each landing back at the starting height.
        tapZone(level, 10);
        assertTrue(hero.posX > x);
        int x1 = hero.posX;
        tapZone(level, 9);
        assertTrue(hero.posX < x1);
        tapZone(level, 7);
        await("a jump up", () -> hero.posY < y);
        await("the landing", () -> hero.posY == y && hero.curAction == 0);
        int x2 = hero.posX;
        tapZone(level, 8);
        await("a jump up and right", () -> hero.posY == y && hero.curAction == 0 && hero.posX > x2 + 40);
        int x3 = hero.posX;
        tapZone(level, 4);
        await("a jump up and left", () -> hero.posY == y && hero.curAction == 0 && hero.posX < x3 - 40);
        Rect down = level.keypadRects[11];
        // Held rather than tapped, because the crouch (action 8) lasts only while zone 11 is
        // touched.
        canvas().pointerPressed(Display.screenWidth / 2 + down.x + 5, Display.screenHeight / 2 + down.y + 5);
        await("a crouch", () -> hero.curAction == 8);
        canvas().pointerReleased(Display.screenWidth / 2 + down.x + 5, Display.screenHeight / 2 + down.y + 5);
        int x4 = hero.posX;
        tapZone(level, 10);
        // Two quick taps of the right zone dodge, carrying the hero over 55 pixels.
        tapZone(level, 10);
        await("a dodge, the second tap", () -> hero.curAction == 0 && hero.posX > x4 + 55);
    }

    @Test
    public void theHeroFallsIntoAPitLandsOnItsFloorAndClimbsOut() {
        GameMain game = game();
        Constants hero = enterStage(game, 3);
        Level level = game.gameState.level;
        int top = hero.posY;
        canvas().keyPressed(RIGHT);
        await("the fall into the pit", () -> hero.posY > top);
        // Action 2 stops the hero 10 pixels left of tile column 13, the pit's right wall, on the
        // floor at row 25.
        await("the pit's right wall", () -> hero.curAction == 2 && hero.posX == (13 << 4) - 10);
        canvas().keyReleased(RIGHT);
        assertEquals(25 << 4, hero.posY);
        assertEquals(1, level.tiles[25][12]);
        canvas().keyPressed(UP);
        // Holding up grabs the wall (action 12), then climbs (56) back to the starting height past
        // the pit.
        await("holding on to the wall", () -> hero.curAction == 12);
        await("the climb onto the ledge", () -> hero.curAction == 56);
        canvas().keyReleased(UP);
        await("standing above the pit", () -> hero.curAction == 0 && hero.posY == top && hero.posX > 13 << 4);
    }

    @Test
    public void theHeroLandsOnAMovingPlatformAndTravelsWithIt() {
        GameMain game = game();
        Constants hero = enterStage(game, 1);
        MovingPlatform platform = game.gameState.level.movingPlatforms[0];
        // Jumps only when the platform's centre is within a tile of the hero.
        await("the platform above the hero",
                () -> Math.abs(platform.x + platform.width / 2 - hero.posX) < 16);
        press(UP);
        await("the landing on it", () -> hero.onPlatformFlag && hero.curAction == 0);
        int x = platform.x;
        int offset = hero.posX - platform.x;
        // While riding, the hero's offset from the platform's left edge stays fixed and it stands
        // at the platform's vertical middle.
        await("the ride", () -> Math.abs(platform.x - x) >= 16 && hero.posX - platform.x == offset);
        assertEquals(platform.y + platform.height / 2, hero.posY);
    }
}
