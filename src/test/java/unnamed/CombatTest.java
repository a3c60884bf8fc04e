/*
 * Combat tests for one running game. play() enters a stage through LevelTest.enterStage, then each
 * test presses keys or taps zones and waits with await for the effects on the hero, the first
 * enemy, the Display flags and the counters of game().runner. The tests share static state:
 * GameMain.keyStates, GameMain.savedFlags, Constants.heroKind and SubGameLoader.answer. The death
 * test shows that answer 1 refuses a purchase and 2 grants it. refund puts those values back and
 * relocks the areas after the class.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/**
 * Combat: enemies, attacks, the QTE, skill, weapons, grenades, transform, potions, death and the
 * purchases of play.
 */
public class CombatTest {
    /**
     * Canvas key codes of the number and star keys, used for the combat actions.
     */
    static final int ATTACK = Canvas.KEY_NUM5, SKILL = Canvas.KEY_NUM7, WEAPON = Canvas.KEY_NUM9,
            GRENADE = Canvas.KEY_STAR, TRANSFORM = Canvas.KEY_NUM0;

    /** Enters the stage of area with a new hero holding the first weapon. */
    static Constants play(int area) {
        GameMain game = game();
        // Reset before each stage because the weapon and purchase tests change heroKind, and it is
        // static.
        Constants.heroKind = 0;
        Constants hero = LevelTest.enterStage(game, area);
        if (area == 4) {
            // the stage's story ends its opening messages with one that waits for confirm
            await("the stage's message", () -> Display.dialogActive && Display.currentDialog.blocking);
            press(FIRE);
        }
        return hero;
    }

    static Level level() {
        return game().gameState.level;
    }

    /** The first enemy of the map in play. */
    static Enemy enemy() {
        // Walks the level's actor list from head through nextActor; returns null when no actor is
        // an Enemy.
        for (Actor a = level().actorList.head; a != null; a = a.nextActor) {
            if (a instanceof Enemy) {
                return (Enemy) a;
            }
        }
        return null;
    }

    /**
     * True once e is no longer linked in the actor list, which is how the tests see a kill.
     */
    static boolean gone(Actor e) {
        for (Actor a = level().actorList.head; a != null; a = a.nextActor) {
            if (a == e) {
                return false;
            }
        }
        return true;
    }

    /** A press of the attack key about a frame long, as a QTE wants them. */
    static void mash() {
        // Shorter than Harness.press, with no frame after the release, so repeated presses come
        // fast enough to count in a QTE.
        canvas().keyPressed(ATTACK);
        frames(1);
        canvas().keyReleased(ATTACK);
    }

    /** Waits until no warning shows over the hero, a new one may, and no cooldown runs. */
    static void quiet() {
        // Needed before any test that reads Display.blinkOn and condition, so a warning or
        // cooldown left by an earlier action cannot pass for the one checked.
        GameScene play = game().gameState;
        await("no warning or cooldown",
                () -> !Display.blinkOn && !Display.warningLocked && !play.skillCooling && !play.transformCooling);
    }

    @AfterClass
    public static void refund() {
        // Answer 1 refuses purchases again, and the two flags the paid test sets are cleared, so
        // later classes start unpaid.
        SubGameLoader.answer = 1;
        GameMain.savedFlags[2] = GameMain.savedFlags[6] = false;
        LevelTest.closeAreas();
    }

    @Test
    public void attacksKillAnEnemyThatHurtsTheHeroOnContact() {
        Constants hero = play(4);
        Enemy e = enemy();
        // Waits for the contact damage before attacking, so the hit check below starts from a
        // known enemy state.
        await("the enemy's touch", () -> hero.hp() == hero.getMaxHp() - Enemy.DAMAGE);
        int energy = Constants.score;
        press(ATTACK);
        // The enemy starts at 100 HP, so one hit of power 20 leaves 80.
        await("the first hit: power 20 of the first weapon, step 0", () -> e.hp == 100 - 20);
        await("the kill", () -> {
            // Attacking inside the condition repeats the press on every poll until the enemy
            // leaves the list.
            press(ATTACK);
            return gone(e);
        });
        assertEquals(energy + Enemy.WORTH, Constants.score);
    }

