/*
 * Tests the script runner on command bytes built here, with no map loaded. held() hides the canvas
 * so the game loop stops and only calls from the test run scripts. script() encodes the commands,
 * run() clears the dialog queue and hands the bytes to MapState.apply, and queued() reads back the
 * message texts the script produced. The trigger test reuses the game's scene and hero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

/** The script runner's rules, on a game held still (hidden canvas) so only the test runs it. */
public class ScriptRulesTest {
    /**
     * Command codes: MESSAGE takes a UTF text and a wait flag; IF takes a flag index, a value and
     * a short byte count.
     */
    static final int MESSAGE = 9, IF = 16;

    @BeforeClass
    public static void held() {
        mainMenu(RIGHT_SOFT);
        canvas().hideNotify();
        frames(2);
    }

    /** Commands: an Integer is a byte, a Short a short, a String UTF, a Boolean a boolean. */
    static byte[] script(Object... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object p : parts) {
            if (p instanceof Integer) {
                out.writeByte((Integer) p);
            } else if (p instanceof Short) {
                out.writeShort((Short) p);
            } else if (p instanceof String) {
                out.writeUTF((String) p);
            } else {
                // Anything that is not an Integer, Short or String must be a Boolean, or the cast
                // fails.
                out.writeBoolean((Boolean) p);
            }
        }
        return bytes.toByteArray();
    }

    /** Runs commands with no message queued before. */
    static MapState run(byte[] commands) {
        // Clearing the queue first lets queued() show only this script's messages.
        Display.dialogQueue.removeAllElements();
        MapData data = new MapData();
        data.commands = commands;
        MapState.apply(data);
        return GameMain.instance.mapState;
    }

    static String queued() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < Display.dialogQueue.size(); i++) {
            // Texts are joined with no separator, so "ab" means a then b.
            s.append(((DialogMessage) Display.dialogQueue.elementAt(i)).text);
        }
        return s.toString();
    }

    @Test
    public void aScriptRunsUpToWhatItWaitsForAndUpdateRunsTheRest() throws IOException {
        // The wait flag on "b" holds back "c". An update does nothing while the queue still has
        // messages. After the queue is emptied, the next update runs "c" and the script ends.
        MapState runner = run(script(MESSAGE, "a", false, MESSAGE, "b", true, MESSAGE, "c", false));
        assertEquals("ab", queued());
        runner.update();
        assertEquals("ab", queued());
        Display.dialogQueue.removeAllElements();
        runner.update();
        assertEquals("c", queued());
        assertNull(runner.script);
    }

    @Test
    public void anUnknownCommandOrAFileCutShortEndsTheScript() throws IOException {
        assertNull(run(script(MESSAGE, "a", false, 99, MESSAGE, "b", false)).script);
        assertEquals("a", queued());
        // The UTF length prefix claims 9 bytes, but only one byte (120) follows. The read comes up
        // short, so nothing is queued.
        assertNull(run(script(MESSAGE, (short) 9, 120)).script);
        assertEquals("", queued());
    }

    @Test
    public void ifRunsItsCommandsOnlyWhenTheValueMatches() throws IOException {
        Display.playflag[2].value = 1;
        byte[] x = script(MESSAGE, "x", false);
        // Both IFs test flag 2, which holds 1. The one comparing 0 skips x.length bytes, the one
        // message that follows it. The one comparing 1 runs its message, so only "y" is queued.
        run(script(IF, 2, 0, (short) x.length, MESSAGE, "x", false, IF, 2, 1, (short) x.length, MESSAGE, "y", false));
        assertEquals("y", queued());
    }

    @Test
    public void colourMarksBreakTheTextAndAnUnknownMarkIsText() {
        // Width 1000 keeps everything on one line. #R starts red at 0, #D white at 2, and #Y then
        // #G both fall at 3, giving a single break with green winning. The unknown #X and the
        // final # stay as text.
        MapState.setText("#Rab#Dc#Y#Gd#Xe#", 1000);
        assertArrayEquals(new String[] { "abcd#Xe#" }, Display.textLines);
        assertArrayEquals(new int[] { 0, 2, 3 }, Display.colorBreaks);
        assertArrayEquals(new int[] { 0xFF0000, 0xFFFFFF, 0x00FF00 }, Display.colors);
    }

    @Test
    public void aTriggerRunsOnceAndNotWhileAScriptRuns() throws IOException {
        GameScene scene = GameMain.instance.gameState;
        scene.reset();
        Constants hero = Display.activeActor;
        Trigger t = new Trigger();
        // The 10×10 area runs from 5 px left to 5 px right of the hero and from 20 to 10 px above
        // his posY.
        t.area.x = hero.posX - 5;
        t.area.y = hero.posY - 20;
        t.area.width = t.area.height = 10;
        t.script = script(MESSAGE, "t", false);
        scene.level.triggers.addElement(t);
        run(script(MESSAGE, "w", true));
        // While the waiting script runs, the trigger does not fire.
        assertFalse(t.check(scene));
        Display.dialogQueue.removeAllElements();
        GameMain.instance.mapState.update();
        assertTrue(t.check(scene));
        assertEquals("t", queued());
        // Once fired, the trigger is removed from the level, so it cannot run a second time.
        assertFalse(scene.level.triggers.contains(t));
    }
}
