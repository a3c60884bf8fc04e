package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Saved state layered on SaveStateBase; it sets flash and shake values in GameMain.
 */
public final class SaveStateData extends SaveStateBase {
    private int     cameraX;
    private int     cameraY;
    private boolean hasCamera;
    private boolean hasLevel;
    private int     cameraZ;
    private int     level;

    /**
     * Field order must match the writer: base data, three ints, two booleans, one int.
     */
    public final void readState(DataInputStream dis) throws IOException {
        super.readState(dis);
        this.cameraX   = dis.readInt();
        this.cameraY   = dis.readInt();
        this.cameraZ   = dis.readInt();
        this.hasCamera = dis.readBoolean();
        this.hasLevel  = dis.readBoolean();
        this.level     = dis.readInt();
    }

    public final void apply() {
        if (this.hasCamera) {
            // cameraZ feeds the tick count and cameraX/Y the two colors, despite their names.
            GameMain.flashTicks      = this.cameraZ;
            GameMain.flashColorA     = this.cameraX;
            GameMain.flashColorB     = this.cameraY;
        }
        if (this.hasLevel) {
            GameMain.shakeTicks      = this.level;
            // Shake values are applied only when hasLevel was saved.
            GameMain.shakeMode       = 1;
        }
    }
}
