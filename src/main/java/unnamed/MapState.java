package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads maps and their scripts, and runs the script of the map in play.
 *
 * A map or script file ("/init", "/jifeidian", "name.map"; a name without a slash is read from
 * the root) is a list of commands up to its end, each a byte and its data (big-endian):
 * 0 TILES: short cols, short rows, rows x cols bytes (1 solid); starts a new map, with the hero
 * as its only actor. 1 HERO: short col, short row; the hero stands on top of that tile.
 * 2 PLATFORM: shorts x0, y0, x1, y1 (the range of x and y), x, y, speed_x, speed_y, width,
 * height, in pixels; a Mar. 3 PATH: a PathSprite record. 4 MAP: UTF name; enters that map.
 * 20 ENEMY: short col, short row, short hp, byte marked (1: its QTE kills it); an Enemy stands on
 * top of that tile. 21 HAZARD: short col, short row; the weapon pickup 收割者 (level.hazard)
 * lies on top of that tile, unless it is bought.
 */
public final class MapState {
    private static final int TILES = 0, HERO = 1, PLATFORM = 2, PATH = 3, MAP = 4;
    private static final int ENEMY = 20, HAZARD = 21;
    private final GameMain game;

    public MapState(GameMain game) {
        this.game = game;
    }

    /** Reads the commands of the file at path; they will place hero. */
    public static MapData load(String path, Constants hero, boolean start) {
        MapData data = new MapData();
        data.hero = hero;
        data.name = path;
        try {
            DataInputStream in = Collision.openResource(path.charAt(0) == '/' ? path : "/" + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
            data.commands = out.toByteArray();
        } catch (IOException e) {
            System.out.println("map " + path + ": " + e);
        }
        return data;
    }

    /** Runs the commands of data in order. */
    public static void apply(MapData data) {
        GameMain game = GameMain.instance;
        Level level = game.gameState.level;
        Constants hero = data.hero;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.commands));
        try {
            while (in.available() > 0) {
                switch (in.readByte()) {
                case TILES:
                    int cols = in.readShort();
                    level.tiles = new int[in.readShort()][cols];
                    level.mapName = data.name;
                    for (int row = 0; row < level.tiles.length; row++) {
                        for (int col = 0; col < cols; col++) {
                            level.tiles[row][col] = in.readByte();
                        }
                    }
                    for (int i = 0; i < level.pathSprites.size(); i++) {
                        ((PathSprite) level.pathSprites.elementAt(i)).release();
                    }
                    level.pathSprites.removeAllElements();
                    level.triggers.removeAllElements();
                    level.movingPlatforms = null;
                    level.hazard = null;
                    level.actorList.head = hero;
                    hero.nextActor = null;
                    hero.onPlatformFlag = false;
                    hero.tileRow = 0;
                    hero.tileCol = 0;
                    level.cameraX = 0;
                    level.cameraY = 0;
                    game.battleState.progress = 0;
                    break;
                case HERO:
                    hero.posX = in.readShort() << 4;
                    hero.posY = in.readShort() << 4;
                    hero.setState(0);
                    break;
                case PLATFORM:
                    Mar p = new Mar();
                    p.ranges = new int[][] {
                        { in.readShort(), in.readShort(), in.readShort(), in.readShort() } };
                    p.x = in.readShort();
                    p.y = in.readShort();
                    p.speed_x = in.readShort();
                    p.speed_y = in.readShort();
                    p.width = in.readShort();
                    p.height = in.readShort();
                    Mar[] all = new Mar[level.movingPlatforms == null ? 1 : level.movingPlatforms.length + 1];
                    if (level.movingPlatforms != null) {
                        System.arraycopy(level.movingPlatforms, 0, all, 0, all.length - 1);
                    }
                    all[all.length - 1] = p;
                    level.movingPlatforms = all;
                    break;
                case PATH:
                    PathSprite s = new PathSprite(0, game.battleState);
                    s.load(in);
                    level.pathSprites.addElement(s);
                    break;
                case MAP:
                    game.gameState.loadMap(in.readUTF());
                    break;
                case ENEMY:
                    level.actorList.add(new Enemy(in.readShort(), in.readShort(), in.readShort(),
                            in.readByte() == 1));
                    break;
                case HAZARD:
                    Obs o = new Obs();
                    o.x = in.readShort() << 4;
                    o.y = in.readShort() << 4;
                    o.spr = new SpriteSheet("/ITEM");
                    o.spr.setAnimation(0, -1);
                    level.hazard = GameMain.savedFlags[6] ? null : o;
                    break;
                default:
                    break;
                }
            }
        } catch (IOException e) {
            System.out.println("map: " + e);
        }
    }

    public static void reset() {
    }

    public void update() {
    }
}
