/*
 * Covers saving and loading through the real record store, in name order. Tests that begin with a
 * save use saveInPlay to make one with known values, then clear those values, so a later match can
 * only come from the record. toPanel carries play to the main menu's new game / continue panel,
 * where each test picks its branch. Name order runs continueWithoutASave first, deleting save0,
 * and runs the new-game test last, because it leaves the menu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** Saves: the save prompt, Continue, a new game over a save, the world map from a save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @BeforeClass
    public static void start() {
        mainMenu(RIGHT_SOFT);
    }

    /**
     * In area 2's stage: walks right, carries n grenades and 1000 n energy, saves at the save
     * prompt, then drops both.
     */
    static Constants saveInPlay(GameMain game, int n) {
        // The short walk right makes the saved position differ from where the stage starts.
        Constants hero = LevelTest.enterStage(game, 2);
        int x = hero.posX;
        canvas().keyPressed(RIGHT);
        await("a walk", () -> hero.posX > x + 30);
        canvas().keyReleased(RIGHT);
        // Saving only once the hero stands keeps the stored position from drifting before the
        // checks.
        await("standing", () -> hero.curAction == 0);
        game.runner.quickCounters[6] = n;
        Constants.score = 1000 * n;
        // Mode 3 is the save prompt, and FIRE accepts it. The prompt closes to mode 0 and writes
        // save0.
        game.gameState.mode = 3;
        press(FIRE);
        assertEquals(0, game.gameState.mode);
        assertTrue(Display.hasRecord("save0"));
        // Zeroing the items and energy after the save means a restore must read them from the
        // record.
        game.runner.quickCounters[6] = 0;
        Constants.score = 0;
        return hero;
    }

    /** From play to the main menu's 新游戏 / 继续 panel, on choice (0 new game, 1 continue). */
    static MainMenuScreen toPanel(GameMain game, int choice) {
        LevelTest.toMenu(game);
        press(FIRE);
        assertEquals(34, game.menuState.state);
        // LEFT picks new game and RIGHT picks continue on panel 34.
        press(choice == 0 ? LEFT : RIGHT);
        return game.menuState;
    }

    @Test
    public void continueWithoutASaveSaysNoSave() throws Exception {
        GameMain game = game();
        // deleteRecordStore throws when the store is absent, so it is checked first.
        if (Display.hasRecord("save0")) {
            RecordStore.deleteRecordStore("save0");
        }
        toPanel(game, 1);
        press(FIRE);
        await("没有存档", () -> Display.dialogActive && "没有存档".equals(Display.currentDialog.text));
        press(FIRE);
        // Confirming the dialog leaves the panel open, and RIGHT_SOFT backs out of it.
        assertEquals(34, game.menuState.state);
        press(RIGHT_SOFT);
    }

    @Test
    public void listenersRoundTripTheirData() throws Exception {
        TitleState runner = game().runner;
        int[][] counts = { runner.itemCounters, runner.slotCounters, runner.quickCounters };
        int[][] was = new int[3][];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < counts[i].length; j++) {
                // Each slot gets a distinct value (10 × array index + slot), so a swap or a shift
                // between arrays fails the check.
                counts[i][j] = 10 * i + j;
            }
            was[i] = counts[i].clone();
        }
        GameEvent out = new GameEvent();
        // onEvent writes all three arrays into the event's bytes. readData must read them back in
        // the same order.
        runner.onEvent(out);
        for (int i = 0; i < 3; i++) {
            // Overwriting with -1 makes sure the check sees read-back values, not leftovers.
            java.util.Arrays.fill(counts[i], -1);
        }
        runner.readData(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals(was, counts);
    }

    @Test
    public void savingThenContinuingRestoresTheMapThePlaceAndTheItems() {
        GameMain game = game();
        Constants hero = saveInPlay(game, 4);
        int x = hero.posX;
        int y = hero.posY;
        MainMenuScreen menu = toPanel(game, 1);
        press(FIRE);
        assertEquals(35, menu.state); // 是否读档
        press(FIRE);
        await("play", () -> game.currentState == game.gameState && GameMain.loadProgress == 100);
        assertEquals("ditiezhan4.map", game.gameState.level.mapName);
        assertEquals(x, Display.activeActor.posX);
        assertEquals(y, Display.activeActor.posY);
        // Four grenades and 4 × 1000 = 4000 energy were saved, then zeroed, so these came from
        // save0.
        assertEquals(4, game.runner.quickCounters[6]);
        assertEquals(4000, Constants.score);
    }

    @Test
    public void theWorldMapStartsAStageFromTheSavedHero() {
        GameMain game = game();
        // a player who reaches the world map's stages has bought the full game, which keeps the items
        GameMain.savedFlags[0] = true;
        GameMain.saveRecords();
        saveInPlay(game, 3);
        Constants hero = LevelTest.enterStage(game, 1);
        assertEquals("shineijifei.map", game.gameState.level.mapName);
        // The stage places the hero at 12 << 4 = 192. The grenade count of 3 carries over from the
        // save.
        assertEquals(12 << 4, hero.posX);
        assertEquals(3, game.runner.quickCounters[6]);
    }

    /** Runs last: the new game leaves the menu. */
    @Test
    public void warningOfANewGameOverASaveClearsTheSave() {
        GameMain game = game();
        saveInPlay(game, 1);
        MainMenuScreen menu = toPanel(game, 0);
        press(FIRE);
        // Confirming this warning starts the new game and deletes save0.
        assertEquals(36, menu.state); // 重新开始游戏会删除存档
        press(FIRE);
        assertFalse(Display.hasRecord("save0"));
    }
}
