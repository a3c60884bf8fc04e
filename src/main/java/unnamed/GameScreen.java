package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Full-screen game canvas: runs the frame loop for the current scene,
 *  forwards input to it, tracks double taps, and shows a "点击屏幕继续"
 *  prompt after the canvas has been hidden. */
public final class GameScreen extends Canvas implements GameEventListener, Runnable {

    /** True while the canvas is drawing the resume-tap prompt instead of the scene. */
    private boolean waitingTap;
    /** Graphics passed to the latest paint call. */
    public static Graphics screenGraphics;
    /** Scene whose update/paint/input this canvas drives. */
    private Scene currentScene;
    /** Set while UP, 1, 2 or 3 is held; two-slot release-time histories for double-tap detection. */
    public static boolean jumpKeyHeld = false;
    private int leftIndex = 0;
    public static long[] leftReleaseTimes = new long[2];
    public static boolean leftDoubleTap = false;
    private int rightIndex = 0;
    public static long[] rightReleaseTimes = new long[2];
    public static boolean rightDoubleTap = false;
    /** Counter advanced by 1000 each frame, and the exit request flag. */
    private static long elapsedMillis = 0L;
    private static boolean quitRequested;

    public GameScreen() {
        setFullScreenMode(true);
    }

    /** Pause the scene, set the hero's pose while in the game state, latch
     *  the tap-to-continue screen and sync the display. */
    protected final void hideNotify() {
        super.hideNotify();
        // currentScene must already be set, because the canvas can be hidden before any input
        // arrives.
        currentScene.pause();
        waitingTap = true;
        // Pose 0 when the hero's tile has value 1, otherwise pose 15.
        if (GameMain.instance.currentState.equals(GameMain.instance.gameState)) {
            if (GameMain.instance.gameState.level.tiles[Display.activeActor.tileRow][Display.activeActor.tileCol]
                    == 1) {
                Display.activeActor.setState(0);
            } else {
                Display.activeActor.setState(15);
            }
        }
        Display.syncDisplay();
    }

    protected final void showNotify() {
        super.showNotify();
    }

