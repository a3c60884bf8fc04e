package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

public class StartTest {
    @Test
    public void musicPromptYesPlaysAndOpensTheMenu() {
        GameMain game = game();
        await("the music prompt", () -> game.menuState.state == 14);
        press(LEFT_SOFT);
        await("the main menu", () -> game.menuState.state == 2);
        assertTrue(Display.enableSound);
        assertNotNull(game.soundPlayer);
    }
}
