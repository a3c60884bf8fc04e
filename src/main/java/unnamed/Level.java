package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The map in play: tiles, actors, triggers and platforms, the camera, and the HUD sheets. */
public final class Level {
    private final GameScene scene;
    public ActorList actorList = new ActorList();
    public int cameraX;
    public int cameraY;
    /** [row][col]; 1 is solid. */
    public int[][] tiles = new int[1][1];
    public Vector triggers = new Vector();
    public Mar[] movingPlatforms;
    public Obs hazard;
    public SpriteSheet qteSheet;
    public SpriteSheet introA;
    public SpriteSheet introB;
    public SpriteSheet reviveSprite;
    public SpriteSheet shopBackground;
    public Rect[] shopRects;
    public SpriteSheet menuCursor;
    public SpriteSheet overlay;
    public SpriteSheet hudSprite;
    /** HUD anchors and the touch keypad's zones, relative to the screen centre. */
    public Rect[] xy;
    /** The touch keypad. */
    public SpriteSheet nbSpr;
    public SpriteSheet slotASheet;
    public SpriteSheet slotBSheet;
    public SpriteSheet effectSheet;
    public SpriteSheet magicSheet;
    public SpriteSheet trapSheet;
    public SpriteSheet heroSheet;
    public SpriteSheet pointerSheet;
    public SpriteSheet hintSprite;
    public SpriteSheet loadingSprite;
    public SpriteSheet background;
    public SpriteSheet spriteSheet;
    public Sprite uiSprites;
    public Sprite heroSprites;

    public Level(GameScene scene) {
        this.scene = scene;
    }

    public void reset() {
    }

    public void followHero(int x, int y) {
    }

    public void render(Graphics g, int x, int y, boolean all) {
    }

    public void save(GameEvent out) {
    }

    public void load(DataInputStream in) throws IOException {
    }

    public void unload() {
    }

    public void update() {
    }
}
