package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A loaded sheet: its frames by index, and one running animation. Each draw shows the
 * animation's current frame and moves it on one tick; an animation set with a loop count stops
 * on its last frame when the loops are done.
 */
public class SpriteSheet {
    private FrameBank bank;
    /**
     * A value of -1 means no animation is set: draw shows nothing and currentFrame gives frame 0.
     */
    private int animation = -1;
    private int loops;
    private int tick;
    /**
     * This is the frame the last draw showed. currentFrame returns it until setAnimation clears
     * it, so a query after draw matches the screen even though the tick has moved on.
     */
    private Frame shown;

    public SpriteSheet() {
    }

    public SpriteSheet(String path) {
        bank = new FrameBank(path);
    }

    /** Loads the sheet at path; the old sheet, if any, has been released by the caller. */
    public SpriteSheet(SpriteSheet old, String path) {
        // The old sheet is ignored; only path is loaded.
        this(path);
    }

    public Frame getFrame(int index) {
        // The index must be within the bank's frames, and after release this throws.
        return bank.frames[index];
    }

    /**
     * Starts animation anim for the given number of loops (-1 forever). Asking again for the
     * animation already running changes nothing, so callers may ask every frame.
     */
    public void setAnimation(int anim, int loops) {
        // A change of loop count alone also restarts the animation from tick 0.
        if (anim != animation || loops != this.loops) {
            animation = anim;
            this.loops = loops;
            tick = 0;
            shown = null;
        }
    }

    public void play(int anim, int loops) {
        setAnimation(anim, loops);
    }

    public void setFrame(int anim, int loops) {
        setAnimation(anim, loops);
    }

    /** Ticks one full run of the current animation takes. */
    private int length() {
        // This is only called while an animation is set; an index of -1 would throw.
        WeightedTable t = bank.animations[animation];
        int total = 0;
        for (int i = 0; i < t.weights.length; i++) {
            total += t.weights[i];
        }
        // The result is rounded up: weights totalling 25 with tickWeight 10 take 3 ticks.
        return (total + GameConfig.tickWeight - 1) / GameConfig.tickWeight;
    }

    /** The frame of the animation on display now. */
    public Frame currentFrame() {
        if (shown != null) {
            return shown;
        }
        if (animation < 0) {
            return bank.frames[0];
        }
        int t = tick;
        // After the last loop, t is held on the final tick. With 2 loops of 3 ticks, tick 9 shows
        // the frame of tick 5.
        if (loops > 0 && t >= loops * length()) {
            t = loops * length() - 1;
        }
        return bank.animations[animation].pick(t);
    }

    public Frame getBank() {
        return currentFrame();
    }

    public boolean isFinish() {
        // Only a set animation with a positive loop count can finish; a count of 0 or below runs
        // forever.
        return animation >= 0 && loops > 0 && tick >= loops * length();
    }

    /** Draws the current frame with its origin at (x, y) and moves the animation on. */
    public void draw(Graphics g, int x, int y) {
        // Without an animation nothing is drawn and the tick stays where it is.
        if (animation < 0) {
            return;
        }
        // Clearing shown first makes currentFrame work out the frame for the present tick instead
        // of returning the last one shown.
        shown = null;
        shown = currentFrame();
        if (shown != null) {
            shown.draw(g, x, y);
        }
        // Once the animation is finished the tick stops at loops * length, so it cannot grow
        // without end.
        if (!isFinish()) {
            tick++;
        }
    }

    /** Draws the current frame with the corner or centre of its box given by anchor at (x, y). */
    public void drawAnchored(Graphics g, int x, int y, int anchor) {
        Frame f = currentFrame();
        Bounds b = f.getBounds();
        // Subtracting the box corner puts the box, not the frame origin, at (x, y). For a 16x16
        // box at (-8, -16) drawn with HCENTER | VCENTER at (100, 50), the origin lands at (100,
        // 58).
        int ox = x - b.x;
        int oy = y - b.y;
        // HCENTER wins over RIGHT if both are set, and LEFT needs no shift.
        if ((anchor & Graphics.HCENTER) != 0) {
            ox -= b.width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            ox -= b.width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            oy -= b.height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            oy -= b.height;
        }
        // Drawing through draw means this also moves the animation on one tick.
        draw(g, ox, oy);
    }

    /** Draws with the bottom-left corner of the frame's box at (x, y). */
    public void drawAnchored(Graphics g, int x, int y) {
        drawAnchored(g, x, y, Graphics.LEFT | Graphics.BOTTOM);
    }

    public SpriteGroup getGroup(int index) {
        // Each call makes a new group over the same table.
        return new SpriteGroup(bank.animations[index]);
    }

    public void release() {
        // After release, getFrame, getGroup and any draw with an animation set throw
        // NullPointerException.
        bank = null;
        shown = null;
    }

    public void dispose() {
        release();
    }

    public void free() {
        release();
    }
}
