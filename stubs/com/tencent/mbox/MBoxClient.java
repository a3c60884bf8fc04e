package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone platform's sign-in and upload client, which cannot be had here. It keeps
 * the arguments it is given and does nothing else: no sign-in, no upload, so the listener is
 * never called by it.
 */
public class MBoxClient {
    private final MIDlet midlet;
    private final Display display;
    private final Canvas canvas;
    private final InfoListener listener;
    private final int[] layout;
    private final String gameId;

    public MBoxClient(MIDlet midlet, Display display, Canvas canvas, InfoListener listener, int viewWidth,
            int viewHeight, int leftKey, int rightKey, int boxWidth, int boxHeight, String gameId) {
        this.midlet = midlet;
        this.display = display;
        this.canvas = canvas;
        this.listener = listener;
        this.layout = new int[] { viewWidth, viewHeight, leftKey, rightKey, boxWidth, boxHeight };
        this.gameId = gameId;
    }
}
