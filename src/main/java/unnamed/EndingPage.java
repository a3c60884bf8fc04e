/*
 * Shows an ending-screen carousel of recommended games, each page with a title, an image loaded
 * from a numbered resource and body text wrapped and scrolled by the shared TextScroller. load()
 * must run before update() or paint(), because layoutText() reads images[index] and the soft keys
 * read urls. update() turns the page every 50 ticks or on a left/right key, and its soft-key
 * branches either open the page's link through platformRequest and quit, or go back to the menu or
 * quit depending on exiting. paint() draws the title, blinking arrows, image, text, soft-key
 * labels and scroll triangles. handlePointer() turns touches into key codes sent through
 * game.pressKey.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingPage implements GameStateBase {
    private GameMain game;
    /**
     * The constructor overwrites this start value with titles.length.
     */
    private byte gameCount = 1; // number of recommended games
    private Image[] images;
    /**
     * Must have one entry per title; index selects the same page in bodyTexts, titles, images and
     * urls.
     */
    private String[] bodyTexts = {"模拟经营美食餐厅，\n桌椅菜谱食材员工； \n绝色美女缔造浪漫，\n火爆游戏不玩不行。", "年度爽快动作大作，\n华丽战斗多变连招；\n绚丽多变换装系统，\n主角多个爽快变身。", "萝莉白领护士空姐，\n千姿百态美女诱惑；\n真人配音嗨翻全场，\n吃饭睡觉斗斗地主。"};
    private String[] titles = {"开心餐厅-食色男女", "西游战神-七十二变", "绝色美女斗地主2013"};
    /**
     * Filled in load() from application properties; a null entry means the left soft key quits
     * without opening a link.
     */
    private String[] urls;
    /**
     * Flipped every second update, which moves the arrows in and out by 3 px.
     */
    private boolean arrowBlink = true;
    /**
     * Current page, kept in the range 0 to gameCount - 1 by wrapping in both directions.
     */
    private byte index = 0;
    private TextScroller textScroller = TextScroller.getInstance();
    /**
     * Y where the body text starts; recomputed by layoutText() on every page change.
     */
    private int textY = 0;

    /**
     * When true, the right soft key quits the game and is labelled as exit; otherwise it returns
     * to the menu. load() resets it to false.
     */
    boolean exiting = false;
    /**
     * Counts update() calls toward the 50-tick page turn; manual page changes reset it.
     */
    private int tick = 0;
    /**
     * Counts paint() calls and drives the blinking of the two scroll triangles.
     */
    private int frame = 0;

    /**
     * Construct the ending page.
     *
     * @param callback the game instance owning this state
     */
    public EndingPage(GameMain callback) {
        this.game = callback;
        // With three titles the arrays below get three slots each.
        this.gameCount = (byte) this.titles.length;
        this.images = new Image[this.gameCount];
        this.urls = new String[this.gameCount];
        // A mismatch is only printed, not thrown, so construction still completes.
        if (this.bodyTexts.length != this.gameCount) {
            Exception e = new Exception("推荐游戏数量必须与描述数量一致！");
            e.printStackTrace();
        }
    }

    /**
     * Release all images previously loaded for the recommendation pages.
     */
    public final void release() {
        // Dropping the images lets load() load them again, since it fills only null slots.
        for (int i = 0; i < this.gameCount; i++) {
            this.images[i] = null;
        }
    }

    private void layoutText() {
        // Adds the title margin, the title height, a 6 px gap and the image height; with a 16 px
        // font and a 100 px image textY is 127, 3 px under the image drawn at 5 + 16 + 3.
        // images[index] must not be null here.
        this.textY = 5 + Display.mainFont.getHeight() + 6 + this.images[this.index].getHeight();
        if (bodyTexts[this.index] != null) {
            // Wraps the text 50 px narrower than the screen and limits it to the height left above
            // the soft-key bar.
            this.textScroller.setText(bodyTexts[this.index], Display.mainFont, Display.screenWidth - 50, Display.screenHeight - this.textY - Display.mainFont.getHeight(), 0);
        }
    }

    /**
     * Allocate image and layout resources.
     */
    public final void load() {

        // Resources are /rcd1.png, /rcd2.png and so on; slots already filled are kept, so repeated
        // load() calls do not reload them.
        for (int i = 0; i < this.gameCount; i++) {
            if (this.images[i] == null) {
                this.images[i] = loadImage("/rcd" + (i + 1) + ".png");
            }
        }

        // Every entry to this state starts on the first page and relayouts the text for it.
        this.index = 0;
        this.exiting = false;
        layoutText();
        // Links come from the MIDlet's application properties; getAppProperty returns null for a
        // key that is not defined.
        this.urls[0] = MainLet.instance.getAppProperty("Tj1Url");
        this.urls[1] = MainLet.instance.getAppProperty("Tj2Url");
        this.urls[2] = MainLet.instance.getAppProperty("Tj3Url");

        for (int i = 0; i < this.urls.length; i++) {
            this.urls[i] = MainLet.instance.getAppProperty("Tj" + (i + 1) + "Url");
        }
    }

    @Override
    public final void update() {
        this.tick++;
        // Even ticks flip the arrow position, so each position lasts two updates.
        if ((this.tick & 0x1) == 0) {
            this.arrowBlink = !this.arrowBlink;
        }
        // Wraps after the last page; with three games index 2 becomes 3 and then 0.
        if (this.tick >= 50) {
            this.tick = 0;
            this.index = (byte) (index + 1);
            this.index = (this.index >= this.gameCount ? 0 : this.index);
            layoutText();
        }

        // The if/else chain handles at most one key action per update, with the right soft key
        // checked first.
        if (Display.isRightSoftPressed()) {
            if (this.exiting) {
                // Sound is stopped before quitting so playback does not outlive the game.
                if (this.game.soundPlayer != null) {
                    this.game.soundPlayer.stop();
                }
                GameMain.instance.quitGame();
            } else {
                // Images are freed before leaving; load() brings them back the next time this
                // state is entered.
                release();
                game.setGameState(this.game.menuState, -1, false, true, false);
            }
            // Clears the key state so the same press is not handled again next update.
            Display.clearKeys();
        } else {
            // The left soft key opens the current page's link when one exists and then quits, even
            // when the link is null or the request throws.
            if (Display.isLeftSoftPressed()) {
                if (this.urls[this.index] != null) {
                    try {
                        MainLet.instance.platformRequest(this.urls[this.index]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GameMain.instance.quitGame();
                Display.clearKeys();
            } else {
                if (Display.isLeftPressed()) {
                    // Wraps the other way; from page 0 the byte becomes -1 and is replaced by
                    // gameCount - 1.
                    this.index = (byte) (index - 1);
                    this.index = (this.index < 0 ? (byte) (this.gameCount - 1) : this.index);
                    // Restarting the tick gives the chosen page a full 50 ticks before the
                    // automatic turn.
                    this.tick = 0;
                    layoutText();
                    Display.clearKeys();
                } else {
                    if (Display.isRightPressed()) {
                        this.index = (byte) (index + 1);
                        this.index = (this.index >= this.gameCount ? 0 : this.index);
                        this.tick = 0;
                        layoutText();
                        Display.clearKeys();
                    } else {
                        if (Display.isUpPressed()) {
                            // Scrolling is bounded so topLine stays between 0 and lineCount -
                            // visibleLines.
                            if (this.textScroller.topLine > 0)
                                this.textScroller.scroll(-1);
                        } else if (Display.isDownPressed()) {
                            if (this.textScroller.topLine < this.textScroller.lineCount - this.textScroller.visibleLines)
                                this.textScroller.scroll(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Fills the whole screen with black before any drawing, since nothing else covers it.
        g.setColor(0);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

        g.setColor(16711680);
        g.setFont(Display.mainFont);
        g.drawString(this.titles[this.index], Display.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);

        g.setFont(Display.secondaryFont);
        // Arrows sit at the vertical middle, flush with the edges in one blink phase and 3 px
        // inside them in the other.
        if (this.arrowBlink) {
            g.drawString(">>", Display.screenWidth, Display.screenHeight >> 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString("<<", 0, Display.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(">>", Display.screenWidth - 3, Display.screenHeight >> 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString("<<", 3, Display.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        }

        // Placed 3 px under the title line; layoutText() relies on this same offset.
        g.drawImage(this.images[this.index], Display.screenWidth >> 1, 5 + Display.mainFont.getHeight() + 3, Graphics.HCENTER | Graphics.TOP);

        // Centred on viewWidth while the other elements use screenWidth.
        this.textScroller.paint(g, Display.viewWidth >> 1, this.textY, 16777215, Graphics.HCENTER | Graphics.TOP);
        if (this.exiting) {
            drawButtons(g, "免费下载", "退出");
        } else {
            drawButtons(g, "免费下载", "返回");
        }
        this.frame += 1;
        // The up triangle shows only after scrolling down, for frame % 12 from 0 to 7; the down
        // triangle below shows only while more lines remain, for 5 to 11, so both overlap on 5 to
        // 7.
        if ((this.textScroller.topLine > 0) && (this.frame % 12 < 8)) {
            g.setColor(16777215);
            g.fillTriangle(Display.screenWidth / 2 - 14, Display.screenHeight - 3, Display.screenWidth / 2 - 4, Display.screenHeight - 3, Display.screenWidth / 2 - 9, Display.screenHeight - 12);
        }

        if ((this.textScroller.topLine < this.textScroller.lineCount - this.textScroller.visibleLines) && (this.frame % 12 > 4)) {
            g.setColor(16777215);
            g.fillTriangle(Display.screenWidth / 2 + 14, Display.screenHeight - 12, Display.screenWidth / 2 + 3, Display.screenHeight - 12, Display.screenWidth / 2 + 9, Display.screenHeight - 3);
        }
    }

    /**
     * Clears a bar one font height tall at the bottom, then draws the left label in red and the
     * right label in light grey.
     */
    private static void drawButtons(Graphics g, String left, String right) {
        g.setColor(0);
        g.fillRect(0, Display.screenHeight - Display.mainFont.getHeight(), Display.screenWidth, Display.mainFont.getHeight());
        g.setColor(16711680);
        g.drawString(left, 0, Display.screenHeight - Display.mainFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setColor(15460841);
        g.drawString(right, Display.screenWidth, Display.screenHeight - Display.mainFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Returns null for a name not ending in .png or when createImage throws IOException.
     */
    private static Image loadImage(String file) {
        if (file.endsWith(".png")) {
            try {
                return Image.createImage(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void handlePointer(int x, int y) {
        // Bottom corners 60 px square send codes -6 and -7 first, so a corner tap never falls
        // through to the half-screen checks; otherwise the upper half sends -3 and the lower half
        // sends -4.
        if ((x < 60) && (y > Display.screenHeight - 60)) {
            this.game.pressKey(-6);
        } else if ((x > Display.screenWidth - 60) && (y > Display.screenHeight - 60)) {
            this.game.pressKey(-7);
        } else if (y <= Display.screenHeight / 2) {
            this.game.pressKey(-3);
        } else if (y > Display.screenHeight / 2) {
            this.game.pressKey(-4);
        }
    }

    @Override
    public final void readData(DataInputStream dis) {
    }

    @Override
    public final void stop() {
        // Clears pending keys so no press carries over into the next state.
        Display.clearKeys();
    }

    @Override
    public final void onEvent(GameEvent gameEvent) {
    }
}
