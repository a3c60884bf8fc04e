package unnamed;

/** An area of a map that runs something when the hero stands in it. */
public final class Trigger {
    public Rect area = new Rect();
    /** The script it runs, MapState's commands. */
    byte[] script;

    /** Runs the trigger's script, once, if the hero is in its area and no script runs; true if it ran. */
    public boolean check(GameScene scene) {
        Constants hero = scene.partner[scene.heroIndex];
        // While a map script runs, no trigger starts another; the trigger stays to fire later.
        if (scene.gameMain.mapState.script != null || !hero.overlaps(area.x, area.y, area.width, area.height)) {
            return false;
        }
        // Removed before its script runs, so it fires at most once per level.
        scene.level.triggers.removeElement(this);
        MapData data = new MapData();
        data.commands = script;
        data.hero = hero;
        MapState.apply(data);
        return true;
    }
}
