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
    public MovingPlatform[] movingPlatforms;
    /** The PathSprites of the map, drawn along their waypoints. */
    public Vector pathSprites = new Vector();
    public Obs hazard;
    public SpriteSheet qteSheet;
    public SpriteSheet introA;
    public SpriteSheet introB;
    public SpriteSheet reviveSprite;
    public SpriteSheet promptSheet;
    public Rect[] promptRects;
    public SpriteSheet menuCursor;
    public SpriteSheet overlay;
    public SpriteSheet hudSprite;
    /** HUD anchors and the touch keypad's zones, relative to the screen centre. */
    public Rect[] keypadRects;
    /** The touch keypad. */
    public SpriteSheet keypadSheet;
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
    /** The map in play, by the name MapState.load was given; null until play enters one. */
    public String mapName;

    public Level(GameScene scene) {
        this.scene = scene;
    }

    /**
     * Loads the sheets of the HUD, the keypad and the prompts of play, unless they are loaded. A
     * sheet that only lends frames is shared; each one that plays an animation is its own.
     */
    public void loadSheets() {
        if (keypadSheet == null) {
            keypadSheet = new SpriteSheet("/UI_XNJP");
            keypadRects = keypadSheet.getFrame(0).getRects();
            // These names share one sheet, so an animation set on one shows on all of them. Only
            // frames are drawn from them.
            effectSheet = keypadSheet;
            magicSheet = keypadSheet;
            trapSheet = keypadSheet;
            pointerSheet = new SpriteSheet("/UI_XNJP");
            overlay = new SpriteSheet("/HUD");
            hudSprite = new SpriteSheet("/HUD");
            slotASheet = new SpriteSheet("/HUD");
            slotBSheet = new SpriteSheet("/HUD");
            heroSheet = overlay;
            hintSprite = new SpriteSheet("/HUD");
            loadingSprite = new SpriteSheet("/HUD");
            promptSheet = new SpriteSheet("/UI");
            reviveSprite = promptSheet;
            promptRects = promptSheet.getFrame(32).getRects();
            menuCursor = new SpriteSheet("/UI");
            background = new SpriteSheet("/BG");
        }
        // The runner's sheets are loaded once and outlive unload.
        TitleState runner = scene.gameMain.runner;
        if (runner.icons == null) {
            runner.icons = new SpriteSheet("/HUD");
            runner.imgSprites = new SpriteSheet("/UI");
        }
    }

    /** True if the map's pixel (x, y) is in a solid tile; outside the map everything is solid. */
    public boolean solidAt(int x, int y) {
        // >> rounds down, so x = -1 gives col -1, which counts as solid. Division would give 0.
        int col = x >> 4;
        int row = y >> 4;
        return row < 0 || col < 0 || row >= tiles.length || col >= tiles[0].length || tiles[row][col] == 1;
    }

    /**
     * Once a frame of play, unless a screen transition runs: keeps the hero in view and moves the
     * path sprites' time on.
     */
    public void reset() {
        Constants hero = Display.activeActor;
        // The camera moves up or down only when the hero leaves the band 100 to 300 pixels from
        // its top. followHero then only clamps cameraY, because it gets the screen middle back.
        int y = hero.posY - cameraY;
        if (y < 100) {
            cameraY = hero.posY - 100;
        } else if (y > 300) {
            cameraY = hero.posY - 300;
        }
        followHero(hero.posX, cameraY + Display.screenHeight / 2);
        GameState timeline = scene.gameMain.timeline;
        // The path sprites' time moves one tick a frame of play.
        timeline.progress++;
        timeline.camera.offsetX = cameraX;
        timeline.camera.offsetY = cameraY;
    }

    /** Puts (x, y) of the map in the middle of the screen, as near as the map's edges let it. */
    public void followHero(int x, int y) {
        // Clamped to the map. A 640-pixel map on a 240 screen allows 0..400. A map narrower than
        // the screen gives 0.
        cameraX = Math.max(0, Math.min((tiles[0].length << 4) - Display.screenWidth,
                x - Display.screenWidth / 2));
        cameraY = Math.max(0, Math.min((tiles.length << 4) - Display.screenHeight,
                y - Display.screenHeight / 2));
    }

    /** Draws the map with the camera's corner at (x, y) of the screen; all adds the actors. */
    public void render(Graphics g, int x, int y, boolean all) {
        // The backdrop is centred on the screen and does not scroll.
        background.getFrame(0).draw(g, Display.screenWidth / 2 + x, Display.screenHeight / 2 + y);
        x -= cameraX;
        y -= cameraY;
        // + binds before >>. The +1 covers the partly shown tile at the right or bottom edge. The
        // camera is never negative, so the loops start inside the map.
        int right = Math.min(tiles[0].length, (cameraX + Display.screenWidth >> 4) + 1);
        int bottom = Math.min(tiles.length, (cameraY + Display.screenHeight >> 4) + 1);
        for (int row = cameraY >> 4; row < bottom; row++) {
            for (int col = cameraX >> 4; col < right; col++) {
                if (tiles[row][col] == 1) {
                    g.setColor(0x505050);
                    g.fillRect(x + (col << 4), y + (row << 4), 16, 16);
                    g.setColor(0x808080);
                    // A width of 15 outlines the whole 16-pixel tile, since drawRect covers width
                    // + 1 pixels.
                    g.drawRect(x + (col << 4), y + (row << 4), 15, 15);
                }
            }
        }
        // a platform stands on the lower half of its box
        for (int i = 0; movingPlatforms != null && i < movingPlatforms.length; i++) {
            MovingPlatform p = movingPlatforms[i];
            g.setColor(0xA08040);
            g.fillRect(x + p.x, y + p.y + p.height / 2, p.width, p.height / 2);
        }
        for (int i = 0; i < pathSprites.size(); i++) {
            ((PathSprite) pathSprites.elementAt(i)).render(g, x, y);
        }
        if (hazard != null && hazard.state) {
            hazard.spr.draw(g, x + hazard.x, y + hazard.y);
        }
        // With all false only the map is drawn, without the actors.
        if (all) {
            for (Actor a = actorList.head; a != null; a = a.nextActor) {
                a.draw(g, x, y);
            }
        }
    }

    /** Writes the map, the hero's place and energy, then the items (the runner's part). */
    public void save(GameEvent out) {
        Constants hero = Display.activeActor;
        out.writeUTF(mapName);
        out.writeInt(hero.posX);
        out.writeInt(hero.posY);
        out.writeInt(Constants.score);
        scene.gameMain.runner.onEvent(out);
    }

    /** Enters the saved map, puts the hero back in his place and restores the rest. */
    public void load(DataInputStream in) throws IOException {
        // The map is entered first, so the saved place overrides where the map puts the hero.
        scene.loadMap(in.readUTF());
        Constants hero = Display.activeActor;
        hero.posX = in.readInt();
        hero.posY = in.readInt();
        Constants.score = in.readInt();
        scene.gameMain.runner.readData(in);
    }

    /** Frees the sheets of play; loadSheets loads them again. */
    public void unload() {
        keypadSheet = null;
        keypadRects = null;
        effectSheet = null;
        magicSheet = null;
        trapSheet = null;
        pointerSheet = null;
        overlay = null;
        hudSprite = null;
        slotASheet = null;
        slotBSheet = null;
        heroSheet = null;
        hintSprite = null;
        loadingSprite = null;
        reviveSprite = null;
        promptSheet = null;
        promptRects = null;
        menuCursor = null;
        background = null;
    }

    public void update() {
    }
}
