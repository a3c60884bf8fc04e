package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;
import unnamed.GameScreen;

/**
 * The game's MIDlet: builds the canvas and the game on the first start and shows the canvas.
 */
public class MainLet extends MIDlet {
    public static MainLet instance;
    public Display display;
    public GameScreen canvas;

    protected void startApp() {
        // startApp runs again after every pause; the guard builds the canvas and the game only on
        // the first call.
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            // GameMain hands the canvas to the platform client and the game loop, so it must
            // exist first.
            canvas = new GameScreen();
            new GameMain();
        }
        // This runs on every start, so the canvas comes back after a pause.
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (GameMain.instance != null) {
            GameMain.instance.releaseSound();
        }
    }

    public static void quitApp() {
        // notifyDestroyed does not call destroyApp, so the sound is released here first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
