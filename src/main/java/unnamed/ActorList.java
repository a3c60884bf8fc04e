package unnamed;

/** The actors of a level, linked through Actor.nextActor. */
public final class ActorList {
    public Actor head;
}
