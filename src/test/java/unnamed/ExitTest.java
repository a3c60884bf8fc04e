/*
 * Checks the exit path. Menu state 7 is the exit entry, fire opens its question (12), and the
 * right soft key answers no. The left soft key opens the recommended games in exiting mode, where
 * text scrolls but stops at the top. Browsing does not quit; the right soft key quits with no URL
 * requested.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** Exit: 是否退出游戏, then the recommended games in exit mode, whose right soft key quits. */
public class ExitTest {
    @Test
    public void exitShowsTheGamesAndTheRightSoftKeyQuits() {
        MainMenuScreen menu = mainMenu(RIGHT_SOFT);
        GameMain game = GameMain.instance;
        press(UP);
        assertEquals(7, menu.state);
        press(FIRE);
        assertEquals(12, menu.state);
        press(RIGHT_SOFT);
        assertEquals(7, menu.state);
        press(FIRE);
        press(LEFT_SOFT);
        EndingPage page = game.gameCentreState;
        assertSame(page, game.currentState);
        assertTrue(page.exiting);
        TextScroller text = TextScroller.getInstance();
        press(DOWN);
        assertEquals(1, text.topLine);
        press(UP);
        assertEquals(0, text.topLine);
        press(UP);
        assertEquals("no scrolling above the top", 0, text.topLine);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(LEFT);
        assertFalse(quit());
        press(RIGHT_SOFT);
        await("the game quits", Harness::quit);
        assertTrue(requests.isEmpty());
    }
}
