/*
 * Holds game-wide settings as static fields with built-in defaults, and loadSettings overrides
 * some of them from the setting.ini resource. It reads the resource into one string, passes it to
 * Collision.split with "\r\n" and then each piece with a space, and matches the first field of
 * each line against known keys. Recognised keys overwrite their field, and other two-field lines
 * go into a private table. Every field keeps its default until loadSettings has run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class GameConfig {
    public static boolean debugMode = true;
    public static boolean verbose = true;
    public static boolean usePngTextures = true;
    public static int tickWeight = 100;
    public static int frameMillis = 80;
    public static boolean cheatMode = false;
    public static boolean showFps = false;
    /** Set for a while after a map is drawn anew. */
    public static boolean drawMap = false;
    /** Outlines the map's trigger areas. */
    public static boolean showTriggers = false;
    /** What GameScene.saveGame hands to MessageBox.show. */
    public static String saveMessage = "";
    public static String roleEmo = "H_11";
    public static String roleTask = "task";
    public static String mapLink = "fire";
    public static String initScript = "init";
    public static String initMap = "shinei1";
    public static String itemFile = "Item";
    public static String missionFile = "Mission";
    public static String npcFile = "Npc";
    public static String enemyFile = "Enemy";
    private static Hashtable settings = new Hashtable();

    /**
     * If an IOException is thrown, the method returns quietly: fields set by earlier lines keep
     * their new values and the rest keep their defaults.
     */
    public static void loadSettings() {
        try {
            DataInputStream stream = Collision.openResource("/setting.ini");
            // The buffer is sized by available() and filled by one read call, and new String
            // decodes it with the platform default charset.
            byte[] data = new byte[stream.available()];
            stream.read(data);
            stream.close();
            String raw = new String(data);
            String[] lines = Collision.split(raw, "\r\n");
            Vector items = new Vector();
            Vector counts = new Vector();
            Vector sprites = new Vector();
            System.out.println(initMap);
            for (int i = 0; i < lines.length; i++) {
                String[] fields = Collision.split(lines[i], " ");
                // Lines with fewer than two fields are skipped, as are lines keyed "magic". Key
                // matching is case-sensitive, and the first branch that matches wins.
                if (fields.length >= 2 && !fields[0].equals("magic")) {
                    if (fields[0].equals("item")) {
                        // When a key appears on several lines, the last line wins, because each
                        // match simply assigns again.
                        itemFile = fields[1];
                    } else if (fields[0].equals("enemy")) {
                        enemyFile = fields[1];
                    } else if (fields[0].equals("mission")) {
                        missionFile = fields[1];
                    } else if (fields[0].equals("npc")) {
                        npcFile = fields[1];
                    } else if (fields[0].equals("box")) {
                        // ignored
                    } else if (fields[0].equals("map")) {
                        initMap = fields[1];
                        System.out.println("initMap = " + initMap);
                    } else if (fields[0].equals("voc")) {
                        items.addElement(fields[1]);
                        counts.addElement(fields[2]);
                    } else if (fields[0].equals("hero")) {
                        sprites.addElement(fields[1]);
                    } else if (fields[0].equals("roleTask")) {
                        roleTask = fields[1];
                    } else if (fields[0].equals("mapLink")) {
                        mapLink = fields[1];
                    } else if (fields[0].equals("roleEmo")) {
                        roleEmo = fields[1];
                    } else if (fields[0].equals("initScript")) {
                        initScript = fields[1];
                    } else if (fields[0].equals("boxSpr")) {
                        // ignored
                    } else if (fields[0].equals("debug")) {
                        // Any value other than exactly "true", for example "True", turns both
                        // debugMode and verbose off.
                        if (fields[1].equals("true")) {
                            debugMode = true;
                            verbose = true;
                        } else {
                            debugMode = false;
                            verbose = false;
                        }
                    } else if (fields[0].equals("usePng")) {
                        // As with debug, only the exact text "true" turns PNG textures on.
                        if (fields[1].equals("true")) {
                            usePngTextures = true;
                        } else {
                            usePngTextures = false;
                        }
                    } else if (fields.length == 2) {
                        settings.put(fields[0], fields[1]);
                    }
                }
            }
        } catch (IOException e) {
        }
    }
}