    @Test
    public void aDodgeTakesNoHurt() {
        Constants hero = play(1);
        // A tap and then a held press of the same direction makes the dodge (action 6). A hurt
        // during it must leave HP at the maximum.
        press(RIGHT);
        canvas().keyPressed(RIGHT);
        await("the dodge", () -> hero.curAction == 6);
        hero.hurt(Enemy.DAMAGE);
        canvas().keyReleased(RIGHT);
        assertEquals(hero.getMaxHp(), hero.hp());
    }

    @Test
    public void theQteOnAMarkedEnemyKillsItAfterFourPresses() {
        Constants hero = play(5);
        Enemy e = enemy();
        assertTrue(e.marked);
        await("the marked enemy near", () -> hero.canQte);
        // The held press opens the QTE (action 30). After it, three quick presses still leave the
        // enemy alive, and the loop below keeps pressing until the QTE ends.
        canvas().keyPressed(ATTACK);
        await("the QTE", () -> hero.qteOn && hero.curAction == 30);
        assertNotNull(level().qteSheet);
        canvas().keyReleased(ATTACK);
        for (int i = 1; i < 4; i++) {
            mash();
        }
        assertTrue("three presses are not enough", hero.qteOn && !gone(e));
        await("the QTE's end", () -> {
            mash();
            return !hero.qteOn;
        });
        await("the kill", () -> gone(e));
        await("the QTE's opening played", () -> level().qteSheet == null);
    }

    @Test
    public void theSkillCostsMpHitsInRangeAndCoolsDownOrWantsMp() {
        Constants hero = play(4);
        // Value 2 is the keyStates value LevelTest checks once area 1's tutorial keys are known.
        // Here it is set for the skill's entry.
        GameMain.keyStates[7] = 2;
        Enemy e = enemy();
        quiet();
        await("the enemy within range 80", () -> e.posX - hero.posX <= 80);
        press(SKILL);
        // The skill costs 60 MP and hits three times at 20, so the enemy drops from 100 to 40.
        assertEquals(hero.getMaxMp() - 60, hero.mp());
        assertEquals(100 - 3 * 20, e.hp);
        assertTrue(game().gameState.skillCooling);
        // A second press while cooling shows warning condition 3 and costs nothing.
        press(SKILL);
        assertTrue(Display.blinkOn && Display.condition == 3);
        assertEquals(hero.getMaxMp() - 60, hero.mp());
        quiet();
        // Sets MP to exactly 10 by adding the difference. The press then warns with condition 0
        // and leaves MP at 10.
        hero.changeMp(10 - hero.mp());
        press(SKILL);
        assertTrue(Display.blinkOn && Display.condition == 0);
        assertEquals(10, hero.mp());
    }

    @Test
    public void theWeaponKeyOrItsZoneSwitchesTablesAndPowerAndSkipsTheReaperUnbought() {
        Constants hero = play(1);
        GameMain.keyStates[3] = 2;
        press(WEAPON);
        assertEquals(1, Constants.heroKind);
        // Zone 3 acts as the attack key; the second weapon strikes for 30.
        LevelTest.tapZone(level(), 3);
        assertEquals("the attack zone's strike", 30, hero.damage);
        // Zone 13 switches weapons. Kind 2, the unbought one, is skipped back to 0.
        LevelTest.tapZone(level(), 13);
        assertEquals(0, Constants.heroKind);
    }

    @Test
    public void grenadesAreCountedAndNoneLeftAsksToBuyThem() {
        Constants hero = play(4);
        GameMain.keyStates[8] = 2;
        Enemy e = enemy();
        // One grenade. Its blast does 40, twice the first weapon's 20.
        game().runner.quickCounters[6] = 1;
        await("the enemy near", () -> e.posX - hero.posX < 40);
        press(GRENADE);
        assertEquals(0, game().runner.quickCounters[6]);
        await("the blast: twice the power", () -> e.hp == 100 - 40);
        // With none left the key opens the purchase prompt (mode 2). Fire under answer 1 is
        // refused, so nothing changes, and the right soft key closes it.
        press(GRENADE);
        assertEquals(2, game().gameState.mode);
        press(FIRE);
        assertEquals(2, game().gameState.mode);
        assertEquals(0, game().runner.quickCounters[6]);
        press(RIGHT_SOFT);
        assertEquals(0, game().gameState.mode);
    }

