/*
 * Plays the start of a fresh game: the menu shows the logo at state 0, then waits on the music
 * prompt at state 14 with no player. The left soft key there turns sound on and reaches the main
 * menu at state 2.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

public class StartTest {
    @Test
    public void logoThenMusicPromptWhoseYesPlaysTheMusic() {
        GameMain game = game();
        assertEquals("the logo shows first", 0, game.menuState.state);
        await("the music prompt", () -> game.menuState.state == 14);
        assertNull(game.soundPlayer);
        press(LEFT_SOFT);
        await("the main menu", () -> game.menuState.state == 2);
        assertTrue(Display.enableSound);
        assertNotNull("1.mid plays", game.soundPlayer);
        await("the opening animation ends", () -> game.menuState.overlayShown);
    }
}
