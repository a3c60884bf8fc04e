/*
 * Drives the main menu with key presses and screen taps through the Harness helpers. start()
 * answers the music prompt once with the right soft key, and every test then shares that menu
 * object and the GameMain singleton. The tests have no fixed order, so most of them finish by
 * putting the cursor back on state 2, the first entry, which is where the others begin.
 */
package unnamed;

import javax.microedition.lcdui.Form;

import cat.platform.j2me.MainLet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The main menu and the pages it opens, played with keys and taps. */
public class MenuTest {
    /**
     * Set once in start(). Its state field is the entry under the cursor, or the page that entry
     * opened.
     */
    private static MainMenuScreen menu;

    @BeforeClass
    public static void start() {
        // The right soft key declines music at the prompt, which is why noLeavesTheMusicOff
        // expects no sound.
        menu = mainMenu(RIGHT_SOFT);
    }

    @Test
    public void noLeavesTheMusicOff() {
        assertFalse(Display.enableSound);
        assertNull(GameMain.instance.soundPlayer);
    }

    @Test
    public void cursorWrapsOverTheSevenEntriesAndSkipsTheEmptySlots() {
        // Nothing is pressed until the cursor reaches the first entry.
        await("the first entry", () -> menu.state == 2);
        // UP from the first entry wraps round to the last one, 7.
        press(UP);
        assertEquals(7, menu.state);
        // The state values are not consecutive: 30 sits between 3 and 4. Index 0 is the 7 just
        // reached, and each DOWN is checked against the next value, ending back on 7.
        int[] entries = { 7, 2, 3, 30, 4, 5, 6, 7 };
        for (int i = 1; i < entries.length; i++) {
            press(DOWN);
            assertEquals(entries[i], menu.state);
        }
        // the touch arrows of the menu act as up and down
        tap(320 + 235, 180 - 40);
        assertEquals(6, menu.state);
        tap(320 + 235, 180 + 40);
        assertEquals(7, menu.state);
        // DOWN wraps 7 to 2, leaving the first entry selected for the other tests.
        press(DOWN);
    }

    @Test
    public void helpAndAboutScrollAndReturn() {
        moveTo(5);
        press(FIRE);
        assertEquals(10, menu.state);
        int top = menu.scrollY;
        // A falling scrollY over three frames shows the page scrolls by itself.
        frames(3);
        assertTrue(menu.scrollY < top);
        press(RIGHT_SOFT);
        assertEquals(5, menu.state);
        press(DOWN);
        // The left soft key confirms like FIRE and opens page 11 from entry 6.
        press(LEFT_SOFT);
        assertEquals(11, menu.state);
        tap(320 + 285, 180 + 145); // the back button
        assertEquals(6, menu.state);
        moveTo(2);
    }

    @Test
    public void soundEntryTurnsTheMusicOnAndOff() {
        moveTo(4);
        press(FIRE);
        assertEquals(33, menu.state);
        press(LEFT_SOFT);
        assertEquals(4, menu.state);
        assertTrue(Display.enableSound);
        assertNotNull(GameMain.instance.soundPlayer);
        press(FIRE);
        // This tap answers the reopened sound prompt with no, so the music stops again.
        tap(320 + 85, 180 + 40); // 否
        assertEquals(4, menu.state);
        assertFalse(Display.enableSound);
        assertNull(GameMain.instance.soundPlayer);
        moveTo(2);
    }

    @Test
    public void backOpensTheRecommendedGamesAndItsRightSoftKeyReturns() {
        GameMain game = GameMain.instance;
        press(RIGHT_SOFT);
        assertSame(game.gameCentreState, game.currentState);
        assertFalse(game.gameCentreState.exiting);
        press(RIGHT_SOFT);
        assertSame(game.menuState, game.currentState);
        // Leaving the recommended games must not quit the game.
        assertFalse(quit());
    }

    @Test
    public void hidingPausesUntilATap() throws Exception {
        GameMain game = GameMain.instance;
        moveTo(4);
        press(FIRE);
        press(LEFT_SOFT); // music on
        // Showing another Displayable hides the canvas, and the game pauses and drops its player.
        MainLet.instance.display.setCurrent(new Form("call"));
        await("the pause", () -> game.soundPlayer == null);
        MainLet.instance.display.setCurrent(canvas());
        frames(2);
        // The pause text lights the row at y 176 across the whole width.
        assertTrue("点击屏幕继续 is shown", lit(0, 176, 640, 1));
        press(UP); // only resumes
        assertEquals(4, menu.state);
        assertNotNull(game.soundPlayer);
        MainLet.instance.display.setCurrent(new Form("call"));
        await("the pause", () -> game.soundPlayer == null);
        MainLet.instance.display.setCurrent(canvas());
        frames(2);
        // A release with no press while visible is enough to resume.
        canvas().keyReleased(UP); // a key held through the call
        assertNotNull("its release resumes", game.soundPlayer);
        press(UP);
        // Now that play has resumed, UP moves the cursor from 4 to 30.
        assertEquals(30, menu.state);
        moveTo(4);
        press(FIRE);
        press(RIGHT_SOFT); // music off again
        moveTo(2);
    }

    private void moveTo(int state) {
        // Nine presses are more than the seven entries, so any entry is reached from any start.
        // The assertion fails if the state is not an entry.
        for (int i = 0; i < 9 && menu.state != state; i++) {
            press(DOWN);
        }
        assertEquals(state, menu.state);
    }
}
