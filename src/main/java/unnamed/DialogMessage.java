package unnamed;

import javax.microedition.lcdui.Graphics;

/** A short message in a box at the screen centre; a blocking one stays until confirmed. */
public final class DialogMessage {
    public String text;
    /** How long it shows, in ms. */
    public long duration;
    /** Holds the game until confirm is pressed. */
    public boolean blocking;

    public DialogMessage(String text, long duration, boolean blocking) {
        this.text = text;
        this.duration = duration;
        this.blocking = blocking;
    }

    public void draw(Graphics g) {
        // Lines wrap at half the screen, 320 pixels; the box is 20 wider, leaving 10 on each side.
        String[] lines = Collision.wrapText(Display.font, text, Display.screenWidth / 2);
        // This leaves 10 pixels above and below the text: two lines at a lineHeight of 16 make a
        // box 52 high.
        int h = lines.length * Display.lineHeight + 20;
        int w = Display.screenWidth / 2 + 20;
        // Centred: a box 340 wide starts at x 150.
        int x = (Display.screenWidth - w) >> 1;
        int y = (Display.screenHeight - h) >> 1;
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
        g.setFont(Display.font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], Display.screenWidth >> 1, y + 10 + i * Display.lineHeight,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }
}
