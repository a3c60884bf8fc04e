package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** 免费下载 on the recommended games opens the shown game's URL and quits. */
public class DownloadTest {
    @Test
    public void leftSoftKeyOpensTheShownGamesUrlAndQuits() {
        mainMenu(RIGHT_SOFT);
        // Back from the main menu opens the page in back mode, where the left soft key downloads.
        press(RIGHT_SOFT); // back: the page in back mode
        press(RIGHT); // the second game, by key
        // Taps in the bottom half go to the next game and in the top half to the one before.
        tap(320, 300); // the bottom half: the third game
        tap(320, 100); // the top half: back to the second
        tap(10, 350); // 免费下载
        await("the game quits", Harness::quit);
        await("the request", () -> requests.size() == 1);
        // The second game's URL, read from game.jad.
        assertEquals("http://localhost/tj2", requests.elementAt(0));
    }
}