    /** Render current scene or the pause scrim depending on wait mode. */
    public final void paint(Graphics g) {
        screenGraphics = g;
        if (waitingTap) {
            g.setColor(0);
            g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
            g.setColor(16777215);
            // The prompt is centred horizontally with its baseline on the screen's middle row.
            g.drawString("点击屏幕继续", Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
            return;
        }
        currentScene.paint(g);
    }

    /** Swap in the active scene for input/update/paint forwarding. */
    public final void setCurrentScene(Scene s) {
        currentScene = s;
    }

    /** Dispatch key-down to the scene unless we are waiting for a tap to
     *  resume; UP, 1, 2 and 3 also set the {@code jumpKeyHeld} latch. */
    protected final void keyPressed(int k) {
        // The first key after a hide only resumes the scene. That key is not passed on to the
        // scene.
        if (waitingTap) {
            currentScene.resume();
            waitingTap = false;
        } else {
            currentScene.pressKey(k);
            if (k == -1
                    || k == Canvas.KEY_NUM1
                    || k == Canvas.KEY_NUM3
                    || k == Canvas.KEY_NUM2) {
                jumpKeyHeld = true;
            }
        }
    }

    /** Clear held-direction latches and record release times used for
     *  double-tap detection. */
    protected final void keyReleased(int k) {
        // A release while waiting comes from a key held through the hide: it resumes the scene as
        // a press would, and the scene never sees that unpaired release.
        if (waitingTap) {
            currentScene.resume();
            waitingTap = false;
            return;
        }
        currentScene.releaseKey(k);
        // The left latch is cleared by either horizontal key (-3/-4, 4/6), not only by the left
        // one.
        if (Constants.leftHeld) {
            if (k == -4
                    || k == -3
                    || k == Canvas.KEY_NUM4
                    || k == Canvas.KEY_NUM6) {
                Constants.leftHeld = false;
            }
        }
        // The right latch is cleared by either vertical key (-1/-2, 8/2).
        if (Constants.rightHeld) {
            if (k == -1
                    || k == -2
                    || k == Canvas.KEY_NUM8
                    || k == Canvas.KEY_NUM2) {
                Constants.rightHeld = false;
            }
        }
        if (Constants.centerHeld) {
            if (k == Canvas.KEY_NUM5) {
                Constants.centerHeld = false;
                Constants.centerLatched = false;
                Constants.centerMode = 0;
            }
        }
        // Each history is a two-slot ring that alternates between slots 0 and 1. The two slots
        // always hold the last two release times of that direction.
        if (k == -3 || k == Canvas.KEY_NUM4) {
            leftReleaseTimes[leftIndex] = System.currentTimeMillis();
            if (leftIndex < 1) {
                leftIndex++;
            } else {
                leftIndex = 0;
            }
        } else if (k == -4 || k == Canvas.KEY_NUM6) {
            rightReleaseTimes[rightIndex] = System.currentTimeMillis();
            if (rightIndex < 1) {
                rightIndex++;
            } else {
                rightIndex = 0;
            }
        } else if (k == -1
                || k == Canvas.KEY_NUM1
                || k == Canvas.KEY_NUM3
                || k == Canvas.KEY_NUM2) {
            jumpKeyHeld = false;
        }
    }

    protected final void pointerReleased(int x, int y) {
        currentScene.onPointerReleased(x, y);
        // A pointer release also replays a release of the last key, so latches set through touch
        // are cleared the same way as key latches.
        keyReleased(Display.currentKey);
    }

    protected final void pointerPressed(int x, int y) {
        if (waitingTap) {
            currentScene.resume();
            waitingTap = false;
        } else {
            currentScene.onPointerPressed(x, y);
        }
    }

    /** Game loop: derive double-tap flags from the release histories, update
     *  and repaint the scene, yield or sleep to pace each frame to
     *  {@code GameConfig.frameMillis}, and loop until quit. */
    public final void run() {
        while (!quitRequested) {
            elapsedMillis += 1000L;
            // Subtracting 1 makes the measured elapsed time one millisecond longer, so each frame
            // sleeps one millisecond less.
            long frameStart = System.currentTimeMillis()-1;

            // A double tap needs the last two releases to be 1 to 499 ms apart. For example,
            // releases at 1000 and 1300 give 300, which sets the flag. The initial zeros give a
            // gap of 0, which does not.
            boolean doubleLeft = Math.abs(leftReleaseTimes[1] - leftReleaseTimes[0]) < 500L;
            boolean leftGap = Math.abs(leftReleaseTimes[1] - leftReleaseTimes[0]) > 0L;
            if (doubleLeft && leftGap) {
                leftDoubleTap = true;
            } else {
                leftDoubleTap = false;
            }
            boolean doubleRight = Math.abs(rightReleaseTimes[1] - rightReleaseTimes[0]) < 500L;
            boolean rightGap = Math.abs(rightReleaseTimes[1] - rightReleaseTimes[0]) > 0L;
            if (doubleRight && rightGap) {
                rightDoubleTap = true;
            } else {
                rightDoubleTap = false;
            }
            currentScene.update();
            repaint();
            // serviceRepaints blocks until paint has run, so the frame time measured below
            // includes drawing.
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - frameStart;
            // If frameMillis is 50 and the frame took 20 ms, the thread sleeps 30 ms. An
            // overrunning frame only yields.
            if (elapsed >= GameConfig.frameMillis) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(GameConfig.frameMillis - elapsed);
                } catch (InterruptedException ie) {}
            }
        }

        // Reached only after requestQuit. The app exits from the game thread.
        MainLet.quitApp();
    }

    /** Signal the run loop to tear down at the next tick. */
    public final void requestQuit() {
        quitRequested = true;
    }
}
