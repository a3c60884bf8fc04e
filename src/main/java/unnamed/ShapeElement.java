/*
 * One drawable primitive of a frame, decoded from a stream and drawn on demand. readElement reads
 * a type byte and that type's payload, and draw makes the matching Graphics call at the given
 * position. Type 0 is a region of a FrameBank image, types 1 to 9 are lines, rectangles,
 * triangles, arcs and rounded rectangles, and type 10 is text drawn by TextDraw. Fields are reused
 * across types, so what each one means depends on type.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShapeElement
{
    private int type;
    /**
     * draw sets this color for every type; type 0 never reads a color, so it keeps this default.
     */
    private int color = 0xFFFFFFFF;
    private String text;
    private int textExtra;
    private int id;
    /**
     * For type 0, x and y are the source offset inside the image. The screen position comes from
     * draw's parameters, which shadow these fields.
     */
    private short x;

    private short y;
    /**
     * Width and height are a size for image regions, rectangles and arcs. They are the end point
     * for lines and the second vertex for the type 4 and 5 triangles.
     */
    protected short width;
    protected short height;
    private byte imageIndex;
    /**
     * x2 and y2 are the third vertex for types 4 and 5, the start and arc angles for 6 and 7, and
     * the corner arc sizes for 8 and 9.
     */
    private int x2;
    private int y2;
    private Image image;

    protected final void draw(Graphics g, int x, int y, byte transform) {
        g.setColor(this.color);
        switch (this.type) {
            case 0:
                // Any exception from drawRegion is swallowed, so a failing region draws nothing.
                try { g.drawRegion(this.image, this.x, this.y, this.width, this.height, transform, x, y, Graphics.TOP | Graphics.LEFT); }
                catch (Exception e) { }
                break;
            case 1: g.drawLine(x, y, this.width, this.height); break;
            case 2: g.drawRect(x, y, this.width, this.height); break;
            case 3: g.fillRect(x, y, this.width, this.height); break;
            case 4:
                // Three lines outline a triangle through (x, y), (width, height) and (x2, y2).
                g.drawLine(x, y, this.width, this.height);
                g.drawLine(this.x2, this.y2, this.width, this.height);
                g.drawLine(x, y, this.x2, this.y2);
                break;
            case 5: g.fillTriangle(x, y, this.width, this.height, this.x2, this.y2); break;
            case 6: g.drawArc(x, y, this.width, this.height, this.x2, this.y2); break;
            case 7: g.fillArc(x, y, this.width, this.height, this.x2, this.y2); break;
            case 8: g.drawRoundRect(x, y, this.width, this.height, this.x2, this.y2); break;
            case 9: g.fillRoundRect(x, y, this.width, this.height, this.x2, this.y2); break;
            case 10: TextDraw.draw(g, this.text, x, y, this.textExtra); break;
            default: break;
        }
    }

    protected final void readElement(int index, DataInputStream dis, FrameBank bank) {
        // Every exception, such as one from a short stream, is swallowed, leaving whatever fields
        // were read before it.
        try {
            this.id   = index;
            // Payload after the type byte: type 0 takes four shorts and a byte (9 bytes), types 1
            // to 3 an int and two shorts (8 bytes), types 4 to 9 an int and four shorts (12
            // bytes), and type 10 an int, a UTF string and an int. Any other type reads nothing
            // more.
            this.type = dis.readByte();
            switch (this.type) {
                case 0:
                    this.x          = dis.readShort();
                    this.y          = dis.readShort();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.imageIndex = dis.readByte();
                    // The image is looked up once here, from the bank passed in.
                    this.image      = bank.images[this.imageIndex];
                    break;
                case 1:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    break;
                case 2:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    break;
                case 3:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    break;
                case 4:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 5:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 6:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 7:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 8:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 9:
                    this.color      = dis.readInt();
                    this.width      = dis.readShort();
                    this.height     = dis.readShort();
                    this.x2         = dis.readShort();
                    this.y2         = dis.readShort();
                    break;
                case 10:
                    this.color      = dis.readInt();
                    this.text       = dis.readUTF();
                    this.textExtra  = dis.readInt();
                    break;
            }
        } catch (Exception e) { }
    }
}
