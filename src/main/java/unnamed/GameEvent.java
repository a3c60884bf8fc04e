/*
 * Collects a save in memory: each write goes through a data stream into one byte buffer, an
 * IOException is printed and that write skipped, and toByteArray returns all bytes written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The writer a screen saves its state into; it collects the bytes of one save slot. */
public final class GameEvent {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeBoolean(boolean v) {
        try {
            out.writeBoolean(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeUTF(String v) {
        try {
            // The string goes out as a two-byte length and modified UTF-8.
            out.writeUTF(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