    @Test
    public void transformingDrainsMpUntilNoneIsLeft() {
        Constants hero = play(1);
        GameMain.keyStates[9] = 2;
        quiet();
        press(TRANSFORM);
        assertTrue(hero.transformed && game().gameState.transformCooling);
        // A press during the cooldown keeps the transform and shows the condition 3 warning.
        press(TRANSFORM);
        assertTrue(hero.transformed && Display.blinkOn && Display.condition == 3);
        press(ATTACK);
        // 20 times 3 for the last step, doubled while transformed: 120.
        assertEquals("the last step at twice its damage", 20 * 3 * 2, hero.damage);
        hero.changeMp(60 - hero.mp());
        await("the MP run out", () -> !hero.transformed);
        assertEquals(0, hero.mp());
    }

    @Test
    public void potionsAreUsedAtHalfHpOrMpAndTheirPlusShows() {
        Constants hero = play(1);
        TitleState items = game().runner;
        // The count of potion 2 before showPage adds one. Using it at half HP brings the count
        // back to this and sets lastItemValue to 1000.
        int strong = items.quickCounters[2];
        items.showPage(2, 1);
        hero.changeHp(-hero.getMaxHp() / 2);
        await("the HP potion", () -> hero.hp() == hero.getMaxHp());
        assertEquals(strong, items.quickCounters[2]);
        assertTrue(Display.blinkOn && Display.condition == 1 && items.lastItemValue == 1000);
        items.showPage(4, 1);
        hero.changeMp(-hero.getMaxMp() / 2);
        await("the MP potion", () -> hero.mp() == hero.getMaxMp());
        // Potion 4 restores 150 MP and was the only one held.
        assertEquals(0, items.quickCounters[4]);
        assertTrue(Display.blinkOn && Display.condition == 2 && items.lastItemValue == 150);
    }

    @Test
    public void deathAsksToReviveForPayPoint5OrGoesBackToTheMenu() {
        // Pass 0 refuses the revive under answer 1 and leaves for the menu. Pass 1 pays under
        // answer 2.
        for (int paid = 0; paid < 2; paid++) {
            Constants hero = play(4);
            // Leaves 1 HP so the stage's enemy finishes the hero and death (mode 1) comes soon.
            hero.changeHp(1 - hero.hp());
            await("the death", () -> game().gameState.mode == 1);
            int strong = game().runner.quickCounters[2];
            press(LEFT_SOFT);
            if (paid == 0) {
                assertEquals(1, game().gameState.mode);
                press(RIGHT_SOFT);
                await("the menu", () -> game().currentState == game().menuState);
                SubGameLoader.answer = 2;
            } else {
                SubGameLoader.answer = 1;
                assertEquals(0, game().gameState.mode);
                assertEquals(hero.getMaxHp(), hero.hp());
                // A paid revive fills HP and adds three of potion 2.
                assertEquals(strong + 3, game().runner.quickCounters[2]);
            }
        }
    }

    @Test
    public void paidPurchasesGrantTheReaperGrenadesAndNoDrain() {
        Constants hero = play(4);
        GameMain.keyStates[8] = GameMain.keyStates[9] = 2;
        // Answer 2 grants every purchase; the attack press is what brings the offer for 收割者.
        SubGameLoader.answer = 2;
        press(ATTACK);
        await("收割者", () -> GameMain.savedFlags[6] && Display.dialogActive);
        press(FIRE);
        assertEquals(2, Constants.heroKind);
        assertNull(level().hazard);
        await("the end of the swing", () -> hero.curAction == 0);
        press(ATTACK);
        // The bought third weapon hits for 70 at level 1.
        assertEquals("its power at level 1", 70, hero.damage);
        game().runner.quickCounters[6] = 0;
        press(GRENADE);
        press(FIRE);
        // One bought batch gives 15 grenades and closes the prompt.
        assertEquals(15, game().runner.quickCounters[6]);
        assertEquals(0, game().gameState.mode);
        await("the end of the swing", () -> hero.curAction == 0);
        quiet();
        press(TRANSFORM);
        // The transform is bought at 30 MP. The wait needs savedFlags[2] set and the transform
        // over.
        hero.changeMp(30 - hero.mp());
        await("no drain bought", () -> GameMain.savedFlags[2] && !hero.transformed);
        SubGameLoader.answer = 1;
    }
}
