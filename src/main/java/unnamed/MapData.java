package unnamed;

import java.io.DataInputStream;

/** A loaded map or script, ready for MapState.apply. */
public final class MapData {
    /** The commands, as the file holds them. */
    byte[] commands = new byte[0];
    /** The name it was loaded by. */
    String name;
    /** The hero the map places. */
    Constants hero;
    /** Where apply has read to; null until it starts. */
    DataInputStream in;
}
