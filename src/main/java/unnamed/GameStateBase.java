package unnamed;

/** A screen state; the same role as GameState2. */
public interface GameStateBase extends GameState2 {
}
