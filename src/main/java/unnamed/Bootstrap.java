package unnamed;

/** Start-up loading: the settings in /setting.ini. */
public final class Bootstrap {
    public Bootstrap() {
        // Making the object does the whole load; it keeps no state of its own.
        GameConfig.loadSettings();
    }
}
