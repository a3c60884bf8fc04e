package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy of a map. It walks toward the hero when he is in sight, up to walls and ledges, hurts
 * him when their boxes touch, and takes the damage of the hero's attack boxes (the type 0 rects
 * of his frame), once a swing. At 0 HP it falls, gives the hero energy and leaves the level. A
 * marked enemy shows the attack key over its head; near it, the attack key starts the hero's QTE,
 * and the QTE's end kills it.
 */
public final class Enemy extends Actor {
    /** Its actions, which are also the animations of /ENEMY; frame MARK is the attack key. */
    private static final int STAND = 0, WALK = 1, HURT = 2, DIE = 3, MARK = 5;
    /** Half its width and its height, in pixels. */
    private static final int HALF_W = 12, HEIGHT = 40;
    /** How far it sees the hero, and its speed in pixels a frame. */
    private static final int SIGHT = 240, SPEED = 3;
    /** What a touch costs the hero, and the frames between two touches. */
    static final int DAMAGE = 50, TOUCH_DELAY = 20;
    /** The energy a kill gives. */
    static final int WORTH = 20;
    /** The middle of its feet, in pixels of the map. */
    public int posX;
    public int posY;
    public int hp;
    public final boolean marked;
    private final SpriteSheet spriteSet = new SpriteSheet("/ENEMY");
    private int timer;
    private int touchTimer;
    /** The hero's swing that hit it last. */
    private int lastSwing;
    /** True while it is the victim of the hero's QTE. */
    private boolean held;

    /** An enemy with hp, standing on top of the tile (col, row). */
    public Enemy(int col, int row, int hp, boolean marked) {
        // Tiles are 16 pixels square: tile (3, 5) puts the feet at (48, 80), the top edge of that
        // tile, which is the floor it stands on.
        posX = col << 4;
        posY = row << 4;
        this.hp = hp;
        this.marked = marked;
        displayName = "enemy";
    }

    public void act(Level level) {
        Constants hero = Display.activeActor;
        timer++;
        // hurt resets timer, so a dying enemy stays 8 frames after its last hit, then leaves the
        // actor list.
        if (curAction == DIE) {
            if (timer >= 8) {
                level.actorList.remove(this);
            }
            return;
        }
        // While it is the QTE's target it neither moves, touches nor takes hits. Once qteOn goes
        // false, hurt(hp) takes all its HP at once.
        if (held || hero.qteOn && hero.qteTarget == this) {
            // the QTE's end kills it
            held = hero.qteOn;
            if (!held) {
                hurt(hp);
            }
            return;
        }
        // A swing hurts only once: lastSwing stops other boxes, and later frames of the same
        // swing, until hero.swing changes.
        Rect[] rects = hero.spriteSet.currentFrame().getCurrentRect();
        for (int i = 0; i < rects.length; i++) {
            Rect r = rects[i];
            if (r.type == 0 && hero.swing != lastSwing && Collision.containsRect(hero.posX + r.x,
                    hero.posY + r.y, r.width, r.height, posX - HALF_W, posY - HEIGHT, HALF_W * 2, HEIGHT)) {
                lastSwing = hero.swing;
                hurt(hero.damage);
            }
        }
        // A hit can kill it in the loop above. A hurt enemy stands still for its first 4 frames.
        if (curAction == DIE || curAction == HURT && timer < 4) {
            return;
        }
        int dx = hero.posX - posX;
        int dir = dx > 0 ? 1 : -1;
        int x = posX + dir * SPEED;
        int edge = x + dir * HALF_W;
        // It walks only toward a hero within SIGHT sideways and 64 pixels up or down, but more
        // than 16 away. There must be floor under its leading edge and no wall there at its feet,
        // waist or head.
        if (Math.abs(dx) < SIGHT && Math.abs(hero.posY - posY) < 64 && Math.abs(dx) > 16
                && level.solidAt(edge, posY) && !level.solidAt(edge, posY - 1)
                && !level.solidAt(edge, posY - HEIGHT / 2) && !level.solidAt(edge, posY - HEIGHT)) {
            posX = x;
            setAction(WALK);
        } else {
            setAction(STAND);
        }
        // After a touch, the hero is safe from this enemy for TOUCH_DELAY frames.
        if (touchTimer > 0) {
            touchTimer--;
        } else if (hero.overlaps(posX - HALF_W, posY - HEIGHT, HALF_W * 2, HEIGHT)) {
            hero.hurt(DAMAGE);
            touchTimer = TOUCH_DELAY;
        }
        // Only offers the QTE here; canQte is never cleared in this class.
        if (marked && Math.abs(dx) < 48 && Math.abs(hero.posY - posY) < 32) {
            hero.canQte = true;
            hero.qteTarget = this;
        }
    }

    /** Takes damage; at 0 HP it dies and the hero gets its worth in energy. */
    public void hurt(int damage) {
        if (curAction != DIE) {
            // HP never goes below 0. The DIE check above means the energy is given only once.
            hp = Math.max(0, hp - damage);
            setAction(hp == 0 ? DIE : HURT);
            timer = 0;
            if (hp == 0) {
                Constants.addEnergy(WORTH);
            }
        }
    }

    public boolean isGrounded() {
        return true;
    }

    public void draw(Graphics g, int x, int y) {
        spriteSet.setAnimation(curAction, curAction == DIE ? 1 : -1);
        spriteSet.draw(g, posX + x, posY + y);
        if (marked && curAction != DIE) {
            // The attack key is drawn HEIGHT above the feet, over its head.
            spriteSet.getFrame(MARK).draw(g, posX + x, posY + y - HEIGHT);
        }
    }
}
