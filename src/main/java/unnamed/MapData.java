package unnamed;

/** A loaded map or script, ready for MapState.apply. */
public final class MapData {
}
