package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The background music: Display.musicFile played as MIDI through MMAPI, looping. */
public final class Sound {
    /**
     * This is false until setEnabled(true), so music is off by default.
     */
    private static boolean enabled;
    private final Player player;

    private Sound(Player player) {
        this.player = player;
    }

    /** Turns music on or off for the players made from now on. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** A player for the current track, or null when music is off or the track cannot be played. */
    public static Sound create(GameMain game, GameState2 state) {
        // With music off no player is made, and callers must handle null.
        if (!enabled) {
            return null;
        }
        try {
            // The leading slash makes the path start at the jar root rather than at this class's
            // package.
            InputStream in = Sound.class.getResourceAsStream("/" + Display.musicFile);
            Player p = Manager.createPlayer(in, "audio/midi");
            // Realizing and prefetching here moves the loading cost out of play(), so start begins
            // sooner.
            p.realize();
            p.prefetch();
            // A loop count of -1 repeats the track without end.
            p.setLoopCount(-1);
            return new Sound(p);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void play() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // A closed player cannot be started again; a new one has to come from create.
        player.close();
    }
}
