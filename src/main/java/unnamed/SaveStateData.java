/*
 * Restores screen flash and shake timers from a saved stream. readState runs first, then apply
 * copies the read values into GameMain's static fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveStateData extends SaveStateBase {
    private int     flashColorA;
    private int     flashColorB;
    private boolean hasFlash;
    private boolean hasShake;
    private int     flashTicks;
    private int     shakeTicks;

    public final void readState(DataInputStream dis) throws IOException {
        // After the base fields, the stream order is flashColorA, flashColorB, flashTicks,
        // hasFlash, hasShake, shakeTicks, and it must match the writer.
        super.readState(dis);
        this.flashColorA = dis.readInt();
        this.flashColorB = dis.readInt();
        this.flashTicks  = dis.readInt();
        this.hasFlash    = dis.readBoolean();
        this.hasShake    = dis.readBoolean();
        this.shakeTicks  = dis.readInt();
    }

    public final void apply() {
        // When no flash was saved, GameMain's current flash values stay as they are.
        if (this.hasFlash) {
            GameMain.flashTicks      = this.flashTicks;
            GameMain.flashColorA     = this.flashColorA;
            GameMain.flashColorB     = this.flashColorB;
        }
        if (this.hasShake) {
            GameMain.shakeTicks      = this.shakeTicks;
            // Shake values are applied only when hasShake was saved.
            GameMain.shakeMode       = 1;
        }
    }
}
