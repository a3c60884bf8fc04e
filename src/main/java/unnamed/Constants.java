package unnamed;

import javax.microedition.lcdui.Graphics;

/** The hero, and the hero's global state: kind, energy and the timer sheets. */
public final class Constants extends Actor {
    /** The hero kind, which is the weapon in use: 0 to 2. */
    public static int heroKind;
    public static boolean qteKind;
    public static boolean useB;
    public static int situ;
    public static SpriteSheet countdownIntro;
    public static SpriteSheet countdownIcon;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean centerHeld;
    public static boolean centerLatched;
    public static int centerMode;
    /** Energy, the currency abilities are bought with. */
    public static int score;

    public boolean active;
    /** The middle of the hero's feet, in pixels of the map. */
    public int posX;
    public int posY;
    /** 2 faces left, 3 faces right. */
    public int orientation = 3;
    public SpriteSheet spriteSet;
    public int stamina;
    public int staminaCost;
    public boolean climbTrigger;
    public boolean landTrigger;
    public boolean onPlatformFlag;
    public int platformIndex;
    public boolean transformed;
    public boolean qteOn;
    public boolean qteStarted;
    public boolean canQte;
    public int[] qteKeys = new int[3];
    /** The MP the skill of each weapon costs. */
    public int[] skillCost = { 60, 80, 100 };
    public int[][] frames = new int[3][1];
    public int[] frameIndex = new int[3];
    public int headOffset = HEIGHT;
    public boolean blinking;
    public int blink;
    public boolean flagA;
    public boolean jumping;
    /** The tile of the hero's feet: the lowest row his body is in. */
    public int tileRow;
    public int tileCol;
    public int moveMode;
    public boolean showBattleIntro;
    public boolean frozen;
    public boolean attacking;
    public int shotCount;
    public int reloadTime;
    public int cooldownTime;
    public WeaponData[][] weapon;
    public int[] weaponLevels = new int[3];
    public int weaponIndex;
    /** Per weapon and weapon level: the power of a hit, the reach of the skill in pixels, and
     * the frames a step of the combo lasts. */
    public int[][] powerTable = { { 20, 30 }, { 30, 45 }, { 50, 70 } };
    public int[][] rangeTable = { { 80, 100 }, { 120, 150 }, { 160, 200 } };
    public int[][] rateTable = { { 6, 5 }, { 8, 7 }, { 6, 5 } };
    /** The power, range and rate of the weapon in hand. */
    private int power;
    private int range;
    private int rate;
    /** The step of the combo being struck, -1 for none; comboNext if the attack key came again. */
    private int step = -1;
    private boolean comboNext;
    /** Counts the swings, so an enemy takes one hit a swing; damage is the swing's. */
    int swing;
    int damage;
    /** The marked enemy near the hero, whose QTE the attack key starts. */
    Actor qteTarget;
    private final HeroMenu menu;
    private final Level level;
    private int hp = 1000;
    private int maxHp = 1000;
    private int mp = 300;
    private int maxMp = 300;
    /**
     * What the hero does (curAction), also the animation his sheet plays: 2 walks, 15 falls and
     * 56 climbs onto a ledge, as GameScene has them.
     */
    private static final int STAND = 0, WALK = 2, DODGE = 6, SNEAK = 8, JUMP = 10, CLING = 12, FALL = 15,
            CLIMB = 56;
    /** The skill; its frame 67 is the aura of the transformed hero. */
    private static final int SKILL = 54, AURA = 67;
    /** Half the hero's width and his height, in pixels. */
    private static final int HALF_W = 10, HEIGHT = 40;
    /** Speed in pixels a frame, while jumping or falling. */
    private int vx;
    private int vy;
    /** Frames spent in a dodge or a ledge climb. */
    private int timer;
    /** Where the ridden platform was last frame. */
    private int platformX;

    /**
     * arm reads the static heroKind, so it must be set before the hero is built.
     */
    public Constants(int kind, Object unused, HeroMenu menu, Level level) {
        this.menu = menu;
        this.level = level;
        displayName = "hero";
        arm();
    }

