/*
 * Base for screens that tracks held keys in shared static state. pressKey and releaseKey keep a
 * bitmask in flags and an ordered list of held key codes, and they set the active key in
 * Display.currentKey. While Display.keysLocked is set, a press is only parked in
 * Display.pendingKey. Subclasses draw through paintContent, which the final paint calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Scene {
    /**
     * Bitmask of held keys, one bit per keyToFlag result. It is static, so every screen instance
     * shares it.
     */
    public static int flags = 0;

    public BaseScreen() {
        Display.viewWidth   = Display.width;
        Display.viewHeight  = Display.height;
    }

    public final void paint(Graphics g) { paintContent(g); }

    public abstract void paintContent(Graphics g);

    /**
     * Every code without a case shares bit 19, and -6 maps to bit 18 while -7 maps to bit 17.
     * Example: KEY_NUM5 gives 1 << 5 = 32.
     */
    public static int keyToFlag(int key) {
        switch (key) {
            case Canvas.KEY_NUM0: return (1 << 0);
            case Canvas.KEY_NUM1: return (1 << 1);
            case Canvas.KEY_NUM2: return (1 << 2);
            case Canvas.KEY_NUM3: return (1 << 3);
            case Canvas.KEY_NUM4: return (1 << 4);
            case Canvas.KEY_NUM5: return (1 << 5);
            case Canvas.KEY_NUM6: return (1 << 6);
            case Canvas.KEY_NUM7: return (1 << 7);
            case Canvas.KEY_NUM8: return (1 << 8);
            case Canvas.KEY_NUM9: return (1 << 9);
            case Canvas.KEY_STAR: return (1 << 10);
            case Canvas.KEY_POUND: return (1 << 11);
            case -1: return (1 << 12);
            case -2: return (1 << 13);
            case -3: return (1 << 14);
            case -4: return (1 << 15);
            case -5: return (1 << 16);
            case -6: return (1 << 18);
            case -7: return (1 << 17);
            default: return (1 << 19);
        }
    }

    // 已按下但尚未松开的按键；松开时回退到最后一个仍按住的键
    static Vector pendingKeys = new Vector();

    /**
     * Duplicates are skipped so each held code appears once, and releaseKey's single removeElement
     * clears it.
     */
    public void pressKey(int key) {
        if (Display.keysLocked) {
            Display.pendingKey = key;
            return;
        }
        Integer keyInt = new Integer(key);
        if (!pendingKeys.contains(keyInt)) {
            pendingKeys.addElement(keyInt);
        }
        Display.currentKey = key;
        int mask = keyToFlag(key);
        flags |= mask;
    }

    public void releaseKey(int key) {
        int mask = keyToFlag(key);
        flags &= ~mask;
        pendingKeys.removeElement(new Integer(key));
        // Example: press KEY_NUM2, press KEY_NUM4, then release KEY_NUM4. The Vector then holds
        // only KEY_NUM2, which becomes currentKey again.
        if (!pendingKeys.isEmpty()) {
            Display.currentKey = ((Integer) pendingKeys.lastElement()).intValue();
        } else {
            Display.resetKeys();
        }
    }
}
