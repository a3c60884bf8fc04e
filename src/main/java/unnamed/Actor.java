package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something that acts in a level each frame; the level keeps its actors in a linked list. */
public abstract class Actor {
    /**
     * The next actor in the level's list; null at its end.
     */
    public Actor nextActor;
    public String displayName = "";
    /** What the actor does now; its sheet plays the animation of the same number. */
    public int curAction;
    protected Actor leader;

    public void setAction(int action) {
        curAction = action;
    }

    public void setLeader(Actor leader) {
        this.leader = leader;
    }

    /**
     * Called once a frame for each actor of the level.
     */
    public abstract void act(Level level);

    public abstract boolean isGrounded();

    /** Draws the actor with the level's origin at (x, y) on the screen. */
    public abstract void draw(Graphics g, int x, int y);
}
