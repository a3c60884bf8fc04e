/*
 * Tests play's system menu, the mall and the upload result, starting with music on. openMall
 * enters stage 1, opens the system menu with the right soft key and taps the mall button. The pay
 * point's answer comes from SubGameLoader.answer: 1 refuses and 2 pays. The paid test sets 2 and
 * restores 1 in a finally block, so a failure does not leave later tests paying.
 */
package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The system menu of play, the mall and its pay points, the upload result. */
public class SystemMenuTest {
    @BeforeClass
    public static void start() {
        // Left soft says yes to music, so the refusal test can check that the player comes back.
        mainMenu(LEFT_SOFT); // music on
    }

    /** In play, the system menu opens with the right soft key, and the mall from its button. */
    static MainMenuScreen2 openMall(GameMain game) {
        LevelTest.enterStage(game, 1);
        press(RIGHT_SOFT);
        // The mall button is 285 px left of centre and 145 px below it.
        tap(320 - 285, 180 + 145); // 商城
        assertSame(game.helpState, game.currentState);
        // Callers rely on the cursor position left by these three UP presses.
        for (int i = 0; i < 3; i++) {
            press(UP);
        }
        return game.helpState;
    }

    @Test
    public void theRightSoftKeyInPlayListsTheItemsAndTheirCountsAndBackReturns() {
        GameMain game = game();
        LevelTest.enterStage(game, 1);
        game.runner.quickCounters[6] = 5;
        press(RIGHT_SOFT);
        assertSame(game.runner, game.currentState);
        assertEquals("军用手雷x5", game.runner.rows[6].toString());
        // Seven rows, with row 6 showing the grenade count of 5 set above.
        assertEquals(7, game.runner.rows.length);
        press(UP);
        // UP from the cursor's starting row lands on 6, the last row.
        assertEquals(6, game.runner.cursor);
        tap(320 + 285, 180 + 145); // 返回
        assertSame(game.gameState, game.currentState);
    }

    @Test
    public void aMallEntryAsksItsPayPointAndARefusalResumesWithMusic() {
        GameMain game = game();
        MainMenuScreen2 mall = openMall(game);
        int energy = Constants.score;
        press(FIRE);
        await("the refusal, and the music back", () -> SubGameLoader.result == 1 && mall.state == 0
                && Display.gameActive && game.soundPlayer != null);
        // A refused pay point leaves the energy unchanged.
        assertEquals(energy, Constants.score);
        press(RIGHT_SOFT);
        assertSame(game.gameState, game.currentState);
    }

    @Test
    public void paidMallEntriesGiveTheirRewards() {
        GameMain game = game();
        openMall(game);
        int energy = Constants.score;
        // No save exists beforehand, so a save0 afterwards was made by the purchase.
        assertFalse(Display.hasRecord("save0"));
        SubGameLoader.answer = 2;
        try {
            press(FIRE);
            await("3000 energy", () -> Constants.score == energy + 3000);
            assertTrue(Display.hasRecord("save0")); // kept by setMode(0)
            // the rewards of the next two entries, no drain and grenades, are CombatTest's, bought in play
            press(DOWN);
            press(DOWN);
            press(DOWN);
            press(FIRE);
            // The entry reached by three DOWN presses sets savedFlags[4] and moves play to
            // /jifeidian.
            await("the jump to /jifeidian", () -> GameMain.savedFlags[4] && game.currentState == game.gameState
                    && "/jifeidian".equals(game.gameState.level.mapName));
        } finally {
            SubGameLoader.answer = 1;
        }
    }

    @Test
    public void anUploadShowsItsResult() {
        GameMain game = game();
        // Result code 0 reports success and code 3 failure. Each result shows a dialog that FIRE
        // closes.
        game.notify(0, new ResponseInfo(0));
        await("上传成功", () -> Display.dialogActive && "上传成功".equals(Display.currentDialog.text));
        press(FIRE);
        game.notify(0, new ResponseInfo(3));
        await("上传失败", () -> Display.dialogActive && "上传失败".equals(Display.currentDialog.text));
        press(FIRE);
    }
}
