package unnamed;

/** The hero's menu of the play screen. */
public final class HeroMenu {
    /**
     * The play screen the menu belongs to.
     */
    private final GameScene scene;

    public HeroMenu(GameScene scene) {
        this.scene = scene;
    }
}
