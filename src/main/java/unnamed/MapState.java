package unnamed;

/** Loads maps and their scripts, and runs the script of the map in play. */
public final class MapState {
    private final GameMain game;

    public MapState(GameMain game) {
        this.game = game;
    }

    public static MapData load(String path, Constants hero, boolean start) {
        return new MapData();
    }

    public static void apply(MapData data) {
    }

    public static void reset() {
    }

    public void update() {
    }
}
