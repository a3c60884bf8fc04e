package unnamed;

/** An entry of SharedState.entries. */
public final class SharedEntry {
}
