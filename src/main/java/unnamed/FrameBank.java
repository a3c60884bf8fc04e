package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The data of one sprite sheet, read in this order: images (short count, UTF path each), shape
 * elements (short count, ShapeElement records), frames (short count; each a short part count of
 * element, dx, dy shorts and a transform byte, then a short rect count of x, y, width, height
 * shorts and a type byte) and animations (short count, WeightedTable records).
 */
public final class FrameBank {
    /**
     * The arrays start empty, so a file that fails to open leaves none of them null. A read that
     * fails midway leaves that section's array sized, with nulls after the failure.
     */
    public Image[] images = new Image[0];
    public ShapeElement[] elements = new ShapeElement[0];
    public Frame[] frames = new Frame[0];
    public WeightedTable[] animations = new WeightedTable[0];

    public FrameBank(String path) {
        try {
            DataInputStream in = Collision.openResource(path);
            images = new Image[in.readShort()];
            for (int i = 0; i < images.length; i++) {
                images[i] = Image.createImage(in.readUTF());
            }
            elements = new ShapeElement[in.readShort()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = new ShapeElement();
                elements[i].readElement(i, in, this);
            }
            // The sections must be read in file order: frames look up elements, and animations get
            // this bank.
            frames = new Frame[in.readShort()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new Frame(in, this);
            }
            animations = new WeightedTable[in.readShort()];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new WeightedTable();
                animations[i].load(i, in, this);
            }
            in.close();
        } catch (IOException e) {
            System.out.println("sprite " + path + ": " + e);
        }
    }
}
