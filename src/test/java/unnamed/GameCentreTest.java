/*
 * The entry two rows down is state 30 and its warning is state 99. Tapping 否 returns to 30; the
 * left soft key confirms, quits and asks the phone to open exactly one URL.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The game-centre entry warns that going online closes the game, then opens GameCenterUrl. */
public class GameCentreTest {
    @Test
    public void warningBackReturnsAndConfirmOpensTheGameCentreAndQuits() {
        MainMenuScreen menu = mainMenu(RIGHT_SOFT);
        press(DOWN);
        press(DOWN);
        assertEquals(30, menu.state);
        press(FIRE);
        assertEquals(99, menu.state);
        tap(630, 350); // 否
        assertEquals(30, menu.state);
        press(FIRE);
        press(LEFT_SOFT);
        await("the game quits", Harness::quit);
        await("the request", () -> requests.size() == 1);
        assertEquals("http://localhost/gamecenter", requests.elementAt(0));
    }
}
