/*
 * Checks the key tests and the text and touch helpers on their own, with no game loop running.
 * phone() boots the emulator headless with the Idle MIDlet, which does nothing, so key flags set
 * by hold() stay put until a Display predicate reads them. Each key test clears the keys, holds a
 * key code, then asks the predicates which input that code counts as. The last two tests call
 * Collision directly: splitting and wrapping text, and hit tests against boxes placed relative to
 * the screen centre.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/** The rules the menus rest on: which keys each test accepts, and text splitting and wrapping. */
public class RulesTest {
    /** A phone with no game running, so nothing clears the keys between the checks. */
    public static class Idle extends MIDlet {
        /**
         * Set by startApp; phone() polls it to know the emulator has started the MIDlet.
         */
        public static boolean started;

        protected void startApp() {
            started = true;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void phone() {
        // The nested MIDlet is named by its binary name, with a $.
        Headless.main(new String[] { "--usesystemclassloader", "unnamed.RulesTest$Idle" });
        Harness.await("the phone", () -> Idle.started);
    }

    private static void hold(int... keys) {
        // Clearing first stops keys held by an earlier check from leaking into this one.
        Display.clearKeys();
        for (int i = 0; i < keys.length; i++) {
            // Each key ORs in its own flag bit, so several can be held at once, while currentKey
            // keeps only the last.
            BaseScreen.flags |= BaseScreen.keyToFlag(keys[i]);
            Display.currentKey = keys[i];
        }
    }

    @Test
    public void confirmIsFireOrLeftSoftButNeverTheAttackKey() {
        hold(-5);
        assertTrue(Display.isConfirm());
        hold(-6);
        // Code -6 confirms through confirmPressed, yet is not cancel.
        assertTrue(Display.confirmPressed());
        assertFalse(Display.isCancel());
        hold(Canvas.KEY_NUM5);
        assertFalse(Display.isConfirm());
        // The attack key must never double as confirm.
        assertTrue(Display.isAttackKey());
        hold(-7);
        assertTrue(Display.backPressed());
        assertFalse(Display.isConfirm());
    }

    @Test
    public void menuArrowsTakeLeftAndRightButPlayDoesNot() {
        hold(-3);
        assertTrue(Display.isUpPressed());
        // In menus, code -3 counts as up and as left, but not as the play direction isUp.
        assertFalse(Display.isUp());
        assertTrue(Display.isLeft());
        hold(-4);
        assertTrue(Display.isDownPressed());
        assertFalse(Display.isDown());
        hold(Canvas.KEY_NUM8);
        assertTrue(Display.isDown());
    }

    @Test
    public void pressedKeyIsTheDigitHeldStarIsTenAndNothingIsMinusOne() {
        hold(Canvas.KEY_NUM7);
        assertEquals(7, Display.pressedKey());
        assertTrue(Display.isSkill());
        hold(Canvas.KEY_STAR);
        assertEquals(10, Display.pressedKey());
        assertTrue(Display.isGrenadeKey());
        hold(Canvas.KEY_NUM0);
        assertEquals(0, Display.pressedKey());
        assertTrue(Display.isTransformKey());
        hold(-5);
        // A non-digit key gives -1, like no key at all, so -1 rather than 0 is the empty value.
        assertEquals(-1, Display.pressedKey());
        Display.clearKeys();
        assertEquals("no key is not key 0", -1, Display.pressedKey());
        assertFalse(Display.isSkip());
    }

    @Test
    public void anActionPressCountsOnce() {
        hold(-5);
        assertTrue(Display.isActionPressed());
        // The first read consumes the press, so a single press fires one action.
        assertFalse(Display.isActionPressed());
    }

    @Test
    public void splitKeepsEmptyPiecesAndWrapKeepsEveryCharacterWithinTheWidth() {
        String[] parts = Collision.split("a\r\nb\r\n\r\n", "\r\n");
        // Trailing empty pieces are kept: "a\r\nb\r\n\r\n" splits into a, b, "", "".
        assertArrayEquals(new String[] { "a", "b", "", "" }, parts);
        String text = "触摸左右箭头控制人物移动，触摸上箭头跳跃";
        String[] lines = Collision.wrapText(Display.font, text, 100);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(Display.font.stringWidth(lines[i]) <= 100);
            all.append(lines[i]);
        }
        assertTrue(lines.length > 1);
        // Joining the wrapped lines gives the original text back, so no character is lost at a
        // break.
        assertEquals(text, all.toString());
        // Empty text still yields one empty line rather than no lines.
        assertArrayEquals(new String[] { "" }, Collision.wrapText(Display.font, "", 100));
    }

    @Test
    public void touchBoxesAreRelativeToTheScreenCentre() {
        Rect r = new Rect();
        r.x = -10;
        r.y = 20;
        r.width = 30;
        r.height = 40;
        // The Rect is offset from the centre (320,180), so x -10 and y 20 put its corner at
        // (310,200). The right and bottom edges at 340 and 240 are exclusive: (339,239) hits and
        // (340,239) misses.
        assertTrue(Collision.hit(new Point(310, 200), r));
        assertTrue(Collision.contains(new Point(339, 239), r));
        assertFalse(Collision.hit(new Point(340, 239), r));
        assertFalse(Collision.hit(new Point(309, 200), r));
        // hitRect takes absolute corners {left, top, right, bottom}, with the right edge at 70
        // excluded.
        assertTrue(Collision.hitRect(new Point(0, 290), new int[] { 0, 290, 70, 360 }));
        assertFalse(Collision.hitRect(new Point(70, 300), new int[] { 0, 290, 70, 360 }));
    }
}
