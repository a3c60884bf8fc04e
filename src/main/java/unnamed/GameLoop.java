package unnamed;

import cat.platform.j2me.MainLet;

/** Joins the canvas and the game, and starts the canvas's frame loop. */
public final class GameLoop {
    public GameLoop(GameMain game) {
        GameScreen canvas = MainLet.instance.canvas;
        canvas.setCurrentScene(game);
        // The scene and the canvas are joined before the thread starts, so the first frame finds
        // both set.
        game.setCanvas(canvas);
        new Thread(canvas).start();
    }
}
