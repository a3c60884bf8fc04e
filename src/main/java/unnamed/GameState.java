package unnamed;

/** The timeline of the path sprites: the current tick and the camera they are drawn against. */
public final class GameState {
    private final GameMain game;
    /**
     * Set to 0 by each new map, and raised by one each frame by Level.reset.
     */
    public int progress;
    public Camera camera = new Camera();

    public GameState(GameMain game) {
        this.game = game;
    }
}