    /**
     * Takes up the weapon heroKind: its sheet (/HERO_DJ1 for 收割者), its combo table (WeaponData)
     * and its power, range and rate at its level.
     */
    private void arm() {
        // Weapon 2 has its own sheet; weapons 0 and 1 share the other.
        spriteSet = new SpriteSheet(heroKind == 2 ? "/HERO_DJ1" : "/HERO_DAO");
        weapon = WeaponData.loadWeaponData(0, 0, heroKind);
        setPower(powerTable[heroKind][weaponLevels[heroKind]], 2);
        setRange(rangeTable[heroKind][weaponLevels[heroKind]], 2);
        setRate(rateTable[heroKind][weaponLevels[heroKind]], 2);
    }

    public static int getSeconds() {
        return score;
    }

    public static void addEnergy(int amount) {
        score += amount;
    }

    /**
     * True when the hero, holding on to a wall, has its top less than 24 pixels above his feet:
     * GameScene lifts him by 24 and he climbs onto it.
     */
    public static boolean canClimbUp(Level level) {
        // These static tests read Display.activeActor, the hero in play. Example: with his feet at
        // 100, a wall solid at 99 and open at 75 has its top less than 24 pixels up.
        Constants h = Display.activeActor;
        return h.curAction == CLING && level.solidAt(h.ahead(), h.posY - 1)
                && !level.solidAt(h.ahead(), h.posY - 25);
    }

    /**
     * True when the hero lets go of the wall, the wall ends below his feet, or the floor is right
     * under him: GameScene puts him on that floor or lets him fall.
     */
    public static boolean canDrop(Level level) {
        Constants h = Display.activeActor;
        return h.curAction != CLING || !level.solidAt(h.ahead(), h.posY - 1)
                || level.tiles[h.tileRow + 1][h.tileCol] == 1;
    }

    /** True when nothing holds the hero up: no solid tile under his feet and no platform. */
    public static boolean canLand(Level level) {
        Constants h = Display.activeActor;
        return !h.onPlatformFlag && !level.solidAt(h.posX, h.posY);
    }

