package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Saved state that is read back and then applied. */
public abstract class SaveStateBase {
    /**
     * This reads nothing by default, so a subclass with no saved fields needs no override.
     */
    public void readState(DataInputStream dis) throws IOException {
    }

    public abstract void apply();
}
