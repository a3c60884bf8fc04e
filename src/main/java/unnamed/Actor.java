package unnamed;

/** Something that acts in a level each frame; the level keeps its actors in a linked list. */
public abstract class Actor {
    public Actor nextActor;
    public String displayName = "";
    protected Actor leader;
    protected int action;

    public void setAction(int action) {
        this.action = action;
    }

    public void setLeader(Actor leader) {
        this.leader = leader;
    }

    public abstract void act(Level level);

    public abstract boolean isGrounded();
}
