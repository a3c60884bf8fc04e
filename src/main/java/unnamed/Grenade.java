package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grenade the hero throws: it flies in an arc and blows up where it hits a solid tile, hurting
 * every enemy within RADIUS; the blast shows for a moment, then it leaves the level.
 */
public final class Grenade extends Actor {
    /** Its actions, which are also the animations of /ITEM (0 is the weapon pickup). */
    private static final int FLY = 1, BLAST = 2;
    private static final int RADIUS = 64;
    private final SpriteSheet spr = new SpriteSheet("/ITEM");
    private final int damage;
    private int x;
    private int y;
    private final int vx;
    /**
     * It rises 10 pixels and falls 2 less each frame, capped at 12 down. It climbs 30 pixels in 5
     * frames before falling.
     */
    private int vy = -10;
    private int timer;

    /** A grenade thrown from (x, y) with vx pixels a frame sideways. */
    public Grenade(int x, int y, int vx, int damage) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.damage = damage;
        displayName = "grenade";
        setAction(FLY);
    }

    public void act(Level level) {
        if (curAction == BLAST) {
            // The blast shows for 6 frames.
            if (++timer >= 6) {
                level.actorList.remove(this);
            }
        } else if (level.solidAt(x + vx, y + vy)) {
            setAction(BLAST);
            for (Actor a = level.actorList.head; a != null; a = a.nextActor) {
                if (a instanceof Enemy) {
                    Enemy e = (Enemy) a;
                    // Measures to the enemy's middle, 20 pixels over its feet. Comparing squares
                    // avoids a square root: 64 * 64 = 4096.
                    int dy = e.posY - 20 - y;
                    if ((e.posX - x) * (e.posX - x) + dy * dy <= RADIUS * RADIUS) {
                        e.hurt(damage);
                    }
                }
            }
        } else {
            x += vx;
            y += vy;
            vy = Math.min(vy + 2, 12);
        }
    }

    public boolean isGrounded() {
        return false;
    }

    public void draw(Graphics g, int ox, int oy) {
        spr.setAnimation(curAction, -1);
        spr.draw(g, x + ox, y + oy);
    }
}