    public int hp() {
        return hp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int mp() {
        return mp;
    }

    public int getMaxMp() {
        return maxMp;
    }

    /** Adds delta to HP, kept within 0 and the maximum. */
    public void changeHp(int delta) {
        // Example: HP 50 and a delta of -80 give 0, not -30.
        hp = Math.max(0, Math.min(maxHp, hp + delta));
    }

    /** Adds delta to MP, kept within 0 and the maximum. */
    public void changeMp(int delta) {
        mp = Math.max(0, Math.min(maxMp, mp + delta));
    }

    /**
     * Takes damage, unless dodging or still blinking from the last hit; at 0 HP the hero dies and
     * the revive prompt opens (GameScene mode 1).
     */
    public void hurt(int damage) {
        // Blinking, frozen or dodging, a hit does nothing. The hp == 0 test relies on the clamp in
        // changeHp.
        if (!blinking && !frozen && curAction != DODGE) {
            changeHp(-damage);
            blinking = true;
            if (hp == 0) {
                frozen = true;
                GameMain.instance.gameState.mode = 1;
            }
        }
    }

    /** Starts doing state; whatever speed the hero had is dropped. */
    public void setState(int state) {
        setAction(state);
        vx = 0;
        vy = 0;
        timer = 0;
        // This ends any combo, so strike has to set its step only after calling setState.
        step = -1;
    }

    /** Moves the hero one frame in his state, against the tiles and platforms of the level. */
    public void act(Level level) {
        canQte = false;
        // timer counts the frames of a combo step: at a rate of 6, a step lasts 6 frames.
        if (step >= 0 && ++timer >= rate) {
            // the end of a step of the combo: the next one, if the attack key came again
            if (comboNext && step + 1 < weapon[0].length) {
                strike(step + 1);
            } else {
                setState(STAND);
            }
        }
        switch (curAction) {
        case STAND:
        case WALK:
        case DODGE:
        case SNEAK:
            if (onPlatformFlag) {
                // carried along by the platform
                MovingPlatform p = level.movingPlatforms[platformIndex];
                // Moves by how far the platform went since last frame.
                posX += p.x - platformX;
                platformX = p.x;
            }
            if (curAction == WALK) {
                // Walking goes on only while the key for the way he faces is held.
                if (orientation == 3 ? Display.isRight() : Display.isLeft()) {
                    move(level, orientation == 3 ? 6 : -6);
                } else {
                    setState(STAND);
                }
            } else if (curAction == DODGE) {
                // At 12 pixels a frame for 5 frames, a dodge covers up to 60 pixels.
                move(level, orientation == 3 ? 12 : -12);
                if (++timer >= 5) {
                    setState(STAND);
                }
            } else if (curAction == SNEAK && !Display.isDown()) {
                setState(STAND);
            }
            landTrigger = !onPlatformFlag;
            break;
        case JUMP:
        case FALL:
            move(level, vx);
            // Gravity adds 2 a frame, up to 16, which is one tile, so a fall never steps past a
            // whole row of tiles. A jump from vy -16 rises 14 + 12 + ... + 2 = 56 pixels.
            vy = Math.min(vy + 2, 16);
            int y = posY + vy;
            if (vy < 0 && level.solidAt(posX, y - HEIGHT)) {
                vy = 0;
            } else if (vy > 0 && level.solidAt(posX, y - 1)) {
                // feet on the top of the tile
                posY = (y - 1) >> 4 << 4;
                setState(STAND);
            } else {
                // or on a platform whose top the feet pass
                for (int i = 0; vy > 0 && level.movingPlatforms != null && i < level.movingPlatforms.length;
                        i++) {
                    MovingPlatform p = level.movingPlatforms[i];
                    // The platform's surface is taken as its y plus half its height.
                    int top = p.y + p.height / 2;
                    // The feet must have been above the surface last frame, allowing for the
                    // platform's own move of speed_y. They must also be within its width.
                    if (posY <= top + p.speed_y && y >= top && posX + HALF_W > p.x
                            && posX - HALF_W < p.x + p.width) {
                        y = top;
                        setState(STAND);
                        onPlatformFlag = true;
                        platformIndex = i;
                        platformX = p.x;
                    }
                }
                posY = y;
            }
            // The test starts at vy >= 0, so rising past a wall does not grab it.
            if (curAction == JUMP && vy >= 0 && level.solidAt(ahead(), posY - 1)) {
                // against a wall from the top of the jump on: hold on to it
                setState(CLING);
                climbTrigger = true;
            }
            break;
        case CLIMB:
            move(level, orientation == 3 ? 2 : -2);
            if (++timer >= 10) {
                setState(FALL);
            }
            break;
        case SKILL:
            if (++timer >= 10) {
                setState(STAND);
            }
            break;
        default:
            break;
        }
        moveMode = curAction == CLING ? 1 : curAction == CLIMB ? 2 : 0;
        // Both are clamped to the map. tileRow stops at the second-last row so tiles[tileRow + 1]
        // is in range. Feet at 32 give row 1, the row just above the floor tile.
        tileCol = Math.max(0, Math.min(level.tiles[0].length - 1, posX >> 4));
        tileRow = Math.max(0, Math.min(level.tiles.length - 2, (posY - 1) >> 4));
    }

    /** Moves by dx, up to the first wall. */
    private void move(Level level, int dx) {
        int x = posX + dx;
        // The edge is the body's outermost pixel on the side he moves to.
        int edge = dx > 0 ? x + HALF_W - 1 : x - HALF_W;
        // Probes at the feet, the middle and the head.
        if (dx != 0 && (level.solidAt(edge, posY - 1) || level.solidAt(edge, posY - HEIGHT / 2)
                || level.solidAt(edge, posY - HEIGHT))) {
            // Stops flush against the wall: moving right into column 10 (edge 165) puts posX at
            // 150 and the right edge at 159.
            x = dx > 0 ? (edge >> 4 << 4) - HALF_W : ((edge >> 4) + 1 << 4) + HALF_W;
        }
        posX = x;
    }

    /** The x just in front of the hero. */
    private int ahead() {
        // The first pixel outside the body: posX + 10 facing right, posX - 11 facing left.
        return orientation == 3 ? posX + HALF_W : posX - HALF_W - 1;
    }

    private boolean onGround() {
        return curAction == STAND || curAction == WALK || curAction == SNEAK;
    }

    /** Jumps up, and to the side dir (-1 left, 1 right) unless it is 0. */
    private void jump(int dir) {
        if (onGround()) {
            if (dir != 0) {
                orientation = dir > 0 ? 3 : 2;
            }
            onPlatformFlag = false;
            landTrigger = false;
            setState(JUMP);
            vx = dir * 5;
            vy = -16;
        }
    }

    /**
     * Walks the way facing shows (2 left, 3 right); a second press less than half a second after
     * the key was let go dodges instead. Holding on to a wall, the other way lets go.
     */
    private void walk(int facing, long[] releases) {
        if (curAction == CLING) {
            if (facing != orientation) {
                setState(FALL);
            }
        } else if (onGround()) {
            orientation = facing;
            // A dodge needs a press within 500 ms of the later of the two stored release times.
            if (System.currentTimeMillis() - Math.max(releases[0], releases[1]) < 500) {
                setState(DODGE);
            } else {
                setState(WALK);
            }
        }
    }

    public boolean isGrounded() {
        return onGround() || curAction == DODGE;
    }

    /** True while climbing onto a ledge. */
    public boolean isBusy() {
        return curAction == CLIMB;
    }

    /** Draws the hero, flickering while he blinks from a hit, in an aura while transformed. */
    public void draw(Graphics g, int x, int y) {
        spriteSet.setAnimation(curAction, -1);
        // While blinking, the hero is drawn only on even blink counts, so he flickers.
        if (!blinking || (blink & 1) == 0) {
            spriteSet.draw(g, posX + x, posY + y);
        }
        if (transformed) {
            spriteSet.getFrame(AURA).draw(g, posX + x, posY + y);
        }
    }

    /**
     * Key 0: transforms, or turns back; while transformed GameScene drains his MP and the attack
     * key strikes a heavyAttack. The cooldown of the key (GameScene.transformCooling) starts.
     */
    public void transform(Level level) {
        transformed = !transformed;
        GameMain.instance.gameState.transformCooling = true;
    }

    public void endAction() {
    }

    /** Key 1: jumps up and to the left. */
    public void jumpLeft() {
        jump(-1);
    }

    /** Right: walks right, or dodges. */
    public void walkRight() {
        walk(3, GameScreen.rightReleaseTimes);
    }

    /** Left: walks left, or dodges. */
    public void walkLeft() {
        walk(2, GameScreen.leftReleaseTimes);
    }

    /** Up: jumps, or climbs up the wall the hero holds on to. */
    public void climbUp(Level level) {
        if (curAction == CLING) {
            // Climbs 3 pixels, but only while the point 3 pixels above the head is open.
            if (!level.solidAt(posX, posY - HEIGHT - 3)) {
                posY -= 3;
            }
        } else {
            jump(0);
        }
    }

    /** Up while transformed: as climbUp. */
    public void climbDown(Level level) {
        climbUp(level);
    }

    /** Down: crouches, or climbs down the wall the hero holds on to. */
    public void sneak(Level level) {
        if (curAction == CLING) {
            posY += 3;
        } else if (onGround()) {
            setState(SNEAK);
        }
    }

    /** Leaves the crouch. */
    public void standUp(Level level) {
        if (curAction == SNEAK) {
            setState(STAND);
        }
    }

    /** Key 3: jumps up and to the right. */
    public void jumpRight() {
        jump(1);
    }

    /**
     * Key 7, the weapon's skill, when GameScene has found MP enough: for skillCost MP it hits
     * every enemy within the weapon's range in front of the hero at three times its power, and
     * its cooldown (GameScene.skillCooling) starts.
     */
    public void useSkill(Level level) {
        Display.consumeInput();
        if (onGround()) {
            changeMp(-skillCost[heroKind]);
            GameMain.instance.gameState.skillCooling = true;
            setState(SKILL);
            for (Actor a = level.actorList.head; a != null; a = a.nextActor) {
                if (a instanceof Enemy) {
                    Enemy e = (Enemy) a;
                    int dx = orientation == 3 ? e.posX - posX : posX - e.posX;
                    // Hits enemies from the hero's x up to range in front, within 48 pixels up or
                    // down. Example: weapon 0 at level 0 deals 20 times 3, which is 60.
                    if (dx >= 0 && dx <= range && Math.abs(e.posY - posY) < 48) {
                        e.hurt(power * 3);
                    }
                }
            }
        }
    }

    /** Key 9: switches to the next weapon the hero has; 收割者 (2) only once it is bought. */
    public void switchWeapon(Level level) {
        Display.consumeInput();
        // Without the purchase flag the count is 2, so kind 2 is skipped: 1 goes to 0.
        heroKind = (heroKind + 1) % (GameMain.savedFlags[6] ? 3 : 2);
        arm();
    }

    /**
     * Key '*': throws one of the grenades (runner.quickCounters[6]), which hits at twice the
     * weapon's power; with none left the buy prompt opens (GameScene mode 2).
     */
    public void throwGrenade() {
        Display.consumeInput();
        TitleState runner = GameMain.instance.runner;
        if (runner.quickCounters[6] > 0) {
            runner.quickCounters[6]--;
            // The grenade starts at half the hero's height, with speed 5 in the direction he
            // faces.
            level.actorList.add(new Grenade(posX, posY - HEIGHT / 2, orientation == 3 ? 5 : -5,
                    power * 2));
        } else {
            GameMain.instance.gameState.mode = 2;
        }
    }

    /**
     * The attack key, once a press: standing, the first step of the weapon's combo; during a step,
     * the next one follows it.
     */
    public void attack() {
        // A held key acts once: nothing happens while centerHeld is set.
        if (!centerHeld) {
            centerHeld = true;
            if (step >= 0) {
                comboNext = true;
            } else if (onGround()) {
                strike(0);
            }
        }
    }

    /** The attack key while transformed: the combo's last step at twice its damage. */
    public void heavyAttack() {
        if (!centerHeld && onGround()) {
            centerHeld = true;
            strike(weapon[0].length - 1);
            // The doubling comes after strike, which sets damage, so the order must stay.
            damage *= 2;
        }
    }

    /** Strikes step s of the combo: its animation is the step's slot, its damage power times its own. */
    private void strike(int s) {
        setState(weapon[0][s].slot);
        // step is set after setState, which resets it to -1.
        step = s;
        comboNext = false;
        // Example: power 20 and a step damage of 2 make 40.
        damage = power * weapon[0][s].damage;
        // A new swing number lets each enemy be hit once per swing.
        swing++;
    }

    /** The QTE (action 30) has started on the enemy near: the attack key now counts its presses. */
    public void setQteKey(int key) {
        qteOn = true;
    }

    /** True when the hero's box overlaps the box at (x, y), w by h. */
    public boolean overlaps(int x, int y, int w, int h) {
        // The body spans posX - 10 to posX + 10 and posY - 40 to posY. Boxes that only touch do
        // not overlap.
        return posX + HALF_W > x && posX - HALF_W < x + w && posY > y && posY - HEIGHT < y + h;
    }

    public void refresh() {
    }

    public void onTouch(int x, int y) {
    }

    public void tick() {
    }

    /** Sets the power of the weapon in hand; the code's only mode is 2. */
    public void setPower(int power, int mode) {
        this.power = power;
    }

    public void setRange(int range, int mode) {
        this.range = range;
    }

    public void setRate(int rate, int mode) {
        this.rate = rate;
    }
}
