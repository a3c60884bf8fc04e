package unnamed;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** A new game's intro and its purchase, refused; the first run's second chance comes once, so first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroTest {
    /** A field the intro keeps to itself: where the fall is, and how the presses went. */
    static Object field(Object o, String name) {
        // Reflection reads private fields of the intro, so those names must not change.
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Chooses 开始游戏, then 新游戏 on the panel, and waits for the intro. */
    static GameStage newGame(GameMain game) {
        // The menu already at state 34, the start panel, skips the way there.
        if (game.currentState != game.menuState || game.menuState.state != 34) {
            LevelTest.toMenu(game);
            press(FIRE);
        }
        press(FIRE);
        await("the intro", () -> game.currentState == game.introState);
        return game.introState;
    }

    /** Presses fire four times, each as soon as the one before has counted. */
    static void land(GameStage stage) {
        await("the prompt to press", () -> (Boolean) field(stage, "pressing"));
        for (int i = 1; i <= 4; i++) {
            int hits = i;
            canvas().keyPressed(FIRE);
            // The fourth press is checked by landed, not by hitCount.
            await("press " + i, () -> hits < 4 ? (Integer) field(stage, "hitCount") == hits : (Boolean) field(stage, "landed"));
            canvas().keyReleased(FIRE);
        }
    }

    /**
     * Methods run by name, a before b, since only the first run's intro asks again.
     */
    @Test
    public void aTheUnpaidFirstRunAsksAgainInTheIntroThenTheMenuPlaysMusic() {
        GameMain game = game();
        GameStage stage = newGame(game);
        land(stage);
        // 3 is the pending second ask after the first refusal.
        await("the first refusal", () -> SubGameLoader.pendingAction == 3);
        assertSame(stage, game.currentState);
        await("the second refusal, and the menu's music", () -> game.currentState == game.menuState
                && game.soundPlayer != null);
        assertFalse(Display.letterboxActive);
        assertFalse(GameMain.savedFlags[0]);
    }

    @Test
    public void bTooSlowRestartsTheFallAndFourPressesInRhythmLand() {
        GameStage stage = newGame(game());
        await("the prompt to press", () -> (Boolean) field(stage, "pressing"));
        await("the fall starting over", () -> (Integer) field(stage, "scrollY") < 100);
        land(stage);
        await("the hero on the ground", () -> (Boolean) field(stage, "finished"));
    }
}
