package unnamed;

/** The canvas as GameMain sees it: repaint it now, or end the game. */
public interface GameEventListener {
    /**
     * repaint asks for a paint; serviceRepaints is called to have it done before going on.
     */
    void repaint();

    void serviceRepaints();

    /** Ends the game: the frame loop stops and the MIDlet quits. */
    void requestQuit();
}
