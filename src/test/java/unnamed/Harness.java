package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game once per test run in MicroEmulator's headless host, as the README starts it, and
 * plays it the way a player does: keys and taps on the canvas while its own frame loop runs.
 */
final class Harness {
    /**
     * MicroEmulator's codes for the soft keys, fire and the arrows.
     */
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for the first-run music prompt. */
    static GameMain game() {
        // The MIDlet starts once per JVM; later tests reuse it in whatever state the last left.
        if (MainLet.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "640", "360",
                    "--propertiesjad", "game.jad", "cat.platform.j2me.MainLet" });
            await("the game starts", () -> GameMain.instance != null);
        }
        return GameMain.instance;
    }

    /** Answers the first-run music prompt with the given soft key and waits for the main menu. */
    static MainMenuScreen mainMenu(int answer) {
        MainMenuScreen menu = game().menuState;
        await("the music prompt", () -> menu.state == 14);
        press(answer);
        await("the opened main menu", () -> menu.state == 2 && menu.overlayShown);
        return menu;
    }

    /** The URLs the game asked the phone to open. */
    static final Vector requests = new Vector();
    static {
        // MicroEmulator reports platformRequest as a message; the text after the prefix is the URL
        // asked for.
        Message.addListener((level, title, text, e) -> {
            String prefix = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(prefix)) {
                requests.addElement(text.substring(prefix.length()));
            }
        });
    }

    /** True once the game has ended and the phone has taken the MIDlet back. */
    static boolean quit() {
        // After the MIDlet is destroyed, the bridge no longer returns this instance.
        return MIDletBridge.getCurrentMIDlet() != MainLet.instance;
    }

    static GameScreen canvas() {
        return MainLet.instance.canvas;
    }

    /** Holds a key for two frames, then lets it go. */
    static void press(int key) {
        canvas().keyPressed(key);
        frames(2);
        canvas().keyReleased(key);
        frames(1);
    }

    /** Touches the screen at (x, y) for two frames. */
    static void tap(int x, int y) {
        canvas().pointerPressed(x, y);
        frames(2);
        canvas().pointerReleased(x, y);
        frames(1);
    }

    /** Paints the canvas and tells whether near-white (text) shows anywhere in the given box. */
    static boolean lit(int x, int y, int w, int h) {
        Image shot = Image.createImage(640, 360);
        canvas().paint(shot.getGraphics());
        int[] box = new int[w * h];
        shot.getRGB(box, 0, w, x, y, w, h);
        boolean text = false;
        for (int i = 0; i < box.length; i++) {
            // Near-white means every channel at least 0xC0, so coloured or dark pixels do not
            // count.
            text |= (box[i] & 0xC0C0C0) == 0xC0C0C0;
        }
        return text;
    }

    static void frames(int n) {
        try {
            // Each frame gets 20 ms more, so the game's own loop has surely run n frames.
            Thread.sleep(n * (long) GameConfig.frameMillis + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void await(String what, Condition c) {
        // A condition not met within 15 seconds fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            frames(1);
        }
    }
}
