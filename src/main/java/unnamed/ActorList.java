package unnamed;

/** The actors of a level, linked through Actor.nextActor. */
public final class ActorList {
    public Actor head;

    /** Puts a at the end of the list, so it acts after the hero. */
    public void add(Actor a) {
        // The head must be set before anything is added. The walk makes each add take time in
        // proportion to the list.
        Actor last = head;
        while (last.nextActor != null) {
            last = last.nextActor;
        }
        last.nextActor = a;
        // Cleared so that an actor added again brings no old tail with it.
        a.nextActor = null;
    }

    /**
     * Takes a out of the list. Its own link is kept, so a loop over the list that is at a goes on
     * to the actor after it.
     */
    public void remove(Actor a) {
        for (Actor b = head; b != null; b = b.nextActor) {
            // Only links after b are checked, so the head itself is never taken out.
            if (b.nextActor == a) {
                b.nextActor = a.nextActor;
            }
        }
    }
}
