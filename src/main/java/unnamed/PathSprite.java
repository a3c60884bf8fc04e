package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** Sprite animated along a waypoint path. Drawn at its interpolated position
 *  offset by the owning state's camera, and tested against rectangles in
 *  {@code intersects}. */
public final class PathSprite extends Sprite {

    /** Type byte read from the level data. */
    public int type;
    /** Keyframe list loaded from the level file; positions are animated
     *  linearly between consecutive waypoints. */
    private Waypoint[] waypoints;
    /** Progress range in which the sprite is drawn. */
    private int startTime;
    private int endTime;
    /** Owning state; reached through for {@code progress} and {@code camera}. */
    private GameState context;
    /** Atlas the frame indices from {@code findFrameIndex} are resolved
     *  against. Set from the file's embedded texture name. */
    private SpriteSheet sheet;
    /** Texture filename as recorded in the level binary; kept so the sheet
     *  can be rebuilt after {@code release}. */
    private String resourcePath;

    /** Allocate, then bind to the owning state. */
    public PathSprite(int classIndex, GameState owner) {
        context = owner;
    }

    /** Render the sprite at its path-interpolated position with camera
     *  offset, if the current progress is inside its active time window. */
    public final void render(Graphics g, int cx, int cy) {
        // The visible window includes startTime and excludes endTime.
        boolean visible = context.progress >= startTime && context.progress < endTime;
        if (visible) {
            Point origin = interpolatePosition(context.progress);
            int group = findFrameIndex(context.progress);
            int offset = frameOffset(context.progress);
            SpriteGroup frames = sheet.getGroup(group);
            Frame f = frames.getFrame(offset);
            f.draw(g, origin.x - context.camera.offsetX, origin.y - context.camera.offsetY);
        }
    }

    /** Return the frame-group index active at {@code t}; 0 when no waypoint
     *  after the first is later than {@code t}. */
    private int findFrameIndex(int t) {
        // Waypoints are expected in ascending time order. Every lookup below returns the first
        // match it finds.
        for (int i = 1; i < waypoints.length; i++) {
            if (waypoints[i].time > t) {
                return waypoints[i - 1].frameIndex;
            }
        }
        return 0;
    }

    /** Compute the frame offset to use at {@code t}, measured from the first
     *  waypoint of the current run of waypoints sharing the same frame group.
     *  Returns -1 if no waypoint time is at or after {@code t}. */
    private int frameOffset(int t) {
        Waypoint current = null;
        Waypoint group = null;
        int groupIdx = -1;
        int sinceCurrent = 0;
        for (int i = 0; i < waypoints.length; i++) {
            Waypoint w = waypoints[i];
            if (w.time > t) {
                // A later waypoint at index 0 would make this index -1, so callers need t at or
                // after the first waypoint's time.
                current = waypoints[i - 1];
                groupIdx = i - 1;
                sinceCurrent = t - current.time;
                break;
            } else if (w.time == t) {
                current = w;
                groupIdx = i;
                sinceCurrent = 0;
                break;
            }
        }
        if (current == null) {
            return -1;
        }
        // This walks back to the first waypoint of the run that shares current's frame group. With
        // groups [2,2,5,5] at times [0,10,20,30], t=15 gives 5+10=15 and t=25 gives 5+0=5.
        for (int i = groupIdx - 1; i > -1; i--) {
            Waypoint w = waypoints[i];
            if (w.frameIndex != current.frameIndex) {
                group = waypoints[i + 1];
                break;
            }
        }
        if (group == null) {
            group = waypoints[0];
        }
        return sinceCurrent + (current.time - group.time);
    }

    /** Linearly interpolate the sprite's position at {@code t} between the
     *  two waypoints that bracket it (or (-10000, -10000) if none do), and
     *  store the result in {@code x/y} of this sprite. */
    public final Point interpolatePosition(int t) {
        Point origin = null;
        for (int i = 1; i < waypoints.length; i++) {
            Waypoint next = waypoints[i];
            Waypoint prev = waypoints[i - 1];
            // The first pair whose later waypoint is at or after t is used. For (0,0) at time 0
            // and (100,50) at time 10, t=4 gives (40,20). Integer division truncates toward zero.
            if (next.time < t) continue;
            int dx = next.point.x - prev.point.x;
            int dy = next.point.y - prev.point.y;
            int dt = next.time - prev.time;
            int part = t - prev.time;
            origin = new Point((dx * part) / dt + prev.point.x, (dy * part) / dt + prev.point.y);
            break;
        }
        if (origin == null) {
            origin = new Point(-10000, -10000);
        }
        // The sprite's own x/y are overwritten on every call, including with the off-screen
        // fallback.
        x = origin.x;
        y = origin.y;
        return origin;
    }

    /** Read the sprite from the level binary: type byte, start/end shorts, a
     *  waypoint count followed by that many (x, y, frameIndex, time) shorts,
     *  and the atlas filename; then allocate the sheet. */
    public final void load(DataInputStream in) throws IOException {
        // The read order must match the level binary exactly: byte, three shorts, per-waypoint x,
        // y, frameIndex, time, then the UTF name.
        type = in.readByte();
        startTime = in.readShort();
        endTime = in.readShort();
        int count = in.readShort();
        waypoints = new Waypoint[count];
        for (int i = 0; i < count; i++) {
            Waypoint w = new Waypoint();
            w.point.x = in.readShort();
            w.point.y = in.readShort();
            w.frameIndex = in.readShort();
            w.time = in.readShort();
            waypoints[i] = w;
        }
        resourcePath = in.readUTF();
        // A leading slash makes the name a root-relative resource path.
        sheet = new SpriteSheet("/" + resourcePath);
    }

    /** Rebuild the atlas after a release. */
    public final void reload() {
        sheet = new SpriteSheet("/" + resourcePath);
    }

    /** Dispose of and drop the sheet. */
    public final void release() {
        if (sheet != null) {
            sheet.dispose();
        }
        // After release the sheet is null, so render and intersects need reload first.
        sheet = null;
    }

    /** True when the current animated frame's box (offset from the sprite's
     *  position) overlaps the given rect. Returns false outside the
     *  sprite's waypoint time range. */
    public final boolean intersects(int ax, int ay, int aw, int ah) {
        // Unlike render, this uses the waypoint time range, so it can report hits while the sprite
        // is not drawn.
        if (context.progress < waypoints[0].time
                || context.progress > waypoints[waypoints.length - 1].time) {
            return false;
        }
        Point pos = interpolatePosition(context.progress);
        int group = findFrameIndex(context.progress);
        int offset = frameOffset(context.progress);
        SpriteGroup frames = sheet.getGroup(group);
        Frame f = frames.getFrame(offset);
        if (f == null) {
            return false;
        }
        Bounds collision = f.getBounds();
        // The edges are inclusive, so boxes that only touch count as overlapping.
        if (pos.x + collision.x + collision.width >= ax
                && pos.x + collision.x <= ax + aw
                && pos.y + collision.y + collision.height >= ay
                && pos.y + collision.y <= ay + ah) {
            return true;
        }
        return false;
    }
}
