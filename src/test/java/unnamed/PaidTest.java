package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/**
 * A new game with the billing stand-in set to paid by this test: the purchase kept, the tutorial on
 * the first map, a save there entered from the world map, and the flags read back from the record.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidTest {
    @BeforeClass
    public static void paid() {
        // 2 makes every pay point come back paid; 1, restored afterwards, is the refusal the other
        // tests expect.
        SubGameLoader.answer = 2;
    }

    @AfterClass
    public static void unpaid() {
        SubGameLoader.answer = 1;
        // Clearing the flags and saving keeps the paid purchase and the unlocked area out of later
        // test classes.
        GameMain.savedFlags[0] = false;
        Display.unlockFlags[3] = false;
        GameMain.saveRecords();
    }

    /** Plays a new game's two intro scenes to the first map, unless play is on already. */
    static void firstMap(GameMain game) {
        // Tests share one game and run in name order, so play may already be on the first map.
        if (game.currentState != game.gameState) {
            GameStage stage = IntroTest.newGame(game);
            IntroTest.land(stage);
            await("the second scene", () -> (Integer) IntroTest.field(stage, "state") == 1);
            IntroTest.land(stage);
            // The state switches before the map finishes loading, so this also waits for
            // loadProgress to reach 100.
            await("play", () -> game.currentState == game.gameState && GameMain.loadProgress == 100);
        }
    }

    /**
     * The key stays down for four frames, so it counts as held and not just pressed.
     */
    static void hold(int key) {
        canvas().keyPressed(key);
        frames(4);
        canvas().keyReleased(key);
        frames(1);
    }

    @Test
    public void aThePaidPurchaseIsKeptAndTheSecondSceneStartsPlayOnTheFirstMap() {
        GameMain game = game();
        firstMap(game);
        assertTrue(GameMain.savedFlags[0]);
        // Rows are the outer array: 25 rows of 60 tiles.
        assertEquals(60, game.gameState.level.tiles[0].length);
        assertEquals(25, game.gameState.level.tiles.length);
    }

    @Test
    public void bTheTutorialTeachesItsKeyGroupsInOrderAndHoldsBackLaterKeys() {
        GameMain game = game();
        firstMap(game);
        await("the talk", () -> Display.talkActive && "AJ".equals(MessageBox.mode));
        assertTrue("the landing talk is in the letterbox", Display.letterboxActive);
        await("its end", () -> {
            press(FIRE);
            // FIRE is pressed on every poll, paging through the talk until group 0 is marked done.
            return game.tutorialGroups[0];
        });
        assertNotNull(game.hintSheets[0]);
        Constants hero = Display.activeActor;
        int y = hero.posY;
        // KEY_NUM1 jumps, and it must not move the hero before its group is taught.
        press(Canvas.KEY_NUM1);
        frames(3);
        assertEquals("a jump is a later group's", y, hero.posY);
        hold(LEFT);
        hold(RIGHT);
        await("group 1", () -> game.tutorialGroups[1]);
        press(FIRE);
        await("group 2", () -> game.tutorialGroups[2]);
        assertSame("confirm did not open the world map", game.gameState, game.currentState);
        // Keys for groups 2 to 6, indexed by g - 2.
        int[] keys = { Canvas.KEY_NUM9, Canvas.KEY_NUM1, Canvas.KEY_NUM7, Canvas.KEY_STAR, Canvas.KEY_NUM0 };
        for (int g = 2; g < 7; g++) {
            int next = g + 1;
            press(keys[g - 2]);
            if (g == 3) {
                // Group 3 also needs KEY_NUM3.
                press(Canvas.KEY_NUM3);
            }
            if (g == 5) {
                // no grenades yet: the grenade key offers to buy some
                await("the offer", () -> game.gameState.mode == 2);
                press(RIGHT_SOFT);
            }
            // After group 6 there is no group 7 to mark; the tutorial simply ends.
            await("group " + next, () -> next == 7 ? !game.tutorialActive : game.tutorialGroups[next]);
        }
        await("the message", () -> Display.dialogActive && "教学结束，向右前进到出口".equals(Display.currentDialog.text));
    }

    @Test
    public void cTheWorldMapStartsAStageFromASaveOnTheFirstMapWithNoneOfItsScript() {
        GameMain game = game();
        firstMap(game);
        // Mode 3 is the save prompt, so FIRE saves to slot 0 on the first map.
        game.gameState.mode = 3;
        press(FIRE); // slot 0 keeps the first map, whose script opens with a talk
        LevelTest.enterStage(game, 1);
        assertEquals("shineijifei.map", game.gameState.level.mapName);
        assertFalse(Display.talkActive || Display.letterboxActive);
    }

    @Test
    public void dPurchaseAndUnlockFlagsComeBackFromTheRecord() {
        GameMain game = game();
        firstMap(game);
        Display.unlockFlags[3] = true;
        GameMain.saveRecords();
        // a restart starts from the defaults
        GameMain.savedFlags[0] = false;
        Display.unlockFlags[3] = false;
        // Opening the area reads the flags back from the record.
        LevelTest.toArea(game, 3);
        assertTrue(GameMain.savedFlags[0]);
        assertTrue(Display.unlockFlags[3]);
    }

    /** Runs last: with slot 0 there and area 1 locked, area 0 starts a new game, with no loading screen left. */
    @Test
    public void eAreaZeroOverASaveStartsTheIntro() {
        GameMain game = game();
        LevelTest.closeAreas();
        LevelTest.toArea(game, 0);
        press(FIRE);
        await("the intro", () -> game.currentState instanceof GameStage);
        assertEquals(100, GameMain.loadProgress);
    }
}
