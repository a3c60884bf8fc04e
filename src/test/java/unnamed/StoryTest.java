/*
 * Plays story events inside stages entered from the world map through LevelTest, checking the
 * shared Display fields that talks, messages, prompts, the countdown and the credits set.
 * walkRight moves the hero by raw key events until a condition holds. shows() matches the dialog
 * currently on screen. closeAreas runs after the class, since the save-point test opens area 5.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The stages' story beats, played through the world map. */
public class StoryTest {
    @AfterClass
    public static void closeAreas() {
        LevelTest.closeAreas();
    }

    static boolean shows(String text) {
        return Display.dialogActive && text.equals(Display.currentDialog.text);
    }

    /** Walks the hero right, jumping onto what stops him and climbing the walls ahead he holds, until c holds. */
    static void walkRight(Constants hero, Condition c) {
        // walkRight gives up with a failed assertion after 40 seconds.
        long end = System.currentTimeMillis() + 40000;
        // Starting at -1 means the first frame is never taken as a stuck hero.
        int x = -1;
        while (!c.holds()) {
            assertTrue("timed out walking", System.currentTimeMillis() < end);
            // In action 12 with orientation 3, right is swapped for up. In action 2 with no
            // progress since the last frame, NUM3 is pressed. Otherwise up is released and right
            // held.
            if (hero.curAction == 12 && hero.orientation == 3) {
                canvas().keyReleased(RIGHT);
                canvas().keyPressed(UP);
            } else if (hero.curAction == 2 && hero.posX == x) {
                canvas().keyReleased(RIGHT);
                press(Canvas.KEY_NUM3);
            } else {
                canvas().keyReleased(UP);
                canvas().keyPressed(RIGHT);
            }
            x = hero.posX;
            frames(1);
        }
        // Both keys are released so no movement carries into the caller.
        canvas().keyReleased(RIGHT);
        canvas().keyReleased(UP);
    }

    @Test
    public void aTalkPlaysPageByPageInItsColoursAndAChoiceTakesUpDownAndConfirm() {
        LevelTest.enterStage(game(), 1);
        canvas().keyPressed(RIGHT);
        await("the talk", () -> Display.talkActive);
        canvas().keyReleased(RIGHT);
        assertTrue(Display.letterboxActive);
        // Four colours show that the first talk page switches colour three times.
        assertArrayEquals(new int[] { 0xFF0000, 0xFFFFFF, 0xFFFF00, 0xFFFFFF }, Display.colors);
        assertTrue(Display.textLines.length > 2);
        // A page is the first two lines, so page is their combined length.
        int page = Display.textLines[0].length() + Display.textLines[1].length();
        assertTrue("one letter at a time", GameMain.charsShown < page);
        press(FIRE);
        // FIRE during typing completes the page instead of turning it.
        assertTrue("the page shown whole", GameMain.charsShown >= page);
        press(FIRE);
        assertTrue("the next page", GameMain.charsShown < page && Display.talkActive);
        press(FIRE);
        press(FIRE);
        // While waitKey is 7, FIRE does not end the talk; KEY_NUM7 does.
        await("the talk to skip", () -> Display.talkActive && MessageBox.waitKey == 7);
        press(FIRE);
        assertTrue(Display.talkActive);
        press(Canvas.KEY_NUM7);
        await("the choice", () -> Display.optionMenuActive);
        assertArrayEquals(new String[] { "出发", "再等等" }, Display.options);
        press(DOWN);
        press(DOWN);
        press(UP);
        // From option 0, DOWN goes to 1, DOWN wraps to 0, and UP wraps back to 1.
        assertEquals(1, MessageBox.getOption(Ids.values[2]).getIndex());
        // the question at the menu's margin, (640 >> 3) + 25, though the talk box stood elsewhere
        assertTrue("the question at its margin", lit(105, (360 - 4 * Display.lineHeight) / 2 + 5, 20, Display.lineHeight));
        press(FIRE);
        await("what the choice leads to", () -> shows("等得越久，感染者越多"));
        assertFalse(Display.letterboxActive);
    }

    @Test
    public void bMessagesQueueAndTimeOutAndABlockingOneWaitsForConfirm() {
        Constants hero = LevelTest.enterStage(game(), 4);
        await("the first message", () -> shows("工业废墟"));
        long shown = System.currentTimeMillis();
        await("the second", () -> shows("到处是机油的味道"));
        // More than 1.5 s between the two messages shows the first timed out rather than being
        // closed.
        assertTrue(System.currentTimeMillis() - shown > 1500);
        await("the blocking one", () -> shows("找到出口离开这里"));
        int x = hero.posX;
        canvas().keyPressed(RIGHT);
        frames(5);
        canvas().keyReleased(RIGHT);
        // A blocking message freezes play, so five frames of held right leave posX unchanged.
        assertEquals("play waits", x, hero.posX);
        press(FIRE);
        assertFalse(Display.dialogActive);
    }

    @Test
    public void cASavePointAsksToSaveAndTheStageEndOpensTheNextArea() {
        GameMain game = game();
        // Clearing the flag first lets the test show that the stage end is what sets it.
        Display.unlockFlags[5] = false;
        Constants hero = LevelTest.enterStage(game, 4);
        await("the blocking message", () -> shows("找到出口离开这里"));
        press(FIRE);
        // Mode 3 is the save point's prompt. FIRE saves and returns play to mode 0.
        walkRight(hero, () -> game.gameState.mode == 3);
        press(FIRE);
        assertEquals(0, game.gameState.mode);
        walkRight(hero, () -> Display.promptActive);
        // The left soft key accepts the end-of-stage prompt and opens the world map.
        press(LEFT_SOFT);
        await("the world map", () -> game.currentState == game.worldMapState);
        assertTrue(Display.unlockFlags[5]);
        assertEquals("the world map marks the hero in the area opened", 5, Display.cursorIndex);
        press(DOWN);
        press(FIRE);
        await("the next stage", () -> game.currentState == game.gameState && game.worldMapState.selectedIndex == 5);
    }

    @Test
    public void dTheLastStageSnowsWithACountdownAndItsEndRollsTheCreditsToTheTitle() {
        GameMain game = game();
        Constants hero = LevelTest.enterStage(game, 5);
        // weatherType is read reflectively; 2 here is the snow the test name refers to.
        assertEquals(2, IntroTest.field(game.gameState, "weatherType"));
        assertTrue(Display.countdownOn);
        int n = Display.countdownNumber;
        // The countdown dropping by one shows it is running in real time.
        await("a second gone", () -> Display.countdownNumber == n - 1);
        walkRight(hero, () -> Display.creditsActive);
        int y = Display.creditsY;
        // A creditsY falling by more than 5 shows the credits are rolling up.
        await("the roll", () -> Display.creditsY < y - 5);
        press(RIGHT_SOFT);
        assertFalse(Display.creditsActive);
        await("the title", () -> game.currentState == game.menuState);
        // the cursor back on 开始游戏, where the next test looks for the menu
        press(UP);
    }
}
